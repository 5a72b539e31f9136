/*
 * Holds a colour string that Gson reads from the JSON "hex" key and that passes through a Parcel
 * as one string.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ProductIconColor(

	@SerializedName("hex")
	val color: String

) : Parcelable {
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(color)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<ProductIconColor> {
		override fun createFromParcel(parcel: Parcel): ProductIconColor {
			// Reads back the one string that writeToParcel wrote; the !! throws if that string is
			// null.
			return ProductIconColor(parcel.readString()!!)
		}

		override fun newArray(size: Int): Array<ProductIconColor?> {
			return arrayOfNulls(size)
		}
	}
}
