/*
 * Holds one "station" object, not a list, null when absent.
 */
package com.app.bart.model.stationDetails

import com.google.gson.annotations.SerializedName

data class Stations(@SerializedName("station") val station: Station? = null)
