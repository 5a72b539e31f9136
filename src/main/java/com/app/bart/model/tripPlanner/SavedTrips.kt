/*
 * A saved trip from origin to destination; each end has a name, type and LatLng position, its ids
 * default to empty strings and isFav to false.
 */
package com.app.bart.model.tripPlanner

import com.google.android.gms.maps.model.LatLng

data class SavedTrips(
        val origin: String,
        val destination: String,
        var originId: String = "",
        var originExtId: String = "",
        var destExtId: String = "",
        var destId: String = "",
        var typeOrigin: String,
        var typeDest: String,
        val latLngSource: LatLng,
        val latLngDest: LatLng,
        var isFav: Boolean = false
)
