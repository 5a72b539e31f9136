/*
 * Groups a station's schedule entries into a general list plus separate south and north lists,
 * alongside the station abbreviation. It passes them through a Parcel, using ItemItem.CREATOR for
 * each element.
 */
package com.app.bart.model.scheduleStation

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Station(
    @SerializedName("item")
    var item: List<ItemItem>? = null,
    @SerializedName("south")
    var itemSouth: List<ItemItem>? = null,
    @SerializedName("north")
    var itemNorth: List<ItemItem>? = null,
    @SerializedName("abbr")
    val abbr: String? = null
) : Parcelable {
    /**
     * Reads the three typed lists and then the abbreviation, mirroring writeToParcel. A list
     * written as null comes back as null, and reordering either side misaligns the data.
     */
    constructor(source: Parcel) : this(
        source.createTypedArrayList(ItemItem.CREATOR),
        source.createTypedArrayList(ItemItem.CREATOR),
        source.createTypedArrayList(ItemItem.CREATOR),
        source.readString()
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(item)
        dest.writeTypedList(itemSouth)
        dest.writeTypedList(itemNorth)
        dest.writeString(abbr)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Station> = object : Parcelable.Creator<Station> {
            override fun createFromParcel(source: Parcel): Station {
                return Station(source)
            }

            override fun newArray(size: Int): Array<Station?> {
                return arrayOfNulls(size)
            }
        }
    }
}
