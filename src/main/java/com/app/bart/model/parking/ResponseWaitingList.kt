package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

/**
 * One entry of the user's monthly-permit waiting lists: the station, the place in line (-1 once the
 * turn has passed), its status (e.g. CANCELED) and until when the offer holds.
 */
data class ResponseWaitingList(
    @SerializedName("id") val id: String? = null,
    @SerializedName("station_code") val stationCode: Int? = null,
    @SerializedName("station_name") val stationName: String? = null,
    @SerializedName("position") val position: Long? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("expires") val expires: String? = null,
    @SerializedName("can_renew") val canRenew: Boolean? = null
)
