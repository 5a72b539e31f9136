/*
 * Captures the ArrayList of TripSaved generic type for Gson deserialization.
 */
package com.app.bart.ui.planTrip

import com.app.bart.model.tripPlanner.TripSaved
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class SaveTripTypeToken : TypeToken<ArrayList<TripSaved>>()
