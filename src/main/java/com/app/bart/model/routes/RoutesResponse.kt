/*
 * Top of the parsed response: the XML declaration attributes plus the root element.
 */
package com.app.bart.model.routes

import com.google.gson.annotations.SerializedName

data class RoutesResponse(
    @SerializedName("?xml") val xml: Xml? = null,
    @SerializedName("root") val root: Root? = null
)
