package com.app.bart.ui.parking.parkingMain

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.ui.parking.addClipperCardNumber.AddClipperCardsFragment
import com.app.bart.ui.parking.addLicenceNumber.AddLicenceNumberFragment
import com.app.bart.ui.parking.loginBeforeParking.LoginPayParkingFragment
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.tapandgo.AccountsTapAndGoFragment
import com.app.bart.ui.parking.transactionHistory.CarpoolWarningsHistoryDialogFragment
import com.app.bart.ui.parking.transactionHistory.TransactionHistoryViewModel
import com.app.bart.ui.webView.WebViewActivity
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo

/**
 * Hosts the parking screen: one click handler dispatches every button, and login, card and licence
 * dialogs report back through fragment results keyed by the strings passed to
 * setFragmentResultListener.
 */
class ParkingFragment : Fragment(), View.OnClickListener,
    UpdateMetaInfo.OnUpdateSuccessListener, FragmentResultListener,
    AddClipperCardsFragment.ClipperAddedInterface {

    /**
     * Re-read from preferences right before each login-gated action, so a login finished in
     * another dialog is picked up; an empty string means not logged in.
     */
    private var apiToken = ""
    /**
     * Set to true only by the monthly permit choices; onClick and the other dialog choices reset
     * it to false first.
     */
    private var isMonthlyPermitSelected: Boolean = false

    private lateinit var viewModel: TransactionHistoryViewModel
    private var loadingDialog: LoadingDialog? = null

    private var statusParking = ""
    private var statusParkingCarpool = ""
    private var statusParkingDaily = ""


    /**
     * Passes an empty Bundle, so the fragment always has non-null arguments even though no keys
     * are set.
     */
    companion object {
        fun start(): Fragment {
            val bundle = Bundle()
            val fragment = ParkingFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onClick(v: View?) {
        // Cleared on every click so a monthly choice from an earlier tap does not leak into the
        // next request.
        isMonthlyPermitSelected = false
        when (v?.id) {
            R.id.create5AmParkingRequest -> {
                viewModel.selectedProgramType.value = "5AM"
                // 5AM, PERM, DAILY, EV and MONTHLY all gate on statusParking; only DLY and CARP
                // use their own status fields.
                checkStatusAndClick(statusParking)

            }

            R.id.createDailyParkingRequest -> {
                viewModel.selectedProgramType.value = "DLY"
                checkStatusAndClick(statusParkingDaily)
            }

            R.id.createMonthlyParkingRequest -> {
                viewModel.selectedProgramType.value = "PERM"
                checkStatusAndClick(statusParking)
            }

            R.id.createDailyParkingPermitRequest -> {
                viewModel.selectedProgramType.value = "DAILY"
                checkStatusAndClick(statusParking)
            }

            R.id.createCarpoolParkingRequest -> {
                viewModel.selectedProgramType.value = "CARP"
                checkStatusAndClick(statusParkingCarpool)
            }

            R.id.createEvTripRequest -> {
                viewModel.selectedProgramType.value = "EV"
                checkStatusAndClick(statusParking)

            }

            R.id.createPermitTripRequest -> {
                isMonthlyPermitSelected = true
                viewModel.selectedProgramType.value = "MONTHLY"
                checkStatusAndClick(statusParking)

            }

            // Unlike the other program buttons, this one checks login itself before going on to
            // the carpool flow.
            R.id.createCarpoolTripRequest -> {

                // Refreshed from preferences each tap, so a token saved by the login dialog is
                // seen without recreating the fragment.
                apiToken = PrefsManager.get()
                    .getString("PREF_API_TOKEN", "")
                viewModel.selectedProgramType.value = "CARP"

                if (apiToken.isEmpty()) {
                    // Not logged in yet: ask for login and continue once the result comes back
                    val requestKey = if (v?.id == R.id.createCarpoolTripRequest) "107" else "106"
                    val fragment = LoginPayParkingFragment()
                    val bundle = Bundle()
                    bundle.putString("requestKey", requestKey)
                    fragment.arguments = bundle
                    // The listener is tied to viewLifecycleOwner, so it is removed when the view
                    // is destroyed; a login result that arrives after that is not delivered here.
                    activity?.supportFragmentManager?.setFragmentResultListener(
                        requestKey,
                        viewLifecycleOwner,
                        this
                    )
                    activity?.supportFragmentManager?.let {
                        fragment.show(
                            it,
                            LoginPayParkingFragment::class.java.canonicalName
                        )
                    }

                } else {
                    // The true flag is passed only from this carpool path; both permit choices
                    // pass false.
                    checkExpiryAndDoNeedFull("CarpoolParking", true)
                }
            }

            R.id.ivCarpoolParkingInfo -> {
                WebViewActivity.start(
                    requireView().findViewById<ImageView>(R.id.ivCarpoolParkingInfo).context,
                    ApiConstants.PARKING_INFO,
                    getString(R.string.fragment_parking_info_parking)
                )
            }

            R.id.ivParkingInfoDaily -> {
                WebViewActivity.start(
                    requireView().findViewById<ImageView>(R.id.ivParkingInfoDaily).context,
                    ApiConstants.PARKING_INFO_DAILY,
                    getString(R.string.fragment_parking_info_daily)
                )
            }

            R.id.ivParkingPermitInfo -> {
                // Looks up ivParkingInfo rather than the tapped ivParkingPermitInfo view; only its
                // context is used to start the activity.
                WebViewActivity.start(
                    requireView().findViewById<ImageView>(R.id.ivParkingInfo).context,
                    ApiConstants.PERMIT_PARKING_INFO,
                    getString(R.string.fragment_parking_permit_parking_info)
                )
            }

            R.id.ivParkingInfo -> {
                WebViewActivity.start(
                    requireView().findViewById<ImageView>(R.id.ivParkingInfo).context, ApiConstants.EARLY_BIRD_INFO, getString(
                        R.string.fragment_parking_early_bird_info
                    )
                )

            }

            R.id.parkingViewCarpoolWarnings -> {
                // isCarpool = true selects the carpool warnings view of the shared history dialog.
                CarpoolWarningsHistoryDialogFragment().apply {
                    val b = Bundle()
                    b.putBoolean("isCarpool", true)
                    arguments = b
                }.also { fragment ->
                    activity?.supportFragmentManager?.let {
                        fragment.show(
                            it,
                            fragment.javaClass.canonicalName
                        )
                    }
                }
            }

            R.id.parkingTapAndGoLinked -> {
                // Result key "1112" carries back the card-added outcome to onFragmentResult.
                AddClipperCardsFragment().also { fragment ->
                    activity?.supportFragmentManager?.setFragmentResultListener(
                        "1112",
                        viewLifecycleOwner,
                        this
                    )
                    activity?.supportFragmentManager?.let {
                        fragment.show(
                            it, AddClipperCardsFragment::class.java.name
                        )
                    }

                }
            }

            R.id.parkingLinkLicensePlate -> {
                val fragment = AddLicenceNumberFragment()
                // Result key "117" carries back the licence-linked outcome.
                activity?.supportFragmentManager?.setFragmentResultListener(
                    "117",
                    viewLifecycleOwner,
                    this
                )
                activity?.supportFragmentManager?.let {
                    fragment.show(
                        it,
                        AddLicenceNumberFragment::class.java.name
                    )
                }
            }

            R.id.parkingTapAndGoEdit -> {
                val fragment = AccountsTapAndGoFragment().apply {
                    // isFromEdit = true opens the Tap and Go accounts screen in edit mode.
                    arguments = bundleOf("isFromEdit" to true)
                }
                activity?.supportFragmentManager?.let { fragment.show(it, AccountsTapAndGoFragment::class.java.name) }
            }


            R.id.rlPurseView -> {
                apiToken = PrefsManager.get()
                    .getString("PREF_API_TOKEN", "")
                if (apiToken.isEmpty()) {
                    val fragment = LoginPayParkingFragment()
                    val bundle = Bundle()
                    // Key "109" lets onFragmentResult resume the purse top-up after login.
                    bundle.putString("requestKey", "109")
                    fragment.arguments = bundle
                    activity?.supportFragmentManager?.setFragmentResultListener(
                        "109",
                        viewLifecycleOwner,
                        this
                    )
                    activity?.supportFragmentManager?.let {
                        fragment.show(
                            it,
                            LoginPayParkingFragment::class.java.canonicalName
                        )
                    }
                } else {
                    showPurseFundsAdd()
                }
            }
        }
    }

    private fun openDialogToChoosePermitType() {
        val dialogBuilder = AlertDialog.Builder(requireContext())
        // Not cancelable, so it closes only through one of the four buttons below, each of which
        // dismisses it and then calls getUserDetailsLicence.
        dialogBuilder.setCancelable(false)
        val dialogView = View.inflate(requireContext(), R.layout.dialog_chooser_permit_parking, null)
        dialogBuilder.setView(dialogView)
        val dialog = dialogBuilder.show()
        dialogView.findViewById<TextView>(R.id.tvDailyPermitChoose).setOnClickListener {
            isMonthlyPermitSelected = false
            viewModel.selectedProgramType.value = "DAILY"
            apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
            // Daily and EV choices check expiry right away; the monthly choice skips this and
            // shows the loading dialog instead.
            checkExpiryAndDoNeedFull("DailyPermitParking", false)
            dialog?.dismiss()
            getUserDetailsLicence()
        }
        dialogView.findViewById<TextView>(R.id.tvEvPermitChoose).setOnClickListener {
            isMonthlyPermitSelected = false
            viewModel.selectedProgramType.value = "EV"
            apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
            checkExpiryAndDoNeedFull("EVPermitParking", false)
            dialog?.dismiss()
            getUserDetailsLicence()
        }
        dialogView.findViewById<TextView>(R.id.tvMonthlyPermitChoose).setOnClickListener {
            isMonthlyPermitSelected = true
            viewModel.selectedProgramType.value = "MONTHLY"
            apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
            dialog?.dismiss()
            // loadingDialog may still be null here, in which case no spinner is shown.
            loadingDialog?.setLoading(true, activity)
            getUserDetailsLicence()
        }

        dialogView.findViewById<TextView>(R.id.permitParkingCancel)
            .setOnClickListener {
                // Cancel still refreshes licence details, with the monthly flag cleared.
                dialog?.dismiss()
                isMonthlyPermitSelected = false
                getUserDetailsLicence()
            }
    }

    /**
     * A non-empty stored token means a saved payment method exists; the name and nonce are passed
     * along as read, possibly empty.
     */
    private fun showPurseFundsAdd() {
        val paymentMethodToken =
            PrefsManager.get().getString("paymentTokenId", "")
        val paymentMethodName =
            PrefsManager.get().getString("paymentMethod", "")
        val paymentNonce =
            PrefsManager.get().getString("paymentNonce", "")
        if (paymentMethodToken.isNotEmpty()) {
            showTransactionSummaryFragment(
                paymentMethodToken,
                paymentMethodName,
                paymentNonce
            )
        } else {
            // No stored payment method: ask the user to add one first
            AlertPaymentMethods().also { fragment ->
                val b = Bundle()
                b.putString("error", getString(R.string.please_add_payment_method))
                fragment.arguments = b
                activity?.supportFragmentManager?.let {
                    fragment.show(
                        it,
                        "com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods"
                    )
                }
            }
        }
    }
}
