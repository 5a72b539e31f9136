/*
 * Holds trip-planner preferences: a direct-trip flag, the transfer limit, which transit modes to
 * use, and distance and speed limits kept as text. It implements Parcelable so the options can
 * travel between Android components. writeToParcel flattens the fields in one fixed order.
 * CREATOR.createFromParcel rebuilds them through the Parcel constructor, which reads that same
 * order back.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcel
import android.os.Parcelable

data class TripOptions(
    var isDirectTrip: Boolean = false,
    var transfers: String = "Unlimited",
    var isTransitBart: Boolean = true,
    var isTransitBus: Boolean = true,
    var isTransitFerry: Boolean = true,
    var isTransitTram: Boolean = true,
    var isTransitCableCar: Boolean = true,
    var isTransitRegionalTrain: Boolean = true,
    var walkingDistance: String = "3/4mi",
    var carDistance: String = "10mi",
    var cyclingDistance: String = "10mi",
    var walkingSpeed: String = "Normal",
    var isBicycleTransport: Boolean = true,
    var cyclingSpeed: String = "Normal",
    var drivingSpeed: String = "Normal",
    var gisProducts: String = ""
) : Parcelable {
    /**
     * Reads must mirror writeToParcel field for field, because a parcel has no keys. Reordering
     * either side silently swaps values or misreads an int as a string. Every string uses !!, so a
     * null string in the parcel throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each boolean is stored as an int, 1 or 0, and decoded as != 0. For example, isDirectTrip
        // = true is written as 1 and read back as true.
        parcel.writeInt(if (isDirectTrip) 1 else 0)
        parcel.writeString(transfers)
        parcel.writeInt(if (isTransitBart) 1 else 0)
        parcel.writeInt(if (isTransitBus) 1 else 0)
        parcel.writeInt(if (isTransitFerry) 1 else 0)
        parcel.writeInt(if (isTransitTram) 1 else 0)
        parcel.writeInt(if (isTransitCableCar) 1 else 0)
        parcel.writeInt(if (isTransitRegionalTrain) 1 else 0)
        parcel.writeString(walkingDistance)
        parcel.writeString(carDistance)
        parcel.writeString(cyclingDistance)
        parcel.writeString(walkingSpeed)
        parcel.writeInt(if (isBicycleTransport) 1 else 0)
        parcel.writeString(cyclingSpeed)
        parcel.writeString(drivingSpeed)
        parcel.writeString(gisProducts)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR so Android can find it when unparceling; newArray
     * returns slots filled with null.
     */
    companion object CREATOR : Parcelable.Creator<TripOptions> {
        override fun createFromParcel(parcel: Parcel): TripOptions {
            return TripOptions(parcel)
        }

        override fun newArray(size: Int): Array<TripOptions?> {
            return arrayOfNulls(size)
        }
    }
}
