/*
 * Gson reads a trip's messages and notes from JSON keys Message and Note into this Parcelable
 * holder.
 */
package com.app.bart.model.tripPlanner

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class MessageAlert(@SerializedName("Message") var message :ArrayList<TripMessage?>? = null, @SerializedName("Note") var note :ArrayList<TripMessage?>? = null): Parcelable
