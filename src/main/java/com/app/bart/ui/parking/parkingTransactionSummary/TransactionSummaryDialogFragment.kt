/*
 * Shows a summary of a parking purchase or a purse top-up, takes the user's authorization, and
 * then runs the payment. onCreateView reads the argument bundle into fields and binding variables,
 * and onViewCreated adapts the layout to the parking type and the purse mode. onPaymentNowClick
 * either reserves the parking, first registers a monthly permit holder that then reserves, or goes
 * straight to payment for a top-up. Each step's result arrives through view-model LiveData
 * observers: a reservation fetches a client token, the token triggers Braintree device-data
 * collection and one of the payment calls, and the payment opens a success or failure screen. When
 * a token expires, the triggering request is handed to UpdateMetaInfo.renewToken and replayed
 * through onUpdateSuccess.
 */
package com.app.bart.ui.parking.parkingTransactionSummary

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.ViewModelProvider
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.databinding.DialogFragmentParkingPasswordConfirmationBinding
import com.app.bart.model.parking.RequestNewParking
import com.app.bart.model.parking.RequestParkingPayment
import com.app.bart.model.parking.RequestRegisterPermitHolder
import com.app.bart.model.parking.ResponseFeesPermitParking
import com.app.bart.model.parking.ResponseParkingPayment
import com.app.bart.model.parking.ResponseReserveParking
import com.app.bart.model.parking.SavedCard
import com.app.bart.ui.parking.parkingMain.FreeParkingDialogFragment
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.webView.WebViewActivity
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.DateUtils
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.displayApiError
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.DataCollector
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * Serves as the summary screen and also as the callback target for token renewal (UpdateMetaInfo)
 * and for the payment method chosen on the failure screen (FragmentResultListener with key
 * "1111").
 */
