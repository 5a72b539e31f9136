/*
 * Gson-mapped holder for a polyline's points, kept as one nullable string.
 */
package com.app.bart.model.googleDirection

import com.google.gson.annotations.SerializedName

data class OverviewPolyline(
    @SerializedName("points")
    val points: String? = null
)
