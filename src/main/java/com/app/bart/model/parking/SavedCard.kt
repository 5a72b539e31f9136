/*
 * Holds one saved payment card, read from JSON through Gson's serialized names and passed between
 * Android components as a Parcelable. writeToParcel writes the five strings and then the four
 * Boolean flags. The Parcel constructor reads them back in that exact order, so both lists must
 * change together when a field is added or moved. isDefault has no serialized name, so Gson
 * matches it by its own property name.
 */
package com.app.bart.model.parking

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SavedCard(
    @SerializedName("last4")
    var last4: String? = null,
    @SerializedName("payment_token_id")
    val paymentTokenId: String? = null,
    @SerializedName("nickname")
    var nickname: String? = null,
    @SerializedName("payment_source")
    var cardType: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("is_primary")
    var isPrimary: Boolean? = null,
    @SerializedName("is_secondary")
    var isSecondary: Boolean? = null,
    @SerializedName("last_used")
    var lastUsed: Boolean? = null,
    var isDefault: Boolean? = false,
) : Parcelable {
    /**
     * Each flag goes through readValue, which returns null when null was written, and then through
     * as? Boolean, so a missing flag stays null instead of turning into false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(last4)
        parcel.writeString(paymentTokenId)
        parcel.writeString(nickname)
        parcel.writeString(cardType)
        parcel.writeString(status)
        // writeValue stores a type tag with the value, which lets a null Boolean survive the round
        // trip; writeByte or writeInt could not carry null.
        parcel.writeValue(isPrimary)
        parcel.writeValue(isSecondary)
        parcel.writeValue(lastUsed)
        parcel.writeValue(isDefault)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable framework looks up this creator by the name CREATOR when it rebuilds a
     * SavedCard.
     */
    companion object CREATOR : Parcelable.Creator<SavedCard> {
        override fun createFromParcel(parcel: Parcel): SavedCard {
            return SavedCard(parcel)
        }

        /**
         * Returns an array of nulls that the framework fills with SavedCard entries.
         */
        override fun newArray(size: Int): Array<SavedCard?> {
            return arrayOfNulls(size)
        }
    }
}
