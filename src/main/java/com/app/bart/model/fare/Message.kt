/*
 * Gson model wrapping an optional "co2_emissions" object and its text.
 */
package com.app.bart.model.fare

import com.google.gson.annotations.SerializedName

data class Message(
    @SerializedName("co2_emissions")
    val co2Emissions: Co2Emissions? = null
)
