/*
 * Pairs a date with an amount, both kept as the strings Gson reads from JSON, and lets the pair be
 * parcelled between Android components.
 */
package com.app.bart.model.parking

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PermitFeeBaseRate(
    @SerializedName("date")
    val date: String,

    @SerializedName("amount")
    val amount: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(date)
        dest.writeString(amount)
    }

    companion object CREATOR : Parcelable.Creator<PermitFeeBaseRate> {
        override fun createFromParcel(parcel: Parcel): PermitFeeBaseRate {
            // Reads the date first and then the amount, the order writeToParcel writes them; !!
            // throws if either string in the parcel is null.
            return PermitFeeBaseRate(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PermitFeeBaseRate?> {
            return arrayOfNulls(size)
        }
    }
}
