/*
 * Collects Gson-parsed carpool, daily and early-bird parking data with the user's data and holiday
 * and weekend flags. All fields are nullable, and userData is a var so it can be replaced after
 * parsing.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

data class ResponseParkingStatus(
    @SerializedName("carpoolParking")
    val carpoolParking: CarpoolParking? = null,
    @SerializedName("userData")
    var userData: UserData? = null,
    @SerializedName("dailyParking")
    val dailyParking: DailyParking? = null,
    @SerializedName("isHoliday")
    val isHoliday: Boolean? = null,
    @SerializedName("earlyBirdParking")
    val earlyBirdParking: EarlyBirdParking? = null,
    @SerializedName("isWeekend")
    val isWeekend: Boolean? = null
)
