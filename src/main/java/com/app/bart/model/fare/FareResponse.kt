/*
 * Top-level Gson target for a fare reply, holding the "?xml" header and the "root" payload.
 */
package com.app.bart.model.fare

import com.google.gson.annotations.SerializedName

data class FareResponse(
    @SerializedName("?xml")
    val xml: Xml? = null,
    @SerializedName("root")
    val root: Root? = null
)
