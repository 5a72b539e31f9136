/*
 * Gson-mapped end point of a leg, held as nullable longitude and latitude.
 */
package com.app.bart.model.googleDirection

import com.google.gson.annotations.SerializedName

data class EndLocation(
    @SerializedName("lng")
    val lng: Double? = null,
    @SerializedName("lat")
    val lat: Double? = null
)
