/*
 * A Gson type token that carries List<StationResponse?>? at runtime, the same type as
 * HomeSetViewPagerTurnsType1.
 */
package com.app.bart.ui.mainHome

import com.app.bart.model.station.StationResponse
import com.google.gson.reflect.TypeToken

class HomeSetViewPagerTurnsType2 : TypeToken<List<StationResponse?>?>()
