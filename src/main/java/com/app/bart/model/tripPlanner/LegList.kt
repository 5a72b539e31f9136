/*
 * Gson fills three nullable leg lists from JSON keys Leg, filteredLegs and DummyLeg, and Parcelize
 * lets the object pass in Bundles.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class LegList (@SerializedName("Leg") var leg :List<LegItem?>? = null, @SerializedName("filteredLegs") var filteredLegs: List<LegItem?>? =null,@SerializedName("DummyLeg")var dummyLeg: List<LegItem?>? =null ):
    Parcelable
