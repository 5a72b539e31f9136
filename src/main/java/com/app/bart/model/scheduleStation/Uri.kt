/*
 * Maps the "#cdata-section" JSON key to a nullable string.
 */
package com.app.bart.model.scheduleStation

import com.google.gson.annotations.SerializedName

data class Uri(
    @SerializedName("#cdata-section")
    val cdataSection: String? = null
)
