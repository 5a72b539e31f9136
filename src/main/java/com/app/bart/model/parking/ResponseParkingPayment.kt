/*
 * Models a parking payment result parsed by Gson from snake_case JSON keys and makes it Parcelable
 * so it can be passed between Android components. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them: nine strings, then one boxed nullable Int.
 */
package com.app.bart.model.parking

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ResponseParkingPayment(
    @SerializedName("payment_failure_code")
    val failureCode: String? = null,
    @SerializedName("program_type")
    val programType: String? = null,
    @SerializedName("transaction_program_type")
    val transactionType: String? = null,
    @SerializedName("payment_processor_transaction_id")
    val paymentTokenId: String? = null,
    @SerializedName("order_id")
    val orderId: String? = null,
    @SerializedName("transaction_id")
    val fiveAmId: String? = null,
    @SerializedName("sso_id")
    val ssoId: String? = null,
    @SerializedName("timestamp")
    val timestamp: String? = null,
    @SerializedName("amount")
    val amount: String? = null,
    @SerializedName("minutes_allowed_to_enter_fare_gate")
    val minutesAllowedToEnterFareGate: Int? = 0
) : Parcelable {

    val type: String?
        get() {
            // The transaction program type wins, and the program type is used only when it is
            // null. For example, transactionType null and programType "daily" gives "daily".
            return transactionType ?: programType
        }

    /**
     * If the stored value is null or not an Int, as? Int yields null, so this field can come back
     * null despite its default of 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(failureCode)
        parcel.writeString(programType)
        parcel.writeString(transactionType)
        parcel.writeString(paymentTokenId)
        parcel.writeString(orderId)
        parcel.writeString(fiveAmId)
        parcel.writeString(ssoId)
        parcel.writeString(timestamp)
        parcel.writeString(amount)
        // writeValue is used instead of writeInt so that a null value survives the round trip.
        parcel.writeValue(minutesAllowedToEnterFareGate)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this Creator by the name CREATOR, which rebuilds each instance through the
     * Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<ResponseParkingPayment> {
        override fun createFromParcel(parcel: Parcel): ResponseParkingPayment {
            return ResponseParkingPayment(parcel)
        }

        override fun newArray(size: Int): Array<ResponseParkingPayment?> {
            return arrayOfNulls(size)
        }
    }

}
