/*
 * Orders RouteItem values by name in natural order, and compareValues sorts any null name first.
 */
package com.app.bart.ui.mainHome

import com.app.bart.model.routes.RouteItem

class RouteNameComparator : Comparator<RouteItem> {
    public override fun compare(o1: RouteItem, o2: RouteItem): Int {
        return compareValues(o1.name, o2.name)
    }
}
