/*
 * A Gson type token that keeps the nullable ArrayList of StationResponse type available at
 * runtime.
 */
package com.app.bart.ui.mainHome

import com.app.bart.model.station.StationResponse
import com.google.gson.reflect.TypeToken

class HomeOnMapReadyTurnsType : TypeToken<java.util.ArrayList<StationResponse?>?>()
