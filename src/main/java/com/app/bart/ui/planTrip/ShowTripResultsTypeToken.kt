/*
 * Captures the List of TripSaved generic type for Gson deserialization.
 */
package com.app.bart.ui.planTrip

import com.app.bart.model.tripPlanner.TripSaved
import com.google.gson.reflect.TypeToken

class ShowTripResultsTypeToken : TypeToken<List<TripSaved>>()
