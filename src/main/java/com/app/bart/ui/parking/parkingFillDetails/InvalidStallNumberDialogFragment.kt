/*
 * Shows an error message, taken from the "error" argument or empty if absent, in a dialog with a
 * custom window theme. The binding gets this fragment so the layout can call its two actions:
 * cancel only closes the dialog, while re-enter first posts a result to the activity's fragment
 * manager and then closes.
 */
package com.app.bart.ui.parking.parkingFillDetails

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.app.bart.R
import com.app.bart.databinding.DialogFragmentInvalidStallNumberBinding

class InvalidStallNumberDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(ContextThemeWrapper(activity, R.style.Theme_Window_NoMinWidth), (theme))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val binding: DialogFragmentInvalidStallNumberBinding =
            DialogFragmentInvalidStallNumberBinding.inflate(inflater, container, false)
        binding.fragment = this
        // The result bundle is empty, so listeners learn only that re-entry was chosen.
        binding.error = arguments?.getString("error") ?: ""
        return binding.root
    }

    fun onCancelClick() {
        dismissAllowingStateLoss()
    }

    fun onReenterNumberClick() {
        val bundle = Bundle()
        activity?.supportFragmentManager?.setFragmentResult(
            "REQUEST_CODE_INVALID_STALL_NUMBER",
            bundle
        )
        dismissAllowingStateLoss()
    }

}
