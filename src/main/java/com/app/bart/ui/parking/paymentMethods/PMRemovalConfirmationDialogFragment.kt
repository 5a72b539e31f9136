/*
 * A confirmation dialog whose title, message and buttons are chosen from the "type" argument, and
 * whose continue action reports back through the activity's fragment result API and an optional
 * OnItemDeleteClick listener. onCreateView picks the wording for each type and sets
 * binding.fragment to this fragment, which gives the layout access to onCancelClick and
 * onContinueClicked. On continue, the result key and bundle depend on which arguments are present,
 * checked in a fixed order. Then the listener is called and the dialog is dismissed. The listener
 * is a plain field that is never put in a bundle, so setListener must be called before continue
 * for the callbacks to fire.
 */
package com.app.bart.ui.parking.paymentMethods

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.app.bart.R
import com.app.bart.databinding.DialogPaymentMethodRemovalBinding

class PMRemovalConfirmationDialogFragment : DialogFragment() {

    //Button click listeners
    private var onItemDeleteClick: OnItemDeleteClick? = null

    /**
     * Builds the dialog on a ContextThemeWrapper of R.style.Theme_Window_NoMinWidth over the
     * activity, and passes the fragment's own theme as the dialog theme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        return Dialog(
            ContextThemeWrapper(activity, R.style.Theme_Window_NoMinWidth), theme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val binding = DialogPaymentMethodRemovalBinding.inflate(inflater, container, false)
        binding.fragment = this
        // Each branch reads the type argument again. With missing arguments every comparison is
        // false, and an unknown or missing type gets the payment-method wording at the end.
        if (arguments?.getString("type") == "Clipper") {
            binding.errorReason = getString(R.string.sure_delete_clipper)
            binding.title = getString(R.string.remove_clipper_method)
        } else if (arguments?.getString("type") == "Licence") {
            binding.errorReason = getString(R.string.sure_delete_licence)
            binding.title = getString(R.string.remove_licence_number)
        } else if (arguments?.getString("type") == "MONTHLY") {
            binding.errorReason = getString(R.string.sure_monthly_delete_permit)
            binding.title = getString(R.string.are_you_sure_delete)
            binding.root.findViewById<TextView>(R.id.tvContinue).text =
                getString(R.string.confirm)
        } else if (arguments?.getString("type") == "WaitingList") {
            binding.errorReason = getString(R.string.sure_cancel_waitling_list)
            binding.title = getString(R.string.remove_me_waiting_list)
            binding.root.findViewById<TextView>(R.id.tvContinue).text =
                getString(R.string.confirm)
        } else if (arguments?.getString("type") == "ReenrollWaitlist") {
            // The monthReenroll string is formatted into the message; if it is absent, the format
            // gets null, which Java formatting prints as "null".
            binding.errorReason = getString(
                R.string.your_waitlist_enroll_is_vallid_until_s,
                arguments?.getString("monthReenroll")
            )
            binding.title = getString(R.string.re_enrollment_confirmatiom)
            binding.root.findViewById<TextView>(R.id.tvContinue).text =
                getString(R.string.confirm)
        } else if (arguments?.getString("type") == "PermitWaitlistInfo") {
            binding.errorReason = getString(
                R.string.permit_expire_info_waitlist,
                arguments?.getString("dateExpire")
            )
            binding.title = getString(R.string.expire_waitlist_info)
            // This type is information only: continue is hidden and cancel reads as close, so the
            // dialog can only be dismissed.
            binding.root.findViewById<TextView>(R.id.tvContinue).visibility = View.GONE
            binding.root.findViewById<TextView>(R.id.tvCancel).text = getString(R.string.close)
        } else if (arguments?.getString("type") == "Permit") {
            // When refundFee is supplied, its text replaces the standard message word for word.
            binding.errorReason =
                if (arguments?.containsKey("refundFee") == true) arguments?.getString("refundFee") else getString(
                    R.string.sure_delete_permit_all
                )
            binding.title = getString(R.string.please_confirm_permit_cancelation)
            binding.root.findViewById<TextView>(R.id.tvContinue).text =
                getString(R.string.confirm)
            binding.root.findViewById<TextView>(R.id.tvContinue)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBlueNormal2))
        } else if (arguments?.getString("type") == "Notification") {
            binding.errorReason = getString(R.string.sure_delete_notification_setting)
            binding.title = getString(R.string.remove_notification_setting)
        } else {
            binding.errorReason = getString(R.string.sure_delete_method)
            binding.title = getString(R.string.remove_payment_method)
        }

        return binding.root
    }

    fun onCancelClick() {
        // dismissAllowingStateLoss lets the dismiss go through even after the activity has saved
        // its state, where a plain dismiss would throw.
        dismissAllowingStateLoss()
    }

    /**
     * Branches are tested top to bottom and only the first match sends a result. dataPermit comes
     * first, so a dialog with both dataPermit and permitId posts under its type key with only
     * dataPermit.
     */
    fun onContinueClicked() {
        val bundle = Bundle()
        if (arguments != null && arguments?.containsKey("dataPermit") == true) {
            bundle.putString("dataPermit", arguments?.getString("dataPermit"))
            activity?.supportFragmentManager?.setFragmentResult(
                arguments?.getString("type") ?: "", bundle
            )
        } else if (arguments != null && arguments?.containsKey("permitId") == true && arguments?.containsKey(
                "type"
            ) == true && arguments?.getString("type") != "WaitingList"
        ) {
            bundle.putString("permitId", arguments?.getString("permitId"))
            bundle.putBoolean("wasMigrated",arguments?.getBoolean("wasMigrated") ?: false)
            activity?.supportFragmentManager?.setFragmentResult(
                "REQUEST_CODE_DELETE_LICENCE_NUMBER", bundle
            )
        } else if (arguments != null && arguments?.containsKey("waitlistId") == true) {
            bundle.putString("waitlistId", arguments?.getString("waitlistId"))
            activity?.supportFragmentManager?.setFragmentResult(
                arguments?.getString("type") ?: "", bundle
            )
        } else if (arguments?.getString("type") == "WaitingList") {
            bundle.putString("permitId", arguments?.getString("permitId"))
            activity?.supportFragmentManager?.setFragmentResult("WaitingList", bundle)
        } else if (arguments?.getString("type") == "ReenrollWaitlist") {
            bundle.putString("waitlistId", arguments?.getString("waitlistId"))
            activity?.supportFragmentManager?.setFragmentResult("ReenrollWaitlist", bundle)
        } else activity?.supportFragmentManager?.setFragmentResult(
            arguments?.getString("type") ?: "", bundle
        )

        // The two listener calls run after the fragment result and do not depend on each other, so
        // with both id and isActivity the listener fires twice, the second time with an empty id.
        if (arguments != null && arguments?.containsKey("id") == true) {
            onItemDeleteClick?.onDeleteClick(arguments?.getString("id") ?: "")
        }

        if (arguments != null && arguments?.containsKey("isActivity") == true) {
            onItemDeleteClick?.onDeleteClick("")
        }

        // The dismiss runs whichever result branch was taken.
        dismissAllowingStateLoss()
    }

    fun setListener(onItemDeleteClick: OnItemDeleteClick) {
        this.onItemDeleteClick = onItemDeleteClick
    }

    /**
     * Callback for the host that registered it; id is the id argument, or an empty string when it
     * is missing or comes from isActivity.
     */
    interface OnItemDeleteClick {
        fun onDeleteClick(id: String?)
    }
}
