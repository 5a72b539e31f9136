/*
 * Top-level Gson model holding the XML declaration object and the root payload.
 */
package com.app.bart.model.escalatorInfo

import com.google.gson.annotations.SerializedName

data class EscalatorReponse(
    @SerializedName("?xml")
    val xml: Xml? = null,
    @SerializedName("root")
    val root: Root? = null,
)
