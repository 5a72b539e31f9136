/*
 * Reads five PascalCase JSON keys into ServiceAdvisoryItem lists, one per NotificationTypes
 * constant.
 */
package com.app.bart.model.notification

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ResponseNotificationLogs(

	@field:SerializedName("StationDepartures")
	val stationDepartures: MutableList<ServiceAdvisoryItem>? = null,

	@field:SerializedName("ServiceAdvisory")
	val serviceAdvisory: MutableList<ServiceAdvisoryItem>? = null,

	@field:SerializedName("StationElevatorStatus")
	val elevatorStatus: MutableList<ServiceAdvisoryItem>? = null,

	@field:SerializedName("StationParkingAvailability")
	val parkingStatus: MutableList<ServiceAdvisoryItem>? = null,

	@field:SerializedName("News")
	val news: MutableList<ServiceAdvisoryItem>? = null
):Parcelable
