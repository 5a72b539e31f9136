/*
 * This mutable request form of a schedule entry carries only the day and the start and end times,
 * under the same JSON keys. Its Parcel layout matches SchedulesItem without the id fields: a day
 * presence flag, an optional day, then two strings.
 */
package com.app.bart.model.notification

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SchedulesItemRequest(

    @SerializedName("day_of_the_week")
    var day_of_the_week: Int? = null,

    @SerializedName("start_time")
    var start_time: String? = null,

    @SerializedName("end_time")
    var end_time: String? = null

) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0 marks a missing day, otherwise 1 is followed by the value
        val day = day_of_the_week
        if (day == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(day)
        }
        parcel.writeString(start_time)
        parcel.writeString(end_time)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SchedulesItemRequest> {
        override fun createFromParcel(parcel: Parcel): SchedulesItemRequest {
            return SchedulesItemRequest(parcel)
        }

        override fun newArray(size: Int): Array<SchedulesItemRequest?> {
            return arrayOfNulls(size)
        }
    }
}
