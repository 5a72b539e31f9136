/*
 * Asks whether to join the monthly-permit waiting list for the station named in
 * "ARG_STATION_NAME", inside a dialog themed without a minimum width. No just dismisses. Yes opens
 * JoinWaitListSummaryDialogFragment over the host activity's content with the same arguments, then
 * dismisses this dialog.
 */
package com.app.bart.ui.parking.parkingFillDetails.monthlyPermit

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.app.bart.R

class JoinWaitListFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_join_wait_list, container, false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Dialog(
        ContextThemeWrapper(activity, R.style.Theme_Window_NoMinWidth),
        theme
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val stationName = arguments?.getString("ARG_STATION_NAME")
        // The station name is passed for both placeholders of the message.
        val msgText = getString(R.string.s_doesnt_have_monthly_permit_s, stationName, stationName)
        requireView().findViewById<TextView>(R.id.tvWaitListMessage).text = msgText
        requireView().findViewById<TextView>(R.id.tvNo).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Yes opens the waiting list's summary for the station (as the station list does).
        requireView().findViewById<TextView>(R.id.tvYes).setOnClickListener {
            // The summary gets this fragment's own arguments bundle, so it sees the same station.
            // Adding it to the back stack lets Back close it.
            activity?.supportFragmentManager?.beginTransaction()?.add(android.R.id.content,
                JoinWaitListSummaryDialogFragment().apply { arguments = this@JoinWaitListFragment.arguments })
                ?.addToBackStack(null)?.commitAllowingStateLoss()
            dismissAllowingStateLoss()
        }
    }
}
