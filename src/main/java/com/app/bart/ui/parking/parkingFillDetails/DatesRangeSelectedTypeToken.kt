/*
 * Carries the full List<Calendar> type so Gson can rebuild lists of dates.
 */
package com.app.bart.ui.parking.parkingFillDetails

import com.google.gson.reflect.TypeToken

import java.util.Calendar

class DatesRangeSelectedTypeToken : TypeToken<List<Calendar>>()
