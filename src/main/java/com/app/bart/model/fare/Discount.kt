/*
 * Gson model for the "clipper" discount string inside a trip; a missing key leaves it null.
 */
package com.app.bart.model.fare

import com.google.gson.annotations.SerializedName

data class Discount(
    @SerializedName("clipper")
    val clipper: String? = null
)
