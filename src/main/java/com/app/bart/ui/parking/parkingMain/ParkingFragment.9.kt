package com.app.bart.ui.parking.parkingMain

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.parking.ResponseParkingStatus
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.ui.parking.addClipperCardNumber.AddClipperCardsFragment
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity
import com.app.bart.ui.parking.parkingFillDetails.monthlyPermit.MonthlyPermitDetailsActivity
import com.app.bart.ui.parking.paymentMethods.MonthlyPermitPaymentActivity
import com.app.bart.ui.parking.transactionHistory.TransactionHistoryViewModel
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.auth0.android.result.UserProfile
import com.google.android.material.snackbar.Snackbar
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class ParkingFragment : Fragment(), View.OnClickListener, UpdateMetaInfo.OnUpdateSuccessListener,
    FragmentResultListener, AddClipperCardsFragment.ClipperAddedInterface {
    private lateinit var viewModel: TransactionHistoryViewModel
    private var loadingDialog: LoadingDialog? = null
    private var timer: Timer? = null
    private var runnable: TimerTask? = null
    private var apiToken = ""
    private var isMonthlyPermitSelected = false
    private var dataResponse: ResponseParkingStatus? = null
    var purseId: String? = null
    var purseBalance: String? = null
    private var isloadedLicience = false
    lateinit var resultLauncher: ActivityResultLauncher<Intent>

    private fun setSavedCardsObserver() {
        viewModel.savedCardsUserData.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }

                1 -> {
                    // dismiss loader and show data
                    loadingDialog?.setLoading(false, activity)
                    isloadedLicience = true
                    val savedCardsResponse = it.data as? ResponseSavedCards
                    // Any status other than "subscribed", including a null response, turns the
                    // subscription off and hides the tap view.
                    BartApp.tabNGoSubcription =
                        savedCardsResponse?.tapAndGoSubscriberStatus == "subscribed"
                    if (BartApp.tabNGoSubcription)
                        requireView().findViewById<RelativeLayout>(R.id.rlTapView).visibility =
                            View.VISIBLE
                    else requireView().findViewById<RelativeLayout>(R.id.rlTapView).visibility =
                        View.GONE

                    val licenses = savedCardsResponse?.licensePlate?.licencePlates ?: arrayListOf()

                    // filter out INAC & MIGRATED
                    val licencePlates =
                        licenses.filter { card -> (card.status != "INAC" && card.status != "MIGRATED") }
                    if (licencePlates.isNotEmpty()) {
                        val str = StringBuilder()
                        // Joins plates as "A, B, C" with no trailing separator. For example, three
                        // plates give two ", " separators.
                        licencePlates.forEachIndexed { index, license ->
                            if (index == licencePlates.size - 1) str.append(license.plateNumber)
                            else str.append(license.plateNumber + ", ")
                        }
                        requireView().findViewById<TextView>(R.id.tvLicenseSubHeading)?.text =
                            str.toString()
                        // check if there are multiple lines in this textView and make the layout heights dynamically
                        if (requireView().findViewById<TextView>(R.id.tvLicenseSubHeading).lineCount > 1) {
                            setHeightOfGridDynamically(true)
                        } else {
                            setHeightOfGridDynamically(false)
                        }
                    } else {
                        setHeightOfGridDynamically(false)
                        requireView().findViewById<TextView>(R.id.tvLicenseSubHeading).text =
                            getString(R.string.add_licence_number)
                    }
                    // Stores false when the response or the field is null, so a stale true from an
                    // earlier load does not carry over.
                    PrefsManager.get()
                        .save("PREF_PERMIT_MIGRATION", savedCardsResponse?.pendingPermitMigration?:false)
                    // Both conditions are needed: the saved program type alone does not trigger
                    // navigation, only a monthly permit choice made in this fragment.
                    if (getSelectedProgramType() == "MonthlyPermitParking" && isMonthlyPermitSelected) {
                        viewModel.selectedProgramType.value = "MONTHLY"
                        apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
                        // The migration flag read here is the value saved just above from this
                        // same response, so the save must stay before this check.
                        if (PrefsManager.get().getBoolean("PREF_PERMIT_MIGRATION", false)) {
                            // Clearing the selection before launching keeps a later emission of
                            // this observer from launching the migration flow a second time.
                            isMonthlyPermitSelected = false
                            viewModel.selectedProgramType.value = "EarlyBirdParking"
                            resultLauncher.launch(
                                Intent(
                                    context,
                                    MonthlyPermitPaymentActivity::class.java
                                ).putExtra("typeParking", "MonthlyPermitParking")
                                    .putExtra(
                                        "isMigration",
                                        true
                                    ).putExtra("phone", savedCardsResponse?.phoneNumber ?: "")
                                    .addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    )
                            )
                        } else if (getSelectedProgramType() == "MonthlyPermitParking")
                            startActivity(
                                Intent(
                                    context,
                                    MonthlyPermitDetailsActivity::class.java
                                ).addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                                ).putExtra(
                                    "TYPE_PARKING", getSelectedProgramType()
                                ).putExtra(
                                    "ARG_PURSE_BALANCE", purseBalance ?: ""
                                ).putExtra("ARG_NEED_TO_ADD_FUND", false)
                                    .putExtra("violationMsg",
                                        if ((getSelectedProgramType() != "EarlyBirdParking") && (dataResponse?.userData?.carpoolViolationsDone
                                                ?.let {
                                                    it != 0
                                                }
                                                ?: true)) {
                                            // When carpoolViolationsDone is null, the outer check
                                            // passes; the missing count then reads as 0 here, so
                                            // the message is built unless the allowed maximum is
                                            // negative.
                                            if (dataResponse?.userData?.carpoolViolationsDone
                                                    ?: 0 > (dataResponse?.userData?.maxCarpoolViolationsAllowed
                                                    ?: 0)
                                            ) { // return empty string
                                                ""
                                            } else {
                                                getViolationMsg()
                                            }
                                        } else {
                                            ""
                                        }
                                    )
                                    .putExtra("ARG_PURSE_ID", purseId ?: "")
                            )
                    }
                }

                3 -> {
                    loadingDialog?.setLoading(false, activity)
                }

                // Status 5 leaves the loader showing; this fragment is registered as the listener
                // so it can reload once the token is renewed.
                5 -> {
                    // renew the session token and reload user details
                    if (context != null) {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(
                            activity,
                            false,
                            "userDetails",
                            false
                        )
                    }
                }

                6 -> {
                    loadingDialog?.setLoading(false, activity)
                }

                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(
                        context,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }

                0 -> {
                    loadingDialog?.setLoading(false, activity)
                    // The snackbar is shown only while resumed, so an error delivered in the
                    // background is dropped instead of shown late.
                    if (isResumed) {
                        view?.let { rootView ->
                            val snackbar = Snackbar.make(
                                rootView,
                                getString(R.string.server_error),
                                Snackbar.LENGTH_SHORT
                            )
                            snackbar.show()
                        }
                    }
                }

                else -> {
                    loadingDialog?.setLoading(false, activity)
                }
            }
        }
    }

    private fun setEmployeeId() {
        val profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        // A missing profile, a missing key or a non-String value all fall back to "", which shows
        // the click-here prompt.
        val bartEmployeeId = profile?.userMetadata?.get("bart_employee_id") as? String ?: ""
        // The link movement method is needed for the clickable span from spanBoldClick to receive
        // taps.
        requireView().findViewById<TextView>(R.id.tvBartEmployee)?.movementMethod =
            LinkMovementMethod()

        requireView().findViewById<TextView>(R.id.tvBartEmployee)?.text = if (bartEmployeeId.isNotEmpty())
            spanBoldClick(
                getString(R.string.bart_employee_id) + ":" + bartEmployeeId,
                bartEmployeeId
            )
        else
            spanBoldClick(
                getString(R.string.if_you_are_a_bart_employee_click_here),
                getString(R.string.click_here)
            )
    }


    private fun openClipperNumberFragment(typeParking: String) {
        val profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        var clipperId = profile?.userMetadata?.get("clipper_id") as? String ?: ""
        var bartEmployeeId = profile?.userMetadata?.get("bart_employee_id") as? String ?: ""
        val additionalIds = profile?.userMetadata?.get("additional_clipper_ids") as? String ?: ""

        // The sheet opens only when the user has no primary, additional or employee ID; any one of
        // them goes straight to the process screen.
        if (clipperId.isEmpty() && additionalIds.isEmpty() && bartEmployeeId.isEmpty()) {
            val addClipperNumberSheet = AddClipperCardsFragment()
            addClipperNumberSheet.setClipperListeners(this, typeParking)
            // The listener is tied to viewLifecycleOwner, so it is removed when this view is
            // destroyed; "116" must match the key the sheet uses for its result.
            activity?.supportFragmentManager?.setFragmentResultListener(
                "116",
                viewLifecycleOwner,
                this
            )
            activity?.supportFragmentManager?.let {
                addClipperNumberSheet.show(
                    it,
                    AddClipperCardsFragment::class.java.name
                )
            }
        } else {
            startActivity(
                Intent(context, ParkingProcessActivity::class.java).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
                    .putExtra(
                        "TYPE_PARKING", getSelectedProgramType()
                    )
                    .putExtra("violationMsg",
                        if ((getSelectedProgramType() != "EarlyBirdParking") && (dataResponse?.userData?.carpoolViolationsDone
                                ?.let {
                                    it != 0
                                }
                                ?: true)) {
                            // Strictly greater: a user exactly at the allowed maximum still gets
                            // getViolationMsg(); only one past it gets an empty string. A null
                            // maximum counts as 0, so any positive count then exceeds it.
                            if (dataResponse?.userData?.carpoolViolationsDone
                                    ?: 0 > (dataResponse?.userData?.maxCarpoolViolationsAllowed
                                    ?: 0)
                            ) { // return empty string
                                ""
                            } else {
                                getViolationMsg()
                            }
                        } else {
                            ""
                        }
                    )
                    .putExtra(
                        "ARG_PURSE_BALANCE", purseBalance ?: ""
                    )
                    .putExtra("ARG_NEED_TO_ADD_FUND", false)
                    .putExtra("ARG_PURSE_ID", purseId ?: "")
            )
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // A cancelled Timer cannot be reused; any restart has to create a new Timer.
        timer?.cancel()
        runnable = null
    }

    private fun getTimeOfDay(): Int {
        val calendar = Calendar.getInstance()
        val timeOfDay = calendar[Calendar.HOUR_OF_DAY]
        // Hours 0-11 map to 0, 12-15 map to 2, and 16-23 map to 1. For example, 14:30 returns 2.
        return if (timeOfDay in 0..11) {
            0
        } else if (timeOfDay in 12..15) {
            2
        } else {
            1
        }
    }

    companion object {

        fun start(
        ): Fragment {
            val fragment = ParkingFragment()
            val args = Bundle()
            // An empty Bundle is attached so the fragment always has non-null arguments.
            fragment.arguments = args

            return fragment
        }
    }
}