class TransactionSummaryDialogFragment : Fragment(), UpdateMetaInfo.OnUpdateSuccessListener,
    FragmentResultListener {
    /**
     * Braintree nonce from ARG_NONCE, or "" when absent; set in initializeValues before any
     * payment can run, and sent only when ARG_TOKEN is not in the arguments.
     */
    private lateinit var paymentNonce: String
    private lateinit var binding: DialogFragmentParkingPasswordConfirmationBinding
    private lateinit var viewModel: TransactionSummaryViewModel
    /**
     * Created in initializeValues from the binding's context; every loader toggle goes through a
     * safe call with the current activity.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Parcel from ARG_SUMMARY; feeds the binding, the payee for permit registration, and the
     * bundle passed on to the success screen.
     */
    private var summaryData: RequestNewParking? = null
    /**
     * Picks the header, the rows shown, the station-code prefix and the monthly-permit
     * registration path; defaults to "EarlyBirdParking" when the argument is missing.
     */
    private var typeParking = "EarlyBirdParking"
    /**
     * Set only when a reservation succeeds; supplies ssoId and the id used to build the station
     * code. On the top-up-only path no reservation runs, so ssoId falls back to "".
     */
    private var reserveSummaryData: ResponseReserveParking? = null
    private var costToPayForParking: String = "0.0"
    /**
     * True when the parking fee is taken from the purse; checked before isPurseWithoutParking
     * everywhere, so it wins if both flags are set.
     */
    private var isPurse: Boolean = false
    /**
     * True for a top-up with no parking purchase (ARG_PURSE_DIRECT_FUND).
     */
    private var isPurseWithoutParking: Boolean = false
    /**
     * Decimal string without "$": the amount to add to the purse, or the current balance when the
     * purse already covers the fee.
     */
    private var purseBalanceToAdd = ""
    /**
     * Projected purse balance after this transaction, as a Float rendered with toString, e.g.
     * "22.5"; showParkingFees formats it to two decimals.
     */
    private var purseBalanceNew = ""
    /**
     * Raw ARG_PURSE_BALANCE text, which may carry a "$"; empty means the balance is unknown and
     * forces the top-up layout.
     */
    private var purseCurrentBalance = ""

    /**
     * Keys for this fragment's argument bundle; the same keys are reused when the success and
     * failure screens are built, so values pass through unchanged.
     */
    companion object {
        const val ARG_SUMMARY = "ARG_SUMMARY"
        const val ARG_NONCE = "ARG_NONCE"
        const val ARG_STATION_NAME = "ARG_STATION_NAME"
        const val ARG_STATION_FEES = "ARG_STATION_FEES"
        const val ARG_TYPE_PARKING = "ARG_TYPE_PARKING"
        const val ARG_IS_PURSE = "ARG_IS_PURSE"
        const val ARG_NEED_TO_ADD_FUND = "ARG_NEED_TO_ADD_FUND"
        const val ARG_STATION_CODE = "ARG_STATION_CODE"
        const val ARG_STATION_CODE_PURCHASE_AGAIN = "ARG_STATION_CODE_PURCHASE_AGAIN"
        const val ARG_TOKEN = "ARG_TOKEN"
        const val ARG_LICENCE_PLATE_TEXT = "ARG_LICENCE_PLATE_TEXT"
        const val ARG_PURSE_DIRECT_FUND = "ARG_PURSE_DIRECT_FUND"
        const val ARG_PURSE_ID = "ARG_PURSE_ID"
        const val ARG_PAYMENT_METHOD = "ARG_PAYMENT_METHOD"
        const val ARG_CARPOOL_ID = "ARG_CARPOOL_ID"
        const val ARG_SAVED_PAYMENT_METHODS = "ARG_SAVED_PAYMENT_METHODS"
        const val ARG_PURSE_BALANCE = "ARG_PURSE_BALANCE"
        const val ARG_FUND_TO_ADD = "ARG_FUND_TO_ADD"
    }

    /**
     * Replays the request that failed on an expired token once renewal succeeds; the payload is
     * whatever the observers passed to renewToken: a RequestNewParking, a
     * RequestRegisterPermitHolder, or the number 2 for a client-token fetch. The work is posted to
     * the UI thread, and each replay is skipped when the fragment has no context.
     */
    override fun onUpdateSuccess(data: Any?) {
        activity?.runOnUiThread {
            if (data is RequestNewParking) {
                if (context != null)
                    viewModel.reserveParking(data)
            } else if (data is RequestRegisterPermitHolder) {
                if (context != null)
                    // The payee defaults to "" when there is no summary, matching the normal
                    // registration call in onPaymentNowClick.
                    viewModel.registerMonthlyPermitHolder(data, summaryData?.payee ?: "")
            } else if (data == 2) {
                if (context != null)
                    makePayment()
            }
        }
    }

    /**
     * Renewal failed, so nothing is replayed: the loader is hidden and a toast tells the user the
     * token could not be updated.
     */
    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            activity?.let { activity -> loadingDialog?.setLoading(false, activity) }
            if (context != null)
                Toast.makeText(context, getString(R.string.cant_update_token), Toast.LENGTH_LONG)
                    .show()
        }
    }

    /**
     * Order matters: the binding must exist before initializeValues writes to it, and subscribeUI
     * creates the view model that the observers and onUpdateSuccess use.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogFragmentParkingPasswordConfirmationBinding.inflate(inflater, container, false).apply {
            // Exposes this fragment to the layout's binding variables.
            fragment = this@TransactionSummaryDialogFragment
        }
        // The mode fields are read here, before onViewCreated branches on them; missing booleans
        // read as false and a missing balance as "".
        typeParking = arguments?.getString(ARG_TYPE_PARKING) ?: "EarlyBirdParking"
        isPurse = arguments?.getBoolean(ARG_IS_PURSE) ?: false
        isPurseWithoutParking = arguments?.getBoolean(ARG_PURSE_DIRECT_FUND) ?: false
        purseCurrentBalance = arguments?.getString(ARG_PURSE_BALANCE) ?: ""
        initializeValues()
        // Registers this fragment so renewToken results come back to onUpdateSuccess and
        // onUpdateFailure.
        UpdateMetaInfo.setUpdateSuccessListener(this)
        subscribeUI()
        return binding.root
    }

    /**
     * Builds the screen in layers, and later steps overwrite earlier ones: the type-specific
     * header, the shared click handlers, then the purse, top-up or card branch, then the
     * permit-type overrides, and last the payment-method label. For example, tvAuthText is set up
     * to three times, and tvParkingFeesHint from the purse branch is replaced for permit types.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears any change listener on the authorization switch; its state is read directly when
        // the pay action runs.
        requireView().findViewById<SwitchCompat>(R.id.cbAuthorize).setOnCheckedChangeListener(null)
        // A type not listed here keeps the layout's default title and logo; EarlyBirdParking
        // changes only the alert row.
        when (typeParking) {
            "EarlyBirdParking" -> {
                requireView().findViewById<LinearLayout>(R.id.llMonthlyALert).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.viewMonthlyALert).visibility = View.VISIBLE
                // The alert text comes from Firebase Remote Config under this key; EarlyBird and
                // Daily share it, while Monthly uses its own key below.
                requireView().findViewById<TextView>(R.id.tvMonthlyPaymentAlertMessage).text =
                    FirebaseRemoteConfig.getInstance().getString("dailyNonBart_Parking_message")
            }
            "DailyParking" -> {
                requireView().findViewById<LinearLayout>(R.id.llMonthlyALert).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.viewMonthlyALert).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvMonthlyPaymentAlertMessage).text =
                    FirebaseRemoteConfig.getInstance().getString("dailyNonBart_Parking_message")
                requireView().findViewById<TextView>(R.id.tvTitle).text =
                    getString(R.string.pay_for_daily_parking)
                requireView().findViewById<ImageView>(R.id.ivLogo)
                    .setImageResource(R.drawable.ic_dailyheader_355x41)
            }
            "CarpoolParking" -> {
                requireView().findViewById<TextView>(R.id.tvTitle).text =
                    getString(R.string.pay_for_carpool)
                requireView().findViewById<ImageView>(R.id.ivLogo)
                    .setImageResource(R.drawable.ic_carpoolheader_355x41)
                requireView().findViewById<LinearLayout>(R.id.llCarpoolId).visibility =
                    View.VISIBLE
            }
            "DailyPermitParking" -> {
                requireView().findViewById<TextView>(R.id.tvTitle).text =
                    getString(R.string.pay_for_daily_permit_parking)
                requireView().findViewById<ImageView>(R.id.ivLogo)
                    .setImageResource(R.drawable.ic_reservedheader_355x41)
            }
            "EVPermitParking" -> {
                requireView().findViewById<TextView>(R.id.tvTitle).text =
                    getString(R.string.pay_for_ev_parking)
                requireView().findViewById<ImageView>(R.id.ivLogo)
                    .setImageResource(R.drawable.ic_reservedheader_355x41)
            }
            "MonthlyPermitParking" -> {
                requireView().findViewById<LinearLayout>(R.id.llMonthlyALert).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.viewMonthlyALert).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvMonthlyPaymentAlertMessage).text =
                    FirebaseRemoteConfig.getInstance().getString("monthly_parking_alert_message")
                requireView().findViewById<TextView>(R.id.tvTitle).text =
                    getString(R.string.pay_for_monthly_permit_parking)
                requireView().findViewById<ImageView>(R.id.ivParkingPaymentInfo).visibility =
                    View.VISIBLE
                // The fee JSON in the "permitFees" argument is parsed only on tap; an empty string
                // gives null, which showAlertForPaymentDetails accepts.
                requireView().findViewById<ImageView>(R.id.ivParkingPaymentInfo).setOnClickListener {
                    val response: ResponseFeesPermitParking? =
                        (arguments?.getString("permitFees") ?: "").let {
                            if (it.isNotEmpty())
                                Gson().fromJson<ResponseFeesPermitParking>(
                                    it,
                                    object : TypeToken<ResponseFeesPermitParking>() {}.type
                                )
                            else
                                null
                        }
                    showAlertForPaymentDetails(response)
                }
                requireView().findViewById<ImageView>(R.id.ivLogo)
                    .setImageResource(R.drawable.ic_reservedheader_355x41)
            }
        }

        // The toolbar's back arrow behaves like the system back button.
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { activity?.onBackPressed() }

        requireView().findViewById<LinearLayout>(R.id.llWhyPayingAmount).setOnClickListener {
            showWhyIamPayingInfoDialog()
        }

        requireView().findViewById<ImageView>(R.id.ivMsgInfo).setOnClickListener {
            showingServiceFeesMsg()
        }
        // The date rows are hidden for every type here, and the permit-type block below shows them
        // again.
        requireView().findViewById<LinearLayout>(R.id.llDateParking)?.visibility = View.GONE
        requireView().findViewById<View>(R.id.viewDate)?.visibility = View.GONE
        // Strips "$" so the amount can be parsed and placed after a "$" in the texts below; a
        // missing fee becomes "0.0".
        costToPayForParking =
            arguments?.getString(ARG_STATION_FEES)?.replace("$", "") ?: "0.0"
        // Default authorization text; each branch below replaces it.
        requireView().findViewById<TextView>(R.id.tvAuthText).text =
            getString(R.string.authorize_bart) + " " + "$" + costToPayForParking + " " + getString(R.string.from_account)
        // Purse mode shows the purse rows and hides the card payment-method row unless a top-up is
        // needed.
        if (isPurse) {
            requireView().findViewById<LinearLayout>(R.id.llPaymentMethod).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvPaymentMethodLabel).text =
                getString(R.string.payment_method_title)
            requireView().findViewById<View>(R.id.viewPaymentMethod).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvParkingFeesHint).text =
                getString(R.string.amount_deducted_from_purse_to_be)
            val purseId: String? = arguments?.getString(ARG_PURSE_ID)
            // A top-up with card payment is needed when there is no purse id yet, the current
            // balance is unknown, or the caller set ARG_NEED_TO_ADD_FUND; then the payment-method
            // row comes back.
            if (purseId.isNullOrEmpty() || purseCurrentBalance.isEmpty() || arguments?.getBoolean(
                    ARG_NEED_TO_ADD_FUND
                ) == true
            ) {
                purseVisibleViews()
                requireView().findViewById<LinearLayout>(R.id.llPaymentMethod).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.viewPaymentMethod).visibility = View.VISIBLE
                // With a known balance the caller supplies the top-up amount; without one a fixed
                // "25.00" is used.
                purseBalanceToAdd =
                    if (purseCurrentBalance.isNotEmpty())
                        (arguments?.getString(ARG_FUND_TO_ADD)
                            ?: "")
                    else
                        "25.00"
                requireView().findViewById<LinearLayout>(R.id.llWhyPayingAmount).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvTopHeader).text =
                    getString(R.string.add_funds) + " & " + getString(R.string.parking_fee_subtotal)
                try {
                    // Example: balance "$10.00", fund "25.00" and fee "$12.50" give 10 + 25 − 12.5
                    // = "22.5". With no balance, 25 − 12.5 = "12.5". Any text that fails to parse,
                    // such as an empty ARG_FUND_TO_ADD, lands in the catch and gives "0.00".
                    purseBalanceNew = if (purseCurrentBalance.isNotEmpty())
                        (purseCurrentBalance.replace("$", "")
                            .toFloat() + purseBalanceToAdd.toFloat() - (arguments?.getString(
                            ARG_STATION_FEES
                        )?.replace("$", "")?.toFloat() ?: 0.0f)).toString()
                    else
                        (purseBalanceToAdd.toFloat() - (arguments?.getString(
                            ARG_STATION_FEES
                        )?.replace("$", "")?.toFloat() ?: 0.0f)).toString()
                } catch (ex: Exception) {
                    purseBalanceNew = "0.00"
                }
                requireView().findViewById<TextView>(R.id.tvAuthText).text =
                    getString(R.string.i_agree_to_bart_parking_rules_and_authorize_bart_to_add) +
                            " $" + purseBalanceToAdd + " " + getString(R.string.str_credit_purse_debit_card) +
                            " $" + costToPayForParking + " " + getString(R.string.purse_parking)
            } else {
                // The purse already covers the fee: the amount field holds the current balance,
                // and the new balance is the balance minus the fee, e.g. "$30.00" and "$12.50"
                // give "17.5".
                purseBalanceToAdd = purseCurrentBalance.replace("$", "")
                purseBalanceNew =
                    (purseBalanceToAdd.toFloat() - (arguments?.getString(ARG_STATION_FEES)
                        ?.replace("$", "")?.toFloat()
                        ?: 0.0f)).toString()
                requireView().findViewById<TextView>(R.id.tvPurseAmountHint).text =
                    getString(R.string.current_purse_balance)
                requireView().findViewById<TextView>(R.id.tvAuthText).text =
                    getString(R.string.i_agree_to_bart_parking_rules_and_authorize_bart_to_deduct) +
                            " $" + costToPayForParking + " " + getString(R.string.purse_parking_2)
            }
            // Makes the parking-rules phrase inside the final authorization text tappable; the
            // text must be final before this runs, because setSpan rebuilds it.
            setSpan(requireView().findViewById<TextView>(R.id.tvAuthText).text.toString())
            showParkingFees()
        } else if (isPurseWithoutParking) {
            // Top-up-only mode hides every parking row, uses a fixed "25.00" top-up and skips
            // setSpan, so its authorization text has no link.
            purseVisibleViews()
            requireView().findViewById<TextView>(R.id.tvPaymentMethodLabel).text =
                getString(R.string.payment_method_title)
            requireView().findViewById<LinearLayout>(R.id.llCostParking).visibility = View.GONE
            requireView().findViewById<View>(R.id.viewCostParking).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llStation).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llStall).visibility = View.GONE
            requireView().findViewById<View>(R.id.viewStall).visibility = View.GONE
            requireView().findViewById<View>(R.id.viewStation).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llDateParking).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llServiceType).visibility = View.GONE
            requireView().findViewById<View>(R.id.viewDate).visibility = View.GONE
            requireView().findViewById<View>(R.id.viewServiceType).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvTitle).text =
                getString(R.string.add_funds_to_purse)
            requireView().findViewById<TextView>(R.id.tvTopHeader).text =
                getString(R.string.add_funds)
            requireView().findViewById<ImageView>(R.id.ivLogo)
                .setImageResource(R.drawable.logo_bart)
            purseBalanceToAdd = "25.00"
            requireView().findViewById<TextView>(R.id.tvAuthText).text =
                getString(
                    R.string.i_authorize_bart_to_debit_s_from_my_credit_card_to_purse,
                    purseBalanceToAdd
                )
            // New balance = current + 25, e.g. "$5.00" gives "30.0"; with no known balance it is
            // just "25.00".
            purseBalanceNew = if (purseCurrentBalance.isNotEmpty())
                (purseCurrentBalance.replace("$", "")
                    .toFloat() + purseBalanceToAdd.toFloat()).toString()
            else purseBalanceToAdd
            showParkingFees()
        } else {
            // Plain card payment: the single-payment note from ApiConstants is shown when
            // non-empty, except for monthly permits.
            requireView().findViewById<TextView>(R.id.tvTopHeader).text =
                getString(R.string.payment_subtotal)
            if (ApiConstants.SINGLE_PAYMENT_MSG.isNotEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llSinglePaymentMessage).visibility =
                    if (typeParking == "MonthlyPermitParking") View.GONE else View.VISIBLE
                requireView().findViewById<View>(R.id.viewSinglePayment).visibility =
                    if (typeParking == "MonthlyPermitParking") View.GONE else View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvMessageSinglePayment).text =
                    ApiConstants.SINGLE_PAYMENT_MSG
            } else {
                requireView().findViewById<LinearLayout>(R.id.llSinglePaymentMessage).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.viewSinglePayment).visibility = View.GONE

            }
            requireView().findViewById<TextView>(R.id.tvAuthText).text =
                getString(R.string.i_agree_to_bart_parking_rules_and_authorize_bart_to_deduct) +
                        " $" + costToPayForParking + " " + getString(R.string.from_account)
            setSpan(requireView().findViewById<TextView>(R.id.tvAuthText).text.toString())
        }
        // Permit types have no stall, licence or service rows but do show dates. This runs after
        // the purse branch, so its fees hint replaces the purse one.
        if ((typeParking == "DailyPermitParking") || (typeParking == "EVPermitParking") || (typeParking == "MonthlyPermitParking")) {
            requireView().findViewById<LinearLayout>(R.id.llStall).visibility = View.GONE
            requireView().findViewById<View>(R.id.viewStall).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llLicenceNumberSummary).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.viewLicenceNumber).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llServiceType).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.viewServiceType).visibility =
                View.GONE

            requireView().findViewById<LinearLayout>(R.id.llDateParking)?.visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.viewDate)?.visibility = View.VISIBLE
            // Daily and EV permits label the dates as permit dates; monthly shows a start date.
            requireView().findViewById<TextView>(R.id.tvDateParkingLabel)?.text =
                if ((typeParking == "DailyPermitParking") || (typeParking == "EVPermitParking"))
                    getString(R.string.permit_dates) else getString(R.string.start_date)
            requireView().findViewById<TextView>(R.id.tvParkingFeesHint)?.text =
                if (typeParking == "DailyPermitParking") getString(R.string.total_pay_for_single_multy_parking) else if (typeParking == "EVPermitParking") getString(
                    R.string.total_pay_for_ev_parking
                ) else getString(R.string.total_cost_for_monthly_parking)

        }
        // If the chosen method's name contains either of the two wallet names checked here,
        // ignoring case, the label switches to the generic payment-method title.
        if ((arguments?.getString(ARG_PAYMENT_METHOD)
                ?.contains("paypal", true) == true) || (arguments?.getString(ARG_PAYMENT_METHOD)
                ?.contains("venmo", true) == true)
        ) {
            requireView().findViewById<TextView>(R.id.tvPaymentMethodLabel).text =
                getString(R.string.payment_method_title)
        }
    }

    /**
     * Builds and shows a fee-breakdown dialog. Daily fee and total both show totalFee, while the
     * surcharge and discount rows are hidden with "$0.00". Only MonthlyPermitParking shows the
     * total note: it uses the four-value prorated text when a prorated fee is present and the
     * base-rate-only text otherwise.
     */
    private fun showAlertForPaymentDetails(permitFeesResponse: ResponseFeesPermitParking?) {
        val builderView = AlertDialog.Builder(requireContext())
        val viewPermitCharges =
            layoutInflater.inflate(R.layout.layout_alert_charges, null)
        builderView.setView(viewPermitCharges)
        viewPermitCharges.findViewById<TextView>(R.id.tvDailyFeeHint).text =
            if (typeParking == "MonthlyPermitParking") getString(R.string.monthly_permit_fees) else ""
        viewPermitCharges.findViewById<TextView>(R.id.tvTotalMsg).text =
            if (typeParking == "MonthlyPermitParking" && (permitFeesResponse?.proRatedData?.proRatedPermitFee != null)) {
                getString(
                    R.string.total_includes_s_for_s_and_s_for_s,
                    permitFeesResponse.proRatedData.proRatedPermitFee.amount,
                    permitFeesResponse.proRatedData.proRatedPermitFee.date,
                    permitFeesResponse.proRatedData.permitFeeBaseRate.amount,
                    permitFeesResponse.proRatedData.permitFeeBaseRate.date
                )
            } else if (typeParking == "MonthlyPermitParking") {
                getString(
                    R.string.total_includes_s_for_s,
                    permitFeesResponse?.proRatedData?.permitFeeBaseRate?.amount,
                    permitFeesResponse?.proRatedData?.permitFeeBaseRate?.date
                )
            } else {
                ""
            }
        viewPermitCharges.findViewById<View>(R.id.viewTotal).visibility =
            if (typeParking == "MonthlyPermitParking") View.VISIBLE else View.GONE
        viewPermitCharges.findViewById<LinearLayout>(R.id.llTotalMsgForMonthlyPermit).visibility =
            if (typeParking == "MonthlyPermitParking") View.VISIBLE else View.GONE
        viewPermitCharges.findViewById<TextView>(R.id.tvDailyFee).text =
            "$" + permitFeesResponse?.totalFee
        viewPermitCharges.findViewById<TextView>(R.id.tvSurcharge).text = "$0.00"
        viewPermitCharges.findViewById<LinearLayout>(R.id.llDiscount).visibility = View.GONE
        viewPermitCharges.findViewById<View>(R.id.viewDiscount).visibility = View.GONE
        viewPermitCharges.findViewById<LinearLayout>(R.id.llSurcharge).visibility = View.GONE
        viewPermitCharges.findViewById<View>(R.id.viewSurcharge).visibility = View.GONE
        viewPermitCharges.findViewById<TextView>(R.id.tvDiscount).text = "$0.00"
        viewPermitCharges.findViewById<TextView>(R.id.tvTotal).text =
            "$" + permitFeesResponse?.totalFee
        // The dialog is created before the OK listener is attached, because the listener needs the
        // instance to dismiss it.
        val alertChargesDialog = builderView.create()
        viewPermitCharges.findViewById<TextView>(R.id.btnOk).setOnClickListener {
            alertChargesDialog.dismiss()
        }
        alertChargesDialog.show()
    }

    /**
     * Finds the first occurrence of the parking_rules string in the note and makes exactly that
     * span open ApiConstants.PARKING_RULES, wrapped in an embedded document-viewer URL, in
     * WebViewActivity.
     */
    private fun setSpan(paymentNote: String) {
        val spannableString = SpannableStringBuilder(paymentNote)
        val stringToSearchIn = getString(R.string.parking_rules)
        val start = paymentNote.indexOf(stringToSearchIn)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(
                    requireContext(),
                    "https://docs.google.com/gview?embedded=true&url=" + ApiConstants.PARKING_RULES,
                    getString(R.string.bart_parking_rules)

                )
            }

            // Keeps the link looking like plain text: no underline and no highlight behind it.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.bgColor = Color.TRANSPARENT
            }
        }, start, start + getString(R.string.parking_rules).length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        requireView().findViewById<TextView>(R.id.tvAuthText).text = spannableString
        // A LinkMovementMethod is what delivers taps to the ClickableSpan; without it the span
        // does not respond.
        requireView().findViewById<TextView>(R.id.tvAuthText).movementMethod = LinkMovementMethod()

    }

    /**
     * Shows the top-up amount and the projected balance with two decimals, e.g. "22.5" becomes
     * "$22.50"; an empty field shows "$0.00".
     */
    private fun showParkingFees() {
        requireView().findViewById<TextView>(R.id.tvAmountAddedToPurse).text =
            "$" + String.format(
                "%.2f",
                if (purseBalanceToAdd.isNotEmpty()) purseBalanceToAdd.toFloat() else 0.00
            )
        requireView().findViewById<TextView>(R.id.tvPurseBalance).text =
            "$" + String.format(
                "%.2f",
                if (purseBalanceNew.isNotEmpty()) purseBalanceNew.toFloat() else 0.00
            )

    }

    /**
     * Opens the shared alert with the parkingBalance flag and the amount being added, to explain
     * why that amount is charged.
     */
    private fun showWhyIamPayingInfoDialog() {
        val paymentMethods = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putBoolean("parkingBalance", true)
        bundle.putString("walletBalance", purseBalanceToAdd)
        paymentMethods.arguments = bundle
        activity?.supportFragmentManager?.let {
            paymentMethods.show(it, paymentMethods.javaClass.canonicalName)
        }

    }

    /**
     * Opens the same alert type with the ServiceFees flag, to explain the service fee.
     */
    private fun showingServiceFeesMsg() {
        val paymentMethods = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putBoolean("ServiceFees", true)
        paymentMethods.arguments = bundle
        activity?.supportFragmentManager?.let {
            paymentMethods.show(it, paymentMethods.javaClass.canonicalName)
        }
    }

    /**
     * Shows the "amount added to purse" row and its divider, which top-up layouts need.
     */
    private fun purseVisibleViews() {
        requireView().findViewById<LinearLayout>(R.id.llAmountAddedToPurse).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.viewPurseAddedAmount).visibility = View.VISIBLE
    }

    /**
     * The view model is scoped to this fragment, and each of the six observers is bound to the
     * view lifecycle, so results stop arriving once the view is destroyed.
     */
    private fun subscribeUI() {
        val factory = InjectorUtils.provideTransactionSummaryViewModelFactory()
        viewModel = ViewModelProvider(this, factory).get(TransactionSummaryViewModel::class.java)
        setClientTokenObserver()
        setPaymentObserver()
        setReserveParkingObserver()
        setPurseParkingPaymentObserver()
        setPurseWithoutParkingPaymentObserver()
        setRegisterPermitHolderParkingObserver()

    }

    /**
     * Reservation is the first network step for parking. Success stores the reservation and
     * fetches a client token; status 5 sends the original request to renewToken so onUpdateSuccess
     * can call reserveParking again; 6 only hides the loader; any other code shows a server-error
     * toast.
     */
    private fun setReserveParkingObserver() {
        viewModel.reserveParkingMutableLiveData.observe(viewLifecycleOwner) {
            // status codes: 2 loading, 1 success, 3 API error, 5 token renewal, 4 connection failure
            when (it?.status) {
                2 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(true, it1) }
                }
                1 -> {
                    // Stored before makePayment, because checkDataAndMakePayment reads ssoId and
                    // the program ids from it.
                    reserveSummaryData = it.data as ResponseReserveParking
                    makePayment()
                }
                3 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    try {
                        // On an API error the data is the raw error body; showAlert extracts the
                        // message, and anything thrown while showing it is dropped.
                        showAlert(it.data as? String ?: "")
                    } catch (e: Exception) {

                    }
                }
                4 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    Toast.makeText(
                        context, getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }
                6 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                }
                5 -> {
                    // For status 5 the data must be the RequestNewParking that was sent, or this
                    // cast throws.
                    val request = it.data as RequestNewParking
                    activity?.let { context -> UpdateMetaInfo.renewToken(context, false, request) }
                }
                else -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
    }

    /**
     * Permit registration runs before the reservation for monthly permits. On success the summary
     * from the arguments is reloaded, marked with programType "PERM" and reserved, which continues
     * through the reservation observer to payment.
     */
    private fun setRegisterPermitHolderParkingObserver() {
        viewModel.registerPermitHolderMutableLiveData.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(true, it1) }
                }
                1 -> {
                    arguments?.getParcelable<RequestNewParking>(ARG_SUMMARY)?.also { request ->
                        request.programType = "PERM"
                        viewModel.reserveParking(request)
                    }

                }
                3 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    try {
                        showAlert(it.data as? String ?: "")
                    } catch (e: Exception) {

                    }
                }
                4 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    Toast.makeText(
                        context, getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }
                6 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                }
                5 -> {
                    // Status 5 carries the registration request, which renewal replays through
                    // onUpdateSuccess.
                    val request = it.data as RequestRegisterPermitHolder
                    activity?.let { context -> UpdateMetaInfo.renewToken(context, false, request) }
                }
                else -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
    }

    /**
     * Result of the card payment or the payment from an existing purse. Status 2 leaves the loader
     * as it is; success opens the success screen only when the data is a ResponseParkingPayment;
     * status 5 only hides the loader and renews nothing; unknown codes open the failure screen.
     */
    private fun setPaymentObserver() {
        viewModel.makePaymentLiveData.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> {
                }
                1 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    (it.data as? ResponseParkingPayment)?.let { payment ->
                        openTransactionSuccessDialog(payment)
                    }
                }
                3 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    try {
                        showAlert(it.data as? String ?: "")
                    } catch (e: Exception) {

                    }
                }
                4 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    Toast.makeText(
                        context, getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }
                6 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                }
                5 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }

                }
                else -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    openTransactionFailureDialog(getString(R.string.internal_server_error))
                }
            }
        }
    }

    /**
     * Handles the purse-funding parking payment the same way as setPaymentObserver.
     */
    private fun setPurseParkingPaymentObserver() {
        viewModel.makePaymentPurseLiveData.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> {
                }
                1 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    (it.data as? ResponseParkingPayment)?.let { payment ->
                        openTransactionSuccessDialog(payment)
                    }
                }
                3 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    try {
                        showAlert(it.data as? String ?: "")
                    } catch (e: Exception) {

                    }
                }
                4 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    Toast.makeText(
                        context, getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }
                6 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                }
                5 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                }
                else -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    openTransactionFailureDialog(getString(R.string.internal_server_error))
                }
            }
        }
    }

    /**
     * Handles the top-up-only payment, both first funding and replenishment, the same way as
     * setPaymentObserver.
     */
    private fun setPurseWithoutParkingPaymentObserver() {
        viewModel.makePaymentPurseWithoutParkingLiveData.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> {
                }
                1 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    (it.data as? ResponseParkingPayment)?.let { payment ->
                        openTransactionSuccessDialog(payment)
                    }
                }
                3 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    try {
                        showAlert(it.data as? String ?: "")
                    } catch (e: Exception) {

                    }
                }
                4 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    Toast.makeText(
                        context, getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }
                6 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                }
                5 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                }
                else -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    openTransactionFailureDialog(getString(R.string.internal_server_error))
                }
            }
        }
    }

    /**
     * Picks "detail" before "message" from a JSON error body, e.g. {"detail":"Card declined"}
     * shows "Card declined". Non-JSON text or a body with neither key shows server_error.
     */
    private fun showAlert(jsonErrorBody: String) {
        val errorMessage = try {
            val jsonObject = JSONObject(jsonErrorBody)
            if (jsonObject.has("detail")) {
                jsonObject.getString("detail")
            } else if (jsonObject.has("message")) {
                jsonObject.getString("message")
            } else {
                getString(R.string.server_error)
            }
        } catch (ex: Exception) {
            getString(R.string.server_error)
        }
        val dialog = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", errorMessage)
        dialog.arguments = bundle
        val fragmentManager = activity?.supportFragmentManager
        // Showing a dialog after the state is saved would throw, so the alert is skipped in that
        // case.
        if (fragmentManager != null && !fragmentManager.isStateSaved)
            dialog.show(
                fragmentManager,
                "com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods"
            )
    }

    /**
     * Tells app-wide purse observers to refresh, then swaps R.id.container to the success screen.
     * Most arguments are copied forward with "" or false defaults, and permitFees is copied only
     * for monthly permits.
     */
    private fun openTransactionSuccessDialog(
        response: ResponseParkingPayment?,
        isFromPurse: Boolean = false
    ) {
        // Posting "updatePurse" to the app-wide LiveData happens whether or not the screen change
        // below can run.
        BartApp.updatePurseLiveData.value = "updatePurse"
        val transactionSuccessDialog = TransactionSuccessDialogFragment()
        val transaction = activity?.supportFragmentManager
        transaction?.let {
            val bundle = Bundle()
            response?.let { data -> bundle.putParcelable("ARG_DATA_SUCCESS", data) }
            bundle.putString(ARG_TYPE_PARKING, typeParking)
            bundle.putString(
                ARG_PAYMENT_METHOD,
                arguments?.getString(ARG_PAYMENT_METHOD)
            )
            bundle.putString(
                ARG_CARPOOL_ID,
                arguments?.getString(ARG_CARPOOL_ID)
            )
            bundle.putParcelable(
                ARG_SUMMARY, summaryData
            )
            bundle.putString(
                ARG_STATION_NAME,
                arguments?.getString(ARG_STATION_NAME) ?: ""
            )
            bundle.putString(
                ARG_STATION_FEES,
                arguments?.getString(ARG_STATION_FEES) ?: ""
            )
            bundle.putBoolean(
                ARG_IS_PURSE, arguments?.getBoolean(
                    ARG_IS_PURSE
                ) ?: false
            )
            bundle.putString(
                ARG_PURSE_BALANCE, arguments?.getString(
                    ARG_PURSE_BALANCE
                ) ?: ""
            )
            bundle.putString(
                ARG_FUND_TO_ADD, arguments?.getString(
                    ARG_FUND_TO_ADD
                ) ?: ""
            )
            bundle.putString(
                ARG_LICENCE_PLATE_TEXT, arguments?.getString(
                    ARG_LICENCE_PLATE_TEXT
                ) ?: ""
            )
            if (typeParking == "MonthlyPermitParking")
                bundle.putString("permitFees", arguments?.getString("permitFees") ?: "")
            bundle.putBoolean(
                ARG_NEED_TO_ADD_FUND, arguments?.getBoolean(
                    ARG_NEED_TO_ADD_FUND
                ) ?: false
            )
            bundle.putBoolean(
                ARG_PURSE_DIRECT_FUND,
                isPurseWithoutParking
            )
            transactionSuccessDialog.arguments = bundle
            // Transitions are cleared so the success screen replaces this one without animation.
            transactionSuccessDialog.enterTransition = null
            transactionSuccessDialog.exitTransition = null
            transactionSuccessDialog.returnTransition = null
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state.
            it.beginTransaction().replace(R.id.container, transactionSuccessDialog)
                .commitAllowingStateLoss()
        }
    }

    /**
     * The failure text defaults to try_different_payment_method. A JSON body supplies "detail", or
     * else "message"; when neither key exists getString throws, the catch keeps the default, and
     * plain non-JSON text keeps it too.
     */
    private fun openTransactionFailureDialog(error: String) {
        var errorStr = getString(R.string.try_different_payment_method)
        try {
            val jsonObject = JSONObject(error)
            errorStr = if (jsonObject.has("detail")) {
                jsonObject.getString("detail")
            } else {
                jsonObject.getString("message")
            }

        } catch (e: Exception) {

        }

        val transactionFailureDialog = TransactionFailureDialogFragment()
        // Not cancelable, so the user must act on the failure screen.
        transactionFailureDialog.isCancelable = false
        val transaction = activity?.supportFragmentManager
        transaction?.let {
            val bundle = Bundle()
            bundle.putString("ARG_FAILURE_REASON", errorStr)
            bundle.putParcelable(
                ARG_SUMMARY,
                arguments?.getParcelable(ARG_SUMMARY)
            )
            bundle.putString(
                ARG_STATION_NAME,
                arguments?.getString(ARG_STATION_NAME)
            )
            bundle.putString(
                ARG_STATION_FEES,
                arguments?.getString(ARG_STATION_FEES) ?: ""
            )
            bundle.putString(ARG_TYPE_PARKING, typeParking)
            bundle.putString(
                ARG_CARPOOL_ID,
                arguments?.getString(ARG_CARPOOL_ID) ?: ""
            )
            bundle.putBoolean(
                ARG_IS_PURSE, arguments?.getBoolean(
                    ARG_IS_PURSE
                ) ?: false
            )
            bundle.putString(
                ARG_PURSE_BALANCE, arguments?.getString(
                    ARG_PURSE_BALANCE
                ) ?: ""
            )
            bundle.putBoolean(
                ARG_PURSE_DIRECT_FUND,
                isPurseWithoutParking
            )
            bundle.putString(
                ARG_FUND_TO_ADD, arguments?.getString(
                    ARG_FUND_TO_ADD
                ) ?: ""
            )
            // The waiting-list id travels with the failure screen so a monthly-permit retry can
            // keep it.
            bundle.putString(
                "waitingListId", arguments?.getString("waitingListId") ?: "")
            bundle.putBoolean(
                ARG_NEED_TO_ADD_FUND, arguments?.getBoolean(
                    ARG_NEED_TO_ADD_FUND
                ) ?: false
            )
            if (typeParking == "MonthlyPermitParking")
                bundle.putString("permitFees", arguments?.getString("permitFees") ?: "")
            bundle.putString(
                ARG_LICENCE_PLATE_TEXT, arguments?.getString(
                    ARG_LICENCE_PLATE_TEXT
                ) ?: ""
            )
            transactionFailureDialog.arguments = bundle
            // Registered on the activity's fragment manager before showing, so a card picked on
            // the failure screen comes back under "1111" while this view is alive.
            it.setFragmentResultListener("1111", viewLifecycleOwner, this)
            transactionFailureDialog.show(
                it,
                TransactionFailureDialogFragment::class.java.canonicalName
            )
        }

    }

    /**
     * Retries with the picked card: its token and nickname are written into this fragment's own
     * arguments, so checkDataAndMakePayment takes the saved-token path. The whole flow,
     * reservation included, then runs again. A missing result gives an empty SavedCard.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        if (requestKey == "1111") {
            // The payment method picked after a failure pays on the retry.
            val card = result.parcelable<SavedCard>("EXTRA_PAYMENT_TOKEN") ?: SavedCard()
            arguments?.putString(ARG_TOKEN, card.paymentTokenId)
            arguments?.putString(ARG_PAYMENT_METHOD, card.nickname)
            binding.paymentMethod = card.nickname
            onPaymentNowClick()
        }
    }

    /**
     * On API 33 and later it uses the typed getParcelable; before that it uses the untyped call
     * with a safe cast, so a wrong type yields null.
     */
    inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelable(key, T::class.java)
        else -> @Suppress("DEPRECATION") getParcelable(key) as? T
    }

    /**
     * The token is the bridge between reservation and charge. Success hands the token string to
     * checkDataAndMakePayment; an API error is shown through displayApiError; any unlisted code
     * shows the data string as a toast.
     */
    private fun setClientTokenObserver() {
        viewModel.clientTokenMutableLiveData.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> {
                }
                1 -> {
                    checkDataAndMakePayment(it.data as String)
                }
                3 -> {
                    activity?.let { it1 ->
                        loadingDialog?.setLoading(false, it1)
                        it1.displayApiError(it.data as String)
                    }
                }
                5 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(true, it1) }
                    // Shows the loader while the token renews. The argument 2 is the replay
                    // payload handed back to onUpdateSuccess, which then fetches the client token again.
                    activity?.let { context -> UpdateMetaInfo.renewToken(context, false, 2) }
                }
                6 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                }
                4 -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    Toast.makeText(
                        context, getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }
                else -> {
                    activity?.let { it1 -> loadingDialog?.setLoading(false, it1) }
                    Toast.makeText(context, it?.data as String, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * This only requests a client token; the charge itself starts when the token observer receives
     * it.
     */
    private fun makePayment() {
        viewModel.getClientToken()
    }

    /**
     * Builds the payment request in one of two shapes: with ARG_TOKEN present, the saved token
     * goes in the fourth slot and the nonce is null; otherwise the nonce goes in the third slot. A
     * fee of exactly "0.00" sends neither.
     */
    private fun checkDataAndMakePayment(clientToken: String) {
        val payment: RequestParkingPayment
        if (arguments?.containsKey(ARG_TOKEN) == true) {
            payment = RequestParkingPayment(
                reserveSummaryData?.ssoId ?: "",
                binding.fees ?: "",
                null,
                if (binding.fees != "0.00") arguments?.getString(
                    ARG_TOKEN,
                ) else null
            )
        } else {
            payment = RequestParkingPayment(
                reserveSummaryData?.ssoId ?: "",
                binding.fees ?: "",
                if (binding.fees != "0.00") paymentNonce else null
            )
        }

        // The station code is a prefix plus the reservation id. Permit types always use "PERM"
        // plus idPermit; daily and carpool use the reservation's programType plus their own id.
        // For example, programType "DLY" with dailyParkingID 42 gives "DLY42". Every other type
        // uses fiveAmId.
        val stationCode = when (typeParking) {
            "DailyParking" -> {
                "${reserveSummaryData?.programType}${reserveSummaryData?.dailyParkingID}"
            }

            "DailyPermitParking" -> {
                "PERM${reserveSummaryData?.idPermit}"
            }

            "EVPermitParking" -> {
                "PERM${reserveSummaryData?.idPermit}"
            }

            "MonthlyPermitParking" -> {
                "PERM${reserveSummaryData?.idPermit}"
            }

            "CarpoolParking" -> {
                "${reserveSummaryData?.programType}${reserveSummaryData?.carpoolId}"
            }

            else -> {
                "${reserveSummaryData?.programType}${reserveSummaryData?.fiveAmId}"
            }
        }

        // The client token sets up Braintree, and DataCollector gathers device data
        // asynchronously; the chosen payment call runs inside its callback.
        val client = BraintreeClient(requireContext(), clientToken)
        DataCollector(client).collectDeviceData(requireContext()) { deviceData, error ->
            Log.i("deviceData", deviceData.toString())
            deviceData?.let {
                // For purse payments, no purse id means the card payment also funds a purse, so
                // makePaymentPurse gets the device data. With an id, the card fields are cleared
                // and the fee is charged to that purse through makePayment.
                if (isPurse) {

                    val purseId: String? = arguments?.getString(ARG_PURSE_ID)
                    if (purseId.isNullOrEmpty()) {
                        viewModel.makePaymentPurse(
                            payment, stationCode, deviceData
                        )
                    } else {
                        payment.purseId = arguments?.getString(ARG_PURSE_ID)
                        payment.paymentTokenId = null
                        payment.ssoId = null
                        payment.deviceData = null
                        payment.nonce = null
                        viewModel.makePayment(payment, stationCode)
                    }
                } else if (isPurseWithoutParking) {
                    val purseId = arguments?.getString(ARG_PURSE_ID) ?: ""
                    if (purseId.isEmpty()) {
                        viewModel.makePaymentPurseWithoutParking(
                            payment, deviceData
                        )
                    } else {
                        viewModel.makePaymentPurseWithoutParkingReplenishment(
                            payment, deviceData
                        )
                    }
                } else {
                    // A plain card payment attaches the device data to the request itself.
                    payment.deviceData = deviceData
                    viewModel.makePayment(payment, stationCode)
                }
            } ?: kotlin.run {
                // With no device data, the collector's error message goes to showAlert, which
                // shows server_error unless that text is JSON with detail or message.
                showAlert(error?.message.toString())
            }
        }

    }

    /**
     * Entry point for paying; the checks run in order. A zero fee (e.g. "0.00" parses to 0.0)
     * shows an error dialog. Top-up-only mode pays at once, but only with the switch on, and
     * otherwise does nothing. Any other payable case needs the authorization switch on. Only then
     * is the reservation or registration started.
     */
    fun onPaymentNowClick() {
        if (costToPayForParking.toDouble() == 0.0) {
            val dialog = AlertPaymentMethods()
            val bundle = Bundle()
            bundle.putString("error", getString(R.string.payment_cant_be_0))
            dialog.arguments = bundle
            activity?.supportFragmentManager?.let {
                dialog.show(it, "com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods")
            }
        } else if (isPurseWithoutParking) {
            if (requireView().findViewById<SwitchCompat>(R.id.cbAuthorize).isChecked) {
                activity?.let { it1 -> loadingDialog?.setLoading(true, it1) }
                makePayment()
            }
        } else if (binding.isPay != false && !requireView().findViewById<SwitchCompat>(R.id.cbAuthorize).isChecked) {
            showErrorAlert(getString(R.string.please_check_authorize))
        } else {
            arguments?.getParcelable<RequestNewParking>(ARG_SUMMARY)?.let { summary ->
                val summaryNew = summary.copy()
                if (typeParking == "CarpoolParking") {
                    summaryNew.carpoolIdCo = arguments?.getString(ARG_CARPOOL_ID, "")
                    viewModel.reserveParking(summaryNew)
                } else if (typeParking == "MonthlyPermitParking") {
                    // Monthly permits need the saved payment methods JSON; if it is missing or
                    // empty, nothing happens.
                    val savedPaymentMethods = arguments?.getString(ARG_SAVED_PAYMENT_METHODS)
                    if (savedPaymentMethods != null && savedPaymentMethods.isNotEmpty()) {
                        val savedCardsList: ArrayList<SavedCard?> = Gson().fromJson(
                            savedPaymentMethods, object : TypeToken<ArrayList<SavedCard>>() {}.type
                        )
                        val requestRegisterPermitHolder = RequestRegisterPermitHolder()
                        requestRegisterPermitHolder.paymentMethods = arrayListOf()
                        // The request's list is always primary first, then secondary. If no card
                        // carries a flag, a null entry fills that slot.
                        val savedCardPrimary: SavedCard? =
                            savedCardsList.firstOrNull { it?.isPrimary == true }
                        val savedCardSecondary: SavedCard? =
                            savedCardsList.firstOrNull { it?.isSecondary == true }
                        // The copies drop display-only fields (default flag, nickname, status,
                        // card type and the primary and secondary flags), so the request carries
                        // only the remaining card data.
                        val savedCard = savedCardPrimary?.copy()
                        savedCard?.isDefault = null
                        savedCard?.nickname = null
                        savedCard?.status = null
                        savedCard?.cardType = null
                        savedCard?.isPrimary = null
                        savedCard?.isSecondary = null
                        requestRegisterPermitHolder.paymentMethods?.add(savedCard)
                        val savedCardSecondaryNew = savedCardSecondary?.copy()
                        savedCardSecondaryNew?.isDefault = null
                        savedCardSecondaryNew?.nickname = null
                        savedCardSecondaryNew?.status = null
                        savedCardSecondaryNew?.cardType = null
                        savedCardSecondaryNew?.isPrimary = null
                        savedCardSecondaryNew?.isSecondary = null
                        requestRegisterPermitHolder.paymentMethods?.add(savedCardSecondaryNew)
                        // The waiting-list id is attached only when one was passed in.
                        val waitingListId = arguments?.getString("waitingListId")
                        if (!waitingListId.isNullOrEmpty()) {
                            requestRegisterPermitHolder.waitListId = waitingListId
                        }
                        viewModel.registerMonthlyPermitHolder(
                            requestRegisterPermitHolder,
                            summaryData?.payee ?: ""
                        )
                    }

                } else {
                    // Every other type reserves directly, and the reservation observer continues
                    // to payment.
                    viewModel.reserveParking(summaryNew)
                }
            }
        }
    }

    /**
     * Shows the authorization error in the free-parking dialog under the "errorAuth" key.
     */
    private fun showErrorAlert(stringRes: String) {
        val freeParkingDialog = FreeParkingDialogFragment()
        val bundle = Bundle()
        bundle.putString("errorAuth", stringRes)
        freeParkingDialog.arguments = bundle
        val transaction = activity?.supportFragmentManager
        transaction?.let { freeParkingDialog.show(it, freeParkingDialog.javaClass.canonicalName) }
    }

    fun onCancelClick() {
        activity?.onBackPressed()
    }

    /**
     * Fills the binding from the arguments; this needs the binding to be inflated already, so it
     * runs from onCreateView.
     */
    private fun initializeValues() {
        loadingDialog = LoadingDialog(binding.root.context)
        // An empty nonce is allowed here; it is sent only when ARG_TOKEN is absent and the fee is
        // not "0.00".
        paymentNonce = arguments?.getString(ARG_NONCE) ?: ""
        summaryData = arguments?.getParcelable(ARG_SUMMARY)
        binding.summaryData = summaryData
        binding.stationName = arguments?.getString(ARG_STATION_NAME) ?: ""
        binding.fees = arguments?.getString(ARG_STATION_FEES) ?: ""
        // Only a fee string of exactly "0.00" marks the screen as not payable.
        binding.isPay = binding.fees != "0.00"
        binding.carpoolId = arguments?.getString(ARG_CARPOOL_ID) ?: ""
        // Three forms of the time text. Monthly permits list each comma-separated date of
        // dateRange, reformatted from yyyy-MM-dd to "MMM dd, yyyy" and joined with ", ". Other
        // permits list selected dates per month. Non-permit parking formats timeCheckIn.
        binding.time = if (summaryData?.programType == "PERM") {
            if (summaryData?.permitType == "MONTHLY") {
                val dates = summaryData?.dateRange?.split(",")
                // A null dateRange gives null here and falls through to the "month | day" form
                // below.
                if (!dates.isNullOrEmpty()) {
                    var result = ""
                    dates.forEach {
                        // The first formatted date starts the text, and each later one is appended
                        // after ", ".
                        result = if (result.isEmpty())
                            DateUtils.getFormattedDateForPermitData(
                                it,
                                "yyyy-MM-dd",
                                "MMM dd, yyyy"
                            )
                        else
                            result + ", " + DateUtils.getFormattedDateForPermitData(
                                it,
                                "yyyy-MM-dd",
                                "MMM dd, yyyy"
                            )
                    }
                    result
                } else
                    DateUtils.getFormattedDateForPermitData(
                        summaryData?.dateRange,
                        "yyyy-MM-dd",
                        "MMM"
                    ) +
                            " | " + DateUtils.getFormattedDateForPermitData(
                        summaryData?.dateRange,
                        "yyyy-MM-dd",
                        "dd"
                    )
            } else {
                // one line per month of selected permit dates
                summaryData?.selectedDatesWithMonths?.let { list ->
                    var result = ""
                    list.forEach {
                        result = if (result.isNotEmpty())
                            // Each entry after the first goes on a new line as "month | dates".
                            result + "\n" + it.month + " | " + it.dates
                        else
                            it.month + " | " + it.dates
                    }
                    result
                } ?: ""
            }

        } else
            DateUtils.getFormattedTimeForTransactionSummary(
                summaryData?.timeCheckIn ?: ""
            )
        // The displayed method name can be replaced later by onFragmentResult after a retry.
        binding.paymentMethod = arguments?.getString(ARG_PAYMENT_METHOD)
        // Maps the program code to a label: "DLY" is daily, "CARP" is carpool, "PERM" is a single
        // or multi-day permit when permitType is "DAILY" and a monthly permit otherwise. Any other
        // code, null included, gets the non_bart_parking label.
        binding.programType = when (summaryData?.programType) {
            "DLY" -> getString(R.string.daily_parking)
            "CARP" -> getString(R.string.carpool_parking)
            "PERM" -> if (summaryData?.permitType == "DAILY") getString(R.string.single_multy_permit) else getString(
                R.string.monthly_permit
            )

            else -> getString(R.string.non_bart_parking)

        }
    }

}
