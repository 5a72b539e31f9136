/*
 * Gson fills the route list from the JSON key "route"; as a Parcelable the object writes that
 * single list, and CREATOR reads it back through the Parcel constructor.
 */
package com.app.bart.model.station

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NorthRoutes(
    @SerializedName("route") var route: List<String>? = null
) : Parcelable {

    constructor(source: Parcel) : this(
        ArrayList<String>().apply { source.readList(this, String::class.java.classLoader) }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(route)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<NorthRoutes> = object : Parcelable.Creator<NorthRoutes> {

            override fun createFromParcel(source: Parcel): NorthRoutes {
                return NorthRoutes(source)
            }

            override fun newArray(size: Int): Array<NorthRoutes?> {
                return arrayOfNulls(size)
            }
        }

    }
}
