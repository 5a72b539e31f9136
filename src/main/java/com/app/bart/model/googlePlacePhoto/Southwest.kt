/*
 * Gson model for a longitude/latitude pair; either coordinate stays null when absent.
 */
package com.app.bart.model.googlePlacePhoto

import com.google.gson.annotations.SerializedName

data class Southwest(
	@SerializedName("lng") val lng: Double? = null,
	@SerializedName("lat") val lat: Double? = null
)
