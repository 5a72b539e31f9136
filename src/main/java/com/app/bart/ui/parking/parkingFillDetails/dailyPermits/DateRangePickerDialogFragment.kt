/*
 * Shows a calendar dialog where the user picks the days of a daily parking permit and hands them
 * back to the activity as a fragment result. onViewCreated restores earlier picks from the
 * arguments, asks the view model for the availability of the shown month, and routes day taps to
 * makeRangeSelectedDays. That method grows listCurrentSelectedDates into the whole span from
 * minDateSelected to maxDateSelected, less any days in listCurrentDe_SelectedDates. The LiveData
 * observer applies the first response after each page change (disabled days, holidays, daily
 * price, day limit) and chains more requests through monthsList. Weekdays that are not holidays
 * are counted against limitDays both while tapping and on Select.
 */
package com.app.bart.ui.parking.parkingFillDetails.dailyPermits

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.parking.ResponseHolidaysDisableDates
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModel
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModelFactory
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.UpdateMetaInfo
import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.EventDay
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener
import com.applandeo.materialcalendarview.listeners.OnDayClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.calendar_date_range_picker.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Implements OnUpdateSuccessListener so that a token renewal started from the availability
 * observer can repeat the last availability request.
 */
class DateRangePickerDialogFragment : DialogFragment(), UpdateMetaInfo.OnUpdateSuccessListener {

