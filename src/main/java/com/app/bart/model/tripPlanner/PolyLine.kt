/*
 * PolyLine holds a flat list of coordinate numbers plus an optional list of nested PolyLine
 * descriptions, parsed by Gson and carried as a Parcelable. Both lists use the same layout: a 0 or
 * 1 presence flag, then a count, then each element. Nested entries recurse through the same
 * constructor and writeToParcel, so the layout repeats at every depth.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PolyLine(
    @SerializedName("crd") var latlng: ArrayList<Double>? = null,
    @SerializedName("polylineDesc") var polyLineDesc: ArrayList<PolyLine>? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else ArrayList<Double>().apply {
            val size = parcel.readInt()
            repeat(size) {
                add(parcel.readDouble())
            }
        },
        if (parcel.readInt() == 0) null else ArrayList<PolyLine>().apply {
            val size = parcel.readInt()
            repeat(size) {
                // Each nested PolyLine consumes its own two sections before the next element
                // starts.
                add(PolyLine(parcel))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For example, latlng [37.8, -122.3] with null polyLineDesc writes 1, 2, 37.8, -122.3, 0.
        if (latlng == null) {parcel.writeInt(0)} else {
            parcel.writeInt(1)
            parcel.writeInt(latlng!!.size)
            latlng?.forEach { parcel.writeDouble(it) }
        }
        if (polyLineDesc == null) {parcel.writeInt(0)} else {
            parcel.writeInt(1)
            parcel.writeInt(polyLineDesc!!.size)
            polyLineDesc?.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PolyLine> {
        override fun createFromParcel(parcel: Parcel): PolyLine {
            return PolyLine(parcel)
        }

        override fun newArray(size: Int): Array<PolyLine?> {
            return arrayOfNulls(size)
        }
    }
}
