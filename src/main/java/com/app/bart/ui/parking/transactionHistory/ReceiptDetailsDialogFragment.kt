/*
 * Shows one transaction receipt in a dialog. The caller puts a parcelable summary in the arguments
 * under ARG_SUMMARY, and onCreateView binds it along with a combined date-and-time string. The
 * fragment binds itself into the layout so the layout can reach onOkayClick.
 */
package com.app.bart.ui.parking.transactionHistory

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.app.bart.R
import com.app.bart.databinding.DialogReceiptDetailsBinding
import com.app.bart.utils.DateUtils

class ReceiptDetailsDialogFragment : DialogFragment() {

    private lateinit var binding: DialogReceiptDetailsBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Wraps the activity in the NoMinWidth style before building the dialog, and also passes
        // the fragment's own theme.
        return Dialog(ContextThemeWrapper(activity,
            R.style.Theme_Window_NoMinWidth), theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogReceiptDetailsBinding.inflate(inflater, container, false)
        binding.fragment = this@ReceiptDetailsDialogFragment
        // With no arguments or no summary this is null, and the layout receives a null summary.
        binding.summaryData = arguments?.getParcelable(ARG_SUMMARY)
        // A missing timestamp is passed on as an empty string, and the two formatted parts are
        // joined with one space.
        binding.time =
            DateUtils.getFormattedTimeForTransactionSummaryPST(binding.summaryData?.timestamp.orEmpty()) +
                    " " +
                    DateUtils.getFormattedTimePST(binding.summaryData?.timestamp.orEmpty())
        return binding.root
    }

    fun onOkayClick() {
        // Dismisses the dialog even if the host's state has already been saved.
        dismissAllowingStateLoss()
    }

    companion object {
        const val ARG_SUMMARY = "ARG_SUMMARY"

    }
}
