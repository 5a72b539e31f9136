/*
 * A Gson type token that carries List<StationResponse?>? at runtime for Gson parsing.
 */
package com.app.bart.ui.mainHome

import com.app.bart.model.station.StationResponse
import com.google.gson.reflect.TypeToken

class MainActivityRedirectStationsType : TypeToken<List<StationResponse?>?>()
