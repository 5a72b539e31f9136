/*
 * Holds the version and encoding read from the @version and @encoding keys of the ?xml object.
 */
package com.app.bart.model.scheduleRoute

import com.google.gson.annotations.SerializedName

data class Xml(
    @SerializedName("@version") val version: String? = null,
    @SerializedName("@encoding") val encoding: String? = null
)
