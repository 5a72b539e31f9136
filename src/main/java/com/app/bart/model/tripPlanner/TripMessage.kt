/*
 * Carries a trip message's text, key and value, optional route indices and names, type, category
 * and txtN, and makes it Parcelable so it can be passed between Android components. writeToParcel
 * flattens the fields in a fixed order, and Creator.createFromParcel rebuilds the object by
 * reading them back in that same order, so any field change must be made in both places.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcel
import android.os.Parcelable

data class TripMessage(
    val head: String = "",
    var text: String = "",
    val key: String = "",
    var value: String = "",
    var routeIdxFrom: Int?= null,
    var routeIdxTo: Int?= null,
    var routeIdx: Int?= null,
    var routeIdxFromName: String? = null,
    var routeIdxToName: String? = null,
    var routeWithFromToName: String? = null,
    val type: String = "",
    var category: String = "",
    var txtN: String = ""
): Parcelable{
    /**
     * Returns 0 because only strings and ints are written, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<TripMessage> {
        override fun createFromParcel(parcel: Parcel): TripMessage {
            // Each read advances the parcel, so the argument order must match writeToParcel
            // exactly. The !! is used because those fields are non-null Strings, so they are
            // always written with a value.
            return TripMessage(
                parcel.readString()!!, // head
                parcel.readString()!!, // text
                parcel.readString()!!, // key
                parcel.readString()!!, // value
                if(parcel.readInt() == 0) null else parcel.readInt(), // routeIdxFrom: Int?
                if(parcel.readInt() == 0) null else parcel.readInt(), // routeIdxTo: Int?
                if(parcel.readInt() == 0) null else parcel.readInt(), // routeIdx: Int?
                parcel.readString(), // routeIdxFromName: String? = null,
                parcel.readString(), // routeIdxToName: String? = null,
                parcel.readString(), // routeWithFromToName: String? = null,
                parcel.readString()!!, // type
                parcel.readString()!!, // category
                parcel.readString()!! // txtN
            )
        }

        /**
         * Gives the framework a null-filled array to populate.
         */
        override fun newArray(size: Int): Array<TripMessage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<TripMessage> = Creator()
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(head)
        parcel.writeString(text)
        parcel.writeString(key)
        parcel.writeString(value)
        // Nullable ints are written as a presence flag followed by the value
        routeIdxFrom?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        routeIdxTo?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        routeIdx?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(routeIdxFromName)
        parcel.writeString(routeIdxToName)
        parcel.writeString(routeWithFromToName)
        parcel.writeString(type)
        parcel.writeString(category)
        parcel.writeString(txtN)
    }
}
