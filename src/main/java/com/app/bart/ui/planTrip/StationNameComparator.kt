/*
 * Orders station responses by name with compareValues, which puts a null name, or a null response,
 * before any non-null name.
 */
package com.app.bart.ui.planTrip

import com.app.bart.model.station.StationResponse
import kotlin.comparisons.compareValues

class StationNameComparator<T> : Comparator<StationResponse> {
    override fun compare(o1: StationResponse?, o2: StationResponse?): Int {
        return compareValues(o1?.name, o2?.name)
    }

}
