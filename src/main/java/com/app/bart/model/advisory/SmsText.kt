/*
 * parcelable wrapper for the sms cdata text, filled by gson from the #cdata-section key and passed
 * through a Parcel as one string
 */
package com.app.bart.model.advisory

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SmsText(

	@field:SerializedName("#cdata-section")
	val cdataSection: String? = null
) : Parcelable {
	/**
	 * reads back the single string written by writeToParcel, with null kept as null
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

	companion object CREATOR : Parcelable.Creator<SmsText> {
		override fun createFromParcel(parcel: Parcel): SmsText {
			return SmsText(parcel)
		}

		override fun newArray(size: Int): Array<SmsText?> {
			return arrayOfNulls(size)
		}
	}
}
