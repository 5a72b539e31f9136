/*
 * Holds one station's details together with screen flags, such as favourite, closest, selected and
 * blinking, and lets Android pass it between components by flattening it into a Parcel and
 * rebuilding it. writeToParcel writes the fields in a fixed order, and CREATOR.createFromParcel
 * reads them back in exactly that order, so any added, removed or reordered field must change in
 * both places. Each nullable nested object is preceded by an int marker: 1 followed by that
 * object's own data, or 0 followed by nothing.
 */
package com.app.bart.model.station

import android.os.Parcel
import android.os.Parcelable
import com.app.bart.model.advisory.RootAdvisory
import com.app.bart.model.realTimeEstimate.RealTimeEstimateResponse

/**
 * Most fields default to null or false, but msgToShow, extId and payment_message default to an
 * empty string; a null written to the parcel still comes back as null.
 */
data class StationResponse(
	var station_code: Long = 0,
	var address: String? = null,
	val city: String? = null,
	var north_platforms: NorthPlatforms? = null,
	val county: String? = null,
	val zipcode: String? = null,
	var south_routes: SouthRoutes? = null,
	var gtfs_latitude: String? = null,
	var name: String? = null,
	var gtfs_longitude: String? = null,
	val state: String? = null,
	var south_platforms: SouthPlatforms? = null,
	var realTime: RealTimeEstimateResponse? = null,
	val abbr: String? = null,
	var north_routes: NorthRoutes? = null,
	var is_fav: Boolean = false,
	var is_closest: Boolean =false,
	var is_selected: Boolean =false,
	var image: String? = null,
	var is_blink: Boolean = false,
	var daily_fee: String? = null,
	var msgToShow: String? = "",
	var extId: String? = "",
	var payment_message: String? = "",
	var purse_fee: String? = null,
	var purse_discount_amount: String? = null,
	var map_url: String? = null,
	var routes: List<String>? = null,
	var has_waitlist: Boolean? = false,
	var permit_fee: String? = null,
	var advisoryData: RootAdvisory? = null
):Parcelable{
	companion object CREATOR : Parcelable.Creator<StationResponse>{

		/**
		 * Each read must line up with the matching write, because a single missing or extra read
		 * shifts every later field onto the wrong bytes. Nested objects are rebuilt by their own
		 * creators, which must read back only what their writeToParcel wrote.
		 */
		override fun createFromParcel(parcel: Parcel): StationResponse = StationResponse(
			station_code = parcel.readLong(),
			address = parcel.readString(),
			city = parcel.readString(),
			north_platforms = if(parcel.readInt()==0)null else NorthPlatforms.CREATOR.createFromParcel(parcel),
			county = parcel.readString(),
			zipcode = parcel.readString(),
			south_routes = if(parcel.readInt()==0)null else SouthRoutes.CREATOR.createFromParcel(parcel),
			gtfs_latitude = parcel.readString(),
			name = parcel.readString(),
			gtfs_longitude = parcel.readString(),
			state = parcel.readString(),
			south_platforms = if(parcel.readInt()==0)null else SouthPlatforms.CREATOR.createFromParcel(parcel),
			realTime = if(parcel.readInt()==0)null else RealTimeEstimateResponse.CREATOR.createFromParcel(parcel),
			abbr = parcel.readString(),
			north_routes = if(parcel.readInt()==0)null else NorthRoutes.CREATOR.createFromParcel(parcel),
			is_fav = parcel.readInt()!=0,
			is_closest = parcel.readInt()!=0,
			is_selected = parcel.readInt()!=0,
			image = parcel.readString(),
			is_blink = parcel.readInt()!=0,
			daily_fee = parcel.readString(),
			msgToShow = parcel.readString(),
			extId = parcel.readString(),
			payment_message = parcel.readString(),
			purse_fee = parcel.readString(),
			purse_discount_amount = parcel.readString(),
			map_url = parcel.readString(),
			routes = parcel.createStringArrayList(),
			has_waitlist = if(parcel.readInt()==0)null else parcel.readInt()!=0,
			permit_fee = parcel.readString(),
			advisoryData = if(parcel.readInt()!=0)RootAdvisory.createFromParcel(parcel) else null
		)
		/**
		 * Creates an array of nulls of the given size, which the Parcelable contract needs to
		 * build arrays of this type.
		 */
		override fun newArray(size: Int): Array<StationResponse?> = arrayOfNulls(size)
	}
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeLong(station_code)
		parcel.writeString(address)
		parcel.writeString(city)
			// The marker lets createFromParcel tell null from present before it calls
			// NorthPlatforms.CREATOR.
			if(north_platforms!=null) {
				parcel.writeInt(1)
				north_platforms?.writeToParcel(parcel, flags)
			}else
				parcel.writeInt(0)

		parcel.writeString(county)
		parcel.writeString(zipcode)
		if(south_routes!=null) {
			parcel.writeInt(1)
			south_routes?.writeToParcel(parcel, flags)
		}else
			parcel.writeInt(0)
		parcel.writeString(gtfs_latitude)
		parcel.writeString(name)
		parcel.writeString(gtfs_longitude)
		parcel.writeString(state)
		if(south_platforms!=null) {
			parcel.writeInt(1)
			south_platforms?.writeToParcel(parcel, flags)
		}else
			parcel.writeInt(0)
		if(realTime!=null) {
			parcel.writeInt(1)
			realTime?.writeToParcel(parcel,flags)
		}else{
			parcel.writeInt(0)
		}
		parcel.writeString(abbr)
		if(north_routes!=null) {
			parcel.writeInt(1)
			north_routes?.writeToParcel(parcel, flags)
		}else
			parcel.writeInt(0)
		// Booleans travel as ints; the reader treats any nonzero value as true.
		parcel.writeInt(if(is_fav)1 else 0)
		parcel.writeInt(if(is_closest)1 else 0)
		parcel.writeInt(if(is_selected)1 else 0)
		parcel.writeString(image)
		parcel.writeInt(if(is_blink)1 else 0)
		parcel.writeString(daily_fee)
		parcel.writeString(msgToShow)
		parcel.writeString(extId)
		parcel.writeString(payment_message)
		parcel.writeString(purse_fee)
		parcel.writeString(purse_discount_amount)
		parcel.writeString(map_url)
		// A null list is written as length -1, and createStringArrayList turns that back into null
		// rather than an empty list.
		parcel.writeStringList(routes)
		// The nullable Boolean takes two ints when present, so false is written as 1 then 0 and
		// null as a single 0, which keeps all three states distinct.
		if(has_waitlist!=null) {
			parcel.writeInt(1)
			parcel.writeInt(if (has_waitlist!!) 1 else 0)
		}else
			parcel.writeInt(0)
		parcel.writeString(permit_fee)
		if(advisoryData!=null) {
			parcel.writeInt(1)
			advisoryData?.writeToParcel(parcel, flags)
		}
		else
			parcel.writeInt(0)
	}

	/**
	 * Returns 0 because the flattened form holds no file descriptors.
	 */
	override fun describeContents(): Int {
		return 0
	}
}
