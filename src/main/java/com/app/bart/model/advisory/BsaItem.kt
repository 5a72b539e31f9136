/*
 * parcelable advisory entry holding a station string and an optional description and sms text.
 * Each nested object is written after an int presence flag, so the constructor can rebuild fields
 * in the same order writeToParcel wrote them.
 */
package com.app.bart.model.advisory

import android.os.Parcel
import android.os.Parcelable

data class BsaItem(

	val station: String? = null,

	val description: Description? = null,

	val sms_text: SmsText? = null
) : Parcelable {
	/**
	 * reads must mirror writeToParcel order: station, then flag and description, then flag and sms
	 * text; a zero flag yields null and nothing more is read for that field
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		if (parcel.readInt() == 0) null else Description.CREATOR.createFromParcel(parcel),
		if (parcel.readInt() != 0) SmsText.CREATOR.createFromParcel(parcel) else null
	) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(station)
		// nullable nested items are preceded by a presence flag
		if (description == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			description.writeToParcel(parcel, flags)
		}
		if (sms_text == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			sms_text.writeToParcel(parcel, flags)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<BsaItem> {
		override fun createFromParcel(parcel: Parcel): BsaItem {
			return BsaItem(parcel)
		}

		override fun newArray(size: Int): Array<BsaItem?> {
			return arrayOfNulls(size)
		}
	}
}
