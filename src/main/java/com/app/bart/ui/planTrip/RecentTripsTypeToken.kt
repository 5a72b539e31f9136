/*
 * Captures the generic list type Gson needs to parse stored recent trips.
 */
package com.app.bart.ui.planTrip

import com.app.bart.model.tripPlanner.TripSaved
import com.google.gson.reflect.TypeToken

internal class RecentTripsTypeToken : TypeToken<List<TripSaved?>?>() {}
