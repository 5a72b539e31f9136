/*
 * Shows a dialog whose layout and text depend on which keys are present in the arguments bundle.
 * Keys are checked in a fixed order: "violation" gives a warning, "free" gives the free-parking
 * layout, "errorAuth" gives an authorization error, and otherwise a blocked or program-closed
 * notice is shown. Each binding receives this fragment. onOkClick posts fragment result "505" for
 * "isLast" or "normal" arguments before dismissing.
 */
package com.app.bart.ui.parking.parkingMain

import android.app.Dialog
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.app.bart.R
import com.app.bart.databinding.LayoutFreeParkingBinding
import com.app.bart.databinding.LayoutProgramClosedBinding

/**
 * This fragment is used to show the error dialog.
 */
class FreeParkingDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog uses the activity wrapped in Theme_Window_NoMinWidth, combined with the
        // fragment's own theme.
        return Dialog(ContextThemeWrapper(activity, R.style.Theme_Window_NoMinWidth), theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if(arguments?.containsKey("violation") == true){
            val binding: LayoutProgramClosedBinding =
                LayoutProgramClosedBinding.inflate(inflater, container, false)
            binding.fragment = this@FreeParkingDialogFragment
            // "isLocked" takes precedence over "isLast". The locked variant makes links in
            // tvFailReason tappable through LinkMovementMethod.
            if(arguments?.containsKey("isLocked") == true){
                binding.root.findViewById<TextView>(R.id.tvTitleWarn).text = getString(R.string.locked_out)
                binding.root.findViewById<TextView>(R.id.tvFailReason).movementMethod = LinkMovementMethod()
            } else if(arguments?.containsKey("isLast") == true) {
                binding.root.findViewById<TextView>(R.id.tvTitleWarn).text = getString(R.string.last_warning)
            } else {
                binding.root.findViewById<TextView>(R.id.tvTitleWarn).text = getString(R.string.warning)
            }
            // Warning text comes from "msg"; a missing key yields a null error.
            binding.error = arguments?.getString("msg")
            return binding.root

        } else if (arguments?.containsKey("free") == true) {
            val binding: LayoutFreeParkingBinding =
                LayoutFreeParkingBinding.inflate(inflater, container, false)
            binding.fragment = this@FreeParkingDialogFragment
            return binding.root
        } else if (arguments?.containsKey("errorAuth") == true) {
            val binding: LayoutProgramClosedBinding =
                LayoutProgramClosedBinding.inflate(inflater, container, false)
            binding.fragment = this@FreeParkingDialogFragment
            // The message is the "errorAuth" value itself, under a fixed authorization title.
            binding.error = arguments?.getString("errorAuth")
            binding.root.findViewById<TextView>(R.id.tvTitleWarn).text = getString(R.string.authorize_bart_title)
            return binding.root
        } else {
            val binding: LayoutProgramClosedBinding =
                LayoutProgramClosedBinding.inflate(inflater, container, false)
            binding.fragment = this@FreeParkingDialogFragment
            // "blocked" replaces both title and message with fixed strings and ignores typeParking
            // and the times.
            if(arguments?.containsKey("blocked") == true){
                binding.root.findViewById<TextView>(R.id.tvTitleWarn).text = getString(R.string.blocked)
                binding.error = getString(R.string.blocked_msg)
            } else {
                if(arguments?.containsKey("free") == true){
                    binding.root.findViewById<TextView>(R.id.tvTitleWarn).text = if(arguments?.getString("typeParking") == "5AM") (getString(R.string.early_bird_parking_is_free)) else if(arguments?.getString("typeParking") == "DLY") getString(R.string.daily_parking_is_free) else (getString(R.string.carpool_parking_free))
                } else {

                    binding.root.findViewById<TextView>(R.id.tvTitleWarn).text = getString(R.string.program_closed)
                }
                // typeParking "5AM" and "DLY" pick their own availability text, and anything else
                // falls back to carpool text; " M-F open - close" follows on a new line. For
                // example, openTime "5:00 AM" and closeTime "10:00 AM" give "…\n M-F 5:00 AM -
                // 10:00 AM", and a missing time appears as "null".
                binding.error = if(arguments?.getString("typeParking") == "5AM") (getString(R.string.parking_available)+"\n M-F "+arguments?.getString("openTime")+" - "+arguments?.getString("closeTime")) else if(arguments?.getString("typeParking") == "DLY") (getString(R.string.daily_parking_available)+"\n M-F "+arguments?.getString("openTime")+" - "+arguments?.getString("closeTime")) else (getString(R.string.carpool_parking_available)+"\n M-F "+arguments?.getString("openTime")+" - "+arguments?.getString("closeTime"))

            }
            return binding.root
        }
    }

    /**
     * This method is used to set click event for ok button.
     */
    fun onOkClick() {
        // Only these two keys publish a result; other variants just close.
        if (arguments?.containsKey("isLast") == true || arguments?.containsKey("normal") == true) {
            // Any listener registered for key "505" on the activity's fragment manager receives an
            // empty bundle.
            activity?.supportFragmentManager?.setFragmentResult("505", Bundle())
        }
        // Dismissing while allowing state loss avoids an exception if the host's state is already
        // saved.
        dismissAllowingStateLoss()
    }

}
