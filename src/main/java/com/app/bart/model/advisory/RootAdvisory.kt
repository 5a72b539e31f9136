/*
 * parcelable advisory root holding date, id, time, message, a list of entries and an optional uri.
 * The constructor reads fields in exactly the order writeToParcel writes them, so a change to one
 * side needs the same change to the other.
 */
package com.app.bart.model.advisory

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

data class RootAdvisory(

	val date: String? = null,

	var bsa: ArrayList<BsaItem> = ArrayList(),

	val id: String? = null,

	val time: String? = null,

	val message: String? = null,

	val uri: Uri? = null
) : Parcelable {
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		ArrayList<BsaItem>().apply {
			// the count written first tells how many entries follow; a count of 0 leaves the list
			// empty
			val size = parcel.readInt()
			for(i in 0 until size) {
				add(BsaItem.CREATOR.createFromParcel(parcel))
			}
		},
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		if (parcel.readInt() == 0) null else Uri.CREATOR.createFromParcel(parcel)
	) {

	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(date)
		// the list itself is never null, so it gets a count instead of a presence flag; two items
		// write the int 2 and then each entry's data back to back
		parcel.writeInt(bsa.size)
		bsa.forEach {
			it.writeToParcel(parcel,flags)
		}
		parcel.writeString(id)
		parcel.writeString(time)
		parcel.writeString(message)
		// presence flag followed by the uri itself
		if (uri == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			uri.writeToParcel(parcel, flags)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<RootAdvisory> {
		override fun createFromParcel(parcel: Parcel): RootAdvisory {
			return RootAdvisory(parcel)
		}

		override fun newArray(size: Int): Array<RootAdvisory?> {
			return arrayOfNulls(size)
		}
	}
}
