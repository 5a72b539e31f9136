/*
 * Holds one saved payment token as Gson reads it from JSON, with two flags marking it primary or
 * secondary. It can also be passed between Android components as a Parcelable.
 */
package com.app.bart.model.parking

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PaymentToken(

    @SerializedName("is_primary")
    val isPrimary: Boolean = false,

    @SerializedName("is_secondary")
    val isSecondary: Boolean = false,

    @SerializedName("payment_token_id")
    val paymentTokenId: String,

    @SerializedName("nickname")
    val primaryPaymentNickname: String,


    @SerializedName("payment_source")
    val paymentSource: String
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them: two flag bytes, then the id,
     * the nickname and the source. Changing the order on one side only shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each flag is written as one byte, 1 or 0, and read back as true for any nonzero byte.
        parcel.writeByte(if (isPrimary) 1 else 0)
        parcel.writeByte(if (isSecondary) 1 else 0)
        parcel.writeString(paymentTokenId)
        parcel.writeString(primaryPaymentNickname)
        parcel.writeString(paymentSource)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentToken> {
        override fun createFromParcel(parcel: Parcel): PaymentToken {
            return PaymentToken(parcel)
        }

        override fun newArray(size: Int): Array<PaymentToken?> {
            return arrayOfNulls(size)
        }
    }
}
