/*
 * Captures the version and encoding attributes of the XML declaration, and both default to null.
 */
package com.app.bart.model.scheduleStation

import com.google.gson.annotations.SerializedName

data class Xml(
    @SerializedName("@version")
    val version: String? = null,
    @SerializedName("@encoding")
    val encoding: String? = null
)
