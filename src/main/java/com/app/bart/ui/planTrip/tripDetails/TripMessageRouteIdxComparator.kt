/*
 * Orders trip messages by ascending routeIdxFrom, with null messages or indexes sorting first.
 */
package com.app.bart.ui.planTrip.tripDetails

import com.app.bart.model.tripPlanner.TripMessage

class TripMessageRouteIdxComparator : Comparator<TripMessage?> {
    override fun compare(o1: TripMessage?, o2: TripMessage?): Int {
        return compareValues(o1?.routeIdxFrom, o2?.routeIdxFrom)
    }
}
