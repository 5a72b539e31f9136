/*
 * Body of the estimate reply: date, time, an id, a Uri and the list of StationItem entries, all
 * nullable and filled by Gson from the JSON keys shown. Parceling writes and reads the five fields
 * in one fixed order.
 */
package com.app.bart.model.realTimeEstimate

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Root(

	@SerializedName("date")
	val date: String? = null,

	@SerializedName("station")
	val station: List<StationItem>? = null,

	@SerializedName("@id")
	val id: String? = null,

	@SerializedName("time")
	val time: String? = null,

	@SerializedName("uri")
	val uri: Uri? = null
) : Parcelable {
	/**
	 * Argument order mirrors writeToParcel; adding or moving a field means changing both, or
	 * values land in the wrong slot.
	 */
	constructor(source: Parcel) : this(
			source.readString(),
			source.createTypedArrayList(StationItem.CREATOR),
			source.readString(),
			source.readString(),
			source.readParcelable(Uri::class.java.classLoader)) {
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(date)
		dest.writeTypedList(station)
		dest.writeString(id)
		dest.writeString(time)
		dest.writeParcelable(uri, 0)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<Root> = object : Parcelable.Creator<Root> {
			override fun createFromParcel(source: Parcel): Root {
				return Root(source)
			}

			override fun newArray(size: Int): Array<Root?> {
				return arrayOfNulls(size)
			}
		}
	}
}
