package com.app.bart.ui.parking.parkingMain

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.parking.ResponseParkingStatus
import com.app.bart.ui.parking.addClipperCardNumber.AddClipperCardsFragment
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity
import com.app.bart.ui.parking.parkingFillDetails.dailyPermits.PermitParkingDetailsActivity
import com.app.bart.ui.parking.transactionHistory.TransactionHistoryViewModel
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.compareExpiry
import com.auth0.android.result.UserProfile
import java.util.Timer

/**
 * Receives parking-status results, token-renewal callbacks, fragment results and notice of an
 * added Clipper card, so one instance drives the whole parking entry flow.
 */
class ParkingFragment : Fragment(), View.OnClickListener,
    UpdateMetaInfo.OnUpdateSuccessListener, FragmentResultListener,
    AddClipperCardsFragment.ClipperAddedInterface {
    private var dataResponse: ResponseParkingStatus? = null
    private var isJoinCarpool: Boolean = false
    private var isUpdateJoinCarpool: Boolean = false
    private var purseId: String? = null
    private var purseBalance: String? = null
    private var timer: Timer? = null
    private lateinit var viewModel: TransactionHistoryViewModel
    private var loadingDialog: LoadingDialog? = null
    private var apiToken: String = ""

    private fun checkExpiryAndDoNeedFull(typeParking: String, isJoinCarpool: Boolean) {
        if (compareExpiry()) {
            val userProfile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
            var clipperNo = (userProfile?.userMetadata?.get("clipper_id") as? String) ?: ""
            var barnEmpID = userProfile?.userMetadata?.get("bart_employee_id") as? String
            // Daily parking needs a Clipper number; with none saved the user is sent to add one
            // instead of starting the flow.
            if (typeParking == "DailyParking" && clipperNo.isEmpty()) {
                openClipperNumberFragment(typeParking)
            } else if (typeParking == "PermitParking") {
                openDialogToChoosePermitType()
            } else if (typeParking == "CarpoolParking") {
                val userProfile1 = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
                val hashmap: HashMap<String, String> = if (userProfile1 != null) {
                    // With no saved profile the map is empty and the status request goes out
                    // without sso_id.
                    hashMapOf("sso_id" to "${(userProfile1.id ?: "")}")
                } else {
                    hashMapOf()
                }
                // Stops the status timer so a scheduled status check cannot run alongside this
                // manual one.
                timer?.cancel()
                loadingDialog?.setLoading(true, activity)
                // Set before the status request so the status result can be handled as a carpool
                // join rather than a plain refresh.
                this.isJoinCarpool = true
                viewModel.checkParkingStatus(hashmap)
            } else {
                if (typeParking == "DailyPermitParking" ||
                    typeParking == "EVPermitParking"
                ) {
                    val mIntent =
                        Intent(context, PermitParkingDetailsActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("TYPE_PARKING", getSelectedProgramType())
                            .putExtra("ARG_PURSE_BALANCE", purseBalance ?: "")
                            .putExtra("ARG_NEED_TO_ADD_FUND", false)
                            .putExtra(
                                "violationMsg",
                                if (getSelectedProgramType() != "EarlyBirdParking") {
                                    // No message when zero violations are recorded; a null
                                    // userData also fails this test and falls through to the limit
                                    // check, where both sides become 0 and 0 <= 0 picks the
                                    // message.
                                    if (dataResponse?.userData?.carpoolViolationsDone == 0) ""
                                    else {
                                        // Example: 2 done with 3 allowed shows the message; 4 done
                                        // with 3 allowed sends an empty string.
                                        if ((dataResponse?.userData?.carpoolViolationsDone ?: 0) <= (dataResponse?.userData?.maxCarpoolViolationsAllowed
                                                ?: 0)
                                        ) getViolationMsg()
                                        else ""
                                    }
                                } else ""
                            )
                            .putExtra("ARG_PURSE_ID", purseId ?: "")
                    startActivity(mIntent)
                } else if (typeParking == "MonthlyPermitParking") {
                    // The dialog is shown even when getUserDetailsLicence makes no request because
                    // apiToken is empty.
                    loadingDialog?.setLoading(true, activity)
                    getUserDetailsLicence()

                } else {
                    val mIntent = Intent(context, ParkingProcessActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("TYPE_PARKING", getSelectedProgramType())
                        .putExtra("ARG_PURSE_BALANCE", purseBalance ?: "")
                        .putExtra("ARG_NEED_TO_ADD_FUND", false)
                        .putExtra(
                            "violationMsg",
                            if (getSelectedProgramType() != "EarlyBirdParking") {
                                if (dataResponse?.userData?.carpoolViolationsDone == 0) ""
                                else {
                                    if ((dataResponse?.userData?.carpoolViolationsDone ?: 0) <= (dataResponse?.userData?.maxCarpoolViolationsAllowed
                                            ?: 0)
                                    ) getViolationMsg()
                                    else ""
                                }
                            } else ""
                        )
                        .putExtra("ARG_PURSE_ID", purseId ?: "")
                    startActivity(mIntent)
                }
            }
        } else {
            // Expired token: the requested flow is not started here; the parking type is handed to
            // renewToken so it can resume after the update-success callback.
            loadingDialog?.setLoading(true, activity)
            UpdateMetaInfo.setUpdateSuccessListener(this)
            // Renewal is skipped once the view is gone, which leaves the loading dialog shown and
            // no listener call expected.
            if (view?.context != null) {
                // Remembers whether this call came from the carpool path, since the isJoinCarpool
                // field may be set again before renewal finishes.
                isUpdateJoinCarpool = isJoinCarpool
                UpdateMetaInfo.renewToken(activity, false, typeParking)
            }
        }
    }

    private fun joinCarpool() {
        val userProfile =
            PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        val clipperNo = (userProfile?.userMetadata?.get("clipper_id") as? String) ?: ""
        val barnEmpID = (userProfile?.userMetadata?.get("bart_employee_id") as? String) ?: ""
        // Either a Clipper number or an employee ID is enough to join; only when both are empty is
        // the user asked for a Clipper card.
        if (clipperNo.isEmpty() && barnEmpID.isEmpty()) {
            openClipperNumberFragment("CarpoolParking")
        } else {
            viewModel.joinCarpool()
        }
    }

    private fun getUserDetailsLicence() {
        // Saved cards are fetched only once an API token is held; otherwise this does nothing.
        if (apiToken.isNotEmpty()) {
            viewModel.getSavedCards()
        }
    }
}
