/*
 * Shows a dialog where the user picks a trip date on a calendar, a time through a picker, and
 * whether it is a departure or an arrival. onViewCreated sets things up in order: it checks the
 * Depart tab, reads the starting calendar from the "date" argument, then attaches the listeners.
 * The calendar and the time callback both change the shared dateCalendarSelected in place. Apply
 * and Reset post a result under "requestCalender" on the activity's fragment manager and close the
 * dialog, while Cancel closes it without a result.
 */
package com.app.bart.ui.planTrip

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.app.bart.R
import com.app.bart.utils.DateUtils
import java.util.Calendar

class PlanTripCalendarDialogFragment : DialogFragment(), DateUtils.OnDateSelectedListener {
    private var dateCalendarSelected: Calendar? = null
    private var isArrival: Boolean = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Wraps the activity context in Theme_Window_NoMinWidth so the dialog is built with that
        // style together with the fragment's own theme.
        val contextThemeWrapper = ContextThemeWrapper(activity, R.style.Theme_Window_NoMinWidth)
        return Dialog(contextThemeWrapper, theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_calendar_trip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTab()
        initViews()
        setListeners()
    }

    override fun timeSelected(dateCal: Calendar) {
        // Copies only the time-of-day fields and keeps the chosen date; HOUR is the 12-hour field,
        // so AM_PM must be copied too, e.g. 14:30 arrives as HOUR 2 with AM_PM PM.
        dateCalendarSelected?.set(Calendar.HOUR, dateCal.get(Calendar.HOUR))
        dateCalendarSelected?.set(Calendar.MINUTE, dateCal.get(Calendar.MINUTE))
        dateCalendarSelected?.set(Calendar.SECOND, dateCal.get(Calendar.SECOND))
        dateCalendarSelected?.set(Calendar.AM_PM, dateCal.get(Calendar.AM_PM))

        val timeSelector = requireView().findViewById<TextView>(R.id.tvTimeSelector)
        timeSelector?.text = DateUtils.getFormattedTimeForTrip(dateCal)
    }

    override fun dateTimeSelected(dateCal: Calendar) {

    }

    private fun setListeners() {
        val calendarView = requireView().findViewById<CalendarView>(R.id.calendar)
        // CalendarView reports a zero-based month, as Calendar.MONTH expects, so the values are
        // stored unchanged and the time fields are left as they were.
        calendarView.setOnDateChangeListener { _, year, month, dayOfMonth ->
            dateCalendarSelected?.set(Calendar.YEAR, year)
            dateCalendarSelected?.set(Calendar.MONTH, month)
            dateCalendarSelected?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }
        requireView().findViewById<TextView>(R.id.tvTimeSelector)?.setOnClickListener {
            // Passes this fragment as the listener and the current selection, or the current time
            // if there is none, as the picker's starting value.
            DateUtils.openTimePicker(it.context, Calendar.getInstance(), this,
                    dateCalendarSelected ?: Calendar.getInstance())
        }
        requireView().findViewById<TextView>(R.id.tvApply)?.setOnClickListener {
            val bundle = Bundle()
            // The single shared Calendar is stored here, so it holds both the date picked on the
            // calendar and the time from the picker.
            bundle.putSerializable("time", dateCalendarSelected)
            bundle.putBoolean("isArrival", isArrival)
            activity?.supportFragmentManager?.setFragmentResult("requestCalender", bundle)
            dismissAllowingStateLoss()

        }
        requireView().findViewById<TextView>(R.id.tvReset)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putBoolean("isReset", true)
            activity?.supportFragmentManager?.setFragmentResult("requestCalender", bundle)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private fun initViews() {
        // Falls back to the current time when the "date" argument is absent or is not a Calendar.
        dateCalendarSelected = arguments?.getSerializable("date") as? Calendar
                ?: Calendar.getInstance()
        requireView().findViewById<TextView>(R.id.tvTimeSelector)?.text = DateUtils.getFormattedTimeForTrip(
                dateCalendarSelected ?: Calendar.getInstance())
        requireView().findViewById<CalendarView>(R.id.calendar).date = (dateCalendarSelected
                ?: Calendar.getInstance()).timeInMillis
    }

    private fun setTab() {
        // Checked before the change listener below is attached, which matches isArrival's default
        // of false.
        requireView().findViewById<RadioButton>(R.id.rbDepart)?.isChecked = true
        requireView().findViewById<RadioGroup>(R.id.rgGroup)
                ?.setOnCheckedChangeListener { _, checkedId ->
                    when (checkedId) {
                        R.id.rbArrive -> {
                            isArrival = true
                        }
                        R.id.rbDepart -> {
                            isArrival = false
                        }
                    }
                }
    }
}
