/*
 * Wraps a Gson-parsed result that holds a stop location or a coordinate location, both typed
 * StopLocation, as a search suggestion. getBody and toString both show the stop's name if a stop
 * is present, else the coordinate's name, else an empty string. The item crosses a Parcel as two
 * nested parcelables.
 */
package com.app.bart.model.tripLocationSearch

import android.os.Parcel
import android.os.Parcelable

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion
import com.google.gson.annotations.SerializedName

data class StopLocationOrCoordLocationItem(

    @SerializedName("StopLocation")
    var stopLocation: StopLocation? = null,

    @SerializedName("CoordLocation")
    val coordLocation: StopLocation? = null

) : SearchSuggestion {

    override fun getBody(): String {
        // Copies the mutable property into a local so that the null check below can smart-cast it.
        val stopLocation = stopLocation
        // A present stop location takes precedence, even when it has no name
        return if (stopLocation != null) stopLocation.name ?: ""
        else coordLocation?.name
            ?: ""
    }

    /**
     * Reads the stop, then the coordinate, matching the order in writeToParcel; if either side
     * changed order, the two fields would be swapped.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(StopLocation::class.java.classLoader),
        parcel.readParcelable(StopLocation::class.java.classLoader))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(stopLocation, flags)
        parcel.writeParcelable(coordLocation, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<StopLocationOrCoordLocationItem> {
        override fun createFromParcel(parcel: Parcel): StopLocationOrCoordLocationItem {
            return StopLocationOrCoordLocationItem(parcel)
        }

        override fun newArray(size: Int): Array<StopLocationOrCoordLocationItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Uses the same rule as getBody: a stop with a null name beside a named coordinate still
     * yields an empty string.
     */
    override fun toString(): String {
        val stopLocation = stopLocation
        return if (stopLocation != null) stopLocation.name ?: ""
        else coordLocation?.name
            ?: ""
    }

}
