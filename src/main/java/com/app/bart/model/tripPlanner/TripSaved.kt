/*
 * Holds a saved trip's optional origin and destination and a favourite flag.
 */
package com.app.bart.model.tripPlanner

data class TripSaved(var origin: SavedTripData? = null, var destination: SavedTripData? = null, var isFav: Boolean = false)
