/*
 * Holds the "@version" and "@encoding" attributes of the XML header as nullable strings.
 */
package com.app.bart.model.stationDetails

import com.google.gson.annotations.SerializedName

data class Xml(
    @SerializedName("@version")
    val version: String? = null,
    @SerializedName("@encoding")
    val encoding: String? = null
)
