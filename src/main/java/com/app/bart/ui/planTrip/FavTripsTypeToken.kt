/*
 * Supplies Gson the generic list type for parsing stored favourite trips.
 */
package com.app.bart.ui.planTrip

import com.app.bart.model.tripPlanner.TripSaved
import com.google.gson.reflect.TypeToken

internal class FavTripsTypeToken : TypeToken<List<TripSaved?>?>() {}
