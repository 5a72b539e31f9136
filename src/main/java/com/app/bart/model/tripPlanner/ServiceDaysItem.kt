/*
 * Holds the service-day fields and the planning period bounds as nullable strings that Gson maps
 * from JSON keys and that default to null; writeToParcel and createFromParcel pass them through a
 * Parcel in one fixed order.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ServiceDaysItem(

	@SerializedName("planningPeriodEnd")
	val planningPeriodEnd: String? = null,

	@SerializedName("sDaysR")
	val sDaysR: String? = null,

	@SerializedName("sDaysB")
	val sDaysB: String? = null,

	@SerializedName("sDaysI")
	val sDaysI: String? = null,

	@SerializedName("planningPeriodBegin")
	val planningPeriodBegin: String? = null
) : Parcelable {
	/**
	 * Fields are written in constructor order, so createFromParcel can read them back
	 * positionally; if either order changes alone, values land in the wrong fields.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(planningPeriodEnd)
		parcel.writeString(sDaysR)
		parcel.writeString(sDaysB)
		parcel.writeString(sDaysI)
		parcel.writeString(planningPeriodBegin)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<ServiceDaysItem> {
		override fun createFromParcel(parcel: Parcel): ServiceDaysItem {
			return ServiceDaysItem(parcel.readString(), parcel.readString(), parcel.readString(),
					parcel.readString(), parcel.readString())
		}

		override fun newArray(size: Int): Array<ServiceDaysItem?> {
			return arrayOfNulls(size)
		}
	}
}
