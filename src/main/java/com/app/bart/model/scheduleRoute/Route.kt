/*
 * Wraps the trains of a route; a missing train key gives null rather than an empty list.
 */
package com.app.bart.model.scheduleRoute

import com.google.gson.annotations.SerializedName

data class Route(
    @SerializedName("train") val train: List<TrainItem>? = null
)
