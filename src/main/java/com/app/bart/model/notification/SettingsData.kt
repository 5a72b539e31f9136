/*
 * Holds one notification setting (station, route, start and end time, parking type and days) and
 * flattens it into an Android Parcel so it can pass between components. The fields are restored in
 * the same order they were written.
 */
package com.app.bart.model.notification

import android.os.Parcel
import android.os.Parcelable

data class SettingsData(
    val stationName: String,
    val routeName: String,
    val startTime: String,
    val endTime: String,
    val parkingType: String,
    val daysList: List<String>
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. A missing string becomes an
     * empty string and a missing list becomes an empty list, so no field is ever null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.createStringArrayList() ?: listOf()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stationName)
        parcel.writeString(routeName)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(parkingType)
        parcel.writeStringList(daysList)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SettingsData> {
        override fun createFromParcel(parcel: Parcel) = SettingsData(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SettingsData>(size)
    }
}
