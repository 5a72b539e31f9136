/*
 * Holds a licence plate record (id, state code, full plate, plate ending, status and update URL),
 * which Gson maps to snake_case JSON keys. It can also be written to and rebuilt from an Android
 * Parcel. All fields are mutable and nullable, and the state code defaults to CA when the
 * constructor omits it.
 */
package com.app.bart.model.parking

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LicencePlateRequest(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("state_code")
    var stateCode: String? = "CA",
    @SerializedName("plate_number")
    var plateNumber: String? = null,
    @SerializedName("plate_number_ending_with")
    var plateNumberEndingWith: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("update_url")
    var updateUrl: String? = null,
) : Parcelable {
    /**
     * Reads six strings in the order writeToParcel writes them. Null strings stay null, so the CA
     * default is not reapplied here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * This write order must match the Parcel constructor. Reordering either side would shift
     * values into the wrong fields on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(stateCode)
        parcel.writeString(plateNumber)
        parcel.writeString(plateNumberEndingWith)
        parcel.writeString(status)
        parcel.writeString(updateUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel. newArray returns an array of nulls
     * for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<LicencePlateRequest> {
        override fun createFromParcel(parcel: Parcel): LicencePlateRequest {
            return LicencePlateRequest(parcel)
        }

        override fun newArray(size: Int): Array<LicencePlateRequest?> {
            return arrayOfNulls(size)
        }
    }
}
