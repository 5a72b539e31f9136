/*
 * Shows the receipt screen after a parking payment or a purse top-up. onCreateView reads the
 * argument bundle (payment response, summary, station, payment method, purse flags and amounts),
 * binds it and picks a title and a date or time text by parking type. onViewCreated then relabels
 * and shows or hides rows for that type, works out the purse balances and wires the click
 * handlers. The email receipt request goes through the view model, and each LiveData status drives
 * the loading dialog, a success dialog, an error message or a token renewal. The OK and back
 * actions finish the activity; permit types first set RESULT_OK, and OK also shows a remote-config
 * message for them.
 */
package com.app.bart.ui.parking.parkingTransactionSummary

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.databinding.DialogFragmentTransactionSuccessBinding
import com.app.bart.model.parking.RequestNewParking
import com.app.bart.model.parking.ResponseFeesPermitParking
import com.app.bart.model.parking.ResponseParkingPayment
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.transactionHistory.TransactionHistoryDialogFragment
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.DateUtils
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.displayApiError
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Acts as UpdateMetaInfo's success and failure listener, but only registers itself when the email
 * receipt is requested.
 */
class TransactionSuccessDialogFragment : Fragment(), UpdateMetaInfo.OnUpdateSuccessListener {

    companion object {
        /**
         * Argument key for the ResponseParkingPayment parcelable; the other argument keys are
         * written as literal strings where they are read.
         */
        const val ARG_DATA_SUCCESS = "ARG_DATA_SUCCESS"
    }

    private lateinit var viewModel: TransactionSummaryViewModel
    private var loadingDialog: LoadingDialog? = null
    /**
     * Cancelled and cleared in onDestroyView.
     */
    private var timer: CountDownTimer? = null
    /**
     * Parking type read from ARG_TYPE_PARKING in onCreateView. The default "EarlyBirdParking"
     * matches no named branch, so it gets the non_bart_parking title, a check-in time and no
     * per-type relabelling.
     */
    private var typeParking = "EarlyBirdParking"
    /**
     * Station fee with "$" stripped, set in onViewCreated; the purse branches parse it with
     * toFloat, so it must be numeric there.
     */
    private var costToPayForParking = ""
    /**
     * Starts as ARG_FUND_TO_ADD; onViewCreated replaces it with the current balance when the purse
     * already covers the cost, or with a fixed "25.00" for direct funding.
     */
    private var purseBalanceToAdd = ""
    private var isNeedToAddFund = false
    /**
     * Balance before this transaction, shown as a two-decimal amount by showParkingFees.
     */
    private var prevPurseBalance = ""
    /**
     * Balance after this transaction, derived in onViewCreated and shown by showParkingFees.
     */
    private var purseBalanceNew = ""
    private var isPurse = false
    private var isPurseWithoutParking = false
    private var purseCurrentBalance = ""

    /**
     * Resends the receipt email for the same order id read from the arguments; posted to the UI
     * thread and skipped once the fragment has no context.
     */
    override fun onUpdateSuccess(data: Any?) {
        activity?.runOnUiThread {
            val responseParkingPayment: ResponseParkingPayment? =  arguments?.getParcelable(ARG_DATA_SUCCESS)
            val orderId = responseParkingPayment?.orderId ?: ""
            if(context != null)
            viewModel.sendEmail(orderId)
        }
    }

