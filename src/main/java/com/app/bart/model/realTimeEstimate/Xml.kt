/*
 * Holds the version and encoding values from the "?xml" entry of the reply, keyed with a leading
 * "@" in the JSON. Both strings parcel in version-then-encoding order.
 */
package com.app.bart.model.realTimeEstimate

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Xml(

	@SerializedName("@version")
	val version: String? = null,

	@SerializedName("@encoding")
	val encoding: String? = null
) : Parcelable {
	constructor(source: Parcel) : this(
			source.readString(),
			source.readString()) {
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(version)
		dest.writeString(encoding)
	}

	/**
	 * Zero means no file descriptors are among the contents.
	 */
	override fun describeContents(): Int {
		return 0
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<Xml> = object : Parcelable.Creator<Xml> {
			override fun createFromParcel(source: Parcel): Xml {
				return Xml(source)
			}

			override fun newArray(size: Int): Array<Xml?> {
				return arrayOfNulls(size)
			}
		}
	}
}
