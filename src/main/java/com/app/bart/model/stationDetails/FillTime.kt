/*
 * Gson model holding nullable fill-time text from a "#cdata-section" key.
 */
package com.app.bart.model.stationDetails

import com.google.gson.annotations.SerializedName

data class FillTime (
    @SerializedName("#cdata-section")
    val cdataSection: String? = null
)
