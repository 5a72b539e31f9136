/*
 * Describes one fare entry with an optional list of nested entries of the same type, filled from
 * JSON by Gson and carried through Android Parcels. writeToParcel and the Parcel constructor
 * mirror each other field by field, putting a 0/1 presence int before every nullable number and
 * before the list. The constructor must therefore consume exactly the same sequence. Nesting is
 * recursive: each child entry writes its whole field sequence, its own children included, before
 * the next sibling starts.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FareSetItemItem (
        @SerializedName("name") val name: String? = null,
        @SerializedName("price") val price: Double? = null,
        @SerializedName("cur") val currency: String? = null,
        @SerializedName("desc") val desc: String? = null,
        @SerializedName("fromLeg") val fromLeg: Int? = null,
        @SerializedName("toLeg") val toLeg: Int? = null,
        @SerializedName("fareItem") val fareItem: List<FareSetItemItem?>? = null

):Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt().let {
                if (it==0) null else
                    parcel.readDouble()
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().let {
                if (it==0) null else parcel.readInt() },
            parcel.readInt().let { if (it==0) null else parcel.readInt() },
            parcel.readInt().let {
                // Each element carries its own flag because elements may be null. For example,
                // [null, item] is read from 1, 2, 0, 1, followed by item's fields.
                if (it!=0){
                    val size = parcel.readInt()
                    mutableListOf<FareSetItemItem?>().apply {
                        repeat(size){
                            add(if (parcel.readInt()== 0) null else
                                FareSetItemItem.createFromParcel(parcel))
                        }

                    }

                }else
                    null
            }


    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        price.let {
            if(it==null) parcel.writeInt(0) else{
                parcel.writeInt(1)
                parcel.writeDouble(it)
            }
        }
        parcel.writeString(currency)
        parcel.writeString(desc)
        // fromLeg and toLeg share the flag-then-int layout, so a null leg takes one int and a set
        // leg takes two.
        fromLeg.let {
            if(it==null) parcel.writeInt(0) else{
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }
        toLeg.let {
            if(it==null) parcel.writeInt(0) else{
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }
        // Emits the list flag and size, then for each element either a 0 for null or a 1 followed
        // by that element's fields, recursing into its own fareItem.
        fareItem.let {
            if(it==null) parcel.writeInt(0) else{
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach {
                    it.let {
                        if(it==null) parcel.writeInt(0) else{
                            parcel.writeInt(1)
                            it.writeToParcel(parcel,flags)
                        }
                    }
                }
            }

        }


    }

    companion object CREATOR : Parcelable.Creator<FareSetItemItem> {
        override fun createFromParcel(parcel: Parcel): FareSetItemItem {
            return FareSetItemItem(parcel)
        }

        override fun newArray(size: Int): Array<FareSetItemItem?> {
            return arrayOfNulls(size)
        }
    }


}