    /**
     * Hides the loading dialog and reports the cant_update_token message, again on the UI thread.
     */
    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            activity?.let { activity -> loadingDialog?.setLoading(false, activity) }
            if (context != null)
                Toast.makeText(context, getString(R.string.cant_update_token), Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding: DialogFragmentTransactionSuccessBinding =
            DialogFragmentTransactionSuccessBinding.inflate(inflater, container, false)
        // Gives the layout's binding variable access to this fragment.
        binding.fragment = this
        // Must be set here, before onViewCreated, onOkClick and the dialogs read it.
        typeParking = arguments?.getString("ARG_TYPE_PARKING") ?: "EarlyBirdParking"
        val data: ResponseParkingPayment? = arguments?.getParcelable<ResponseParkingPayment>(ARG_DATA_SUCCESS)
        val summary: RequestNewParking? = arguments?.getParcelable<RequestNewParking>("ARG_SUMMARY")
        val stationName = arguments?.getString("ARG_STATION_NAME")
        val paymentMethod = arguments?.getString("ARG_PAYMENT_METHOD")
        // getBoolean returns false for a missing key, and the elvis operator gives false when
        // there are no arguments, so every flag defaults to false.
        isPurse = arguments?.getBoolean("ARG_IS_PURSE") ?: false
        isPurseWithoutParking = arguments?.getBoolean("ARG_PURSE_DIRECT_FUND") ?: false
        purseCurrentBalance = arguments?.getString("ARG_PURSE_BALANCE") ?: ""
        isNeedToAddFund = arguments?.getBoolean("ARG_NEED_TO_ADD_FUND") ?: false
        purseBalanceToAdd = arguments?.getString("ARG_FUND_TO_ADD") ?: ""
        binding.data = data
        binding.stationData = summary
        binding.stationName = stationName
        binding.paymentMethod = paymentMethod
        // Maps the parking type to the program title; any unlisted type falls to non_bart_parking.
        val title = when(typeParking){
            "DailyParking" -> getString(R.string.daily_parking)
            "DailyPermitParking" -> getString(R.string.single_multy_permit)
            "EVPermitParking" -> getString(R.string.ev_charging)
            "MonthlyPermitParking" -> getString(R.string.monthly_permit)
            "CarpoolParking" -> getString(R.string.carpool_parking)
            else -> getString(R.string.non_bart_parking)
        }
        binding.programType = title
        // For monthly permits, each comma-separated yyyy-MM-dd date is turned into MMM dd, yyyy
        // form and the results are joined with ", ". Because split always returns at least one
        // element, the month | day branch is reached only when dateRange is null.
        val timeOrDate = if(typeParking == "MonthlyPermitParking" ){
            val listDate = summary?.dateRange?.split(",")
            if(!listDate.isNullOrEmpty()){
                var strDateRange = ""
                listDate.forEach {
                    strDateRange = if(strDateRange.isEmpty()){
                        DateUtils.getFormattedDateForPermitData(it, "yyyy-MM-dd", "MMM dd, yyyy")
                    }else{
                        "$strDateRange, ${DateUtils.getFormattedDateForPermitData(it, "yyyy-MM-dd", "MMM dd, yyyy")}"
                    }
                }
                strDateRange
            }else{
                "${DateUtils.getFormattedDateForPermitData(summary?.dateRange, "yyyy-MM-dd",
                    "MMM")} | ${DateUtils.getFormattedDateForPermitData(summary?.dateRange, "yyyy-MM-dd",
                    "dd")}"
            }
        } else if(typeParking == "DailyPermitParking" || typeParking == "EVPermitParking"){
            // Builds one "month | dates" line per selectedDatesWithMonths entry, joined by
            // newlines; the result stays empty when the list is null or empty.
            var strDateRange = ""
            summary?.selectedDatesWithMonths?.forEach { sdm ->
                strDateRange = if (strDateRange.isEmpty()){
                    "${sdm.month} | ${sdm.dates}"
                }else{
                    "$strDateRange\n${sdm.month} | ${sdm.dates}"
                }
            }
            strDateRange
        } else ""
        // Permit types show the date text built above; every other type shows the formatted
        // check-in time, or the formatting of an empty string when there is none.
        val time = if(typeParking == "DailyPermitParking" || typeParking == "EVPermitParking" || typeParking == "MonthlyPermitParking"){
            timeOrDate
        }else{

            DateUtils.getFormattedTimeForTransactionSummary(summary?.timeCheckIn ?: "")
        }
        binding.time = time
        // Carpool and daily parking hide tvMsg but still set its text, then show the progress
        // frame with the thank-you text.
        if (typeParking == "CarpoolParking" || typeParking == "DailyParking") {
            binding.root.findViewById<TextView>(R.id.tvMsg).visibility = View.GONE
            binding.root.findViewById<TextView>(R.id.tvMsg).text =
                if (typeParking == "CarpoolParking")
                    ApiConstants.CARPOOL_SUCCESS_MSG
                else ApiConstants.DAILY_SUCCESS_MSG
            // The timeMax value passed here is not read by showProgressBar.
            showProgressBar(binding, 0)
        }
        // Creates the view model and loading dialog before any click can call viewModel.sendEmail.
        subscribeUI()
        if (typeParking == "CarpoolParking") {
            // Only carpool purchases record the carpool id.
            saveCarpoolIdForCopassenger(summary)
        }
        return binding.root
    }

    // Stores the current carpool id first in the saved list, keeping at most five ids.
    private fun saveCarpoolIdForCopassenger(summaryData: RequestNewParking?) {
        val pref = PrefsManager.get()
        val list: ArrayList<String>
        // The ids are stored as a JSON array string under "carpoolIdCop"; an empty string means
        // nothing has been saved yet.
        val strUser: String = pref.getString("carpoolIdCop", "")
        // The raw ArrayList type makes Gson build a plain list; JSON strings come back as String
        // elements.
        val type: Type = ArrayList::class.java
        if (strUser.isNotEmpty()) {
            list = Gson().fromJson(strUser, type)
        } else {
            list = ArrayList()
        }
        // Looks for the incoming ARG_CARPOOL_ID in the saved list; when it is already present,
        // nothing is saved and no metadata update runs.
        val cast = list.find { list ->
            list.contentEquals(arguments?.getString("ARG_CARPOOL_ID"))
        }
        if (cast == null) {
            list.add(0, arguments?.getString("ARG_CARPOOL_ID") ?: "")
            // Trims the list to five entries. For example, with five saved ids the insert makes
            // six, and subList(0, 5) drops the oldest, last entry before saving.
            if (list.size > 5) {
                val newList = list.subList(0, 5)

                PrefsManager.get().save(
                    "carpoolIdCop",
                    Gson().toJson(newList)
                )
            } else {
                PrefsManager.get().save(
                    "carpoolIdCop",
                    Gson().toJson(list)
                )
            }
            // Clears any listener left by onEmailReceiptClick before this metadata update, so this
            // fragment's email resend is not tied to it.
            UpdateMetaInfo.setUpdateSuccessListener(null)
            UpdateMetaInfo.updateMetaInfo(activity)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Per-type relabelling: the header text and logo, which summary rows are visible, and the
        // date and fee labels. Types without a branch keep the layout defaults.
        when (typeParking) {
            "DailyParking" -> {
                view.findViewById<TextView>(R.id.tvTitle)?.text =
                    getString(R.string.pay_for_daily_parking)
                view.findViewById<ImageView>(R.id.ivLogo)
                    ?.setImageResource(R.drawable.ic_dailyheader_355x41)
            }
            "CarpoolParking" -> {
                view.findViewById<TextView>(R.id.tvTitle)?.text =
                    getString(R.string.pay_for_carpool)
                view.findViewById<ImageView>(R.id.ivLogo)
                    ?.setImageResource(R.drawable.ic_carpoolheader_355x41)
            }
            "DailyPermitParking" -> {
                view.findViewById<TextView>(R.id.tvTitle)?.text =
                    getString(R.string.pay_for_daily_permit_parking)
                view.findViewById<ImageView>(R.id.ivLogo)
                    ?.setImageResource(R.drawable.ic_reservedheader_355x41)
                val summary: RequestNewParking? =
                    arguments?.getParcelable<RequestNewParking>("ARG_SUMMARY")
                // For single/multi and EV permits, the licence-number row shows the formatted
                // check-in time.
                view.findViewById<TextView>(R.id.tvLicenceNumber)?.text =
                    DateUtils.getFormattedTimeForTransactionSummary(summary?.timeCheckIn ?: "")
                view.findViewById<LinearLayout>(R.id.llStall)?.visibility = GONE
                view.findViewById<LinearLayout>(R.id.llServiceType)?.visibility = GONE
                view.findViewById<View>(R.id.viewServiceType)?.visibility = GONE
                view.findViewById<View>(R.id.viewStall)?.visibility = GONE
                view.findViewById<LinearLayout>(R.id.llLicenceNumberSummary)?.visibility = VISIBLE
                view.findViewById<View>(R.id.viewLicenceNumber)?.visibility = VISIBLE
                view.findViewById<TextView>(R.id.tvDateParkingLabel)?.text = getString(R.string.permit_dates)
                view.findViewById<TextView>(R.id.tvParkingFeesHint)?.text = getString(R.string.total_pay_for_single_multy_parking)
            }
            "EVPermitParking" -> {
                view.findViewById<TextView>(R.id.tvTitle)?.text =
                    getString(R.string.pay_for_ev_parking)
                view.findViewById<ImageView>(R.id.ivLogo)
                    ?.setImageResource(R.drawable.ic_reservedheader_355x41)
                val summary: RequestNewParking? =
                    arguments?.getParcelable<RequestNewParking>("ARG_SUMMARY")
                view.findViewById<TextView>(R.id.tvLicenceNumber)?.text =
                    DateUtils.getFormattedTimeForTransactionSummary(summary?.timeCheckIn ?: "")
                view.findViewById<LinearLayout>(R.id.llStall)?.visibility = GONE
                view.findViewById<LinearLayout>(R.id.llServiceType)?.visibility = GONE
                view.findViewById<View>(R.id.viewServiceType)?.visibility = GONE
                view.findViewById<View>(R.id.viewStall)?.visibility = GONE
                view.findViewById<LinearLayout>(R.id.llLicenceNumberSummary)?.visibility = VISIBLE
                view.findViewById<View>(R.id.viewLicenceNumber)?.visibility = VISIBLE
                view.findViewById<TextView>(R.id.tvDateParkingLabel)?.text = getString(R.string.permit_dates)
                view.findViewById<TextView>(R.id.tvParkingFeesHint)?.text = getString(R.string.total_pay_for_ev_parking)
            }
            "MonthlyPermitParking" -> {
                view.findViewById<TextView>(R.id.tvTitle)?.text =
                    getString(R.string.pay_for_monthly_permit_parking)
                view.findViewById<ImageView>(R.id.ivLogo)
                    ?.setImageResource(R.drawable.ic_reservedheader_355x41)
                view.findViewById<LinearLayout>(R.id.llStall)?.visibility = GONE
                view.findViewById<View>(R.id.viewStall)?.visibility = GONE
                view.findViewById<LinearLayout>(R.id.llServiceType)?.visibility = GONE
                view.findViewById<View>(R.id.viewServiceType)?.visibility = GONE
                view.findViewById<LinearLayout>(R.id.llLicenceNumberSummary)?.visibility = GONE
                view.findViewById<View>(R.id.viewLicenceNumber)?.visibility = GONE
                view.findViewById<ImageView>(R.id.ivParkingPaymentInfo)?.visibility = VISIBLE
                view.findViewById<TextView>(R.id.tvDateParkingLabel)?.text = getString(R.string.start_date)
                view.findViewById<TextView>(R.id.tvParkingFeesHint)?.text = getString(R.string.total_cost_for_monthly_parking)
            }
        }
        // The info icon parses the "permitFees" JSON argument into ResponseFeesPermitParking; a
        // missing or empty argument passes null to the dialog.
        view.findViewById<ImageView>(R.id.ivParkingPaymentInfo).setOnClickListener {
            showAlertForPaymentDetails(
                if((arguments?.getString("permitFees") ?: "").isNotEmpty())
                    Gson().fromJson(arguments?.getString("permitFees") ?: "", object : TypeToken<ResponseFeesPermitParking>(){}.type)
                else null)
        }
        // Toolbar back finishes the activity; only the permit types set RESULT_OK first.
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            if (typeParking == "MonthlyPermitParking" || typeParking == "DailyPermitParking" || typeParking == "EVPermitParking") {
                activity?.setResult(Activity.RESULT_OK)
            }
            activity?.finish()
        }
        // Each detail row flips its own visibility on every tap. The purse-added rows take part
        // only when funds were added or no current balance was passed. The icon then follows
        // llCostParking's new state.
        view.findViewById<ImageView>(R.id.ivExpandDetails).setOnClickListener {
            view.findViewById<LinearLayout>(R.id.llCostParking).visibility =
                if (view.findViewById<LinearLayout>(R.id.llCostParking).visibility == VISIBLE) {
                    GONE
                } else VISIBLE
            view.findViewById<View>(R.id.viewCostParking).visibility =
                if (view.findViewById<View>(R.id.viewCostParking).visibility == VISIBLE) {
                    GONE
                } else VISIBLE
            view.findViewById<View>(R.id.viewPrevAddedAmount).visibility =
                if (view.findViewById<View>(R.id.viewPrevAddedAmount).visibility == VISIBLE) {
                    GONE
                } else VISIBLE
            view.findViewById<LinearLayout>(R.id.llPrevBalancePurse).visibility =
                if (view.findViewById<LinearLayout>(R.id.llPrevBalancePurse).visibility == VISIBLE) {
                    GONE
                } else VISIBLE
            if(isNeedToAddFund || purseCurrentBalance.isEmpty()) {
                view.findViewById<LinearLayout>(R.id.llAmountAddedToPurse).visibility =
                    if (view.findViewById<LinearLayout>(R.id.llAmountAddedToPurse).visibility == VISIBLE) {
                        GONE
                    } else VISIBLE
                view.findViewById<View>(R.id.viewPurseAddedAmount).visibility =
                    if (view.findViewById<View>(R.id.viewPurseAddedAmount).visibility == VISIBLE) {
                        GONE
                    } else VISIBLE
            }
            if (view.findViewById<LinearLayout>(R.id.llCostParking).visibility == VISIBLE) {
                view.findViewById<ImageView>(R.id.ivExpandDetails)
                    .setImageResource(R.drawable.ic_remove_circle_outline_black_28dp)
            } else {
                view.findViewById<ImageView>(R.id.ivExpandDetails)
                    .setImageResource(R.drawable.ic_add_circle_outline_grey_28dp)
            }

        }
        // Strips the "$" sign, e.g. "$5.50" becomes "5.50", so the purse arithmetic below can
        // parse it.
        costToPayForParking = arguments?.getString("ARG_STATION_FEES")?.replace("$","") ?: ""
        // There are three layouts: paid from the purse, purse funded with no parking, and any
        // other payment method.
        if (isPurse) {
            view.findViewById<ImageView>(R.id.ivExpandDetails).visibility = VISIBLE
            view.findViewById<LinearLayout>(R.id.llPaymentMethod).visibility = GONE
            view.findViewById<View>(R.id.viewPaymentMethod).visibility = GONE
            view.findViewById<TextView>(R.id.tvParkingFeesHint).text = getString(R.string.amount_deducted_from_purse)

            // When the purse already held a balance and no funds were added, the balance pays
            // directly. For example, current "$20.00" and cost "5.50" give purseBalanceToAdd
            // "20.00", purseBalanceNew "14.5" and prevPurseBalance "20.00", which display as
            // $20.00, $14.50 and $20.00. toFloat throws on empty or non-numeric text, so both
            // values must be numeric here.
            if(purseCurrentBalance.isNotEmpty() && !isNeedToAddFund){
                purseBalanceToAdd = purseCurrentBalance.replace("$", "")
                purseBalanceNew  =
                    (purseBalanceToAdd.toFloat() - costToPayForParking.toFloat()).toString()
                prevPurseBalance = purseBalanceToAdd
                view.findViewById<TextView>(R.id.tvPurseAmountHint)?.text = getString(R.string.currnt_purse_balance)
                view.findViewById<LinearLayout>(R.id.llTransactionId)?.visibility = GONE
                view.findViewById<View>(R.id.viewTransactionId)?.visibility = GONE
                view.findViewById<LinearLayout>(R.id.llOrderId)?.visibility = VISIBLE
                view.findViewById<View>(R.id.viewOrderId)?.visibility = VISIBLE

            }else {
                // When funds were added, the previous balance is the current one or "0.00". The
                // new balance is current + added − cost; for example, "$3.00", "20.00" and "5.50"
                // give 17.5. With no current balance it is added − cost.
                prevPurseBalance = if (purseCurrentBalance.isNotEmpty()) purseCurrentBalance.replace(
                    "$",
                    ""
                ) else "0.00"
                purseBalanceNew = if (purseCurrentBalance.isNotEmpty()) (purseCurrentBalance.replace(
                    "$",
                    ""
                ).toFloat() + purseBalanceToAdd.toFloat() - costToPayForParking.toFloat()).toString()
                else (purseBalanceToAdd.toFloat() - costToPayForParking.toFloat()).toString()
                view.findViewById<LinearLayout>(R.id.llPaymentMethod).visibility = VISIBLE
                view.findViewById<View>(R.id.viewPaymentMethod).visibility = VISIBLE
            }
            // Runs after the three purse strings are set, because it parses and formats all of
            // them.
            showParkingFees()
        } else if (isPurseWithoutParking) {
            // Direct funding shows the purse rows, hides the parking cost and adds a fixed 25.00.
            // For example, a current "$3.00" gives 28.0, and with no current balance the new
            // balance is "25.00".
            purseVisibleViews()
            view.findViewById<LinearLayout>(R.id.llCostParking).visibility = GONE
            view.findViewById<View>(R.id.viewCostParking).visibility = GONE
            purseBalanceToAdd = "25.00"
            prevPurseBalance = if (purseCurrentBalance.isNotEmpty()) purseCurrentBalance.replace("$", "") else "0.00"
            purseBalanceNew = if (purseCurrentBalance.isNotEmpty()) (purseCurrentBalance.replace(
                "$",
                ""
            ).toFloat() + purseBalanceToAdd.toFloat()).toString()
            else purseBalanceToAdd
            showParkingFees()
        } else {
            // Non-purse payments show only the parking cost and hide every purse row.
            view.findViewById<LinearLayout>(R.id.llCostParking).visibility = VISIBLE
            view.findViewById<View>(R.id.viewCostParking).visibility = VISIBLE
            view.findViewById<LinearLayout>(R.id.llAmountAddedToPurse).visibility = GONE
            view.findViewById<View>(R.id.viewPurseAddedAmount).visibility = GONE
            view.findViewById<LinearLayout>(R.id.llRemPurseBalance).visibility = GONE
            view.findViewById<View>(R.id.viewPurseBalance).visibility = GONE
        }

        // Case-insensitive checks on the payment method text; either match swaps in the
        // payment_method_title label.
        val isPaypal = arguments?.getString("ARG_PAYMENT_METHOD")?.contains("paypal", true) == true
        val isVenmo = arguments?.getString("ARG_PAYMENT_METHOD")?.contains("venmo", true) == true
        if(isPaypal || isVenmo)
            view.findViewById<TextView>(R.id.tvPaymentMethodLabel).text = getString(R.string.payment_method_title)
    }

    /**
     * Builds and shows the charges dialog. The close listener captures alertDialog, which is
     * assigned after the builder creates it, so Close dismisses this same dialog.
     */
    private fun showAlertForPaymentDetails(permitFeesResponse: ResponseFeesPermitParking?) {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = layoutInflater
        val dialogLayout: View = inflater.inflate(R.layout.layout_alert_charges, null)
        builder.setView(dialogLayout)
        var alertDialog: AlertDialog? = null
        // The fee hint label is filled only for monthly permits and is blank for the rest.
        dialogLayout.findViewById<TextView>(R.id.tvDailyFeeHint).text = if (typeParking == "MonthlyPermitParking")getString(R.string.monthly_permit_fees) else ""

        val isMonthlyParking = typeParking == "MonthlyPermitParking"
        // For monthly permits, a pro-rated fee produces a message naming both the pro-rated amount
        // and date and the base-rate amount and date; without one, only the base rate is named.
        // Other types get an empty message, and its rows are hidden below.
        val msgTotal = if(isMonthlyParking){
            val isProRated = permitFeesResponse?.proRatedData?.proRatedPermitFee
            if(isProRated != null && permitFeesResponse != null){
                getString(R.string.total_includes_s_for_s_and_s_for_s,
                    isProRated.amount,
                    isProRated.date,
                    permitFeesResponse.proRatedData.permitFeeBaseRate.amount,
                    permitFeesResponse.proRatedData.permitFeeBaseRate.date)

            } else{
                getString(R.string.total_includes_s_for_s,
                    permitFeesResponse?.proRatedData?.permitFeeBaseRate?.amount,
                    permitFeesResponse?.proRatedData?.permitFeeBaseRate?.date)
            }
        }else{
            ""
        }
        dialogLayout.findViewById<TextView>(R.id.tvTotalMsg).text = msgTotal

        dialogLayout.findViewById<View>(R.id.viewTotal).visibility = if (isMonthlyParking) View.VISIBLE else View.GONE
        dialogLayout.findViewById<LinearLayout>(R.id.llTotalMsgForMonthlyPermit).visibility = if (isMonthlyParking) View.VISIBLE else View.GONE

        // The daily fee and the total both show totalFee; the surcharge and discount are fixed at
        // $0.00 and their rows are hidden.
        dialogLayout.findViewById<TextView>(R.id.tvDailyFee).text =
            "$" + permitFeesResponse?.totalFee
        dialogLayout.findViewById<TextView>(R.id.tvSurcharge).text = "$0.00"
        dialogLayout.findViewById<LinearLayout>(R.id.llDiscount).visibility = GONE
        dialogLayout.findViewById<View>(R.id.viewDiscount).visibility = GONE
        dialogLayout.findViewById<LinearLayout>(R.id.llSurcharge).visibility = GONE
        dialogLayout.findViewById<View>(R.id.viewSurcharge).visibility = GONE
        dialogLayout.findViewById<TextView>(R.id.tvDiscount).text = "$0.00"
        dialogLayout.findViewById<TextView>(R.id.tvTotal).text =
            "$" + permitFeesResponse?.totalFee
        dialogLayout.findViewById<TextView>(R.id.tvClose).setOnClickListener {
            alertDialog?.dismiss()
        }
        alertDialog = builder.create()
        alertDialog?.show()

    }

    /**
     * Formats each purse string to two decimals, e.g. "14.5" becomes "$14.50". It needs the view
     * to exist and all three fields to parse as numbers.
     */
    private fun showParkingFees() {
        requireView().findViewById<TextView>(R.id.tvAmountAddedToPurse).text =
            "$" + String.format("%.2f", purseBalanceToAdd.toFloat())
        requireView().findViewById<TextView>(R.id.tvPurseBalance).text =
            "$" + String.format("%.2f", purseBalanceNew.toFloat())
        requireView().findViewById<TextView>(R.id.tvPrevAmountAddedToPurse).text =
            "$" + String.format("%.2f", prevPurseBalance.toFloat())

    }

    /**
     * Shows the added-amount and remaining-balance rows used by direct purse funding.
     */
    private fun purseVisibleViews() {
        requireView().findViewById<LinearLayout>(R.id.llAmountAddedToPurse).visibility = VISIBLE
        requireView().findViewById<View>(R.id.viewPurseAddedAmount).visibility = VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llRemPurseBalance).visibility = VISIBLE
        requireView().findViewById<View>(R.id.viewPurseBalance).visibility = VISIBLE
    }

    /**
     * Makes the progress frame visible and fills its text with the thank-you message.
     */
    private fun showProgressBar(
        binding: DialogFragmentTransactionSuccessBinding,
        timeMax: Int
    ) {
        binding.root.findViewById<FrameLayout>(R.id.flProgress)?.visibility = VISIBLE
        binding.root.findViewById<TextView>(R.id.tvTime)?.text = getString(R.string.thank_you_for_riding_bart)
    }

    /**
     * Permit types go through the message dialog before finishing; the other types set RESULT_OK
     * and finish at once.
     */
    fun onOkClick() {
        if(typeParking == "MonthlyPermitParking" || typeParking == "DailyPermitParking" || typeParking == "EVPermitParking"){
            showHandTagAlert()
        }else {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    /**
     * Picks the Remote Config message key by permit type; a key with no value gives an empty
     * message. The dialog cannot be cancelled, so Close is the only way out, and it sets RESULT_OK
     * and finishes the activity.
     */
    private fun showHandTagAlert() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.message)
        val message = if(typeParking == "MonthlyPermitParking"){
            FirebaseRemoteConfig.getInstance().getString("monthly_parking_popup_message")
        }else if(typeParking == "EVPermitParking"){
            FirebaseRemoteConfig.getInstance().getString("ev_parking_message")
        }else{
            FirebaseRemoteConfig.getInstance().getString("single_parking_popup_message")
        }
        builder.setMessage(message)
        builder.setPositiveButton(R.string.close){_, _ ->
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * The view model is scoped to this fragment through the injector's factory. The loading dialog
     * is created before the observer can toggle it.
     */
    private fun subscribeUI() {
        val factory = InjectorUtils.provideTransactionSummaryViewModelFactory()
        viewModel =
            ViewModelProvider(this, factory)[TransactionSummaryViewModel::class.java]
        loadingDialog = LoadingDialog(requireContext())
        setObserver()
    }

    /**
     * Each status value picks an action. Statuses 2 and 5 show the loading dialog; all others hide
     * it. Status 1 opens the non-cancelable AlertPaymentMethods dialog with the email_success text
     * and the parking type. Status 3 passes the data, cast to String, to displayApiError. Status 5
     * also calls UpdateMetaInfo.renewToken. Status 4 shows the connection error. Any other status,
     * including a null event, toasts the data cast to String.
     */
    private fun setObserver() {
        viewModel.sendEmailMutableLiveData.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> {
                    activity?.let { activity -> loadingDialog?.setLoading(true, activity) }
                }
                6 -> {
                    activity?.let { activity -> loadingDialog?.setLoading(false, activity) }
                }
                1 -> {
                    activity?.let { activity -> loadingDialog?.setLoading(false, activity) }
                    val data = AlertPaymentMethods()
                    val bundle = Bundle()
                    bundle.putString("email_success", getString(R.string.email_send_success))
                    bundle.putString("typeParking", typeParking)
                    data.arguments = bundle
                    data.isCancelable = false
                    activity?.supportFragmentManager?.let { data.show(it, data.javaClass.name) }


                }
                3 -> {
                    activity?.let { activity -> loadingDialog?.setLoading(false, activity) }
                    activity?.displayApiError(it.data as String)
                }
                5 -> {
                    activity?.let { activity -> loadingDialog?.setLoading(true, activity) }
                    if (context != null)
                        // The loading dialog stays visible while renewToken runs; this step is
                        // skipped once the fragment has no context.
                        UpdateMetaInfo.renewToken(activity, false, 2)
                }
                4 -> {
                    activity?.let { activity -> loadingDialog?.setLoading(false, activity) }
                    Toast.makeText(context, getString(R.string.error_cannot_connect), Toast.LENGTH_LONG)
                        .show()
                }
                else -> {
                    activity?.let { activity -> loadingDialog?.setLoading(false, activity) }
                    Toast.makeText(context, it?.data as String, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Opens the transaction history dialog on the activity's fragment manager, tagged with its
     * canonical class name.
     */
    fun onViewTransactionHistoryClick() {
        val newFragment = TransactionHistoryDialogFragment()
        activity?.supportFragmentManager?.let { newFragment.show(it, newFragment.javaClass.canonicalName) }
    }

    /**
     * Registers this fragment before sending, so that a later UpdateMetaInfo success calls
     * onUpdateSuccess and sends the email again; the order id is empty when the payment response
     * is missing.
     */
    fun onEmailReceiptClick() {
        UpdateMetaInfo.setUpdateSuccessListener(this)
        val responseParkingPayment: ResponseParkingPayment? =  arguments?.getParcelable(ARG_DATA_SUCCESS)
        val orderId = responseParkingPayment?.orderId ?: ""
        viewModel.sendEmail(orderId)
    }

    /**
     * Cancels the timer and clears the reference together with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        timer?.cancel()
        timer = null
    }
}
