/*
 * Holds the text Gson reads from the "#cdata-section" key; it stays null when the key is absent.
 */
package com.app.bart.model.fare

import com.google.gson.annotations.SerializedName

data class Co2Emissions(
    @SerializedName("#cdata-section")
    val cdataSection: String? = null
)
