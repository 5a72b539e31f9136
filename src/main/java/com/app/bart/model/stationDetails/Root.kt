/*
 * Gson model pairing a response's stations and uri; absent keys stay null.
 */
package com.app.bart.model.stationDetails

import com.google.gson.annotations.SerializedName

data class Root(
        @SerializedName("stations")
        val stations: Stations? = null,
        @SerializedName("uri")
        val uri: Uri? = null
)
