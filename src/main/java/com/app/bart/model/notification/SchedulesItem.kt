/*
 * A schedule entry (day of the week, start and end time, its own id and the id of its
 * notification) is mapped from JSON by Gson and can be flattened into an Android Parcel and
 * rebuilt from it. writeToParcel and the Parcel constructor must keep the same order: a presence
 * flag, then the day, then the four strings. CREATOR is the entry point used to rebuild instances.
 */
package com.app.bart.model.notification

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SchedulesItem(

    @SerializedName("day_of_the_week")
    val dayOfTheWeek: Int? = null,

    @SerializedName("start_time")
    val startTime: String? = null,

    @SerializedName("end_time")
    val endTime: String? = null,

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("notification_id")
    val notificationId: String? = null
) : Parcelable {
    /**
     * Arguments are evaluated left to right, so the flag int is read before the day value and the
     * strings follow in write order; for example, a flag of 1 then 3 gives dayOfTheWeek 3, while a
     * flag of 0 skips the value entirely.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0 marks a missing day, otherwise 1 is followed by the value
        if (dayOfTheWeek == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(dayOfTheWeek)
        }
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(id)
        parcel.writeString(notificationId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SchedulesItem> {
        override fun createFromParcel(parcel: Parcel): SchedulesItem {
            return SchedulesItem(parcel)
        }

        override fun newArray(size: Int): Array<SchedulesItem?> {
            return arrayOfNulls(size)
        }
    }
}
