/*
 * One station in the reply, with its name, abbr and a mutable list of EtdItem entries that callers
 * may replace after parsing. Parceling stores the list first, then the two strings.
 */
package com.app.bart.model.realTimeEstimate

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StationItem(

	@SerializedName("etd")
	var etd:ArrayList<EtdItem>? = null,

	@SerializedName("name")
	val name: String? = null,

	@SerializedName("abbr")
	val abbr: String? = null
) : Parcelable {
	constructor(source: Parcel) : this(
			source.createTypedArrayList(EtdItem.CREATOR),
			source.readString(),
			source.readString()) {
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		// writeTypedList marks a null list with -1, so createTypedArrayList in the constructor
		// returns null rather than an empty list.
		dest.writeTypedList(etd)
		dest.writeString(name)
		dest.writeString(abbr)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<StationItem> = object : Parcelable.Creator<StationItem> {
			override fun createFromParcel(source: Parcel): StationItem {
				return StationItem(source)
			}

			override fun newArray(size: Int): Array<StationItem?> {
				return arrayOfNulls(size)
			}
		}
	}
}
