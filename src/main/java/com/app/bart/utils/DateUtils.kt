package com.app.bart.utils

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import com.app.bart.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    /**
     * Patterns shared with callers of the permit helpers. The UI and UI_3 patterns are identical.
     */
    const val DATE_FORMATE_PERMIT_API = "yyyy-MM-dd"


    const val DATE_FORMATE_PERMIT_UI = "MMM dd, yyyy"
    const val DATE_FORMATE_PERMIT_UI_2 = "dd MMM"
    const val DATE_FORMATE_PERMIT_UI_3 = "MMM dd, yyyy"
    const val DATE_TIME_FORMATE_PERMIT_API = "yyyy-MM-dd HH:mm:ss"
    const val DATE_TIME_FORMATE_WAITING_API = "yyyy-MM-dd'T'HH:mm:ss"
    const val TIME_FORMATE_PERMIT_UI = "hh:mm aaa"

    private var dpd: DatePickerDialog? = null

    fun openDateDialog(
        context: Context,
        onDateSelectedListener: OnDateSelectedListener,
        isTimeRequired: Boolean,
        dateAlreadySelected: Calendar
    ) {
        // Dismiss any dialog this object still holds before opening a new one, so only one date
        // picker is shown at a time.
        if (dpd != null && dpd?.isShowing!!) {
            dpd?.dismiss()
        }
        // Calendar.MONTH is zero-based, and DatePickerDialog expects it that way, so no offset is
        // applied.
        val year = dateAlreadySelected.get(Calendar.YEAR)
        val month = dateAlreadySelected.get(Calendar.MONTH)
        val day = dateAlreadySelected.get(Calendar.DAY_OF_MONTH)

        dpd = DatePickerDialog(
            context,
            DatePickerDialog.OnDateSetListener { datePicker, yearSelected, monthOfYear, dayOfMonth ->
                val dateCal = Calendar.getInstance()
                // The hour, minute, seconds and milliseconds keep the values from the moment of
                // selection. Only the day, month and year come from the picker.
                dateCal[Calendar.DAY_OF_MONTH] = dayOfMonth
                dateCal[Calendar.MONTH] = monthOfYear
                dateCal[Calendar.YEAR] = yearSelected
                if (isTimeRequired) {
                    // The chosen date goes to the time picker, and the listener then gets
                    // timeSelected instead of dateTimeSelected. The earlier selection only sets
                    // the picker's starting hour and minute.
                    openTimePicker(context, dateCal, onDateSelectedListener, dateAlreadySelected)
                } else onDateSelectedListener.dateTimeSelected(dateCal)
            }, year, month, day
        )
        dpd?.show()
    }

    fun openTimePicker(
        context: Context,
        cal: Calendar,
        onDateSelectedListener: OnDateSelectedListener,
        dateAlreadySelected: Calendar
    ) {
        val hour = dateAlreadySelected.get(Calendar.HOUR_OF_DAY)
        val minute = dateAlreadySelected.get(Calendar.MINUTE)

        val tpd: TimePickerDialog = TimePickerDialog(
            context, { view, hourOfDay, minuteOfHour ->
                val dateCal = Calendar.getInstance()
                dateCal[Calendar.HOUR_OF_DAY] = hourOfDay
                dateCal[Calendar.MINUTE] = minuteOfHour
                dateCal[Calendar.DAY_OF_MONTH] = cal[Calendar.DAY_OF_MONTH]
                dateCal[Calendar.MONTH] = cal[Calendar.MONTH]
                dateCal[Calendar.YEAR] = cal[Calendar.YEAR]
                onDateSelectedListener.timeSelected(dateCal)
            }, hour, minute, false
        )
        tpd.setTitle(context.getString(R.string.dialog_titlte_select_time))
        tpd.show()
    }

    /**
     * Every formatter here returns an empty string instead of throwing when parsing or formatting
     * fails.
     */
    fun getFormattedDateForTripApi(dateCal: Calendar): String? {
        var dateFormat = ""
        try {
            val format = "yyyy-MM-dd"
            // Locale.ENGLISH keeps month and day names, and digits, independent of the device's
            // language.
            val sdf = SimpleDateFormat(format, Locale.ENGLISH)
            dateFormat = sdf.format(dateCal.time)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }
    fun getFormattedDateForTripApi(dateCal: String): String? {
        var dateFormat = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val newSdf = SimpleDateFormat("EEE MM/dd/yyyy", Locale.ENGLISH)
            // Parsing stops after the date part, so text after a valid date still parses.
            val date = sdf.parse(dateCal)
            dateFormat = newSdf.format(date)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getFormattedTime(dateCal: Calendar): String? {
        var dateFormat = ""
        try {
            val format = "HH:mm"
            val sdf = SimpleDateFormat(format, Locale.ENGLISH)
            dateFormat = sdf.format(dateCal.time)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getFormattedTime(dateCal: String): String {
        var dateFormat = ""
        try {
            // kk reads hours 1–24. For example, "13:05:00" becomes "01:05 PM".
            val sdf = SimpleDateFormat("kk:mm:ss", Locale.ENGLISH)
            val newSdf = SimpleDateFormat("hh:mm aaa", Locale.ENGLISH)
            val date = sdf.parse(dateCal)
            dateFormat = newSdf.format(date)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }
    fun getFormattedTimeDateFormat(dateCal: String): Date? {
        var dateFormat:Date?=null
        try {
            // Returns null when the text does not match "yyyy-MM-dd kk:mm:ss".
            val sdf = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.ENGLISH)
            dateFormat = sdf.parse(dateCal)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }
    fun getFormattedTimeSymbol(dateCal: String): String {
        var dateFormat = ""
        try {
            val sdf = SimpleDateFormat("kk:mm:ss", Locale.ENGLISH)
            // Only the AM/PM marker is kept, so "13:05:00" gives "PM".
            val newSdf = SimpleDateFormat("aaa", Locale.ENGLISH)
            val date = sdf.parse(dateCal)
            dateFormat = newSdf.format(date)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getFormattedTimeForTrip(dateCal: Calendar): String? {
        var dateFormat = ""
        try {
            val format = "hh:mm aaa"
            val sdf = SimpleDateFormat(format, Locale.ENGLISH)

            dateFormat = sdf.format(dateCal.time)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getFormattedDateForPlanTrip(dateCal: Calendar): String? {
        var dateFormat = ""
        try {
            val format = "EEE, MMM dd"
            val sdf = SimpleDateFormat(format, Locale.ENGLISH)
            dateFormat = sdf.format(dateCal.time)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getFormattedDateForCalendar(dateCal: Calendar): String? {
        var dateFormat = ""
        try {
            val format = "MM/dd/yyyy"
            val sdf = SimpleDateFormat(format, Locale.ENGLISH)
            dateFormat = sdf.format(dateCal.time)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getFormattedDateForCalendarNew(dateCal: Calendar): String? {
        var dateFormat = ""
        try {
            val format = "MM/dd/yy"
            val sdf = SimpleDateFormat(format, Locale.ENGLISH)

            dateFormat = sdf.format(dateCal.time)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getFormattedTimeForRewards(dateCal: String): String? {
        var dateFormat = ""
        try {
            // The parsed time is taken as device-local, unlike the "FromBack" variants, which read
            // the input as UTC.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            val newSdf = SimpleDateFormat("MM/dd/yy", Locale.ENGLISH)
            val date = sdf.parse(dateCal)
            dateFormat = newSdf.format(date)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getFormattedTimeForTap(dateCal: String?): String? {
        var dateFormat = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            val newSdf = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
            val date = sdf.parse(dateCal)
            dateFormat = newSdf.format(date)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getFormattedTimeForRewardsFromBack(dateCal: String): String? {
        var dateFormat = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            // The input is read as UTC, and the output is formatted in the device's default zone.
            // So "T18:30:00" can show a different calendar day depending on the device's offset.
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val newSdf = SimpleDateFormat("MM/dd/yy", Locale.ENGLISH)
            val date = sdf.parse(dateCal)
            dateFormat = newSdf.format(date)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getFormattedTimeForHistoryFromBack(dateCal: String): String? {
        var dateFormat = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            // The input is read as UTC and shown as device-local time. For example, "T18:30:00"
            // displays as "01:30 PM" on a UTC-5 device.
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val newSdf = SimpleDateFormat("hh:mm aaa", Locale.ENGLISH)
            val date = sdf.parse(dateCal)
            dateFormat = newSdf.format(date)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getDateForApi(dateCal: Calendar): String? {
        var dateFormat = ""
        try {
            // No offset is written, so the receiver gets the device's local wall-clock time.
            val format = "yyyy-MM-dd'T'HH:mm:ss"
            val sdf = SimpleDateFormat(format, Locale.ENGLISH)
            dateFormat = sdf.format(dateCal.timeInMillis)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getDateForParkingApi(dateCal: Calendar): String? {
        var dateFormat = ""
        try {
            // XXX writes the device's zone offset in the form "+05:30", and writes "Z" when the
            // offset is zero.
            val format = "yyyy-MM-dd'T'HH:mm:ssXXX"
            val sdf = SimpleDateFormat(format, Locale.ENGLISH)
            dateFormat = sdf.format(dateCal.timeInMillis)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getTimeDifference(date1: String, date2: String): String? {
        var diffInMins = ""
        try {
            // kk accepts hours 1–24. Both times parse onto the same base day, so only the time of
            // day matters. "08:00:00" to "09:30:00" gives "90".
            val sdf = SimpleDateFormat("kk:mm:ss", Locale.ENGLISH)
            val d1 = sdf.parse(date1)
            val d2 = sdf.parse(date2)
            val diff = d2.time - d1.time
            // Integer division drops partial minutes toward zero, and the result is negative when
            // date2 is earlier. Any parse failure returns an empty string.
            diffInMins = (diff / (60 * 1000)).toString()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return diffInMins
    }

    fun getFormattedTimeForTransactionSummary(dateCal: String): String? {
        var dateFormat = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            val newSdf = SimpleDateFormat("MMM dd, yyyy - hh:mm aaa", Locale.ENGLISH)
            val date = sdf.parse(dateCal)
            dateFormat = newSdf.format(date)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getFormattedTimeForParkingWarningSummary(dateCal: String): String? {
        var dateFormat = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            val newSdf = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
            val date = sdf.parse(dateCal)
            dateFormat = newSdf.format(date)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getTimeDifferenceMins(date1: String, date2: String): Long {
        var diffInMins = 0L
        try {
            val sdf = SimpleDateFormat("kk:mm:ss", Locale.ENGLISH)
            val d1 = sdf.parse(date1)
            val d2 = sdf.parse(date2)
            val diff = d2.time - d1.time
            // Same rule as getTimeDifference, but it returns 0 when either input fails to parse. A
            // result of 0 therefore also covers bad input.
            diffInMins = (diff / (60 * 1000))
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return diffInMins
    }

    fun isDateMore(date1: String, date2: String): Boolean {
        try {
            val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
            val d1 = sdf.parse(date1)
            val d2 = sdf.parse(date2)
            // Returns true when date1 is the same day as date2 or later. Unparseable input gives
            // false.
            return d1.after(d2) || d1 == d2
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return false
    }

    /**
     * dateTimeSelected is called for a date-only pick, and timeSelected is called after the time
     * picker.
     */
    interface OnDateSelectedListener {
        fun dateTimeSelected(dateCal: Calendar)
        fun timeSelected(dateCal: Calendar)
    }

    fun getFormattedDatePST(dateCal: String): String? {
        var dateFormat = ""
        try {
            // Both sides use the device's default time zone. Locale.US only fixes the names and
            // digits.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            val newSdf = SimpleDateFormat("MM/dd/yy", Locale.US)
            val date = sdf.parse(dateCal)
            dateFormat = newSdf.format(date)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getFormattedDatePST2(dateCal: String): String? {
        var dateFormat = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            val newSdf = SimpleDateFormat("MMM dd, yyyy", Locale.US)
            val date = sdf.parse(dateCal)
            dateFormat = newSdf.format(date)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getFormattedTimePST(dateCal: String): String? {
        var dateFormat = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            val newSdf = SimpleDateFormat("hh:mm aaa", Locale.US)
            val date = sdf.parse(dateCal)
            dateFormat = newSdf.format(date)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getFormattedTimeForTransactionSummaryPST(dateCal: String): String? {
        var dateFormat = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            val newSdf = SimpleDateFormat("EEE MMM dd, yyyy", Locale.US)
            val date = sdf.parse(dateCal)
            dateFormat = newSdf.format(date)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getFormattedDateForPermitData(
        dateActual: String?,
        dateFormat: String,
        conversionFormat: String
    ): String? {
        var dateTimeCal = ""
        try {
            val sdf = SimpleDateFormat(dateFormat, Locale.US)
            val newSdf = SimpleDateFormat(conversionFormat, Locale.US)
            // A null or unparseable dateActual makes the parse fail, and an empty string is
            // returned.
            val date = sdf.parse(dateActual)
            dateTimeCal = newSdf.format(date)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateTimeCal
    }

    fun getStringDateForPermitData(dateActual: Date?, dateFormat: String): String? {
        var dateTimeCal: String? = null
        try {
            val simpleDateFormat = SimpleDateFormat(dateFormat, Locale.US)
            // Returns null when dateActual is null or the pattern is invalid.
            dateTimeCal = simpleDateFormat.format(dateActual)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateTimeCal
    }

    // First day of the current month in the permit API format
    fun getCurrentDateMonthForPermit(): String {
        val cal = Calendar.getInstance()
        // Only the day changes; the month and year stay current. The time of day does not affect
        // the output.
        cal.set(Calendar.DAY_OF_MONTH, 1)
        var dateFormat = ""
        try {
            val sdf = SimpleDateFormat(DATE_FORMATE_PERMIT_API, Locale.US)
            dateFormat = sdf.format(cal.time)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return dateFormat
    }

    fun getDateForPermitData(dateActual: String, dateFormat: String): Date? {
        return try {
            val sdf = SimpleDateFormat(dateFormat, Locale.US)
            // Returns null instead of throwing when the text or the pattern does not parse.
            sdf.parse(dateActual)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            null
        }
    }

}
