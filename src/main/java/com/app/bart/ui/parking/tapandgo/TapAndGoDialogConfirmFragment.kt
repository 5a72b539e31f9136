/*
 * Shows a confirmation dialog that enrolls the user in Tap and Go. It loads parking status and
 * saved cards to show the purse balance, the top-up amount and the primary card. On an authorized
 * submit it either refills the purse or fetches a Braintree client token, collects device data and
 * pays the purse. Each step is driven by a LiveData observer whose status 1 branch starts the next
 * call, and both payment paths end by requesting a "subscribe" update whose result shows a success
 * dialog. Token renewal goes through UpdateMetaInfo, which calls back into this fragment's
 * listener methods.
 */
package com.app.bart.ui.parking.tapandgo

import android.app.Dialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.parking.RequestParkingPayment
import com.app.bart.model.parking.ResponseParkingStatus
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.model.parking.SavedCard
import com.app.bart.model.tapAndGo.SubscribeRequest
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModel
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryViewModel
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.paymentMethods.SavedCardsViewModel
import com.app.bart.ui.webView.WebViewActivity
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.displayApiError
import com.app.bart.utils.showErrorAlert
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.DataCollector

/**
 * Acts as UpdateMetaInfo's update listener, registered in onViewCreated and again when parking
 * status needs a token renewal, so renewal results come back through onUpdateSuccess and
 * onUpdateFailure.
 */
class TapAndGoDialogConfirmFragment : DialogFragment(), UpdateMetaInfo.OnUpdateSuccessListener {

    /**
     * Runs the parking status, saved cards and subscription requests; all three view models are
     * scoped to this fragment through ViewModelProvider(this).
     */
    private lateinit var viewModel: PaymentProcessViewModel
    /**
     * Runs the purse refill request used when the IS_REFILL argument is true.
     */
    private lateinit var viewModelCards: SavedCardsViewModel
    /**
     * Supplies the Braintree client token and the purse payment used when no refill is required.
     */
    private lateinit var viewModelT: TransactionSummaryViewModel
    /**
     * Shared loader toggled by every observer branch; it is created in onViewCreated, so it is
     * null before then and the safe calls do nothing.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Chooses the submit path: true sends a refill, false goes through the client token and
     * payment chain.
     */
    private var isRefillRequired = false
    /**
     * Set only from the arguments in onCreateView.
     */
    private var isCarpool = false
    /**
     * Filled by the parking status observer. The refill request reads its purse id, so a submit
     * before that result arrives sends a null purse id.
     */
    private var dataResponse: ResponseParkingStatus? = null
    /**
     * Primary card picked by the saved cards observer, or set from outside through setSavedCard.
     * Its token id becomes the payment source for both refill and payment.
     */
    private var savedCard: SavedCard? = null


    /**
     * Renewal callbacks may arrive off the main thread, so work is posted to the UI thread and
     * skipped once the fragment has no context.
     */
    override fun onUpdateSuccess(data: Any?) {
        activity?.runOnUiThread {
            if (context != null) {
                getDataHistory()
            }
        }
    }

