/*
 * Holds the uri text Gson reads from "#cdata-section"; it is null when missing.
 */
package com.app.bart.model.fare

import com.google.gson.annotations.SerializedName

data class Uri(
    @SerializedName("#cdata-section")
    val cdataSection: String? = null,
)
