/*
 * Holds one permit reservation that Gson fills from JSON field names, and passes it between
 * Android components as a Parcelable. CREATOR sends unparcelling through the secondary
 * constructor, which reads fields in the exact order writeToParcel writes them. The two UI-side
 * fields, refundCharge and isSelected, have no JSON name, and only refundCharge is carried through
 * parcelling.
 */
package com.app.bart.model.parking

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ResponsePermitReservation(
    @SerializedName("is_holiday")
    val isHoliday: Boolean? = null,
    @SerializedName("permit_id")
    val permitId: String? = null,
    @SerializedName("permit_date")
    val permitDate: String? = null,
    @SerializedName("payment_amount")
    val paymentAmount: String? = null,
    @SerializedName("license_plate")
    val licensePlateId: LicencePlateRequest? = null,
    @SerializedName("station_code")
    val stationCode: Int? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("sso_id")
    val ssoId: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("timestamp")
    val timestamp: String? = null,
    var refundCharge: String? = null,
    var isSelected: Boolean = false
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<ResponsePermitReservation> {
        override fun createFromParcel(parcel: Parcel): ResponsePermitReservation {
            return ResponsePermitReservation(parcel)
        }

        override fun newArray(size: Int): Array<ResponsePermitReservation?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the eleven written values in write order. The nullable Boolean and Int come back
     * through readValue with a safe cast, so a written null stays null, and isSelected is always
     * reset to false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(LicencePlateRequest::class.java.classLoader),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        false
    )

    /**
     * Any change to this order or field list must be mirrored in the parcel constructor, or later
     * fields are read from the wrong positions. isSelected is not written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(isHoliday)
        parcel.writeString(permitId)
        parcel.writeString(permitDate)
        parcel.writeString(paymentAmount)
        parcel.writeParcelable(licensePlateId, flags)
        parcel.writeValue(stationCode)
        parcel.writeString(id)
        parcel.writeString(ssoId)
        parcel.writeString(status)
        parcel.writeString(timestamp)
        parcel.writeString(refundCharge)
    }

    override fun describeContents(): Int {
        return 0
    }
}
