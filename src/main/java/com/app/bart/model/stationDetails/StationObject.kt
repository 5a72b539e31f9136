/*
 * Wraps the station array, starting as an empty list when the key is absent.
 */
package com.app.bart.model.stationDetails

import com.google.gson.annotations.SerializedName

data class StationObject(
    @SerializedName("station")
    var station: ArrayList<com.app.bart.model.station.StationResponse> = ArrayList()
)
