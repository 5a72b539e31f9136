/*
 * Origin holds one trip endpoint's stop, line, time, position, alerts and icon, filled by Gson
 * from the keys in its SerializedName annotations and passed between Android components as a
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * since a Parcel has no field names, only position. Each nullable number, boolean, list or nested
 * object is preceded by an int flag: 0 means null and nothing follows, 1 means the value follows.
 * Nested TripMessage, MessageAlert and ProductIcon values write and read their own sections
 * inline, so any change must be matched on both sides at the same position.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class Origin(
    @SerializedName("date") val date: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("operator") val operator: String? = null,
    @SerializedName("line") val line: String? = null,
    @SerializedName("lineId") val lineId: String? = null,
    @SerializedName("lon") val lon: Double? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("extId") val extId: String? = null,
    @SerializedName("time") var time: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("rtBoarding") val rtBoarding: Boolean? = null,
    @SerializedName("rtTime") val rtTime: String? = null,
    @SerializedName("lat") val lat: Double? = null,
    @SerializedName("Message") var messages: ArrayList<TripMessage>? = ArrayList(),
    @SerializedName("Notes") var notes: MessageAlert? = null,
    @SerializedName("cancelled") var cancelled: Boolean? = false,
    @SerializedName("icon") var productIcon: ProductIcon? = null
) : Parcelable {
    /**
     * Reads back the layout produced by writeToParcel; plain strings carry no flag because
     * readString itself can yield null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() == 0) null else ArrayList<TripMessage>().apply {
            // The element count comes before the elements, so the loop knows how many TripMessage
            // sections to consume.
            val size = parcel.readInt()
            repeat(size) {
                add(TripMessage.CREATOR.createFromParcel(parcel))
            }
        },
        if (parcel.readInt() == 0) null else parcelableCreator<MessageAlert>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else ProductIcon(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeString(name)
        parcel.writeString(operator)
        parcel.writeString(line)
        parcel.writeString(lineId)
        // For example, a null lon writes only 0, while -122.4 writes 1 then -122.4; the reader
        // reads the double only after a nonzero flag.
        if (lon == null) {parcel.writeInt(0)} else {parcel.writeInt(1); parcel.writeDouble(lon)}
        parcel.writeString(id)
        parcel.writeString(extId)
        parcel.writeString(time)
        parcel.writeString(type)
        // A nullable Boolean has three states: null writes 0, true writes 1 then 1, false writes 1
        // then 0.
        if (rtBoarding == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(if (rtBoarding) 1 else 0) }
        parcel.writeString(rtTime)
        if (lat == null) {parcel.writeInt(0)} else {parcel.writeInt(1); parcel.writeDouble(lat)}
        if (messages == null) {parcel.writeInt(0)} else {
            parcel.writeInt(1)
            // After the null check, the count is written so the reader can size its loop; an empty
            // list writes 1 then 0.
            parcel.writeInt(messages!!.size)
            messages?.forEach { it.writeToParcel(parcel, flags) }
        }
        if (notes == null) {parcel.writeInt(0)} else {
            parcel.writeInt(1)
            notes?.writeToParcel(parcel, flags) }
        if (cancelled == null) {parcel.writeInt(0)} else {
            parcel.writeInt(1)
            // The default is false, but Gson can still leave null, so the flag is kept.
            parcel.writeInt(if (cancelled!!) 1 else 0) }
        if (productIcon == null) {parcel.writeInt(0)} else {
            parcel.writeInt(1)
            productIcon?.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the CREATOR field to rebuild an Origin, and an array of Origin, from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Origin> {
        override fun createFromParcel(parcel: Parcel): Origin {
            return Origin(parcel)
        }

        override fun newArray(size: Int): Array<Origin?> {
            return arrayOfNulls(size)
        }
    }
}
