/*
 * Holds one scheduled train entry that Gson fills from JSON keys prefixed with "@", and can be
 * flattened into an Android Parcel. writeToParcel writes the seven strings in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order. routeName
 * and hexColor stay mutable after construction.
 */
package com.app.bart.model.scheduleStation

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ItemItem(
    @SerializedName("@trainHeadStation")
    val trainHeadStation: String? = null,
    @SerializedName("@destTime")
    val destTime: String? = null,
    @SerializedName("@origTime")
    val origTime: String? = null,
    @SerializedName("@line")
    val line: String? = null,
    @SerializedName("@bikeflag")
    val bikeflag: String? = null,
    @SerializedName("@routeName")
    var routeName: String? = null,
    @SerializedName("@hexColor")
    var hexColor: String? = null
) : Parcelable {
    /**
     * Each readString fills the next constructor parameter by position, so this order must match
     * writeToParcel exactly or values shift into the wrong properties.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(trainHeadStation)
        dest.writeString(destTime)
        dest.writeString(origTime)
        dest.writeString(line)
        dest.writeString(bikeflag)
        dest.writeString(routeName)
        dest.writeString(hexColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemItem> = object : Parcelable.Creator<ItemItem> {
            override fun createFromParcel(source: Parcel): ItemItem {
                return ItemItem(source)
            }

            override fun newArray(size: Int): Array<ItemItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
