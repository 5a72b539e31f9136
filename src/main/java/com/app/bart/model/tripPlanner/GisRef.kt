/*
 * Wraps a single reference string parsed from JSON by Gson and passes it through Parcels as one
 * writeString/readString pair.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GisRef(@SerializedName ("ref") val ref : String?=null
):Parcelable {
    /**
     * Reading one string matches writeToParcel exactly; any new field must be added to both in the
     * same order.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ref)

    }

    companion object CREATOR : Parcelable.Creator<GisRef> {
        override fun createFromParcel(parcel: Parcel): GisRef {
            return GisRef(parcel)
        }

        override fun newArray(size: Int): Array<GisRef?> {
            return arrayOfNulls(size)
        }
    }


}
