/*
 * Groups the estimates for one destination into a parcelable model. It combines Gson-mapped fields
 * with three unserialized properties that hold advisory text and visibility values for the UI.
 */
package com.app.bart.model.realTimeEstimate

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EtdItem(@SerializedName("limited")
                   var limited: String? = null,

                   @SerializedName("destination")
                   var destination: String? = null,

                   @SerializedName("estimate")
                   var estimate: List<EstimateItem>? = null,

                   @SerializedName("abbreviation")
                   var abbreviation: String? = null,
                   var advisroyMessage : String? = null,
                   var advisoryVisibility : Int = 0,
                   var visibility : Int = 0)
    : Parcelable{

    // Only the serialized fields travel through the parcel; the UI state falls back to its defaults.
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.createTypedArrayList(EstimateItem.CREATOR),
        source.readString()
    )

    /**
     * The write order must match the Parcel constructor: two strings, then the estimate list, then
     * abbreviation. The list is written with writeTypedList so that createTypedArrayList can
     * rebuild each EstimateItem through its CREATOR.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(limited)
            writeString(destination)
            writeTypedList(estimate)
            writeString(abbreviation)
        }
    }

    /**
     * Returns 0 because nothing here holds a file descriptor.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EtdItem> = object : Parcelable.Creator<EtdItem> {
            override fun createFromParcel(source: Parcel): EtdItem = EtdItem(source)
            override fun newArray(size: Int): Array<EtdItem?> = arrayOfNulls(size)
        }
    }
}
