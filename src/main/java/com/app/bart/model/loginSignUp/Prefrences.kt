package com.app.bart.model.loginSignUp

import com.app.bart.model.tripPlanner.SavedStation
import com.app.bart.model.tripPlanner.TripSaved

import java.util.ArrayList

/**
 * Mutable user preference holder for a Clipper id, opt-in flag, favorite stations and trips, and
 * carpool ids. All fields have defaults, so an empty Prefrences() gives blank id, false opt-in and
 * empty lists.
 */
data class Prefrences(
    var clipper_id: String = "",
    var opt_in: Boolean = false,
    var favorite_stations: ArrayList<SavedStation> = arrayListOf(),
    var favorite_trips: ArrayList<TripSaved> = arrayListOf(),
    var carpoolIdsCoop: ArrayList<String> = arrayListOf()
)
