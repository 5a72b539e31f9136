/*
 * Holds the fields of a new parking request, which Gson maps to the snake_case keys in the
 * annotations and which Android can pass between components as a Parcelable. writeToParcel writes
 * the fields in declaration order, and the Parcel constructor reads them back in that same order,
 * so the two must always change together.
 */
package com.app.bart.model.parking

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RequestNewParking(
    @SerializedName("program_type")
    var programType: String? = null,
    @SerializedName("station_code")
    val stationCode: Long? = null,
    @SerializedName("stall_number")
    var stallNumber: Long? = null,
    @SerializedName("sso_id_payee")
    var payee: String? = null,
    @SerializedName("payee_checkin_time")
    var timeCheckIn: String? = null,
    @SerializedName("user_carpool_id_passenger")
    var carpoolIdCo: String? = null,
    @SerializedName("check_parking_limit")
    var limitCheck: Boolean? = true,
    @SerializedName("date_range")
    var dateRange: String? = null,
    @SerializedName("permit_type")
    var permitType: String? = null,
    @SerializedName("license_plate_id")
    var licence: String? = null,
    @SerializedName("selected_dates_with_months")
    var selectedDatesWithMonths: ArrayList<ResponsePermitDates>? = null
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. readValue with a safe cast
     * keeps a null Long or Boolean as null rather than turning it into zero or false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(ResponsePermitDates))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(programType)
        parcel.writeValue(stationCode)
        parcel.writeValue(stallNumber)
        parcel.writeString(payee)
        parcel.writeString(timeCheckIn)
        parcel.writeString(carpoolIdCo)
        // writeValue is used instead of a primitive write so that a null limitCheck survives the
        // round trip.
        parcel.writeValue(limitCheck)
        parcel.writeString(dateRange)
        parcel.writeString(permitType)
        parcel.writeString(licence)
        parcel.writeTypedList(selectedDatesWithMonths)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR, because the Android Parcelable contract looks it up by
     * that name to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<RequestNewParking> {
        override fun createFromParcel(parcel: Parcel): RequestNewParking {
            return RequestNewParking(parcel)
        }

        override fun newArray(size: Int): Array<RequestNewParking?> {
            return arrayOfNulls(size)
        }
    }

}
