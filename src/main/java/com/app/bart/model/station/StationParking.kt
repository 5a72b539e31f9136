/*
 * Holds station parking data that Gson maps from JSON by the serialized names; it is not
 * Parcelable, and coordinates and fees stay as strings.
 */
package com.app.bart.model.station

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor; a missing key keeps
 * its default, such as false for hasWaitlist, while an explicit JSON null sets null.
 */
@Keep
data class StationParking(
    @SerializedName("station_name")
    val stationName: String? = null,
    @SerializedName("latitude")
    val latitude: String? = null,
    @SerializedName("station_code")
    val stationCode: Int? = null,
    @SerializedName("minutes_allowed_to_enter_fare_gate")
    val minutesAllowedToEnterFareGate: Int? = null,
    @SerializedName("longitude")
    val longitude: String? = null,
    @SerializedName("daily_fee")
    val fees: String? = null,
    @SerializedName("payment_message")
    val paymentMessage: String? = null,
    @SerializedName("purse_fee")
    var purseFess: String? = null,
    @SerializedName("purse_discount_amount")
    var purseDiscount: String? = null,
    @SerializedName("bart_api_station_code")
    var stationCodeAbbr: String? = null,
    @SerializedName("routes")
    var routeDestination: ArrayList<String>? = null,
    @SerializedName("has_waitlist")
    var hasWaitlist: Boolean? = false,
    @SerializedName("permit_fee")
    var permitFee: String? = null
)
