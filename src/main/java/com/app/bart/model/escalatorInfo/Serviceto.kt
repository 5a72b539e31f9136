/*
 * Wraps the service destination text, taken from the CDATA section key.
 */
package com.app.bart.model.escalatorInfo

import com.google.gson.annotations.SerializedName

data class Serviceto(
    @SerializedName("#cdata-section")
    val cdataSection: String? = null,
)
