/*
 * Models one parking history entry as delivered in JSON. Each @SerializedName key maps onto a
 * nullable property that defaults to null, so a record missing a key keeps null there. The class
 * is also Parcelable: writeToParcel emits the 35 JSON-backed properties in one fixed order, and
 * the Parcel constructor reads them back in that same order. CREATOR passes createFromParcel to
 * that constructor. isOpen is the one mutable property and the one without a @SerializedName; it
 * stays in memory and is dropped on the way through a Parcel.
 */
package com.app.bart.model.parking

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * As a data class, its equals, hashCode, copy and toString cover all 36 constructor properties,
 * isOpen included, so flipping isOpen makes an instance unequal to an otherwise identical copy and
 * changes its hash code. Properties keep the JSON key's meaning under a camel-case name, except
 * purseBalanceTrans, which is filled from current_balance.
 */
data class HistoryDataItem(

    @SerializedName("transaction_id")
    val transactionId: String? = null,

    @SerializedName("station_name")
    val stationName: String? = null,

    @SerializedName("stall_number")
    val stallNumber: Long? = null,

    @SerializedName("amount")
    val amount: String? = null,

    @SerializedName("current_balance")
    val purseBalanceTrans: String? = null,

    @SerializedName("payment_token_id")
    val paymentTokenId: String? = null,

    @SerializedName("payment_status")
    val paymentStatus: String? = null,

    @SerializedName("station_code")
    val stationCode: Long? = null,

    @SerializedName("transaction_program_type")
    val transactionProgramType: String? = null,

    @SerializedName("payment_source")
    val paymentSource: String? = null,

    @SerializedName("sso_id")
    val ssoId: String? = null,

    @SerializedName("order_id")
    val orderId: String? = null,

    @SerializedName("timestamp")
    val timestamp: String? = null,

    @SerializedName("payment_processor_transaction_id")
    val paymentProcessorTransactionId: String? = null,

    @SerializedName("user_carpool_id_payee")
    val userCarpoolIdPayee: String? = null,

    @SerializedName("reason")
    val reason: String? = null,

    @SerializedName("passenger_gate_entered_time")
    val passengerGateEnteredTime: String? = null,

    @SerializedName("carpool_id")
    val carpoolId: String? = null,

    @SerializedName("carpool_timestamp")
    val carpoolTimestamp: String? = null,

    @SerializedName("payee_gate_entered_time")
    val payeeGateEnteredTime: String? = null,

    @SerializedName("minutes_allowed_to_enter_fare_gate")
    val minutesAllowedToEnterFareGate: Int? = null,

    @SerializedName("sso_id_payee")
    val ssoIdPayee: String? = null,

    @SerializedName("transation_timestamp")
    val transationTimestamp: String? = null,

    @SerializedName("update_time")
    val updateTime: String? = null,

    @SerializedName("user_carpool_id_passenger")
    val userCarpoolIdPassenger: String? = null,

    @SerializedName("violation_date")
    val violationDate: String? = null,

    @SerializedName("sso_id_passenger")
    val ssoIdPassenger: String? = null,

    @SerializedName("violation_status")
    val violationStatus: String? = null,

    @SerializedName("program_type")
    val programType: String? = null,

    @SerializedName("violation_id")
    val violationId: String? = null,

    @SerializedName("violation_type")
    val violationType: String? = null,

    @SerializedName("updated_by")
    val updatedBy: String? = null,

    @SerializedName("payment_type")
    val paymentType: String? = null,

    @SerializedName("transaction_type")
    val transactionType: String? = null,

    @SerializedName("permit_type")
    val permitType: String? = null,

    var isOpen: Boolean = false

) : Parcelable {

    // Reads fields positionally in the same order writeToParcel writes them. Only 35 values are
    // passed, so isOpen takes its default (false) on any instance rebuilt from a Parcel.
    constructor(parcel: Parcel) : this(
        parcel.readString(), // transactionId
        parcel.readString(), // stationName
        parcel.readValue(Long::class.java.classLoader) as? Long, // stallNumber
        parcel.readString(), // amount
        parcel.readString(), // purseBalanceTrans
        parcel.readString(), // paymentTokenId
        parcel.readString(), // paymentStatus
        parcel.readValue(Long::class.java.classLoader) as? Long, // stationCode
        parcel.readString(), // transactionProgramType
        parcel.readString(), // paymentSource
        parcel.readString(), // ssoId
        parcel.readString(), // orderId
        parcel.readString(), // timestamp
        parcel.readString(), // paymentProcessorTransactionId
        parcel.readString(), // userCarpoolIdPayee
        parcel.readString(), // reason
        parcel.readString(), // passengerGateEnteredTime
        parcel.readString(), // carpoolId
        parcel.readString(), // carpoolTimestamp
        parcel.readString(), // payeeGateEnteredTime
        parcel.readValue(Int::class.java.classLoader) as? Int, // minutesAllowedToEnterFareGate
        parcel.readString(), // ssoIdPayee
        parcel.readString(), // transationTimestamp
        parcel.readString(), // updateTime
        parcel.readString(), // userCarpoolIdPassenger
        parcel.readString(), // violationDate
        parcel.readString(), // ssoIdPassenger
        parcel.readString(), // violationStatus
        parcel.readString(), // programType
        parcel.readString(), // violationId
        parcel.readString(), // violationType
        parcel.readString(), // updatedBy
        parcel.readString(), // paymentType
        parcel.readString(), // transactionType
        parcel.readString()  // permitType
    )

    // The call order here is the wire format. A Parcel has no field names, so inserting, removing
    // or reordering any write without the same change in the Parcel constructor shifts every later
    // value onto the wrong property; for instance, a String would be read where a Long was
    // written.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString accepts null, and readString on the other side returns null for it, so
        // absent strings round-trip unchanged.
        parcel.writeString(transactionId)
        parcel.writeString(stationName)
        // The nullable Long goes through writeValue, which writes a type tag ahead of the value,
        // so null survives. A null stallNumber is written as the null tag, readValue yields null
        // and as? Long keeps it null, while 42L comes back as 42L.
        parcel.writeValue(stallNumber)
        parcel.writeString(amount)
        parcel.writeString(purseBalanceTrans)
        parcel.writeString(paymentTokenId)
        parcel.writeString(paymentStatus)
        parcel.writeValue(stationCode)
        parcel.writeString(transactionProgramType)
        parcel.writeString(paymentSource)
        parcel.writeString(ssoId)
        parcel.writeString(orderId)
        parcel.writeString(timestamp)
        parcel.writeString(paymentProcessorTransactionId)
        parcel.writeString(userCarpoolIdPayee)
        parcel.writeString(reason)
        parcel.writeString(passengerGateEnteredTime)
        parcel.writeString(carpoolId)
        parcel.writeString(carpoolTimestamp)
        parcel.writeString(payeeGateEnteredTime)
        // This uses the same tagged writeValue path as the Long fields, which keeps a null
        // minutesAllowedToEnterFareGate distinct from 0 after unparceling.
        parcel.writeValue(minutesAllowedToEnterFareGate)
        parcel.writeString(ssoIdPayee)
        parcel.writeString(transationTimestamp)
        parcel.writeString(updateTime)
        parcel.writeString(userCarpoolIdPassenger)
        parcel.writeString(violationDate)
        parcel.writeString(ssoIdPassenger)
        parcel.writeString(violationStatus)
        parcel.writeString(programType)
        parcel.writeString(violationId)
        parcel.writeString(violationType)
        parcel.writeString(updatedBy)
        parcel.writeString(paymentType)
        parcel.writeString(transactionType)
        parcel.writeString(permitType)
        // isOpen is not parceled
    }

    // Returns 0 because none of the written values is a file descriptor.
    override fun describeContents(): Int = 0

    // The object must be named CREATOR, because a Kotlin companion with that name is exposed as a
    // static CREATOR field on the class. That field is where the Android framework looks when
    // rebuilding an instance.
    companion object CREATOR : Parcelable.Creator<HistoryDataItem> {
        override fun createFromParcel(parcel: Parcel): HistoryDataItem {
            return HistoryDataItem(parcel)
        }

        /**
         * Returns an array of the requested size filled with null, for the framework to populate
         * when unparceling an array of these items.
         */
        override fun newArray(size: Int): Array<HistoryDataItem?> {
            return arrayOfNulls(size)
        }
    }
}
