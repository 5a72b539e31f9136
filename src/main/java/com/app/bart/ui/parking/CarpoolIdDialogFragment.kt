/*
 * A dialog that shows the id from its "carpoolId" argument. Cancel only closes it. Pay-now copies
 * that id into a result under key "108" on the activity's fragment manager, then closes.
 */
package com.app.bart.ui.parking

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.app.bart.R
import com.app.bart.databinding.DialogFragmentShowCarpoolIdBinding

class CarpoolIdDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Builds the dialog on a context themed with Theme_Window_NoMinWidth, passing the
        // fragment's theme as the dialog theme.
        return Dialog(ContextThemeWrapper(activity, R.style.Theme_Window_NoMinWidth), theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DialogFragmentShowCarpoolIdBinding.inflate(
            inflater,
            container, false
        )
        binding.fragment = this
        // This is null when there are no arguments or no "carpoolId" key.
        binding.id = arguments?.getString("carpoolId")
        return binding.root
    }

    fun onCancelClick()
    {
        dismissAllowingStateLoss()
    }
    fun onPayNowClick()
    {
        val result = Bundle()
        result.putString("carpoolId", arguments?.getString("carpoolId"))
        // Only listeners on the activity's manager see this result. Nothing is sent if the
        // fragment is detached.
        activity?.supportFragmentManager?.setFragmentResult("108", result)
        dismissAllowingStateLoss()
    }
}
