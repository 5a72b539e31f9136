/*
 * Lets the user pick a lower and an upper date, shows each pick in its field, and posts both to
 * the activity's fragment manager under result key "1012". setData seeds both bounds from the
 * "minDate" and "maxDate" arguments. Tapping a date field sets isMinDate and then opens the
 * DateUtils date dialog with this fragment as its listener. dateTimeSelected reads that flag to
 * decide which bound to update. Submit sends the current strings, while Clear sends two empty
 * strings; both then dismiss with state loss allowed.
 */
package com.app.bart.ui.myBart.tripRewards.history.filters

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.app.bart.R
import com.app.bart.utils.DateUtils
import java.util.Calendar

class DateFilterDialogFragment : DialogFragment(), DateUtils.OnDateSelectedListener {
    /**
     * The API-form strings sent on submit; an empty string means that bound is not set.
     */
    private var minDate: String = ""
    private var maxDate: String = ""
    /**
     * Set by whichever date field was tapped last, before the dialog opens; dateTimeSelected
     * relies on it to route the pick.
     */
    private var isMinDate: Boolean = false
    /**
     * The last picked calendars, reused as the dialog's starting date; while null, the dialog
     * starts from Calendar.getInstance(), which is the current time.
     */
    private var dateCalendarSelectedMin: Calendar? = null
    private var dateCalendarSelectedMax: Calendar? = null
    /**
     * Builds a bare Dialog on the activity wrapped in R.style.Theme_Window_NoMinWidth, passing the
     * fragment's theme as the dialog theme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(
            ContextThemeWrapper(
                activity,
                R.style.Theme_Window_NoMinWidth
            ), theme
        )
    }

    /**
     * If getDateForApi returns null, the bound becomes empty and is submitted as unset, while the
     * calendar is still kept for the next dialog.
     */
    override fun dateTimeSelected(dateCal: Calendar) {
        if (isMinDate) {
            dateCalendarSelectedMin = dateCal
            minDate = DateUtils.getDateForApi(dateCal) ?: ""
            requireView().findViewById<TextView>(R.id.tvMinDate).text =
                DateUtils.getFormattedTimeForRewards(minDate)
        } else {
            dateCalendarSelectedMax = dateCal
            maxDate = DateUtils.getDateForApi(dateCal) ?: ""
            requireView().findViewById<TextView>(R.id.tvMaxDate).text =
                DateUtils.getFormattedTimeForRewards(maxDate)
        }
    }

    /**
     * Writes only maxDate, whatever isMinDate holds, and updates neither a label nor a stored
     * calendar.
     */
    override fun timeSelected(dateCal: Calendar) {
        maxDate = DateUtils.getDateForApi(dateCal) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_date_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run after the view exists, because setData calls requireView().
        setData()
        requireView().findViewById<TextView>(R.id.tvMaxDate).setOnClickListener {
            isMinDate = false
            DateUtils.openDateDialog(
                view.context,
                this,
                false,
                dateCalendarSelectedMax ?: Calendar.getInstance()
            )
        }
        requireView().findViewById<TextView>(R.id.tvMinDate).setOnClickListener {
            isMinDate = true
            DateUtils.openDateDialog(
                view.context,
                this,
                false,
                dateCalendarSelectedMin ?: Calendar.getInstance()
            )
        }
        requireView().findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("maxDate", maxDate)
            bundle.putString("minDate", minDate)
            // The listener must be registered on the activity's supportFragmentManager under
            // "1012"; if activity is null nothing is sent, but the dialog still closes.
            activity?.supportFragmentManager?.setFragmentResult("1012", bundle)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvClear).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("maxDate", "")
            // Clear leaves the local fields unchanged, since the dialog is dismissed right after.
            bundle.putString("minDate", "")
            activity?.supportFragmentManager?.setFragmentResult("1012", bundle)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Missing arguments become empty strings, and a label is overwritten only for a non-empty
     * value, so the layout text stays otherwise; the calendars are not seeded, so the dialog still
     * opens on today.
     */
    private fun setData() {
        val minDateS: String? = arguments?.getString("minDate")
        val maxDateS: String? = arguments?.getString("maxDate")
        this.maxDate = maxDateS ?: ""
        this.minDate = minDateS ?: ""
        if ((minDateS?.length ?: 0) > 0) {
            requireView().findViewById<TextView>(R.id.tvMinDate).text =
                DateUtils.getFormattedTimeForRewards(minDateS ?: "")
        }
        if ((maxDateS?.length ?: 0) > 0) {
            requireView().findViewById<TextView>(R.id.tvMaxDate).text =
                DateUtils.getFormattedTimeForRewards(maxDateS ?: "")
        }
    }
}
