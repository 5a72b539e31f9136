/*
 * Holds one trip endpoint's fields, filled from JSON by Gson through the SerializedName keys, and
 * carries them through an Android Parcel. writeToParcel and the Parcel constructor are a matched
 * pair: the constructor must read exactly what was written, in the same order, and CREATOR is how
 * Android reaches that constructor. Each nullable non-String field is written as a 0/1 presence
 * int, followed by its value only when the flag is 1. Strings rely on Parcel's own null handling
 * in writeString and readString.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class Destination(@SerializedName("date") val date: String? = null,
                       @SerializedName("rtAlighting") val rtAlighting: Boolean? = null,
                       @SerializedName("rtTime") val rtTime: String? = null,
                       @SerializedName("name") val name: String? = null,
                       @SerializedName("lon") val lon: Double? = null,
                       @SerializedName("id") val id: String? = null,
                       @SerializedName("extId") val extId: String? = null,
                       @SerializedName("time") var time: String? = null,
                       @SerializedName("type") val type: String? = null,
                       @SerializedName("lat") val lat: Double? = null,
                       @SerializedName("Message") var messages: ArrayList<TripMessage>? = ArrayList(),
                       @SerializedName("Notes") var notes: MessageAlert? = null,
                       @SerializedName("cancelled") var cancelled: Boolean? = false,
                       @SerializedName("icon") var productIcon: ProductIcon?=null


) : Parcelable {
    /**
     * Reads fields in the exact order writeToParcel writes them. Adding, removing or reordering a
     * field on one side without the other shifts every later read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readDouble() },
        parcel.readInt().let { if (it == 0) null else {
            // The list has no per-element flags, so exactly size TripMessage records follow the
            // count.
            val size = parcel.readInt()
            ArrayList<TripMessage>(size).apply {
                repeat(size){
                    add(TripMessage.CREATOR.createFromParcel(parcel))
                }
            }
        }},
        parcel.readInt().let { if (it == 0) null else parcelableCreator<MessageAlert>().createFromParcel(parcel) },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0},
        parcel.readInt().let { if (it == 0) null else ProductIcon.createFromParcel(parcel) }
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        // For a non-null value the lambda first writes the 1 flag itself, then returns 1 or 0,
        // which the outer writeInt emits next. So true produces 1, 1, and null produces a single
        // 0.
        parcel.writeInt(rtAlighting.let {
            if (it == null)
                0
            else {
                parcel.writeInt(1)
                if (it) 1 else 0
            }
        })
        parcel.writeString(rtTime)
        parcel.writeString(name)
        lon.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeDouble(it)
            }
        }
        parcel.writeString(id)
        parcel.writeString(extId)
        parcel.writeString(time)
        parcel.writeString(type)
        lat.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeDouble(it)
            }
        }
        // Writes the flag, the count, then each message back to back, matching the repeat loop in
        // the constructor.
        messages.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach {
                    it.writeToParcel(parcel,flags)

                }
            }
        }

        notes.let {
            if (it == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                it.writeToParcel(parcel,flags)
            }
        }
        // Uses the same flag-then-value trick as rtAlighting. A null cancelled stays null after a
        // round trip rather than taking the false default.
        parcel.writeInt(cancelled.let {
            if(it==null) 0
            else{
                parcel.writeInt(1)
                if(it) 1 else 0
            }
        })

        productIcon.let { if(it==null) parcel.writeInt(0)
        else{
          parcel.writeInt(1)
            it.writeToParcel(parcel,flags)
        } }
    }

    companion object CREATOR : Parcelable.Creator<Destination> {
        override fun createFromParcel(parcel: Parcel): Destination {
            return Destination(parcel)
        }

        override fun newArray(size: Int): Array<Destination?> {
            return arrayOfNulls(size)
        }
    }

}
