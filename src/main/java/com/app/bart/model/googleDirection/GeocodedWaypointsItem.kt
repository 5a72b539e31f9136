/*
 * Gson-mapped record of one geocoded waypoint, holding its type strings, geocoder status text and
 * place id, all nullable.
 */
package com.app.bart.model.googleDirection

import com.google.gson.annotations.SerializedName

data class GeocodedWaypointsItem(
    @SerializedName("types")
    val types: List<String>? = null,
    @SerializedName("geocoder_status")
    val geocoderStatus: String? = null,
    @SerializedName("place_id")
    val placeId: String? = null
)
