/*
 * Wraps the patron description text, read from the CDATA section key.
 */
package com.app.bart.model.escalatorInfo

import com.google.gson.annotations.SerializedName

data class Patrondesc(
    @SerializedName("#cdata-section")
    val cdataSection: String? = null,
)
