/*
 * Every field is nullable and defaults to null, so an empty instance can be built and filled later
 * through the var properties.
 */
package com.app.bart.model.notification

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class RequestNotificationData(
    @SerializedName("notification_type")
    var notification_type: String? = null,

    @SerializedName("schedules")
    var schedules: MutableList<SchedulesItemRequest>? = null,

    @SerializedName("origin_station_code")
    var origin_station_code: String? = null,

    @SerializedName("destination_station_code")
    var destination_station_code: String? = null,

    @SerializedName("program_type")
    var program_type: String? = null

):Parcelable
