/*
 * Carries one trip-planner result between Gson-deserialised JSON and Android Parcels, so a trip
 * can be passed between components and rebuilt intact. writeToParcel writes the fields in a fixed
 * order, and CREATOR.createFromParcel reads them back in exactly that order. Each nullable value
 * is preceded by a 1 or 0 presence flag, and lists add a size and a per-item flag. Nested objects
 * write themselves and are rebuilt by their own creators, so any change to the field order must be
 * made on both sides at once.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcel
import android.os.Parcelable

import com.app.bart.model.realTimeEstimate.StationItem
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

/**
 * Nearly all fields are nullable. The JSON keys in the annotations mix lower- and upper-case
 * names, so each serialised name must match the payload exactly.
 */
data class TripItem(
    @SerializedName("duration")

    val duration: String? = null,

    @SerializedName("ctxRecon")
    val ctxRecon: String? = null,

    @SerializedName("header")
    var header: String? = null,

    @SerializedName("checksum")
    val checksum: String? = null,

    @SerializedName("tripId")
    val tripId: String? = null,

    @SerializedName("idx")
    val idx: Int? = null,

    @SerializedName("ServiceDays")
    val serviceDays: List<ServiceDaysItem?>? = null,

    @SerializedName("LegList")
    val legList: LegList? = null,

    @SerializedName("TariffResult")
    val tariffResult: TariffResult? = null,

    @SerializedName("station")
    var station: List<StationItem?>? = null,

    @SerializedName("showAlerts")
    var showAlerts: Boolean? = false,

    @SerializedName("alternative")
    var alternative: Boolean? = false,

    @SerializedName("valid")
    var valid: Boolean? = true,

    @SerializedName("Notes")
    var notes: MessageAlert? = null

) : Parcelable {
    /**
     * Returning 0 reports no special contents, such as file descriptors, in the written data.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the read order in createFromParcel. Adding, removing or reordering a
     * field on only one side makes every later read take the wrong bytes.
     */
    override fun writeToParcel(
        dest: Parcel,
        flags: Int
    ) {
        dest.writeString(duration)
        dest.writeString(ctxRecon)
        dest.writeString(header)
        dest.writeString(checksum)
        dest.writeString(tripId)
        // A null idx writes only 0. A value of 5 writes 1 and then 5, so the reader knows whether
        // to consume a second int.
        idx?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: run { dest.writeInt(0) }
        // For serviceDays [a, null] the stream is 1 (present), 2 (size), 1, a's own fields, then
        // 0. Null items keep their position in the list.
        serviceDays?.let {
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { item ->
                item?.let {
                    dest.writeInt(1)
                    it.writeToParcel(dest, flags)
                } ?: run {
                    dest.writeInt(0)
                }
            }
        } ?: run { dest.writeInt(0) }
        legList?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: run { dest.writeInt(0) }
        tariffResult?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: run { dest.writeInt(0) }
        station?.let {
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { item ->
                item?.let {
                    dest.writeInt(1)
                    it.writeToParcel(dest, flags)
                } ?: run {
                    dest.writeInt(0)
                }
            }
        } ?: run { dest.writeInt(0) }
        // Booleans take two ints: a presence flag, then 1 for true or 0 for false. This lets null
        // be told apart from false.
        showAlerts?.let {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        } ?: run { dest.writeInt(0) }
        alternative?.let {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        } ?: run { dest.writeInt(0) }
        valid?.let {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        } ?: run { dest.writeInt(0) }
        notes?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: run { dest.writeInt(0) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TripItem> = object : Parcelable.Creator<TripItem> {

            // The arguments are positional and follow the constructor's parameter order, which
            // matches the write order above. Each "readInt() == 0" consumes the presence flag
            // before the value is read.
            override fun createFromParcel(source: Parcel): TripItem = TripItem(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() == 0) null else source.readInt(),
                if (source.readInt() == 0) null else {
                    // The size read here bounds the loop, and each element then reads its own
                    // presence flag.
                    val size = source.readInt()
                    // Null elements are added as null rather than skipped, so indexes match the
                    // written list.
                    mutableListOf<ServiceDaysItem?>().apply {
                        for (i in 0 until size) {
                            // Check if the item is not null before reading from Parcel
                            this += if (source.readInt() == 0) null else ServiceDaysItem.CREATOR.createFromParcel(source)
                        }
                    }
                },
                if (source.readInt() == 0) null else parcelableCreator<LegList>().createFromParcel(source),
                if (source.readInt() == 0) null else TariffResult.CREATOR.createFromParcel(source),
                if (source.readInt() == 0) null else {
                    val size = source.readInt()
                    // StationItem entries are decoded by StationItem.CREATOR, which must read
                    // exactly the ints and fields that StationItem.writeToParcel wrote.
                    mutableListOf<StationItem?>().apply {
                        for (i in 0 until size) {
                            // Check if the item is not null before reading from Parcel
                            this += if (source.readInt() == 0) null else StationItem.CREATOR.createFromParcel(source)
                        }
                    }
                },
                if (source.readInt() == 0) null else source.readInt() != 0,
                if (source.readInt() == 0) null else source.readInt() != 0,
                if (source.readInt() == 0) null else source.readInt() != 0,
                if (source.readInt() == 0) null else parcelableCreator<MessageAlert>().createFromParcel(source)
            )

            // Android uses this array factory when it unparcels arrays of TripItem, and the slots
            // start as null.
            override fun newArray(size: Int): Array<TripItem?> = arrayOfNulls(size)

        }
    }
}
