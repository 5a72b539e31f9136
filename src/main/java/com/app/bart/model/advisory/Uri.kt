/*
 * parcelable wrapper around a cdata text value from the #cdata-section key; it is not
 * android.net.Uri and does no uri parsing
 */
package com.app.bart.model.advisory

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Uri(

	@field:SerializedName("#cdata-section")
	val cdataSection: String? = null
) : Parcelable {
	/**
	 * one string in, matching the single writeString in writeToParcel
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString()
	) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(cdataSection)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<Uri> {
		override fun createFromParcel(parcel: Parcel): Uri {
			return Uri(parcel)
		}

		override fun newArray(size: Int): Array<Uri?> {
			return arrayOfNulls(size)
		}
	}
}
