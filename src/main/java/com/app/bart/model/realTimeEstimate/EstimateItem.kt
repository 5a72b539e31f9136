/*
 * Holds one real-time departure estimate as Gson maps it from JSON keys, with every value kept as
 * a nullable string. It also implements Parcelable so it can pass through a Parcel. The secondary
 * constructor reads fourteen strings in the same order that writeToParcel writes them, and CREATOR
 * exposes that constructor to the Android framework.
 */
package com.app.bart.model.realTimeEstimate

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class EstimateItem(@SerializedName("delay")
                        val delay: String? = null,

                        @SerializedName("color")
                        val color: String? = null,

                        @SerializedName("hexcolor")
                        val hexcolor: String? = null,

                        @SerializedName("minutes")
                        val minutes: String? = null,

                        @SerializedName("length")
                        val length: String? = null,

                        @SerializedName("bikeflag")
                        val bikeflag: String? = null,

                        @SerializedName("platform")
                        val platform: String? = null,

                        @SerializedName("direction")
                        val direction: String? =
                            null,@SerializedName("carflag")
                        val carflag: String? = null,

                        @SerializedName("cancelflag")
                        val cancelflag: String? = null,
                        @SerializedName("dynamicflag")
                        val dynamicflag: String? = null,
                        @SerializedName("limited")
                        var limited: String? = null,
                        @SerializedName("destination")
                        var destination: String? = null,
                        @SerializedName("abbreviation")
                        var abbreviation: String? = null) : Parcelable{
    /**
     * Reads fields by position, so this list must stay in the declared property order; adding or
     * moving a property without changing writeToParcel in step would shift every later value into
     * the wrong field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Writes all fourteen properties, including the mutable limited, destination and abbreviation,
     * in the same order the Parcel constructor reads them; a null string is written and read back
     * as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(delay)
        writeString(color)
        writeString(hexcolor)
        writeString(minutes)
        writeString(length)
        writeString(bikeflag)
        writeString(platform)
        writeString(direction)
        writeString(carflag)
        writeString(cancelflag)
        writeString(dynamicflag)
        writeString(limited)
        writeString(destination)
        writeString(abbreviation)
    }

    /**
     * Returns 0 because no property holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field, which the Parcelable mechanism looks up by name;
         * newArray returns an array of nulls for the framework to fill.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EstimateItem> = object : Parcelable.Creator<EstimateItem> {
            override fun createFromParcel(source: Parcel): EstimateItem = EstimateItem(source)
            override fun newArray(size: Int): Array<EstimateItem?> = arrayOfNulls(size)
        }
    }
}
