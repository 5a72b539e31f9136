/*
 * Carries one route record that Gson fills from JSON and that Parcelable lets Android pass between
 * components. The Parcel constructor and writeToParcel must handle the nine strings in the same
 * order, so changing one means changing the other.
 */
package com.app.bart.model.routes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RouteItem(
    @SerializedName("number") var number: String? = null,
    @SerializedName("routeID") var routeID: String? = null,
    @SerializedName("hexcolor") var hexcolor: String? = null,
    @SerializedName("color") var color: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("abbr") var abbr: String? = null,
    @SerializedName("path") var path: String? = null,
    @SerializedName("lat") var lat: String? = null,
    @SerializedName("lng") var lng: String? = null
) : Parcelable {
    /**
     * Reads the fields by position, so the order here must match writeToParcel exactly; swapping
     * two lines silently mixes up the values.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    /**
     * Returns name, or an empty string when name is null, so the text "null" never appears.
     */
    override fun toString() = name ?: ""

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(number)
        writeString(routeID)
        writeString(hexcolor)
        writeString(color)
        writeString(name)
        writeString(abbr)
        writeString(path)
        writeString(lat)
        writeString(lng)
    }

    /**
     * Nothing with file descriptors is written, so the flag mask is zero.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RouteItem> = object : Parcelable.Creator<RouteItem> {
            override fun createFromParcel(source: Parcel): RouteItem = RouteItem(source)
            override fun newArray(size: Int): Array<RouteItem?> = arrayOfNulls(size)
        }
    }
}
