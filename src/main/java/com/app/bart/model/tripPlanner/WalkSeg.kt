/*
 * Describes one walking segment that Gson fills from JSON by the serialized names, and that
 * Android passes between components as a Parcelable. writeToParcel and createFromParcel must agree
 * field by field on order and encoding.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class WalkSeg (
    @SerializedName("manTx")
    val manTx: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("dist")
    val dist: Int? = null,
    @SerializedName("rType")
    val rType: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(manTx)
        parcel.writeString(name)
        // A presence flag precedes the value so a null dist survives the round trip
        if (dist == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(dist)
        }
        parcel.writeString(rType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WalkSeg> {
        override fun createFromParcel(parcel: Parcel): WalkSeg {
            // Reads follow the exact order writeToParcel wrote: manTx, name, the dist flag and
            // value, then rType. Reordering either side shifts every later field.
            return WalkSeg(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<WalkSeg?> {
            return arrayOfNulls(size)
        }
    }
}
