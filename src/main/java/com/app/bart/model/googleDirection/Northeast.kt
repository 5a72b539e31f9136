/*
 * Gson-mapped northeast corner point used by Bounds, held as nullable longitude and latitude.
 */
package com.app.bart.model.googleDirection

import com.google.gson.annotations.SerializedName

data class Northeast(
    @SerializedName("lng")
    val lng: Double? = null,
    @SerializedName("lat")
    val lat: Double? = null
)
