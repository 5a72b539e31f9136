/*
 * Carries a station code and name, a fee, a payment date and an optional nonce and token between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel must keep the same
 * field order.
 */
package com.app.bart.model.parking

import android.os.Parcel
import android.os.Parcelable

data class StallData(
    val stationCode: Long,
    val stationName: String,
    val fees: String,
    val paymentMethodNonce: String? = null,
    val datePayment: String,
    val token: String? = null
) : Parcelable {
    /**
     * The three non-null strings fall back to "" if the parcel gives null. The nonce and token
     * stay nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The station code goes first as a long, followed by the strings in constructor order.
        parcel.writeLong(stationCode)
        parcel.writeString(stationName)
        parcel.writeString(fees)
        parcel.writeString(paymentMethodNonce)
        parcel.writeString(datePayment)
        parcel.writeString(token)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StallData> {
        override fun createFromParcel(parcel: Parcel): StallData {
            return StallData(parcel)
        }

        override fun newArray(size: Int): Array<StallData?> {
            return arrayOfNulls(size)
        }
    }
}
