/*
 * An advisory subscription record is mapped from JSON by Gson, with nested schedule entries, and
 * is parcelable for passing between Android components; parkingType is bound to the JSON key
 * "program_type". The Parcel holds seven strings in declaration order, then the schedules list,
 * then the id, and the constructor must read them in exactly that order. The list is stored as a
 * presence flag and a size, and each element as a presence flag followed by SchedulesItem's own
 * layout.
 */
package com.app.bart.model.notification

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ServiceAdvisoryItem(

    @SerializedName("notification_type")
    val notificationType: String? = null,

    @SerializedName("fcm_device_token")
    val fcmDeviceToken: String? = null,

    @SerializedName("origin_station_code")
    val originStationCode: String? = null,

    @SerializedName("program_type")
    val parkingType: String? = null,

    @SerializedName("last_updated")
    val lastUpdated: String? = null,

    @SerializedName("destination_station_code")
    val destinationStationCode: String? = null,

    @SerializedName("date_created")
    val dateCreated: String? = null,

    @SerializedName("schedules")
    val schedules: List<SchedulesItem?>? = null,

    @SerializedName("id")
    val id: String? = null
) : Parcelable {
    /**
     * For schedules [item, null], the data after dateCreated is 1, 2, 1, the item's fields, 0,
     * then the id string. A leading 0 yields a null list, not an empty one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) {
            null
        } else {
            val size = parcel.readInt()
            val list = ArrayList<SchedulesItem?>(size)
            for (index in 0 until size) {
                // Elements are decoded by SchedulesItem itself, matching the element.writeToParcel
                // call on the write side.
                list.add(if (parcel.readInt() == 0) null else SchedulesItem.CREATOR.createFromParcel(parcel))
            }
            list
        },
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(notificationType)
        parcel.writeString(fcmDeviceToken)
        parcel.writeString(originStationCode)
        parcel.writeString(parkingType)
        parcel.writeString(lastUpdated)
        parcel.writeString(destinationStationCode)
        parcel.writeString(dateCreated)
        val list = schedules
        if (list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (element in list) {
                if (element == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    element.writeToParcel(parcel, flags)
                }
            }
        }
        // The id comes after the list, so a reader must consume every list element before this
        // final string lines up.
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServiceAdvisoryItem> {
        override fun createFromParcel(parcel: Parcel): ServiceAdvisoryItem {
            return ServiceAdvisoryItem(parcel)
        }

        override fun newArray(size: Int): Array<ServiceAdvisoryItem?> {
            return arrayOfNulls(size)
        }
    }
}
