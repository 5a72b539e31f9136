/*
 * Wraps the URI text found under the CDATA section key.
 */
package com.app.bart.model.escalatorInfo

import com.google.gson.annotations.SerializedName

data class Uri(
    @SerializedName("#cdata-section")
    val cdataSection: String? = null,
)
