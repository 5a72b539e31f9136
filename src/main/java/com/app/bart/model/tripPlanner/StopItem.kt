/*
 * Holds one trip-planner stop, filled by Gson from the JSON keys named in its annotations, and
 * moves it between Android parcels. writeToParcel and CREATOR.createFromParcel must handle the
 * thirteen fields in the same order. Strings go through writeString directly. Each nullable number
 * or Boolean is written after an int flag: 0 means null, 1 means a value follows.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class StopItem(

	@field:SerializedName("arrDate")
	val arrDate: String? = null,

	@field:SerializedName("rtAlighting")
	val rtAlighting: Boolean? = null,

	@field:SerializedName("routeIdx")
	val routeIdx: Int? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("lon")
	val lon: Double? = null,

	@field:SerializedName("id")
	val id: String? = null,

	@field:SerializedName("extId")
	val extId: String? = null,

	@field:SerializedName("arrTime")
	val arrTime: String? = null,

	@field:SerializedName("rtBoarding")
	val rtBoarding: Boolean? = null,

	@field:SerializedName("lat")
	val lat: Double? = null,

	@field:SerializedName("boarding")
	val boarding: Boolean? = null,

	@field:SerializedName("depTime")
	val depTime: String? = null,

	@field:SerializedName("depDate")
	val depDate: String? = null
): Parcelable {
	companion object CREATOR : Parcelable.Creator<StopItem> {
		override fun createFromParcel(parcel: Parcel): StopItem {
			return StopItem(
				parcel.readString(),
				if (parcel.readInt() == 0) null else parcel.readInt() != 0,
				if (parcel.readInt() == 0) null else parcel.readInt(),
				parcel.readString(),
				parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
				parcel.readString(),
				parcel.readString(),
				parcel.readString(),
				if (parcel.readInt() == 0) null else parcel.readInt() != 0,
				parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
				if (parcel.readInt() == 0) null else parcel.readInt() != 0,
				parcel.readString(),
				parcel.readString()
			)
		}

		override fun newArray(size: Int): Array<StopItem?> {
			return arrayOfNulls(size)
		}
	}

	/**
	 * The write order here is the parcel layout, so reordering either side shifts every later
	 * field.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(arrDate)
		if (rtAlighting == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			// rtAlighting = false writes 1 then 0, while null writes only 0.
			parcel.writeInt(if (rtAlighting == true) 1 else 0)
		}
		if (routeIdx == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(routeIdx)
		}
		parcel.writeString(name)
		if (lon == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeDouble(lon)
		}
		parcel.writeString(id)
		parcel.writeString(extId)
		parcel.writeString(arrTime)
		if (rtBoarding == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(if (rtBoarding == true) 1 else 0)
		}
		if (lat == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeDouble(lat)
		}
		if (boarding == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(if (boarding == true) 1 else 0)
		}
		parcel.writeString(depTime)
		parcel.writeString(depDate)
	}

	override fun describeContents(): Int {
		return 0
	}
}
