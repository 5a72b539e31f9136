/*
 * Gson-mapped duration pair of display text and integer value, both nullable.
 */
package com.app.bart.model.googleDirection

import com.google.gson.annotations.SerializedName

data class Duration(
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("value")
    val value: Int? = null
)
