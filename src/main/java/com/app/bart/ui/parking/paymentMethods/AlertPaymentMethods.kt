/*
 * Shows one of several alert variants in a single shared dialog layout, choosing the variant by
 * which marker key is present in the arguments bundle. onCreateView fills the header, message and
 * button texts for that variant and hands the fragment to the layout binding. onOkClick and
 * onCancelClick check the same bundle keys again to decide what happens after a tap. Depending on
 * the keys, a tap can post a fragment result, call the constructor-supplied listener, restart
 * MainActivity, or finish the host activity.
 */
package com.app.bart.ui.parking.paymentMethods

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.app.bart.R
import com.app.bart.databinding.DialogAlertMoreCardBinding
import com.app.bart.ui.mainHome.MainActivity
import com.app.bart.ui.webView.WebViewActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The optional listener is passed in the constructor and stored as a plain property. Only the
 * "alert" and "request_sent" variants call it, through a safe call, so a null listener just skips
 * the callback.
 */
class AlertPaymentMethods(val listener: OnDialogClick? = null) : DialogFragment() {

    /**
     * The activity is wrapped in a ContextThemeWrapper carrying Theme_Window_NoMinWidth, and the
     * fragment's own theme is passed as the dialog theme, so both styles shape the window.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        return Dialog(
            ContextThemeWrapper(
                activity,
                R.style.Theme_Window_NoMinWidth
            ), theme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the framework attaches the returned root to the dialog
        // itself.
        val binding =
            DialogAlertMoreCardBinding.inflate(inflater, container, false)

        // Sets the binding's fragment variable so the layout can refer to this fragment.
        binding!!.fragment = this

        // The branches are tested top to bottom and only the first matching key applies. For
        // example, a bundle holding both "alert" and "success" gets the "alert" texts, because
        // that branch comes earlier.
        if (arguments != null && requireArguments()!!.containsKey("isAddClipper")) {
            binding!!.root.findViewById<TextView>(R.id.tvFailReason).text =
                getString(R.string.can_not_add_more_clipper)

            binding!!.root.findViewById<TextView>(R.id.tvHeader).text =
                getString(R.string.error_clipper)
            binding!!.root.findViewById<TextView>(R.id.tvOkay).text =
                getString(R.string.close)
            binding!!.root.findViewById<TextView>(R.id.tvOkay)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBlackBart))
            // Hiding tvCancel leaves tvOkay as the only button in this variant.
            binding!!.root.findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
        } else if (arguments != null && requireArguments()!!.containsKey("PaymentParking")) {

            binding!!.root.findViewById<TextView>(R.id.tvFailReason).text =
                getString(R.string.two_payment_methods)

            binding!!.root.findViewById<TextView>(R.id.tvHeader).text =
                getString(R.string.why_two_payment_methods)
            binding!!.root.findViewById<TextView>(R.id.tvOkay).text =
                getString(R.string.close)
            binding!!.root.findViewById<TextView>(R.id.tvOkay)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBlackBart))
            binding!!.root.findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
        } else if (arguments != null && requireArguments()!!.containsKey("error")) {

            // In this and several later variants, the message is the string stored under the
            // marker key itself.
            binding!!.root.findViewById<TextView>(R.id.tvFailReason).text =
                requireArguments().getString("error")

            binding!!.root.findViewById<TextView>(R.id.tvHeader).text =
                getText(R.string.error)
            binding!!.root.findViewById<TextView>(R.id.tvOkay).text =
                getString(R.string.close)

            // tvCancel gets a text here even though the next steps hide it.
            binding!!.root.findViewById<TextView>(R.id.tvCancel).text =
                getString(R.string.close)
            binding!!.root.findViewById<TextView>(R.id.tvOkay)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBlackBart))
            binding!!.root.findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
        } else if (arguments != null && requireArguments()!!.containsKey("alert")) {

            binding!!.root.findViewById<TextView>(R.id.tvFailReason).text =
                requireArguments().getString("alert")

            binding!!.root.findViewById<TextView>(R.id.tvHeader).text =
                getText(R.string.tap_and_go)
            binding!!.root.findViewById<TextView>(R.id.tvOkay).text =
                getString(R.string.close)

            binding!!.root.findViewById<TextView>(R.id.tvCancel).text =
                getString(R.string.close)
            binding!!.root.findViewById<TextView>(R.id.tvOkay)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBlackBart))
            binding!!.root.findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
        } else if (arguments != null && requireArguments()!!.containsKey("success")) {
            binding!!.root.findViewById<TextView>(R.id.tvFailReason).text =
                requireArguments().getString("success")
            binding!!.root.findViewById<TextView>(R.id.tvHeader).text =
                getString(R.string.success)
            binding!!.root.findViewById<TextView>(R.id.tvOkay).text =
                getString(R.string.close)
            binding!!.root.findViewById<TextView>(R.id.tvCancel).text =
                getString(R.string.ok)
            binding!!.root.findViewById<TextView>(R.id.tvOkay)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBlackBart))
            binding!!.root.findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
        } else if (arguments != null && requireArguments()!!.containsKey("unsubscribe")) {
            binding.root.findViewById<TextView>(R.id.tvFailReason).text =
                requireArguments().getString("unsubscribe")
            binding.root.findViewById<TextView>(R.id.tvHeader).text =
                getString(R.string.success)
            binding.root.findViewById<TextView>(R.id.tvOkay).text =
                getString(R.string.close)
            binding.root.findViewById<TextView>(R.id.tvCancel).text =
                getString(R.string.close)
            binding.root.findViewById<TextView>(R.id.tvOkay)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBlackBart))

            binding.root.findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
            // This must run after tvFailReason has its text, because setSpan reads that text back
            // to place the link.
            setSpan(binding = binding)
        } else if (arguments != null && requireArguments()!!.containsKey("ServiceFees")) {

            binding!!.root.findViewById<TextView>(R.id.tvFailReason).text =
                getString(R.string.a_convenience_fee_may_be_applied_at_a_later_date_for_individual_parking_transactions_pending_a_decision_from_bart_s_board_of_directors)

            binding!!.root.findViewById<TextView>(R.id.tvHeader).text =
                getString(R.string.service_fees)
            // Only this variant sets tvOkay visible explicitly; the others rely on whatever
            // visibility the layout gives it.
            binding!!.root.findViewById<TextView>(R.id.tvOkay).visibility = View.VISIBLE
            binding!!.root.findViewById<TextView>(R.id.tvOkay).text =
                getString(R.string.close)
            binding!!.root.findViewById<TextView>(R.id.tvOkay)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBlackBart))
            binding!!.root.findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
        } else if (arguments != null && requireArguments()!!.containsKey("email_success")) {
            binding!!.root.findViewById<TextView>(R.id.tvFailReason).text =
                requireArguments().getString("email_success")
            binding!!.root.findViewById<TextView>(R.id.tvHeader).text =
                getString(R.string.email_sent)
            // Unlike most variants, this one leaves tvOkay's background as the layout defines it.
            binding!!.root.findViewById<TextView>(R.id.tvOkay).text =
                getString(R.string.ok)

            binding!!.root.findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
        } else if (arguments != null && requireArguments()!!.containsKey("request_sent")) {
            binding!!.root.findViewById<TextView>(R.id.tvFailReason).text =
                requireArguments().getString("request_sent")
            binding!!.root.findViewById<TextView>(R.id.tvHeader).text =
                getString(R.string.request_account_deletion)
            binding!!.root.findViewById<TextView>(R.id.tvOkay).text =
                getString(R.string.ok)

            binding!!.root.findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
        } else if (arguments != null && requireArguments()!!.containsKey("parkingBalance")) {

            // The balance falls back to "25" when the key is absent. It is passed twice, filling
            // both format arguments, so a value of "40" appears in both places in the message.
            val walletBalance =
                if (arguments != null) requireArguments()!!.getString(
                    "walletBalance",
                    "25"
                ) else "25"

            binding!!.root.findViewById<TextView>(R.id.tvFailReason).text =
                getString(R.string.the_wallet_option_requires_an_initial_balance_of_s_do_you_want_to_add_s, walletBalance, walletBalance)
            // This variant sets no button text, colour or visibility, so both buttons keep their
            // layout defaults.
            binding!!.root.findViewById<TextView>(R.id.tvHeader).text =
                getString(R.string.add_to_wallet)
        } else if (arguments != null && requireArguments()!!.containsKey("verifyEmail")) {

            binding!!.root.findViewById<TextView>(R.id.tvFailReason).text =
                getString(R.string.verify_email_alert)

            binding!!.root.findViewById<TextView>(R.id.tvHeader).text =
                getString(R.string.verify_email)
            binding!!.root.findViewById<TextView>(R.id.tvOkay).text =
                getString(R.string.close)
            binding!!.root.findViewById<TextView>(R.id.tvOkay)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBlackBart))
        } else if (arguments != null && requireArguments()!!.containsKey("WaitList")) {

            // In this variant the message is read from the "success" key and the header from
            // "msg", not from the marker key.
            binding!!.root.findViewById<TextView>(R.id.tvFailReason).text =
                requireArguments()!!.getString("success")

            binding!!.root.findViewById<TextView>(R.id.tvHeader).text =
                requireArguments()!!.getString("msg")

            binding!!.root.findViewById<TextView>(R.id.tvOkay).text =
                getString(R.string.close)
        } else if (arguments != null && requireArguments()!!.containsKey("Migration")) {

            // Both texts come from the bundle ("msg" and "header"). A missing key gives a null
            // string, which leaves that TextView empty.
            binding!!.root.findViewById<TextView>(R.id.tvFailReason).text =
                requireArguments()!!.getString("msg")

            binding!!.root.findViewById<TextView>(R.id.tvHeader).text =
                requireArguments()!!.getString("header")

            binding!!.root.findViewById<TextView>(R.id.tvOkay).text =
                getString(R.string.close)
            binding!!.root.findViewById<TextView>(R.id.tvOkay)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBlackBart))
        } else if (arguments != null && requireArguments()!!.containsKey("isPayment")) {
            // Only the texts change here. The follow-up for this key happens in onOkClick, which
            // posts the "alertPaymentMethod" result.
            binding!!.root.findViewById<TextView>(R.id.tvFailReason).text =
                getString(R.string.please_add_payment_method)
            binding!!.root.findViewById<TextView>(R.id.tvHeader).text =
                getString(R.string.payment_method_title)
        } else {

            // The fallback also covers a null bundle. arguments?.getString then yields null and
            // both TextViews show no text.
            binding!!.root.findViewById<TextView>(R.id.tvFailReason).text =
                arguments?.getString("success")

            binding!!.root.findViewById<TextView>(R.id.tvHeader).text =
                arguments?.getString("title")

            binding!!.root.findViewById<TextView>(R.id.tvOkay).text =
                getString(R.string.close)
            binding!!.root.findViewById<TextView>(R.id.tvOkay)
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBlackBart))
        }
        return binding!!.root
    }

    /**
     * Turns the first occurrence of the contact_us string inside the message into a tappable link.
     * The message is trimmed before the search, so the offsets match the trimmed text that is
     * written back. For example, with "Questions? Contact us" and a contact_us value of "Contact
     * us", the span covers offsets 11 to 21.
     */
    private fun setSpan(binding: DialogAlertMoreCardBinding) {
        val text = binding.root.findViewById<TextView>(R.id.tvFailReason).text.toString().trim()
        val sb = SpannableStringBuilder(text)

        val start = text.indexOf(getString(R.string.contact_us))

        val contactUs = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens the in-app web view at the URL held in the Remote Config key "contact_us",
                // titled with contact_us_cap.
                WebViewActivity.start(
                    requireContext(),
                    FirebaseRemoteConfig.getInstance().getString("contact_us"),
                    getString(R.string.contact_us_cap)
                )
            }

