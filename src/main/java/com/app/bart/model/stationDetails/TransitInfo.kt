/*
 * Carries the string under the "#cdata-section" key, where CDATA text lands.
 */
package com.app.bart.model.stationDetails

import com.google.gson.annotations.SerializedName

data class TransitInfo(@SerializedName("#cdata-section") val cdataSection: String? = null)
