/*
 * Top-level Gson model of a real-time estimate reply: an Xml header plus a Root body, both
 * nullable. It is Parcelable, so it can travel in a Bundle or Intent.
 */
package com.app.bart.model.realTimeEstimate

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class RealTimeEstimateResponse(

	@SerializedName("?xml")
	val xml: Xml? = null,

	@SerializedName("root")
	val root: Root? = null
) : Parcelable {
	/**
	 * Must read xml then root, matching writeToParcel; a null written there comes back as null.
	 */
	constructor(source: Parcel) : this(
			source.readParcelable(Xml::class.java.classLoader),
			source.readParcelable(Root::class.java.classLoader))

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeParcelable(xml, 0)
		dest.writeParcelable(root, 0)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<RealTimeEstimateResponse> = object : Parcelable.Creator<RealTimeEstimateResponse> {
			override fun createFromParcel(source: Parcel): RealTimeEstimateResponse {
				return RealTimeEstimateResponse(source)
			}

			override fun newArray(size: Int): Array<RealTimeEstimateResponse?> {
				return arrayOfNulls(size)
			}
		}
	}
}
