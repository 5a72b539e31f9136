/*
 * Gson model holding one nullable string read from the "legend" key.
 */
package com.app.bart.model.stationDetails

import com.google.gson.annotations.SerializedName

data class Message (
    @SerializedName("legend")
    val legend: String? = null
)
