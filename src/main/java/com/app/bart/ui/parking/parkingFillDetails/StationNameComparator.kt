/*
 * Orders StationResponse values by name using compareValues, so null names sort before any
 * non-null name.
 */
package com.app.bart.ui.parking.parkingFillDetails

import com.app.bart.model.station.StationResponse

import kotlin.comparisons.compareValues

class StationNameComparator<T> : Comparator<StationResponse> {
    override fun compare(o1: StationResponse, o2: StationResponse): Int = compareValues(o1.name, o2.name)
}
