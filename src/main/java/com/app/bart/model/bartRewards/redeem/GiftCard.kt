/*
 * Holds one redeemable gift card's display strings and its list of integer values, and flattens it
 * into an Android Parcel so it can pass between components. writeToParcel writes the four strings
 * in a fixed order, then a presence flag and the values with a count in front. The nested Creator
 * reads the same sequence back, so the write order and the read order must always change together.
 * CREATOR is exposed as the static field that Android looks up.
 */
package com.app.bart.model.bartRewards.redeem

import android.os.Parcel
import android.os.Parcelable

data class GiftCard(
    val thumbnail: String? = null,
    val description: String? = null,
    val name: String? = null,
    val id: String? = null,
    val values: ArrayList<Int>? = null
        ) : Parcelable {

    /**
     * Writes the strings in the same order that createFromParcel reads them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
       parcel.writeString(thumbnail);

       parcel.writeString(description);

       parcel.writeString(name);

       parcel.writeString(id);

       // A leading flag marks whether the values list is present
       if(values == null){
           parcel.writeInt(0);
       }else{
           parcel.writeInt(1);
           parcel.writeInt(values.size);
           for(value in values){
               parcel.writeInt(value);
           }
       }
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GiftCard> {
        override fun createFromParcel(parcel: Parcel): GiftCard {
            val thumbnail = parcel.readString();
            val description = parcel.readString();
            val name = parcel.readString();
            val id = parcel.readString();
            // A leading 0 means the list was null; otherwise a count follows, so [25, 50] is
            // written as 1, 2, 25, 50.
            val values = if (parcel.readInt() == 0) {
                null;
            } else {
                val valuesCount = parcel.readInt();
                // The list's capacity is preset to the count that was read.
                ArrayList<Int>(valuesCount).apply {
                    for (i in 0 until valuesCount) {
                        add(parcel.readInt())
                    }
                }
            };

            // An empty list is rebuilt as empty, not as null, because the flag keeps those two
            // cases apart.
            return GiftCard(thumbnail, description, name, id, values);
        }

        override fun newArray(size: Int): Array<GiftCard?> {
            return arrayOfNulls(size);
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiftCard> = Creator()
    }
}
