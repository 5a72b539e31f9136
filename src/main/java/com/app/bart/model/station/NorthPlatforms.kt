/*
 * Gson fills the platform list from the JSON key "platform", and the class travels in a Parcel:
 * writeToParcel writes that one list, and CREATOR rebuilds the object through the Parcel
 * constructor.
 */
package com.app.bart.model.station

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NorthPlatforms(
    @SerializedName("platform")
    var platform: List<String>? = null
) : Parcelable {

    /**
     * Must read exactly what writeToParcel writes; a null list is read back as an empty list, not
     * as null.
     */
    constructor(source: Parcel) : this(
        ArrayList<String>().apply { source.readList(this, String::class.java.classLoader) }
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(platform)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<NorthPlatforms> = object : Parcelable.Creator<NorthPlatforms> {

            override fun createFromParcel(source: Parcel): NorthPlatforms {
                return NorthPlatforms(source)
            }

            override fun newArray(size: Int): Array<NorthPlatforms?> {
                return arrayOfNulls(size)
            }
        }
    }

}
