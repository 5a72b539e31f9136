/*
 * Holds a permit fee reply decoded by Gson, nesting purse balance and pro-rated data as their own
 * response types.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

/**
 * Several property names differ from their keys (permit_fee becomes totalFee, purse becomes
 * purseInfo), so renaming a property is harmless but editing a key string breaks mapping.
 */
data class ResponseFeesPermitParking(
    @SerializedName("date_range") val dateRange:String?=null,
    @SerializedName("total_single_day_permits") val totalSingleDayPermits: Int?=null,
    @SerializedName("permit_fee") val totalFee: String?=null,
    @SerializedName("base_monthly_rate") val baeMonthlyRate: String?=null,
    @SerializedName("station_code") val stationCode: String?=null,
    @SerializedName("max_single_day_permits") val maxSingleDayPermits: Int?=null,
    @SerializedName("permit_type") val permitType: String?=null,
    @SerializedName("purse") val purseInfo: ResponsePurseBalance?=null,
    @SerializedName("pro_rated") val proRatedData: ResponseProRatedData?=null
)
