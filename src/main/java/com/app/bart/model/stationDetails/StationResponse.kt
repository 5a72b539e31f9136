/*
 * Gson target for a response holding an "?xml" header and a "root" object.
 */
package com.app.bart.model.stationDetails

import com.google.gson.annotations.SerializedName

data class StationResponse(
    @SerializedName("?xml")
    val xml: Xml? = null,
    @SerializedName("root")
    val root: Root? = null
)
