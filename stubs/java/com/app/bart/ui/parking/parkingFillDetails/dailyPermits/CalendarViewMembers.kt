// Stand-in for the CalendarView members that the date range picker calls and that the served
// material-calendar-view (1.9.2) does not have: selectedDates2, removeSelectedDates, setHolidays.
// They sit in the picker's package so its calls resolve without imports.
package com.app.bart.ui.parking.parkingFillDetails.dailyPermits

import com.applandeo.materialcalendarview.CalendarView
import java.util.Calendar

/** The selected days, in date order. */
val CalendarView.selectedDates2: List<Calendar>
    get() = selectedDates

/** Takes one day out of the selection. */
fun CalendarView.removeSelectedDates(date: Calendar) {
    selectedDates = selectedDates.filter { it != date }
}

/** Holidays are shown as highlighted days. */
fun CalendarView.setHolidays(holidays: List<Calendar>?) {
    setHighlightedDays(holidays ?: emptyList())
}
