/*
 * Carries one parking permit, as decoded from JSON, between Android components by flattening it
 * into a Parcel. writeToParcel writes 29 values in a fixed order, and the Parcel constructor reads
 * them back in that same order. The CREATOR companion is the entry point the framework calls to
 * rebuild an instance. The two local date lists take no part in this exchange, so an instance
 * rebuilt from a Parcel always starts with both lists empty.
 */
package com.app.bart.model.parking

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * This is a Gson model of one parking permit: every JSON field is nullable and defaults to null
 * when absent. Every parameter has a default, so Gson builds it through the no-arg constructor and
 * the local lists start empty.
 */
data class ResponsePermit(
    @SerializedName("date_range") val dateRange: String? = null,
    @SerializedName("station_name") val stationName: String? = null,
    @SerializedName("cancelation_reason") val cancelationReason: String? = null,
    @SerializedName("refund_status") val refundStatus: String? = null,
    @SerializedName("refund_processing_fee") val refundProcessingFees: String? = null,
    @SerializedName("settlement_status") val settlementStatus: String? = null,
    @SerializedName("settlement_date") val settlementDate: String? = null,
    @SerializedName("refund_transaction_status") val refundTransactionStatus: String? = null,
    @SerializedName("initial_payment_amount") val initialPaymentAmount: String? = null,
    @SerializedName("station_code") val stationCode: Int? = null,
    @SerializedName("retry_monthly_auto_load") val retryMonthlyAutoLoad: Boolean? = null,
    @SerializedName("cancelation_date") val cancelationDate: String? = null,
    @SerializedName("permit_type") val permitType: String? = null,
    @SerializedName("sso_id") val ssoId: String? = null,
    @SerializedName("license_plate") val licensePlate: LicencePlateRequest? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("plate_number") val plateNumber: String? = null,
    @SerializedName("state_code") val stateCode: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("start_date") val startDate: String? = null,
    @SerializedName("end_date") val endDate: String? = null,
    @SerializedName("timestamp") val timestamp: String? = null,
    @SerializedName("payment_source") val paymentMethodUsed: String? = null,
    @SerializedName("payment_tokens") val paymentTokens: List<PaymentToken>? = null,
    @SerializedName("payment_timestamp") val paymentTimeStamp: String? = null,
    @SerializedName("payment_amount") val paymentAmount: String? = null,
    @SerializedName("can_cancel_permit") val canCancelPermit: Boolean? = null,
    @SerializedName("was_migrated") val wasMigrated: Boolean? = null,
    @SerializedName("cancelled_reservations") var cancelledReservations: ArrayList<ResponsePermitReservation>? = null,
    var arrayListPermitDates: ArrayList<ResponsePermitDates> = ArrayList(),
    var arrayListCancelledDates: ArrayList<String> = ArrayList()
) : Parcelable {

    // Reads the 29 values by position, so each read must mirror the write at the same position in
    // writeToParcel. Swapping two String fields would silently exchange their values, while a
    // mismatch in kind would misread every later value. arrayListPermitDates and
    // arrayListCancelledDates are not passed here, so they fall back to new empty lists.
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
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(LicencePlateRequest::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(PaymentToken),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.createTypedArrayList(ResponsePermitReservation)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dateRange)
        parcel.writeString(stationName)
        parcel.writeString(cancelationReason)
        parcel.writeString(refundStatus)
        parcel.writeString(refundProcessingFees)
        parcel.writeString(settlementStatus)
        parcel.writeString(settlementDate)
        parcel.writeString(refundTransactionStatus)
        parcel.writeString(initialPaymentAmount)
        // writeValue stores a type tag before the value, which lets a null Int or Boolean survive.
        // A stationCode of 42 reads back as 42, and a null one reads back as null through the as?
        // cast rather than as 0 or false.
        parcel.writeValue(stationCode)
        parcel.writeValue(retryMonthlyAutoLoad)
        parcel.writeString(cancelationDate)
        parcel.writeString(permitType)
        parcel.writeString(ssoId)
        // A null plate is written as a null class name, and readParcelable then returns null, so
        // the nullable property comes back unchanged.
        parcel.writeParcelable(licensePlate, flags)
        parcel.writeString(id)
        parcel.writeString(plateNumber)
        parcel.writeString(stateCode)
        parcel.writeString(status)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        parcel.writeString(timestamp)
        parcel.writeString(paymentMethodUsed)
        // A null list is written as a length of -1, which createTypedArrayList turns back into
        // null. An empty list comes back as an empty list, not as null.
        parcel.writeTypedList(paymentTokens)
        parcel.writeString(paymentTimeStamp)
        parcel.writeString(paymentAmount)
        parcel.writeValue(canCancelPermit)
        parcel.writeValue(wasMigrated)
        parcel.writeTypedList(cancelledReservations)
    }

    // Zero declares that the flattened form holds no file descriptors needing special handling.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR makes Kotlin emit a static field of that name, which is the
    // field the Parcelable machinery looks up to rebuild instances of this class.
    companion object CREATOR : Parcelable.Creator<ResponsePermit> {
        override fun createFromParcel(parcel: Parcel): ResponsePermit {
            return ResponsePermit(parcel)
        }

        /**
         * Only allocates the slots, all null, and leaves filling them to the caller.
         */
        override fun newArray(size: Int): Array<ResponsePermit?> {
            return arrayOfNulls(size)
        }
    }


}
