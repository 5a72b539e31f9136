package com.app.bart.ui.parking.tapandgo

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.app.bart.R
import com.app.bart.databinding.DialogFragmentTapAndGoUnsubscribeConfirmationBinding

/**
 * Asks the user to confirm turning Tap & Go off. Submit reports onConfirm, Cancel (or dismissing
 * the dialog) reports onCancel, so the caller can turn its switch back on. When the system
 * re-creates the dialog without a listener, the caller is found again on the same fragment manager.
 */
class UnsubscribeDialogConfirmFragment(private var listener: ConfirmListener? = null) : DialogFragment() {

    interface ConfirmListener {
        fun onConfirm()
        fun onCancel()
    }

    private var isAnswered = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = listener ?: parentFragmentManager.fragments.filterIsInstance<ConfirmListener>().firstOrNull()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding =
            DialogFragmentTapAndGoUnsubscribeConfirmationBinding.inflate(inflater, container, false)
        binding.tvTopHeader.text = getString(R.string.disable_tap_and_go)
        binding.msg.text = getString(R.string.are_you_sure_you_want_to_disable_tap_and_go)
        binding.tvSubmit.text = getString(R.string.disable)
        binding.tvCancel.text = getString(R.string.cancel)
        binding.tvSubmit.setOnClickListener {
            isAnswered = true
            listener?.onConfirm()
            dismiss()
        }
        binding.tvCancel.setOnClickListener {
            isAnswered = true
            listener?.onCancel()
            dismiss()
        }
        return binding.root
    }

    override fun onCancel(dialog: android.content.DialogInterface) {
        super.onCancel(dialog)
        if (!isAnswered) {
            isAnswered = true
            listener?.onCancel()
        }
    }
}
