/*
 * Gson fills these fields from JSON keys named by @SerializedName, so the capitalized "Trip" key
 * becomes trip. Every field defaults to null, so a missing key stays null.
 */
package com.app.bart.model.tripPlanner

import com.google.gson.annotations.SerializedName

data class TripResponse(
    @SerializedName("dialectVersion")
    val dialectVersion: String? = null,

    @SerializedName("scrF")
    val scrF: String? = null,

    @SerializedName("Trip")
    var trip: List<TripItem>? = null,

    @SerializedName("serverVersion")
    val serverVersion: String? = null,

    @SerializedName("scrB")
    val scrB: String? = null,

    @SerializedName("requestId")
    val requestId: String? = null
)
