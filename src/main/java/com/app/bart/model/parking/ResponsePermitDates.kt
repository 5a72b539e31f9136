/*
 * Pairs a month with its dates string, both parsed by Gson, and makes the pair Parcelable.
 */
package com.app.bart.model.parking

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ResponsePermitDates(
    @SerializedName("month")
    var month: String? = null,
    @SerializedName("dates")
    var dates: String? = null
) : Parcelable {

    /**
     * Reads month first and then dates, matching writeToParcel. Changing the order on only one
     * side would silently swap the two values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(month)
        parcel.writeString(dates)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * newArray returns an all-null array of the requested size for the Parcel framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<ResponsePermitDates> {
        override fun createFromParcel(parcel: Parcel): ResponsePermitDates {
            return ResponsePermitDates(parcel)
        }

        override fun newArray(size: Int): Array<ResponsePermitDates?> {
            return arrayOfNulls(size)
        }
    }
}
