/*
 * ProductIcon pairs an icon resource string with a ProductIconColor background, both non-null, and
 * parcels them in that order without presence flags. Origin writes and reads it only behind its
 * own null flag.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ProductIcon(
    @SerializedName("res") val resIcon: String,
    @SerializedName("backgroundColor") val backgroundColor: ProductIconColor) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        ProductIconColor.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resIcon)
        // The color writes its own fields right after the string; ProductIconColor.CREATOR reads
        // them back in the constructor.
        backgroundColor.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProductIcon> {
        override fun createFromParcel(parcel: Parcel): ProductIcon {
            return ProductIcon(parcel)
        }

        override fun newArray(size: Int): Array<ProductIcon?> {
            return arrayOfNulls(size)
        }
    }
}
