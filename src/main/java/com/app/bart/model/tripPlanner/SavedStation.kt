/*
 * Pairs a station's full name with its short name; both are required.
 */
package com.app.bart.model.tripPlanner

data class SavedStation(
        val name: String,
        val shortname: String
)
