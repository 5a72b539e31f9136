/*
 * LegItem holds one leg of a trip-plan response: Gson fills it from the JSON keys in the
 * SerializedName annotations, and Parcelable lets it be passed between Android components. The
 * Parcel constructor and writeToParcel must handle the fields in the same order with the same
 * layout, because a Parcel carries no field names. Each nullable object or number is preceded by
 * an int flag, where 0 means null and 1 means a value follows. Each list is written as a flag,
 * then its size, then a per-element flag and value. GisRoute holds another LegItem, so both
 * reading and writing recurse through CREATOR for nested legs.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcel
import android.os.Parcelable
import com.app.bart.model.realTimeEstimate.StationItem
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class LegItem(
        @SerializedName("Origin")
    val origin: Origin? = null,
        @SerializedName("Product")
    val product: ArrayList<Origin?>? = null,
        @SerializedName("duration")
    val duration: String? = null,
        @SerializedName("Destination")
    val destination: Destination? = null,
        @SerializedName("GisRef")
    val gisRef: GisRef? = null,
        @SerializedName("name")
    val name: String? = null,
        @SerializedName("dist")
    val dist: Int? = null,
        @SerializedName("idx")
    val idx: Int? = null,
        @SerializedName("type")
    val type: String? = null,
        @SerializedName("category")
    val category: String? = null,
        @SerializedName("direction")
    val direction: String? = null,
        @SerializedName("station")
    var station: List<StationItem?>? = null,
        @SerializedName("seg")
    var seg: List<WalkSeg?>? = null,
        @SerializedName("Stops")
    var stops: Stops? = null,
        @SerializedName("GisRoute")
    var gisRoute: LegItem? = null,
        @SerializedName("Polyline")
    var polyLine: PolyLine? = null,
        @SerializedName("polylineGroup")
    var polyLineGis: PolyLine? = null,
        @SerializedName("Messages")
    var messages: MessageAlert? = null,
        @SerializedName("Notes")
    var notes: MessageAlert? = null,
        @SerializedName("cancelled")
    var cancelled: Boolean? = false,
        @SerializedName("PolylineGroup")
    var polyLineGroup: PolyLine? = null
) : Parcelable {
    // Reads fields in exactly the order writeToParcel writes them. One read that is added, dropped
    // or moved shifts every later read onto the wrong bytes.
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else Origin.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else ArrayList<Origin?>().run {
                // The size is read only after the presence flag was 1. For example, the list [a,
                // null] arrives as 1, 2, 1, <a>, 0, and an empty list arrives as 1, 0, which gives
                // an empty ArrayList rather than null.
                val length = parcel.readInt()
                repeat(length) {
                    add(if (parcel.readInt() == 0) null else Origin.CREATOR.createFromParcel(parcel))
                }
                this
            },
            parcel.readString(),
            if (parcel.readInt() == 0) null else Destination.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else GisRef.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else ArrayList<StationItem?>().run {
                // Station and seg are declared as List, but they are rebuilt here as ArrayList
                // instances using the same flag, size and element scheme as product.
                val length = parcel.readInt()
                repeat(length) {
                    add(if (parcel.readInt() == 0) null else StationItem.CREATOR.createFromParcel(parcel))
                }
                this
            },
            if (parcel.readInt() == 0) null else ArrayList<WalkSeg?>().run {
                val length = parcel.readInt()
                repeat(length) {
                    add(if (parcel.readInt() == 0) null else WalkSeg.CREATOR.createFromParcel(parcel))
                }
                this
            },
            if (parcel.readInt() == 0) null else Stops.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else LegItem.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else PolyLine.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else PolyLine.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() == 0) null else parcelableCreator<MessageAlert>().createFromParcel(parcel),
            if (parcel.readInt() == 0) null else parcelableCreator<MessageAlert>().createFromParcel(parcel),
            if (parcel.readInt() == 0) null else when (parcel.readInt()) {
                // The value after the presence flag is decoded so that 0 gives false and any other
                // int gives true, matching the 1 or 0 written for cancelled.
                0 -> false
                else -> true
            },
            if (parcel.readInt() == 0) null else PolyLine.CREATOR.createFromParcel(parcel)
    )

    // Each branch mirrors one argument of the Parcel constructor, and the order must not change.
    // The flags value is passed unchanged to every nested writeToParcel.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Origin is a val, so a smart cast allows the call below without !!. The var properties
        // further down need !! because the compiler cannot smart-cast mutable properties.
        if (origin == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            origin.writeToParcel(parcel, flags)
        }
        if (product == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(product.size)
            product.forEach {
                if (it == null) parcel.writeInt(0)
                else {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, flags)
                }
            }
        }
        // Strings get no presence flag here because writeString accepts null and readString gives
        // null back.
        parcel.writeString(duration)
        if (destination == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            destination.writeToParcel(parcel, flags)
        }
        if (gisRef == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            gisRef.writeToParcel(parcel, flags)
        }
        parcel.writeString(name)
        // For example, dist = 350 writes 1 then 350, while a null dist writes only 0. The reader
        // relies on this to know whether a second int follows.
        if (dist == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(dist)
        }
        if (idx == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(idx)
        }
        parcel.writeString(type)
        parcel.writeString(category)
        parcel.writeString(direction)
        if (station == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // The size must be written before the elements, because the constructor reads the size
            // once and then repeats that many element reads.
            parcel.writeInt(station!!.size)
            station!!.forEach {
                if (it == null) parcel.writeInt(0)
                else {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, flags)
                }
            }
        }
        if (seg == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(seg!!.size)
            seg!!.forEach {
                if (it == null) parcel.writeInt(0)
                else {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, flags)
                }
            }
        }
        if (stops == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            stops!!.writeToParcel(parcel, flags)
        }
        if (gisRoute == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // This recurses into the nested leg, so the output holds as many nested LegItem blocks
            // as the chain of gisRoute values is deep.
            gisRoute!!.writeToParcel(parcel, flags)
        }
        if (polyLine == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            polyLine!!.writeToParcel(parcel, flags)
        }
        if (polyLineGis == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            polyLineGis!!.writeToParcel(parcel, flags)
        }
        if (messages == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // Messages and notes are both MessageAlert, but the reader rebuilds them with
            // parcelableCreator instead of a CREATOR field reference. What it writes here must
            // match what that creator reads.
            messages!!.writeToParcel(parcel, flags)
        }
        if (notes == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            notes!!.writeToParcel(parcel, flags)
        }
        // Cancelled defaults to false but is nullable, so Gson can still leave it null. A true
        // value writes 1 then 1, and null writes only 0.
        if (cancelled == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(if (cancelled!!) 1 else 0)
        }
        // This is the last field written, matching the constructor's final read. New fields must
        // be appended at the same position on both sides.
        if (polyLineGroup == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            polyLineGroup!!.writeToParcel(parcel, flags)
        }
    }

    // Returns 0, meaning no special contents such as file descriptors are written.
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is how Android's Parcelable machinery
         * finds it. The constructor above also calls it directly for nested legs.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<LegItem> {
            override fun createFromParcel(parcel: Parcel): LegItem {
                return LegItem(parcel)
            }

            // The array starts filled with nulls, and callers fill the slots.
            override fun newArray(size: Int): Array<LegItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
