/*
 * A saved place with string coordinates; ids default empty, isFav false.
 */
package com.app.bart.model.tripPlanner

data class SavedTripData(
        val name: String,
        var id: String = "",
        var extId: String = "",
        var type: String,
        val lat: String,
        val long: String,
        var isFav:Boolean = false
)
