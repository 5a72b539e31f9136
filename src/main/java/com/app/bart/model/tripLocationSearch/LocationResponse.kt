package com.app.bart.model.tripLocationSearch

import com.google.gson.annotations.SerializedName

/**
 * The trip planner's answer to a location search: the stops and addresses that match the input.
 */
data class LocationResponse(
    @SerializedName("stopLocationOrCoordLocation")
    val stopLocationOrCoordLocation: ArrayList<StopLocationOrCoordLocationItem>? = null
)
