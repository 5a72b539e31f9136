/*
 * A Gson type token that keeps List<StationResponse?>? available at runtime for deserialization.
 */
package com.app.bart.ui.mainHome

import com.app.bart.model.station.StationResponse
import com.google.gson.reflect.TypeToken

class HomeSetViewPagerTurnsType1 : TypeToken<List<StationResponse?>?>()
