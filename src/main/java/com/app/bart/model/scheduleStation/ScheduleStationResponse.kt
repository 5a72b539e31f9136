/*
 * Top-level Gson target for the response, pairing the XML declaration attributes with the root
 * object.
 */
package com.app.bart.model.scheduleStation

import com.google.gson.annotations.SerializedName

data class ScheduleStationResponse(
    @SerializedName("?xml")
    val xml: Xml? = null,
    @SerializedName("root")
    val root: Root? = null
)
