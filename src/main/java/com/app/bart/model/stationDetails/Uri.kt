/*
 * Same shape as TransitInfo: one nullable string from "#cdata-section".
 */
package com.app.bart.model.stationDetails

import com.google.gson.annotations.SerializedName

data class Uri(@SerializedName("#cdata-section") val cdataSection: String? = null)
