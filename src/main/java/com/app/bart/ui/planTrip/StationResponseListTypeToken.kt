/*
 * Captures the List of StationResponse generic type for Gson deserialization.
 */
package com.app.bart.ui.planTrip

import com.app.bart.model.station.StationResponse
import com.google.gson.reflect.TypeToken

class StationResponseListTypeToken : TypeToken<List<StationResponse>>()
