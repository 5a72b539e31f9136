/*
 * Gson-mapped leg holding start and end points with their addresses, total distance and duration,
 * and its steps. Every field is nullable with a null default, so callers must null-check each one
 * before use.
 */
package com.app.bart.model.googleDirection

import com.google.gson.annotations.SerializedName

/**
 * viaWaypoint and trafficSpeedEntry are typed List<Any?>, so Gson fills them with generic maps,
 * numbers or strings rather than typed models.
 */
data class LegsItem(
    @SerializedName("duration")
    val duration: Duration? = null,
    @SerializedName("start_location")
    val startLocation: StartLocation? = null,
    @SerializedName("distance")
    val distance: Distance? = null,
    @SerializedName("start_address")
    val startAddress: String? = null,
    @SerializedName("end_location")
    val endLocation: EndLocation? = null,
    @SerializedName("end_address")
    val endAddress: String? = null,
    @SerializedName("via_waypoint")
    val viaWaypoint: List<Any?>? = null,
    @SerializedName("steps")
    val steps: List<StepsItem>? = null,
    @SerializedName("traffic_speed_entry")
    val trafficSpeedEntry: List<Any?>? = null
)
