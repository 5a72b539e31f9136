/*
 * parcelable wrapper for one cdata text value, filled by gson from the #cdata-section key and
 * carried through a Parcel as a single nullable string
 */
package com.app.bart.model.advisory

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Description(

	@field:SerializedName("#cdata-section")
	var cdataSection: String? = null
) : Parcelable {
	/**
	 * reads back the one string writeToParcel wrote; a null value comes back as null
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

	companion object CREATOR : Parcelable.Creator<Description> {
		override fun createFromParcel(parcel: Parcel): Description {
			return Description(parcel)
		}

		override fun newArray(size: Int): Array<Description?> {
			return arrayOfNulls(size)
		}
	}
}
