/*
 * Wraps the single string under the JSON key "#cdata-section" and parcels just that string, so
 * Root can carry it.
 */
package com.app.bart.model.realTimeEstimate

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Uri(

	@SerializedName("#cdata-section")
	val cdataSection: String? = null
) : Parcelable {
	constructor(source: Parcel) : this(
			source.readString()) {
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(cdataSection)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<Uri> = object : Parcelable.Creator<Uri> {
			override fun createFromParcel(source: Parcel): Uri {
				return Uri(source)
			}

			override fun newArray(size: Int): Array<Uri?> {
				return arrayOfNulls(size)
			}
		}
	}
}
