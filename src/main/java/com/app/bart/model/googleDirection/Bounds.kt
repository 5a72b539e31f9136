/*
 * Gson-mapped area given by southwest and northeast corner points; either corner may be null.
 */
package com.app.bart.model.googleDirection

import com.app.bart.model.googlePlacePhoto.Southwest
import com.google.gson.annotations.SerializedName

data class Bounds(
    @SerializedName("southwest")
    val southwest: Southwest? = null,
    @SerializedName("northeast")
    val northeast: Northeast? = null
)
