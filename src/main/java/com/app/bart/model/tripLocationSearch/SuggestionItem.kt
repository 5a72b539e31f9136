/*
 * Holds one location-search suggestion that Gson parses from optional name, lon, id, extId, lat,
 * type and refinable keys. The suggestion view shows only the name, through getBody. writeToParcel
 * writes the full record as seven values, and the secondary constructor reads them back in the
 * same fixed order.
 */
package com.app.bart.model.tripLocationSearch

import android.os.Parcel
import android.os.Parcelable

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion
import com.google.gson.annotations.SerializedName

data class SuggestionItem(

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("lon")
    var lon: Double? = null,

    @SerializedName("id")
    var id: String? = null,

    @SerializedName("extId")
    val extId: String? = null,

    @SerializedName("lat")
    var lat: Double? = null,

    @SerializedName("type")
    var type: String? = null,

    @SerializedName("refinable")
    val refinable: Boolean? = null
) : SearchSuggestion {

    /**
     * A null name shows as an empty string.
     */
    override fun getBody(): String {
        return name ?: ""
    }

    /**
     * readValue gives back null for values that were written as null, so missing coordinates and
     * flags stay null after the round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    )

    /**
     * Keep this order in step with the constructor, because one mismatched slot would misread
     * every field after it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeValue(lon)
        parcel.writeString(id)
        parcel.writeString(extId)
        parcel.writeValue(lat)
        parcel.writeString(type)
        parcel.writeValue(refinable)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SuggestionItem> {
        override fun createFromParcel(parcel: Parcel): SuggestionItem {
            return SuggestionItem(parcel)
        }

        override fun newArray(size: Int): Array<SuggestionItem?> {
            return arrayOfNulls(size)
        }
    }

}
