/*
 * Holds the text stored under the literal #cdata-section key, or null when that key is missing.
 */
package com.app.bart.model.scheduleRoute

import com.google.gson.annotations.SerializedName

data class SpecialSchedule(
    @SerializedName("#cdata-section") val cdataSection: String? = null
)
