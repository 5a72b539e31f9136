/*
 * Holds the XML declaration's version and encoding, read from attribute-prefixed keys.
 */
package com.app.bart.model.escalatorInfo

import com.google.gson.annotations.SerializedName

data class Xml(
    @SerializedName("@version")
    val version: String? = null,
    @SerializedName("@encoding")
    val encoding: String? = null,
)
