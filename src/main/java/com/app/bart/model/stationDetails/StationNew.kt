/*
 * Top-level Gson model: the "?xml" header object plus the RootNew payload.
 */
package com.app.bart.model.stationDetails

import com.google.gson.annotations.SerializedName

data class StationNew(
    @SerializedName("?xml")
    val xml: Xml? = null,
    @SerializedName("root")
    val root: RootNew? = null
)