    /**
     * Hides the loader and shows a toast on the UI thread. The toast is skipped if the fragment is
     * already detached, so getString is not called without a context.
     */
    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            loadingDialog?.setLoading(false, activity)
            if (context != null) {
                Toast.makeText(
                    context,
                    getString(R.string.cant_update_token),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private fun getDataHistory() {

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Builds the default dialog and only changes its window features before returning it.
        val dialog = super.onCreateDialog(savedInstanceState)

        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog

    }

    /**
     * Returns whatever card the saved cards observer or setSavedCard stored last, or null if
     * neither has run.
     */
    fun getSavedCard(): SavedCard? {
        return savedCard
    }

    /**
     * The saved cards observer overwrites this value whenever it receives a new list.
     */
    fun setSavedCard(card: SavedCard?) {
        savedCard = card

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because DialogFragment adds the returned view to the dialog
        // itself.
        val root = inflater.inflate(
            R.layout.dialog_fragment_tap_and_go_confirmation,
            container,
            false
        )

        val bundle = arguments
        // Only the presence of the key counts; a stored false still sets isCarpool to true.
        if (bundle != null && bundle.containsKey("isCarpool")) {
            this.isCarpool = true
        }
        return root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The three factories come from InjectorUtils and build view models that live as long as
        // this fragment, not just its view.
        val factory = InjectorUtils.providePaymentProcessViewModelFactory()

        val factoryT = InjectorUtils.provideTransactionSummaryViewModelFactory()
        val factoryC = InjectorUtils.provideSavedCardsViewModelFactory()

        viewModel = ViewModelProvider(this, factory).get(PaymentProcessViewModel::class.java)
        viewModelCards = ViewModelProvider(this, factoryC).get(SavedCardsViewModel::class.java)
        viewModelT =
            ViewModelProvider(this, factoryT).get(TransactionSummaryViewModel::class.java)

        loadingDialog = LoadingDialog(this.requireContext())
        // Registers this fragment so token renewal started from the observers below reports back
        // here.
        UpdateMetaInfo.setUpdateSuccessListener(this)

        val bundle = arguments
        // getBoolean is read only when the key exists; a missing bundle or key means no refill.
        isRefillRequired = if (bundle != null && bundle.containsKey("IS_REFILL")) {
            bundle.getBoolean("IS_REFILL")
        } else false

        // Both requests start as soon as the view exists, and their results fill dataResponse and
        // savedCard before the user can meaningfully submit.
        viewModel.checkParkingStatus()
        viewModel.getSavedCards()
        requireView().findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            val isAgree =
                requireView().findViewById<SwitchCompat>(R.id.cbAuthorize).isChecked
            // Payment starts only when the authorization switch is on; otherwise an alert asks the
            // user to authorize first.
            if (isAgree) {
                loadingDialog?.setLoading(true, activity)
                if (isRefillRequired) {
                    // Refill path: sends the primary card's token id and the purse id from the
                    // parking status; the refill observer then requests the subscription.
                    viewModelCards.refill(
                        RequestParkingPayment(
                            paymentTokenId = savedCard?.paymentTokenId
                        ), dataResponse?.userData?.purseId
                    )
                } else {
                    // Payment path: the client token observer continues with device data
                    // collection and the purse payment.
                    viewModelT.getClientToken()
                }
                // Both buttons are dimmed and disabled right away so a second tap cannot start a
                // duplicate request. Only the client token observer's status 3, status 4 and
                // fallback branches turn them back on.
                requireView().findViewById<TextView>(R.id.tvSubmit).isEnabled = false
                requireView().findViewById<TextView>(R.id.tvSubmit).alpha = 0.2f
                requireView().findViewById<TextView>(R.id.tvCancel).isEnabled = false
                requireView().findViewById<TextView>(R.id.tvCancel).alpha = 0.2f
            } else {
                // The message travels to AlertPaymentMethods under the "error" key.
                val bundle = Bundle()
                bundle.putString(
                    "error",
                    getString(R.string.please_authorize_bart_to_debit_from_your_card)
                )
                val dialog = AlertPaymentMethods()
                dialog.arguments = bundle
                // If the activity is gone there is no fragment manager, so the listener returns
                // without showing the alert.
                dialog.show(
                    activity?.supportFragmentManager ?: return@setOnClickListener,
                    AlertPaymentMethods::class.java.name
                )
            }
        }
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }

        // Observers are attached after the requests start; LiveData still delivers the latest
        // value once the view lifecycle is active.
        subscriptionObserver()

        // Fills the two placeholders with fixed text; for example, a MIN_THRESHOLD of 5 gives
        // "5.00" as the second value.
        requireView().findViewById<TextView>(R.id.msg).text =
            getString(
                R.string.you_will_be_charged_25_to_load_your_wallet_for_future_parking_payments_your_wallet_will_reload_when_the_balance_falls_below_5_cancel_at_anytime,
                "25.00",
                "${ApiConstants.MIN_THRESHOLD}.00"
            )
    }

    /**
     * Must run after tvAuthText holds its final text, because it reads that text back and rebuilds
     * it with a clickable span.
     */
    private fun setSpan() {
        // Trimming before building the span keeps the computed indices aligned with the text that
        // is then set on the view.
        val parkingRules = requireView().findViewById<TextView>(R.id.tvAuthText)
            .text
            .toString().trim()
        val spannableString = SpannableStringBuilder(parkingRules)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                // Opens the parking rules document inside WebViewActivity through Google's
                // document viewer, with the rules URL appended as the url parameter.
                WebViewActivity.start(
                    requireContext(),
                    "https://docs.google.com/gview?embedded=true&url=${ApiConstants.PARKING_RULES}",
                    getString(R.string.bart_parking_rules)
                )
            }

