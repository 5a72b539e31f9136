/*
 * Sorts StationResponse values by name in natural order, and compareValues places any null name
 * before non-null names.
 */
package com.app.bart.ui.mainHome

import com.app.bart.model.station.StationResponse

class StationNameComparator : Comparator<StationResponse> {
    override fun compare(o1: StationResponse, o2: StationResponse): Int {
        return compareValues(o1.name, o2.name)
    }
}
