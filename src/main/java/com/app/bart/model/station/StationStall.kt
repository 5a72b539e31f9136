/*
 * Holds one parking stall's fee, stall-range, availability and purse data, mapped by Gson from
 * JSON keys such as daily_fee and stall_number, and passed between Android components as a
 * Parcelable. Every field is nullable with a null default, so a missing JSON key leaves that field
 * null. writeToParcel and the Parcel constructor must keep the same field order. CREATOR calls
 * that constructor when a parcel is unpacked.
 */
package com.app.bart.model.station

import android.os.Parcel
import android.os.Parcelable
import com.app.bart.model.parking.ResponsePurseBalance
import com.google.gson.annotations.SerializedName

data class StationStall(
    @SerializedName("daily_fee")
    var fees: String? = null,
    @SerializedName("stall_number")
    var stallNumber: Long? = null,
    @SerializedName("from_stall_number")
    var fromStall: Long? = null,
    @SerializedName("to_stall_number")
    var toStall: Long? = null,
    @SerializedName("availMsg")
    val availMsg: String? = null,
    @SerializedName("isAvail")
    val isAvail: Boolean? = null,
    @SerializedName("purse_fee")
    var purseFess: String? = null,
    @SerializedName("purse_discount_amount")
    var purseDiscount: String? = null,
    @SerializedName("default_purse_replenishment_amount")
    val replenishmentAmount: String? = null,
    @SerializedName("purse")
    var purse: ResponsePurseBalance? = null
) : Parcelable {
    /**
     * Reads must follow writeToParcel's exact order: fees, stallNumber, fromStall, toStall,
     * availMsg, isAvail, purseFess, purseDiscount, replenishmentAmount, purse.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readSerializable() as? ResponsePurseBalance
    ) {
    }

    /**
     * Nullable Long and Boolean fields go through writeValue, which stores a type tag, so a null
     * is written and then read back as null rather than as a default value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fees)
        parcel.writeValue(stallNumber)
        parcel.writeValue(fromStall)
        parcel.writeValue(toStall)
        parcel.writeString(availMsg)
        parcel.writeValue(isAvail)
        parcel.writeString(purseFess)
        parcel.writeString(purseDiscount)
        parcel.writeString(replenishmentAmount)
        // The purse is written as a Serializable, and the reading constructor casts it with as?,
        // so a value of any other type comes back as null.
        parcel.writeSerializable(purse)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the static CREATOR field to rebuild instances, and this named companion
     * object provides it.
     */
    companion object CREATOR : Parcelable.Creator<StationStall> {
        override fun createFromParcel(parcel: Parcel): StationStall {
            return StationStall(parcel)
        }

        override fun newArray(size: Int): Array<StationStall?> {
            return arrayOfNulls(size)
        }
    }
}
