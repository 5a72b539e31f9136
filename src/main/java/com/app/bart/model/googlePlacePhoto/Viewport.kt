/*
 * Gson model of a bounding box, pairing this package's Southwest corner with the Northeast type
 * imported from googleDirection.
 */
package com.app.bart.model.googlePlacePhoto

import com.app.bart.model.googleDirection.Northeast
import com.google.gson.annotations.SerializedName

data class Viewport(
	@SerializedName("southwest") val southwest: Southwest? = null,
	@SerializedName("northeast") val northeast: Northeast? = null
)
