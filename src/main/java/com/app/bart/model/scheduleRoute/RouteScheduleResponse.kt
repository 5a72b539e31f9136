/*
 * Top-level Gson target, holding the ?xml declaration object and the root object, each null when
 * absent.
 */
package com.app.bart.model.scheduleRoute

import com.google.gson.annotations.SerializedName

data class RouteScheduleResponse(
    @SerializedName("?xml") val xml: Xml? = null,
    @SerializedName("root") val root: Root? = null
)
