/*
 * Wraps a trip's list of stops and parcels it as a presence flag for the list, then the list size,
 * then for each entry a flag followed by that StopItem's fields.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Stops(

	@field:SerializedName("Stop")
	val stop: List<StopItem?>? = null
): Parcelable {
	companion object CREATOR : Parcelable.Creator<Stops> {
		override fun createFromParcel(parcel: Parcel): Stops {
			return Stops(
				parcel.readInt().takeIf { it != 0 }?.let {
					List(parcel.readInt()) {
						// Each slot reads its own flag, so null entries keep their positions:
						// [null, a] is written as 1, 2, 0, 1, then a's fields.
						parcel.readInt().takeIf { it != 0 }?.let { StopItem.createFromParcel(parcel) }
					}
				}
			)
		}

		override fun newArray(size: Int): Array<Stops?> {
			return arrayOfNulls(size)
		}
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		if (stop == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(stop.size)
			stop.forEach {
				if (it == null) {
					parcel.writeInt(0)
				} else {
					parcel.writeInt(1)
					it.writeToParcel(parcel, flags)
				}
			}
		}
	}

	override fun describeContents(): Int {
		return 0
	}
}
