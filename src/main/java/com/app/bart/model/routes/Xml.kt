/*
 * Holds the version and encoding that Gson reads from the "@"-prefixed keys.
 */
package com.app.bart.model.routes

import com.google.gson.annotations.SerializedName

data class Xml(
    @SerializedName("@version") val version: String? = null,
    @SerializedName("@encoding") val encoding: String? = null
)
