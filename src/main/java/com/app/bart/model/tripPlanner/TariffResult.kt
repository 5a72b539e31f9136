/*
 * Carries a trip result's fare set items and parcels them like the stop list: a presence flag, the
 * size, then a flag per entry before its data.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TariffResult(

	@field:SerializedName("fareSetItem")
	val fareSetItem: List<FareSetItemItem?>? = null
): Parcelable {
	companion object CREATOR : Parcelable.Creator<TariffResult> {
		override fun createFromParcel(parcel: Parcel): TariffResult {
			return TariffResult(
				parcel.readInt().takeIf { it != 0 }?.let {
					List(parcel.readInt()) {
						// Entry data is read by FareSetItemItem's own creator, which must consume
						// exactly what its writeToParcel emits, or the later entries are misread.
						parcel.readInt().takeIf { it != 0 }?.let { FareSetItemItem.createFromParcel(parcel) } }
				}
			)
		}

		override fun newArray(size: Int): Array<TariffResult?> {
			return arrayOfNulls(size)
		}
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		if (fareSetItem == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			// An empty list writes 1 then 0 and reads back as an empty list, not null.
			parcel.writeInt(fareSetItem.size)
			fareSetItem.forEach {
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