    private lateinit var viewModel: PaymentProcessViewModel
    private var loadingDialog: LoadingDialog? = null
    /**
     * True once the selection has been turned into a span. makeRangeSelectedDays then refills only
     * when a tap moves an end outward.
     */
    var isRangeSelected = false
    /**
     * Earliest and latest selected instants, kept in step with the first and last entries of the
     * sorted listCurrentSelectedDates. maxDateSelected is null while fewer than two days are
     * picked.
     */
    var minDateSelected: Date? = null
    var maxDateSelected: Date? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.calendar_date_range_picker, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyleWide)
    }

    /**
     * Nullable because it is replaced by the response's arrayDisableDates, which may itself be
     * null.
     */
    private var listDisableDates: ArrayList<Calendar>? = arrayListOf()
    private var listAlreadySelectedDates: ArrayList<Calendar> = arrayListOf()
    private var listCurrentSelectedDates: ArrayList<Calendar> = arrayListOf()
    /**
     * Days the user unticked inside an existing span. getDatesBetweenTwoDates skips them when it
     * refills the span, so they stay out. It is emptied when the whole selection is cleared.
     */
    private var listCurrentDe_SelectedDates: ArrayList<Calendar> = arrayListOf()
    /**
     * Built up over every availability response, with no duplicates, so holidays from several
     * months stay excluded from the day counts.
     */
    private var listHolidays: ArrayList<Calendar>? = arrayListOf()
    /**
     * Defaults stand until the first successful response overwrites them with priceDaily and
     * maxDaysPermit.
     */
    private var dailyPrice: String = "0.00"
    private var dateMonthSelected=""
    private var limitDays = 10
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val factory: PaymentProcessViewModelFactory =
            InjectorUtils.providePaymentProcessViewModelFactory()
        viewModel = ViewModelProvider(
            this,
            factory
        )[PaymentProcessViewModel::class.java]
        loadingDialog = LoadingDialog(requireContext())
        // The station and optional permit type come from the arguments and go into the view model,
        // presumably for use by getPermitAvailability.
        viewModel.selectedStation.value = arguments?.getString("stationCode")
        if (arguments?.containsKey("typePermit") == true)
            viewModel.selectedPermitTypeType.value = arguments?.getString("typePermit")
        // Earlier picks arrive as Gson JSON of an ArrayList<Calendar> under "selectedDates", the
        // same form that tvSelect writes under "dates".
        listAlreadySelectedDates = Gson().fromJson(
            arguments?.getString("selectedDates"),
            object : TypeToken<ArrayList<Calendar>>() {}.type
        )
        listCurrentSelectedDates.addAll(listAlreadySelectedDates)
        if (listAlreadySelectedDates.size > 1) listAlreadySelectedDates.sortBy { it.time }
        // With one earlier pick only the min is set. With two or more, the dialog opens already in
        // span mode, so a tap inside the span does not trigger a refill.
        if (listCurrentSelectedDates.isNotEmpty()) {
            minDateSelected = listCurrentSelectedDates.first().time
            if (listCurrentSelectedDates.size > 1) {
                isRangeSelected = true
                maxDateSelected = listCurrentSelectedDates.last().time
            }
        }
        // Collects one yyyy-MM-dd date per distinct month number of the earlier picks. The
        // observer later walks this queue so that holidays for those months are loaded too. Dates
        // are keyed on "MM" alone, so the same month in two years counts once.
        val listMonths= arrayListOf<String>()
        listAlreadySelectedDates.forEach {
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(it.timeInMillis)
            val month = SimpleDateFormat("MM", Locale.US).format(it.timeInMillis)
            if(!listMonths.contains(month)){
                listMonths.add(month)
                monthsList.add(date)
            }
        }

        // Yesterday is the minimum, so today stays selectable.
        val minDate = Calendar.getInstance()
        minDate.add(Calendar.DATE, -1)
        calendarView.setMinimumDate(minDate)
        calendarView.clearSelectedDays()
        calendarView.invalidate()
        // The observer must be registered before the first getPermitAvailability call so the
        // loading and success states are seen.
        setPermitAvailabilityObserver()
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendarView.currentPageDate.timeInMillis)

        dateMonthSelected = date
        viewModel.getPermitAvailability(date)

        // Taps on disabled days are ignored. A new day is added and dropped from the deselected
        // list. A tapped selected day is removed and remembered as deselected unless the selection
        // is now empty, which also clears that list.
        calendarView.setOnDayClickListener(object : OnDayClickListener { override fun onDayClick(eventDay: EventDay) {
            if (eventDay.isEnabled) {
                if (!listCurrentSelectedDates.contains(eventDay.calendar)) {
                    listCurrentSelectedDates.add(eventDay.calendar)
                    if (listCurrentDe_SelectedDates.contains(eventDay.calendar)) listCurrentDe_SelectedDates.remove(eventDay.calendar)
                    makeRangeSelectedDays(eventDay.calendar, false)
                } else {
                    listCurrentSelectedDates.remove(eventDay.calendar)
                    if (listCurrentSelectedDates.isEmpty()) listCurrentDe_SelectedDates.clear()
                    else if (!listCurrentDe_SelectedDates.contains(eventDay.calendar))
                        listCurrentDe_SelectedDates.add(eventDay.calendar)
                    makeRangeSelectedDays(eventDay.calendar, true)
                }
            }
        } })

        // Paging either way re-arms isForCurrent, so the next success response replaces disabled
        // days, price and limit for the month now shown.
        calendarView.setOnForwardPageChangeListener(object : OnCalendarPageChangeListener { override fun onChange() {
            isForCurrent=true
            dateMonthSelected = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendarView.currentPageDate.timeInMillis)
            viewModel.getPermitAvailability(dateMonthSelected)

        } })
        calendarView.setOnPreviousPageChangeListener(object : OnCalendarPageChangeListener { override fun onChange() {
            isForCurrent=true
            dateMonthSelected = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendarView.currentPageDate.timeInMillis)
            viewModel.getPermitAvailability(dateMonthSelected)
        } })
        // Dismisses without setting a fragment result, so the caller keeps its previous dates.
        tvCancel.setOnClickListener {
            listCurrentSelectedDates.clear()
            calendarView.clearSelectedDays()
            dismissAllowingStateLoss()
        }
        tvSelect.setOnClickListener {
            // Validation reads the calendar's own selection, not listCurrentSelectedDates.
            // Weekends, and holidays when any are loaded, are filtered out before comparing with
            // limitDays. For example, Mon 3 to Mon 17 with no holidays counts 11 days, which is
            // over a limit of 10.
            if (calendarView.selectedDates.isNotEmpty()) {
                val selectedDaysWithoutSunSat =
                    calendarView.selectedDates.filter { if (listHolidays.isNullOrEmpty()) it.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && it.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY else it.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && it.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && !listHolidays!!.contains(it)  }
                if (selectedDaysWithoutSunSat.size <= limitDays) {
                    val bundle = Bundle()
                    // The result carries every selected day, weekends included, plus the daily
                    // price string. The listener keyed "datePickerDialog" on the activity's
                    // fragment manager receives it.
                    bundle.putString("dates", Gson().toJson(calendarView.selectedDates))
                    bundle.putString("priceDaily", dailyPrice)
                    activity?.supportFragmentManager?.setFragmentResult(
                        "datePickerDialog",
                        bundle
                    )
                    dismissAllowingStateLoss()
                }else{
                    val error =getString(R.string.max_date_date_selections,limitDays.toString())
                    showErrorAlert(error)

                }
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.please_select_dates),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Reconciles listCurrentSelectedDates with a tap on timeCalender (removeDate tells whether it
     * was a deselection) and pushes the result to the calendar. With an empty list it only resets
     * the span state.
     */
    fun makeRangeSelectedDays(timeCalender: Calendar?, removeDate: Boolean) {
        if (listCurrentSelectedDates.isNotEmpty()) {
            if (listCurrentSelectedDates.size > 1) listCurrentSelectedDates.sortBy { it.time }
            // Existing ends are kept. Only a missing end is seeded from the list here, so the
            // comparisons below can tell whether the tap moved an end.
            if (minDateSelected == null) minDateSelected = listCurrentSelectedDates.first().time
            if (listCurrentSelectedDates.size > 1) {
                if (maxDateSelected == null) maxDateSelected = listCurrentSelectedDates.last().time
            } else maxDateSelected = null
            if (maxDateSelected != null && minDateSelected != null) {
                var newDateChange = false
                // newDateChange is true only when the span grew: a new first day earlier than the
                // old min, or, if the first day is unchanged, a new last day later than the old
                // max. Shrinking an end updates min or max but leaves it false.
                if (listCurrentSelectedDates.first().time != minDateSelected) {
                    newDateChange =
                        listCurrentSelectedDates.first().time.compareTo(minDateSelected!!) < 0
                    minDateSelected = listCurrentSelectedDates.first().time
                } else if (listCurrentSelectedDates.last().time != maxDateSelected) {
                    newDateChange =
                        listCurrentSelectedDates.last().time.compareTo(maxDateSelected!!) > 0
                    maxDateSelected = listCurrentSelectedDates.last().time
                }
                // This count leaves out weekends and holidays.
                val selectedDaysWithoutSunSat = listCurrentSelectedDates.filter {
                        it.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && it.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && !listHolidays!!.contains(it)
                    }
                // The tapped day is counted only when it is a weekday. Going over limitDays shows
                // the alert and, after 500 ms, removes the last entry of the calendar's
                // selectedDates2. The tap is then undone in both lists and the ends are
                // recomputed.
                if (timeCalender?.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && timeCalender?.get(
                        Calendar.DAY_OF_WEEK
                    ) != Calendar.SATURDAY) {
                    if (selectedDaysWithoutSunSat.size > limitDays) {
                        val error =getString(R.string.max_date_date_selections,limitDays.toString())
                        showErrorAlert(error)
                        calendarView.handler.postDelayed({
                            val selectedDate =
                                calendarView.selectedDates2[calendarView.selectedDates2.size - 1]
                            calendarView.removeSelectedDates(selectedDate)
                        }, 500)
                        listCurrentSelectedDates.remove(timeCalender)
                        listCurrentDe_SelectedDates.remove(timeCalender)
                        maxDateSelected = listCurrentSelectedDates.last().time
                        minDateSelected = listCurrentSelectedDates.first().time
                        return
                    }
                }
                println("------ range $isRangeSelected  $newDateChange  $minDateSelected ${maxDateSelected}")
                // An existing span that was not extended needs no refill. A tap inside it only
                // changes the two lists.
                if (isRangeSelected && !newDateChange) {
                    return
                }
                // getDatesBetweenTwoDates excludes the end date. The first list therefore lacks
                // the max and is stored as the selection, while the second has the max added back
                // for counting. Example: min Mon 3 and max Thu 6 give 3, 4, 5, and the counted
                // list becomes 3, 4, 5, 6.
                val selectedDaysBetweenOldRange = getDatesBetweenTwoDates(
                    minDateSelected!!, maxDateSelected!!
                )
                val selectedDaysBetweenRange = getDatesBetweenTwoDates(
                    minDateSelected!!, maxDateSelected!!
                )
                // Compared by Date equality with the max and min instants. Because the fill stops
                // before the max, the max is normally missing and is appended.
                val isContainOldMax =
                    selectedDaysBetweenRange.find { it.time == maxDateSelected } != null
                val isContainOldMinDate =
                    selectedDaysBetweenRange.find { it.time == minDateSelected } != null

                if (!isContainOldMax) {
                    val date = Calendar.getInstance()
                    date.time = maxDateSelected!!
                    selectedDaysBetweenRange.add(date)
                } else if (!isContainOldMinDate) {
                    val date = Calendar.getInstance()
                    date.time = minDateSelected!!
                    selectedDaysBetweenRange.add(date)
                }

                val selectedDaysWithoutSunSat2 = selectedDaysBetweenRange.filter {
                    if (listHolidays.isNullOrEmpty()) it.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && it.get(
                        Calendar.DAY_OF_WEEK
                    ) != Calendar.SATURDAY else it.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && it.get(
                        Calendar.DAY_OF_WEEK
                    ) != Calendar.SATURDAY && !listHolidays!!.contains(it)
                }
                println("------ selectedDaysWithoutSunSat ${selectedDaysWithoutSunSat2.size}")
                // The filled span fits the limit: it becomes the selection and goes to the
                // calendar, and selectDaysOnCalender appends the max.
                if (selectedDaysWithoutSunSat2.size <= limitDays) {
                    isRangeSelected = true
                listCurrentSelectedDates.clear()
                    listCurrentSelectedDates.addAll(selectedDaysBetweenOldRange)
                    if (listCurrentSelectedDates.size > 1) listCurrentSelectedDates.sortBy { it.time }
                    selectDaysOnCalender(timeCalender)
                } else {
                    // The span is rejected only when the tapped day is a working day. Tapping a
                    // weekend or holiday that would overflow the span leaves the lists as they
                    // are.
                    if (timeCalender?.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY &&
                        timeCalender?.get(
                            Calendar.DAY_OF_WEEK
                        ) != Calendar.SATURDAY && timeCalender?.let { listHolidays?.contains(it) } != true
                    ) {
                        isRangeSelected = false
                        val error =getString(R.string.max_date_date_selections,limitDays.toString())
                        showErrorAlert(error)
                        calendarView.handler.postDelayed({
                            val selectedDate =
                                calendarView.selectedDates2[calendarView.selectedDates2.size - 1]
                            calendarView.removeSelectedDates(selectedDate)
                        }, 500)

                        listCurrentSelectedDates.remove(timeCalender)
                        listCurrentDe_SelectedDates.remove(timeCalender)
                        maxDateSelected = listCurrentSelectedDates.last().time
                        minDateSelected = listCurrentSelectedDates.first().time
                    }
                }
            }
        } else {
            // The last selected day is gone, so span mode and both ends reset.
            isRangeSelected = false
            minDateSelected = null
            maxDateSelected = null
        }
    }

    /**
     * Appends maxDateSelected to listCurrentSelectedDates and then sets the calendar's selection
     * to a copy that leaves out timeCalender when given. Calling it twice without a refill appends
     * the max twice.
     */
    fun selectDaysOnCalender(timeCalender: Calendar? = null) {
        val list = arrayListOf<Calendar>()
        if (maxDateSelected != null) listCurrentSelectedDates.add(Calendar.getInstance().also {
            it.time = maxDateSelected!!
        })
        //add to the selected Dates
        list.addAll(listCurrentSelectedDates)
        //remove new selected date from list
        if (timeCalender != null) {
            list.remove(timeCalender)
        }
        calendarView?.selectedDates = list
    }

    /**
     * Returns one Calendar per day from date1 in one-day steps while still before date2, so date2
     * itself is left out, skipping any day equal to an entry of listCurrentDe_SelectedDates. If
     * date1 is not before date2, the list is empty.
     */
    fun getDatesBetweenTwoDates(date1: Date, date2: Date): ArrayList<Calendar> {
        val datesInRange = ArrayList<Calendar>()
        val calendar = Calendar.getInstance().also {
            it.time = date1
        }
        val endCalendar = Calendar.getInstance().also {
            it.time = date2
        }
        while (calendar.before(endCalendar)) {
            val result = Calendar.getInstance()
            result.time = calendar.time
            // The match uses Calendar equality, so a deselected day must carry the same instant
            // and settings as the stepped day to be skipped.
            val alreadySelected = listCurrentDe_SelectedDates.firstOrNull {
                it == result
            }
            if (alreadySelected == null) datesInRange.add(result)
            calendar.add(Calendar.DATE, 1)
        }
        println("------- size dates " + datesInRange.size)
        return datesInRange
    }

    /**
     * Shows the message in an AlertPaymentMethods dialog through its "error" argument. Without an
     * attached activity nothing is shown.
     */
    private fun showErrorAlert(error: String) {
        val alertPaymentMethods: AlertPaymentMethods =  AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", error)
        alertPaymentMethods.arguments = bundle
        activity?.supportFragmentManager?.let { alertPaymentMethods.show(it, AlertPaymentMethods::class.java.name) }
    }
    /**
     * Walks the view tree depth first and calls notifyDataSetChanged on every ViewPager adapter.
     * The calendar's pages are thereby rebuilt after disabled days and holidays change.
     */
    private fun invalidateRecursive(layout: ViewGroup) {
        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i)
            if(child is ViewPager) {
                child.adapter?.notifyDataSetChanged()
            }
            if (child is ViewGroup) {
                invalidateRecursive(child)
            }
        }
    }
    /**
     * Queue of months still to fetch. Each success drops the head and requests the new head until
     * one entry is left.
     */
    val monthsList = arrayListOf<String>()
    /**
     * Starts true, so the first response after opening or after a page change is applied to the
     * calendar. The observer sets it false after that.
     */
    var isForCurrent=true
    private fun setPermitAvailabilityObserver() {
        viewModel.permitCalendarAvailability.observe(viewLifecycleOwner, Observer { it ->
            val response = it as NetworkResponse<*>?
            val activity: Activity? = activity
            // Status codes handled: 2 is loading, 1 is success, 5 needs a token renewal, 4 is a
            // connection failure, and 3 and 6 only hide the loader. Any other status shows data as
            // a String in a toast.
            when (response?.status) {
                // loading
                2 -> {
                    if (activity != null)
                        loadingDialog?.setLoading(true, activity)
                }
                // success
                1 -> {
                    val responseHolidaysDisableDates =
                        response.data as? ResponseHolidaysDisableDates

                    // Holidays from every response are merged, including the chained month
                    // requests, without duplicates.
                    responseHolidaysDisableDates?.arrayHolidays?.forEach {
                        if (listHolidays?.contains(it) == false)
                            listHolidays?.add(it)
                    }
                    // Only this response sets price, limit and disabled days. Responses to the
                    // chained monthsList requests add only holidays.
                    if (isForCurrent) {
                        isForCurrent=false
                        listDisableDates?.clear()
                        dailyPrice=responseHolidaysDisableDates?.priceDaily?:"0.00"
                        limitDays=responseHolidaysDisableDates?.maxDaysPermit?:10
                        listDisableDates = responseHolidaysDisableDates?.arrayDisableDates
                        calendarView.selectedDates = listCurrentSelectedDates
                        calendarView.setDisabledDays(listDisableDates ?: emptyList())
                        calendarView.setHolidays(listHolidays)
                        invalidateRecursive(calendarView)
                    }

                    // Example: a queue of [2024-03-04, 2024-04-02, 2024-05-06] requests April,
                    // then May. At size one the loader is hidden and the queue cleared, so it runs
                    // only once per dialog.
                    if(monthsList.size>1) {
                        monthsList.removeAt(0)
                        viewModel.getPermitAvailability(monthsList.first())
                    }else{
                        if (activity != null)
                            loadingDialog?.setLoading(false, activity)
                        monthsList.clear()
                    }
                }
                3 -> {
                    if (activity != null)
                        loadingDialog?.setLoading(false, activity)
                }
                // token has to be renewed
                5 -> {
                    if (activity != null)
                        loadingDialog?.setLoading(false, activity)
                    // Registers this fragment before renewal starts, so onUpdateSuccess can repeat
                    // the request once a new token exists.
                    UpdateMetaInfo.setUpdateSuccessListener(this@DateRangePickerDialogFragment)
                    UpdateMetaInfo.renewToken(activity, false, "")
                }
                6 -> {
                    if (activity != null)
                        loadingDialog?.setLoading(false, activity)
                }
                // connection failure
                4 -> {
                    if (activity != null)
                        loadingDialog?.setLoading(false, activity)
                    Toast.makeText(
                        context,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }
                else -> {
                    if (activity != null)
                        loadingDialog?.setLoading(false, activity)
                    Toast.makeText(
                        context,
                        response?.data as String,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        })
    }

    /**
     * The renewal callback may arrive off the main thread. The retry is therefore posted to the UI
     * thread and reuses dateMonthSelected, the month last requested by page change or opening.
     */
    override fun onUpdateSuccess(data: Any?) {
        activity?.runOnUiThread {
            viewModel.getPermitAvailability(dateMonthSelected)
        }
    }

    override fun onUpdateFailure() {
    }
}
