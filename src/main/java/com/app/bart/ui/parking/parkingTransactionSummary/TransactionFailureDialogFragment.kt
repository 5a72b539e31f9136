/*
 * Shows a transaction-failure dialog with the reason taken from its arguments, and lets the user
 * either leave the flow or choose another payment method. The layout binding calls onCancelClick
 * and onPaymentMethodUpdateClick through its fragment variable. A card returned from
 * ChoosePaymentMethodActivity goes to the host activity's fragment manager under result key
 * "1111", and the dialog then closes.
 */
package com.app.bart.ui.parking.parkingTransactionSummary

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.app.bart.R
import com.app.bart.databinding.DialogFragmentTransactionFailedBinding
import com.app.bart.ui.parking.paymentMethods.ChoosePaymentMethodActivity

class TransactionFailureDialogFragment : DialogFragment() {

    companion object {
        const val ARG_FAILURE_REASON = "ARG_FAILURE_REASON"
    }

    private var typeParking: String = "EarlyBirdParking"

    /**
     * Builds the dialog on the activity wrapped in Theme_Window_NoMinWidth, with the fragment's
     * own theme as the dialog theme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(
            ContextThemeWrapper(activity, R.style.Theme_Window_NoMinWidth),
            theme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return with(DialogFragmentTransactionFailedBinding.inflate(inflater, container, false)) {
            fragment = this@TransactionFailureDialogFragment
            // Without an ARG_FAILURE_REASON argument the binding gets a null error.
            error = arguments?.getString(ARG_FAILURE_REASON)
            // A missing ARG_TYPE_PARKING argument keeps the "EarlyBirdParking" default.
            typeParking = arguments?.getString("ARG_TYPE_PARKING")?: "EarlyBirdParking"
            root
        }
    }

    /**
     * Also finishes the host activity, so cancelling leaves the whole screen.
     */
    fun onCancelClick() {
        dismissAllowingStateLoss()
        activity?.finish()
    }

    fun onPaymentMethodUpdateClick() {
        val intent = Intent(context, ChoosePaymentMethodActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        pickPaymentMethod.launch(intent)
    }

    /** The card picked is handed to the summary (result "1111"), which pays again with it. */
    private val pickPaymentMethod = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val card = result.data?.getParcelableExtra<com.app.bart.model.parking.SavedCard>(
            ChoosePaymentMethodActivity.EXTRA_PAYMENT_TOKEN
        )
        // A cancelled result or one with no card leaves the dialog open, so the user can retry or
        // cancel.
        if (card != null) {
            activity?.supportFragmentManager?.setFragmentResult(
                "1111", Bundle().apply { putParcelable("EXTRA_PAYMENT_TOKEN", card) }
            )
            dismissAllowingStateLoss()
        }
    }
}