            // Keeps the link looking like plain text: no underline and a transparent background.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.bgColor = ContextCompat.getColor(requireContext(), android.R.color.transparent)
            }
        }
        // The span covers the first occurrence of the parking_rules string. For example, a match
        // at index 14 with a length of 13 spans characters 14 to 27.
        val startIndexBert = spannableString.indexOf(getString(R.string.parking_rules))
        spannableString.setSpan(
            clickableSpan,
            startIndexBert,
            startIndexBert + getString(R.string.parking_rules).length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.tvAuthText).text = spannableString

        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, so the link
        // would not respond.
        requireView().findViewById<TextView>(R.id.tvAuthText)
            .movementMethod = LinkMovementMethod()
    }

    /**
     * Wires every request's LiveData to the UI. All observers use viewLifecycleOwner, so they are
     * dropped when the dialog's view is destroyed. The status numbers decide the branch: 2 shows
     * the loader, and the other branches hide it and show either the result or an error.
     */
    private fun subscriptionObserver() {
        // Result of the refill started from the submit button.
        viewModelCards.refill.observe(viewLifecycleOwner, {
            when (it.status) {
                1 -> {
                    loadingDialog?.setLoading(
                        false, activity
                    )
                    // A refill result with status 1 leads straight into the subscription request,
                    // the same step that ends the payment path.
                    viewModel.updateTapAndGoSubscription(SubscribeRequest("subscribe"))
                }
                0 -> {
                    loadingDialog?.setLoading(false, activity)
                    // The observers pass an empty string to showErrorAlert when no message is
                    // present.
                    activity?.showErrorAlert(it.errorMessage ?: "")
                }
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    activity?.displayApiError(it.data?.toString() ?: "")
                }

                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(
                        context,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }

                else -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(context, it.errorMessage, Toast.LENGTH_LONG).show()
                }
            }
        })

        // Result of makePaymentPurseWithoutParking, which checkDataAndMakePayment starts.
        viewModelT.makePaymentPurseWithoutParkingLiveData.observe(viewLifecycleOwner, {
            when (it.status) {
                1 -> {
                    loadingDialog?.setLoading(
                        false, activity
                    )
                    // A payment result with status 1 requests the subscription, whose observer
                    // shows the outcome.
                    viewModel.updateTapAndGoSubscription(SubscribeRequest("subscribe"))
                }
                0 -> {
                    loadingDialog?.setLoading(false, activity)
                    activity?.showErrorAlert(it.errorMessage ?: "")
                }
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    activity?.displayApiError(it.data?.toString() ?: "")
                }

                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(
                        context,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }

                else -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(context, it.errorMessage, Toast.LENGTH_LONG).show()
                }
            }
        })

        // Result of getClientToken. This is the only observer that re-enables the submit and
        // cancel buttons, on status 3, status 4 and the fallback branch.
        viewModelT.clientTokenMutableLiveData.observe(viewLifecycleOwner, {
            if (it?.status == 2) {
                loadingDialog?.setLoading(true, activity)
            } else if (it?.status == 1) {
                // With status 1 the payload is expected to be the client token string, which
                // starts device data collection.
                val token = it.data as String
                checkDataAndMakePayment(token)
            } else if (it?.status == 3) {
                if (activity != null) {
                    requireView().findViewById<TextView>(R.id.tvSubmit).isEnabled = true
                    requireView().findViewById<TextView>(R.id.tvSubmit).alpha = 1f
                    requireView().findViewById<TextView>(R.id.tvCancel).isEnabled = true
                    requireView().findViewById<TextView>(R.id.tvCancel).alpha = 1f
                    loadingDialog?.setLoading(false, activity)
                    activity?.displayApiError(it.data as String)
                }
            } else if (it?.status == 5) {
                if (activity != null) {
                    loadingDialog?.setLoading(true, activity)
                }
                // Status 5 shows the loader and asks UpdateMetaInfo to renew the token; the result
                // comes back through onUpdateSuccess or onUpdateFailure.
                activity?.let { it1 ->
                    UpdateMetaInfo.renewToken(
                        it1, false, 2
                    )
                }

            } else if (it?.status == 6) {
                if (activity != null) {
                    loadingDialog?.setLoading(false, activity)
                }
            } else if (it?.status == 4) {
                requireView().findViewById<TextView>(R.id.tvSubmit).isEnabled = true
                requireView().findViewById<TextView>(R.id.tvSubmit).alpha = 1f
                requireView().findViewById<TextView>(R.id.tvCancel).isEnabled = true
                requireView().findViewById<TextView>(R.id.tvCancel).alpha = 1f
                if (activity != null) {
                    loadingDialog?.setLoading(false, activity)
                }
                Toast.makeText(
                    context,
                    getString(R.string.error_cannot_connect),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                if (activity != null) {
                    requireView().findViewById<TextView>(R.id.tvSubmit).isEnabled = true
                    requireView().findViewById<TextView>(R.id.tvSubmit).alpha = 1f
                    requireView().findViewById<TextView>(R.id.tvCancel).isEnabled = true
                    requireView().findViewById<TextView>(R.id.tvCancel).alpha = 1f
                    loadingDialog?.setLoading(false, activity)
                }
                Toast.makeText(context, it?.data as String, Toast.LENGTH_LONG).show()
            }
        })
        // Result of the "subscribe" request made after either payment path.
        viewModel.tapAndGoSubscription.observe(viewLifecycleOwner, {
            when (it?.status) {
                1 -> {
                    val data = it.data as ResponseSavedCards
                    // Only the "subscribed" status marks the app-wide flag and shows the success
                    // dialog; any other status only shows a toast.
                    if (data.tapAndGoSubscriberStatus == "subscribed") {
                        BartApp.tabNGoSubcription = true
                        loadingDialog?.setLoading(false, activity)

                        val successDialog = SuccessTapAndGoInfoFragment()
                        // The success dialog is shown with this fragment's child fragment manager,
                        // so it is tied to this dialog's lifecycle.
                        successDialog.show(
                            this@TapAndGoDialogConfirmFragment.childFragmentManager,
                            SuccessTapAndGoInfoFragment::class.java.name
                        )

                    } else {
                        loadingDialog?.setLoading(false, activity)
                        Toast.makeText(
                            context,
                            getString(R.string.you_have_successfully_un_subscribed),
                            Toast.LENGTH_LONG
                        ).show()
                    }

                }
                0 -> {
                    loadingDialog?.setLoading(false, activity)
                    activity?.showErrorAlert(it.errorMessage ?: "")
                }
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    activity?.displayApiError(it.data?.toString() ?: "")
                }

                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(
                        context,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }

                else -> {}
            }
        })
        // Result of checkParkingStatus; it fills dataResponse and the two amount labels.
        viewModel.parkingStatusLiveData.observe(viewLifecycleOwner, {
            when (it?.status) {
                1 -> {
                    loadingDialog?.setLoading(false, activity)
                    // A safe cast leaves dataResponse null if the payload has another type, and
                    // the balance label then shows "$0.00".
                    dataResponse = it.data as? ResponseParkingStatus
                    requireView().findViewById<TextView>(R.id.tvAmountPurse).text =
                        "$${dataResponse?.userData?.purseBalance ?: "0.00"}"
                    // Defaults to "25.00" when the key is missing. Whole numbers get ".00"
                    // appended: "30" becomes "30.00", while "30.5" stays "30.5".
                    val amt = arguments?.getString("REFILL_AMT", "25.00")
                    val amtFinal = if (amt?.contains(".") == false) {
                        "$amt.00"
                    } else amt
                    requireView().findViewById<TextView>(R.id.tvAmountAddedToPurse).text =
                        "$$amtFinal"
                }
                0 -> {
                    loadingDialog?.setLoading(false, activity)
                    activity?.showErrorAlert(it.errorMessage ?: "")
                }
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    activity?.displayApiError(it.data?.toString() ?: "")
                }
                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(
                        context,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }
                5 -> {
                    activity?.let {
                        // The listener is registered again before renewing, so the renewal result
                        // reaches this fragment.
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(it, false, "status")
                    }
                }
                else -> {

                }
            }
        })
        // Result of getSavedCards; it picks the primary card and builds the authorization text.
        viewModel.savedCardsLiveData.observe(viewLifecycleOwner, {
            when (it?.status) {
                1 -> {
                    val response = it.data as ResponseSavedCards
                    // isPrimary is compared with true, so a null flag does not count. A missing
                    // list or no primary card leaves savedCard null.
                    savedCard =
                        response.paymentTokens?.firstOrNull { item -> item.isPrimary == true }
                    requireView().findViewById<TextView>(R.id.tvParkingAmount).text =
                        savedCard?.nickname
                    requireView().findViewById<TextView>(R.id.tvAuthText).text =
                        getString(
                            R.string.i_agree_to_bart_s_parking_rules_and_authorize_bart_to_deduct_s_from_my_s,
                            "25.00",
                            savedCard?.nickname
                        )
                    // Called last because setSpan reads the authorization text that was just set.
                    setSpan()
                }
                0 -> {
                    loadingDialog?.setLoading(false, activity)
                    activity?.showErrorAlert(it.errorMessage ?: "")
                }
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    activity?.displayApiError(it.data?.toString() ?: "")
                }
                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(
                        context,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }
                else -> {

                }
            }
        })
    }

    /**
     * Collects Braintree device data with the given client token, then hands the request and that
     * data to the purse payment; the payment observer takes over from there.
     */
    private fun checkDataAndMakePayment(clientToken: String) {

        // Only the primary card's token id identifies the payment source, and it is null if no
        // primary card was found.
        val requestParkingPayment = RequestParkingPayment(
            paymentTokenId = savedCard?.paymentTokenId
        )

        val braintreeClient = BraintreeClient(requireContext(), clientToken)
        // The payment call runs inside the collection callback, so it starts only after device
        // data is available. Any error passed to the callback is ignored.
        DataCollector(braintreeClient).collectDeviceData(requireContext()) { deviceData, _ ->
            viewModelT.makePaymentPurseWithoutParking(
                requestParkingPayment,
                deviceData.toString()
            )
        }
    }

    /**
     * The layout is applied here because the dialog's window exists by onStart. It makes the
     * dialog span the screen width while its height wraps the content.
     */
    override fun onStart() {
        super.onStart()

        // safety check
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
