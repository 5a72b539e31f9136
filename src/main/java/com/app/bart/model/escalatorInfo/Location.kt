/*
 * Wraps location text carried under the CDATA key of converted XML.
 */
package com.app.bart.model.escalatorInfo

import com.google.gson.annotations.SerializedName

data class Location(
    @SerializedName("#cdata-section")
    val cdataSection: String? = null,
)
