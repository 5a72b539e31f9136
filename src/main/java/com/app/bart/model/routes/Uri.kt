/*
 * Holds the text that Gson reads from the "#cdata-section" key of uri.
 */
package com.app.bart.model.routes

import com.google.gson.annotations.SerializedName

data class Uri(
    @SerializedName("#cdata-section") val cdataSection: String? = null
)
