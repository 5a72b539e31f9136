/*
 * Holds a parking permit availability reply decoded by Gson, with each property bound to a
 * snake_case JSON key through SerializedName.
 */
package com.app.bart.model.parking

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a default, so a key absent from the JSON leaves null, or 0 for
 * limit and available; days stays an undecoded JsonObject.
 */
data class ResponseCalendarAvailability(
    @SerializedName("end_date") val endDate: String?=null,
    @SerializedName("station_code") val stationCode: String?=null,
    @SerializedName("max_single_day_permits") val maxSingleDayPermits: Int?=null,
    @SerializedName("permit_type") val permitType: String?=null,
    @SerializedName("start_date") val startDate:String?=null,
    @SerializedName("limit") val limit: Long?=0,
    @SerializedName("available") val available: Long?=0,
    @SerializedName("days") val days: JsonObject?=null
)
