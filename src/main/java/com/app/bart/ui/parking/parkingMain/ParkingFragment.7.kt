package com.app.bart.ui.parking.parkingMain

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import com.app.bart.R
import com.app.bart.model.parking.ResponseParkingStatus
import com.app.bart.ui.parking.addClipperCardNumber.AddClipperCardsFragment
import com.app.bart.ui.parking.loginBeforeParking.LoginPayParkingFragment
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryDialogFragment
import com.app.bart.ui.parking.transactionHistory.TransactionHistoryViewModel
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo

// Helpers that open the transaction summary and the parking dialogs,
// chosen by the selected program type and status.
class ParkingFragment : Fragment(), View.OnClickListener, UpdateMetaInfo.OnUpdateSuccessListener,
    FragmentResultListener, AddClipperCardsFragment.ClipperAddedInterface {

    private lateinit var viewModel: TransactionHistoryViewModel
    private var dataResponse: ResponseParkingStatus? = null
    private var purseBalance: String? = null
    private var purseId: String? = null
    private var apiToken: String = ""

    private fun showTransactionSummaryFragment(
        paymentToken: String,
        paymentMethod: String,
        paymentNonce: String
    ) {
        val dialogFragment = TransactionSummaryDialogFragment()
        val bundle = Bundle()
        bundle.putString("ARG_STATION_NAME", "")
        bundle.putString("ARG_STATION_FEES", "")
        bundle.putString("ARG_TYPE_PARKING", "")
        bundle.putString("ARG_CARPOOL_ID", "")
        bundle.putString("ARG_PURSE_BALANCE", purseBalance)
        bundle.putParcelable("ARG_SUMMARY", null)
        bundle.putBoolean("ARG_IS_PURSE", false)
        bundle.putString("ARG_PURSE_ID", purseId ?: "")
        bundle.putBoolean("ARG_PURSE_DIRECT_FUND", true)
        // A saved payment token takes precedence; the nonce is sent only when no token exists, and
        // the dialog receives exactly one of the two.
        if (paymentToken.isEmpty()) {
            bundle.putString("ARG_NONCE", paymentNonce)
        } else {
            bundle.putString("ARG_TOKEN", paymentToken)
        }

        bundle.putString("ARG_PAYMENT_METHOD", paymentMethod)

        dialogFragment.arguments = bundle
        // Nothing is shown when the fragment is not attached to an activity.
        activity?.let {
            it.supportFragmentManager
                .beginTransaction()
                .apply {
                    // Clearing the transitions makes the summary appear and leave without
                    // animation.
                    dialogFragment.enterTransition = null
                    dialogFragment.exitTransition = null
                    dialogFragment.returnTransition = null
                }
                .add(R.id.container, dialogFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss()
        }
    }

    private fun checkStatusAndClick(
        status: String
    ) {
        var str: String? = null
        val typeParking = viewModel.selectedProgramType.value
        // The token is reread on every click so a login finished in another screen is picked up;
        // an empty value means not logged in.
        apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
        // Permit-style programs skip the status check entirely: they need only a login or go
        // straight to parking.
        if (typeParking != null
            && (typeParking == "EV" || typeParking == "PERM" || typeParking == "DAILY" || typeParking == "MONTHLY")
        ) {
            if (apiToken.isEmpty()) {
                val dialogFragment = LoginPayParkingFragment()
                val bundle = Bundle()
                // The login dialog returns its result under "117", the key this fragment listens
                // on for permit programs.
                bundle.putString("requestKey", "117")
                dialogFragment.arguments = bundle
                activity?.supportFragmentManager?.setFragmentResultListener(
                    "117",
                    viewLifecycleOwner,
                    this
                )
                activity?.supportFragmentManager?.let {
                    dialogFragment.show(it, LoginPayParkingFragment::class.java.canonicalName)
                }
            } else {
                // With a token, map the program type to the parking name passed on; "CARP" and
                // "DLY" cannot reach this branch, since the outer check admits only EV, PERM,
                // DAILY and MONTHLY.
                checkExpiryAndDoNeedFull(
                    when (typeParking) {
                        "EV" -> "EVPermitParking"
                        "CARP" -> "CarpoolParking"
                        "DLY" -> "DailyParking"
                        "PERM" -> "PermitParking"
                        "DAILY" -> "DailyPermitParking"
                        "MONTHLY" -> "MonthlyPermitParking"
                        else -> "EarlyBirdParking"
                    }, false
                )
            }
        } else {
            // Status strings other than the four handled below do nothing.
            when (status) {
                "Blocked" -> {
                    val dialogFragment = FreeParkingDialogFragment()
                    val bundle = Bundle()
                    bundle.putBoolean("blocked", true)
                    dialogFragment.arguments = bundle
                    activity?.supportFragmentManager?.let {
                        dialogFragment.show(it, dialogFragment.javaClass.canonicalName)
                    }
                }

                "Opens" -> {
                    // Carpool and daily programs with a saved token and at least one recorded
                    // violation go through the violation check first; missing user data counts as
                    // zero violations, which skips this path.
                    if ((typeParking == "CARP" || typeParking == "DLY") && apiToken.isNotEmpty()
                        && (dataResponse?.userData?.carpoolViolationsDone ?: 0) > 0
                    ) {
                        val dialogFragment = FreeParkingDialogFragment()
                        val bundle = Bundle()
                        bundle.putString("msg", dataResponse?.userData?.violationMsg ?: "")
                        // Too many violations: show the locked dialog, otherwise continue to parking
                        if ((dataResponse?.userData?.carpoolViolationsDone
                                ?: 0) > (dataResponse?.userData?.maxCarpoolViolationsAllowed
                                ?: 0)
                        ) {
                            // Locking happens only when violations strictly exceed the allowed
                            // count, so a user exactly at the limit still continues to parking.
                            bundle.putBoolean("isLocked", true)
                            bundle.putString(
                                "msg", dataResponse?.userData?.carpoolBlockedMsg ?: ""
                            )
                            bundle.putBoolean("violation", true)
                            bundle.putString("typeParking", typeParking)
                            dialogFragment.arguments = bundle
                            // The locked dialog reports back under key "505"; the listener is tied
                            // to the view lifecycle, so results arriving after the view is
                            // destroyed are not delivered here.
                            activity?.supportFragmentManager?.setFragmentResultListener(
                                "505",
                                viewLifecycleOwner,
                                this
                            )
                            activity?.supportFragmentManager?.let {
                                dialogFragment.show(it, dialogFragment.javaClass.simpleName)
                            }
                        } else {
                            checkExpiryAndDoNeedFull(
                                when (viewModel.selectedProgramType.value) {
                                    "CARP" -> "CarpoolParking"
                                    "DLY" -> "DailyParking"
                                    "DAILY" -> "DailyPermitParking"
                                    "MONTHLY" -> "MonthlyPermitParking"
                                    "EV" -> "EVPermitParking"
                                    else -> "EarlyBirdParking"
                                }, false
                            )
                        }
                    } else {
                        if (apiToken.isEmpty()) {
                            val dialogFragment = LoginPayParkingFragment()
                            val bundle = Bundle()
                            // Each program type gets its own request key so the login result can
                            // tell which parking flow to resume; anything unlisted falls back to
                            // "106".
                            val requestKey = when (typeParking) {
                                "EV" -> "129"
                                "DLY" -> "110"
                                "CARP" -> "107"
                                "DAILY" -> "118"
                                "MONTHLY" -> "119"
                                else -> "106"
                            }
                            bundle.putString("requestKey", requestKey)
                            dialogFragment.arguments = bundle
                            // The listener is registered before the dialog is shown, so a result
                            // delivered by the login dialog finds a listener waiting.
                            activity?.supportFragmentManager?.setFragmentResultListener(
                                requestKey,
                                viewLifecycleOwner,
                                this
                            )
                            activity?.supportFragmentManager?.let {
                                dialogFragment.show(
                                    it,
                                    LoginPayParkingFragment::class.java.canonicalName
                                )
                            }
                        } else {
                            // Here typeParking is neither EV, PERM, DAILY nor MONTHLY, so anything
                            // other than CARP or DLY, including null, is treated as early bird
                            // parking.
                            checkExpiryAndDoNeedFull(
                                if (typeParking == "CARP") "CarpoolParking"
                                else if (typeParking == "DLY") "DailyParking"
                                else "EarlyBirdParking", false
                            )
                        }
                    }
                }

                "Free" -> {
                    val dialogFragment = FreeParkingDialogFragment()
                    val bundle = Bundle()
                    bundle.putBoolean("free", true)
                    // A null program type is shown as early bird ("5AM") parking.
                    bundle.putString("typeParking", typeParking ?: "5AM")
                    dialogFragment.arguments = bundle
                    activity?.supportFragmentManager?.let {
                        dialogFragment.show(it, dialogFragment.javaClass.canonicalName)
                    }
                }

                "Closed" -> {
                    val dialogFragment = FreeParkingDialogFragment()
                    val bundle = Bundle()
                    // Opening and closing times come from the block matching the program; any type
                    // other than "5AM" or "DLY" reads the carpool hours.
                    str = when (typeParking) {
                        "5AM" -> dataResponse?.earlyBirdParking?.openingTime
                        "DLY" -> dataResponse?.dailyParking?.openingTime
                        else -> dataResponse?.carpoolParking?.openingTime
                    }
                    bundle.putString("openTime", str)
                    str = when (typeParking) {
                        "5AM" -> dataResponse?.earlyBirdParking?.closingTime
                        "DLY" -> dataResponse?.dailyParking?.closingTime
                        else -> dataResponse?.carpoolParking?.closingTime
                    }
                    bundle.putString("closeTime", str)
                    bundle.putString("typeParking", typeParking ?: "5AM")
                    dialogFragment.arguments = bundle
                    activity?.supportFragmentManager?.let {
                        dialogFragment.show(it, dialogFragment.javaClass.canonicalName)
                    }
                }
            }
        }
    }
}
