/*
 * Like Root, but stations deserialize into StationObject, which wraps a station list.
 */
package com.app.bart.model.stationDetails

import com.google.gson.annotations.SerializedName

data class RootNew(
    @SerializedName("stations")
    val stations: StationObject? = null,
    @SerializedName("uri")
    val uri: Uri? = null
)