            // Removes the default underline and background tint, so the link keeps the surrounding
            // text style.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.bgColor = ContextCompat.getColor(requireContext(), android.R.color.transparent)
            }
        }
        // SPAN_INCLUSIVE_INCLUSIVE makes text inserted at either edge of the span join the link.
        sb.setSpan(
            contactUs,
            start,
            start + getString(R.string.contact_us).length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        binding.root.findViewById<TextView>(R.id.tvFailReason).text = sb
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        binding.root.findViewById<TextView>(R.id.tvFailReason).movementMethod =
            LinkMovementMethod()
    }

    /**
     * The key checks below are separate ifs rather than else-ifs, so a bundle with several keys
     * runs every matching action. The dialog is always dismissed after them.
     */
    fun onOkClick() {
        if (arguments != null && requireArguments()!!.containsKey("isPayment")) {

            // The result is posted on the activity's fragment manager with an empty bundle.
            // Whoever listens must register for "alertPaymentMethod" on that same manager.
            activity?.supportFragmentManager?.setFragmentResult(
                "alertPaymentMethod",
                Bundle()
            )
        }
        if (arguments != null && requireArguments()!!.containsKey("alert")) {

            listener?.alertClickListener()
        }
        if (arguments != null && requireArguments()!!.containsKey("request_sent")) {

            listener?.alertClickListener()
        }
        if (arguments != null && requireArguments()!!.containsKey("unsubscribe")) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("reload", "true")
            // NEW_TASK together with CLEAR_TOP brings MainActivity forward, clearing activities
            // above it, and the "reload" extra is passed as the string "true".
            requireContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))

        }
        // dismissAllowingStateLoss lets the dismiss go through even after the activity has saved
        // its state. The arguments bundle stays readable for the checks that follow.
        dismissAllowingStateLoss()

        // The host activity finishes with RESULT_OK only when "title" is present and typeParking
        // is exactly "MonthlyPermitParking" or "DailyPermitParking". With "title" plus a
        // "feedback" key, it finishes without setting a result.
        if (arguments != null && requireArguments()!!.containsKey("title") && !arguments!!.getString("typeParking")
                .isNullOrEmpty() && (arguments!!.getString("typeParking") == "MonthlyPermitParking" || arguments!!.getString(
                "typeParking"
            ) == "DailyPermitParking")
        ) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        } else if (arguments != null && requireArguments()!!.containsKey("title") && arguments?.containsKey(
                "feedback"
            )!!
        ) {
            activity?.finish()
        }
    }

    /**
     * Cancel only dismisses the dialog, plus finishes the host activity when the bundle holds
     * "title"; it never calls the listener or posts a result.
     */
    fun onCancelClick() {
        dismissAllowingStateLoss()
        if (arguments != null && requireArguments()!!.containsKey("title")) {
            activity?.finish()
        }
    }

    /**
     * Implemented by callers that want to hear about ok taps on the "alert" and "request_sent"
     * variants.
     */
    interface OnDialogClick {
        fun alertClickListener()
    }
}
