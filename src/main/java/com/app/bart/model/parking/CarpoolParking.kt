/*
 * Status plus opening and closing time strings that Gson maps from JSON. Keys that are absent
 * leave the field null.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

data class CarpoolParking(
    @SerializedName("closingTime")
    val closingTime: String? = null,
    @SerializedName("openingTime")
    val openingTime: String? = null,
    @SerializedName("status")
    val status: String? = null
)
