/*
 * Carries pro-rated permit pricing from JSON and parcels it with every field non-null. The two
 * nested fee objects are written inline through their own writeToParcel and read back through
 * their CREATOR. This class and theirs must therefore agree on the parcel layout.
 */
package com.app.bart.model.parking

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ResponseProRatedData(
    @SerializedName("pro_rated_days")
    val proRatedDays: Int,
    @SerializedName("pro_rated_permit_fee")
    val proRatedPermitFee: ProRatedPermitFee,
    @SerializedName("daily_rate")
    val dailyRate: String,
    @SerializedName("permit_fee_base_rate")
    val permitFeeBaseRate: PermitFeeBaseRate
) :
    Parcelable {

    companion object CREATOR : Parcelable.Creator<ResponseProRatedData> {
        override fun createFromParcel(parcel: Parcel): ResponseProRatedData {
            return ResponseProRatedData(parcel)
        }

        override fun newArray(size: Int): Array<ResponseProRatedData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads values in the same order writeToParcel writes them. The !! makes a missing dailyRate
     * string throw rather than yield null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        ProRatedPermitFee.CREATOR.createFromParcel(parcel),
        parcel.readString()!!,
        PermitFeeBaseRate.CREATOR.createFromParcel(parcel)
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(proRatedDays)
        proRatedPermitFee.writeToParcel(parcel, flags)
        parcel.writeString(dailyRate)
        permitFeeBaseRate.writeToParcel(parcel, flags)
    }
}
