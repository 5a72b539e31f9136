/*
 * Bundles Calendar dates to disable, holiday dates and a daily price text; maxDaysPermit is 10
 * unless given.
 */
package com.app.bart.model.parking

import java.util.ArrayList
import java.util.Calendar

data class ResponseHolidaysDisableDates(
    val arrayDisableDates: ArrayList<Calendar>,
    val arrayHolidays: ArrayList<Calendar>,
    val priceDaily:String,
    val maxDaysPermit: Int = 10
)
