/*
 * Carries a parking reservation response that Gson builds from JSON through the SerializedName
 * keys, and lets it pass between Android components as a Parcelable. The secondary constructor and
 * writeToParcel must handle the eleven fields in the same order, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.app.bart.model.parking

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ResponseReserveParking(
    @SerializedName("stall_number")
    val stallNumber : Long? = null,
    @SerializedName("program_type")
    val programType : String? = null,
    @SerializedName("permit_type")
    val permitType : String? = null,
    @SerializedName("station_code")
    val stationCode : Long? = null,
    @SerializedName("five_am_id")
    val fiveAmId : String? = null,
    @SerializedName("daily_parking_id")
    val dailyParkingID : String? = null,
    @SerializedName("carpool_id")
    val carpoolId : String? = null,
    @SerializedName("sso_id")
    val ssoId : String? = null,
    @SerializedName("sso_id_payee")
    val ssoIdPayee : String? = null,
    @SerializedName("timestamp")
    val timestamp : String? = null,
    @SerializedName("id")
    val idPermit : String? = null
) : Parcelable {
    /**
     * Reads fields back in exactly the order writeToParcel wrote them, so a reordering on either
     * side would shift values into the wrong properties; the as? cast turns a stored null into a
     * null Long.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue rather than writeLong lets a null stall number survive the round trip;
        // stationCode does the same.
        parcel.writeValue(stallNumber)
        parcel.writeString(programType)
        parcel.writeString(permitType)
        parcel.writeValue(stationCode)
        parcel.writeString(fiveAmId)
        parcel.writeString(dailyParkingID)
        parcel.writeString(carpoolId)
        parcel.writeString(ssoId)
        parcel.writeString(ssoIdPayee)
        parcel.writeString(timestamp)
        parcel.writeString(idPermit)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ResponseReserveParking> {
        override fun createFromParcel(parcel: Parcel): ResponseReserveParking {
            return ResponseReserveParking(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, which is why its element type
         * is nullable.
         */
        override fun newArray(size: Int): Array<ResponseReserveParking?> {
            return arrayOfNulls(size)
        }
    }
}
