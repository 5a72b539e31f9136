package com.app.bart.ui.parking.parkingMain

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.parking.ResponseParkingStatus
import com.app.bart.ui.parking.addClipperCardNumber.AddClipperCardsFragment
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity
import com.app.bart.ui.parking.parkingFillDetails.dailyPermits.PermitParkingDetailsActivity
import com.app.bart.ui.parking.parkingFillDetails.monthlyPermit.MonthlyPermitDetailsActivity
import com.app.bart.ui.parking.transactionHistory.TransactionHistoryViewModel
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.auth0.android.result.UserProfile
import java.util.Timer

class ParkingFragment : Fragment(), View.OnClickListener,
    UpdateMetaInfo.OnUpdateSuccessListener, FragmentResultListener,
    AddClipperCardsFragment.ClipperAddedInterface {
    private lateinit var viewModel: TransactionHistoryViewModel
    private var loadingDialog: LoadingDialog? = null
    private var purseId: String? = null
    private var purseBalance: String? = null
    private var dataResponse: ResponseParkingStatus? = null
    private var timer: Timer? = null

    /**
     * isUpdateJoinCarpool marks a join waiting on a profile update; isJoinCarpool marks it as
     * confirmed once the carpool status check is sent.
     */
    private var isJoinCarpool = false
    private var isUpdateJoinCarpool = false

    companion object {
        /**
         * Arguments are set to an empty Bundle so the fragment is created with a non-null
         * arguments object.
         */
        fun start(): Fragment {
            val args = Bundle()
            val frag = ParkingFragment()
            frag.arguments = args
            return frag
        }
    }

    // Routes the result of a finished update to the matching parking flow.
    override fun onUpdateSuccess(data: Any?) {
        // The listener may be called off the main thread, so dialog and navigation work is posted
        // to the UI thread. If the fragment is detached, activity is null and the whole result is
        // dropped without effect.
        activity?.runOnUiThread {

            // The loading dialog is hidden for every outcome, including the branches that start
            // another request.
            loadingDialog?.setLoading(false, activity)
            // "status" and "userDetails" trigger follow-up loads instead of navigation; all other
            // values fall into the routing below.
            if (data is String && data == "status") {
                checkParkingStatus()
            } else if (data is String && data == "userDetails") {
                getUserDetailsLicence()
            } else {
                // The profile is read once here so every routing branch shares the same
                // identifiers.
                val dataProfile: UserProfile? =
                    PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
                var clipperID = dataProfile?.getUserMetadata()?.get("clipper_id") as? String ?: ""
                val employeeId = dataProfile?.getUserMetadata()?.get("bart_employee_id") as? String ?: ""

                when {
                    // A permit request opens a chooser first; the monthly and daily values below
                    // are the direct routes once a type is known.
                    data is String && data == "PermitParking" -> {
                        openDialogToChoosePermitType()
                    }
                    data is String && data == "MonthlyPermitParking" -> {
                        // All launches use FLAG_ACTIVITY_CLEAR_TOP so an existing instance of the
                        // target in the task is brought forward rather than stacked again. Purse
                        // id and balance are passed as "" when not yet known, and
                        // ARG_NEED_TO_ADD_FUND is always false from this screen.
                        startActivity(
                            Intent(context, MonthlyPermitDetailsActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .putExtra(
                                    "TYPE_PARKING",
                                    getSelectedProgramType()
                                )
                                .putExtra(
                                    "ARG_PURSE_BALANCE",
                                    purseBalance ?: ""
                                )
                                .putExtra(
                                    "ARG_NEED_TO_ADD_FUND",
                                    false
                                )
                                .putExtra(
                                    "violationMsg",
                                    if (getSelectedProgramType() == "EarlyBirdParking")
                                        ""
                                    else if (dataResponse?.userData?.carpoolViolationsDone != 0 &&
                                        (dataResponse?.userData?.carpoolViolationsDone ?: 0) <=
                                        (dataResponse?.userData?.maxCarpoolViolationsAllowed
                                            ?: 0)
                                    )
                                        getViolationMsg()
                                    else ""
                                )
                                .putExtra(
                                    "ARG_PURSE_ID",
                                    purseId ?: ""
                                )
                        )
                    }
                    data is String && data == "DailyPermitParking" -> {
                        startActivity(
                            Intent(context, PermitParkingDetailsActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .putExtra(
                                    "TYPE_PARKING",
                                    getSelectedProgramType()
                                )
                                .putExtra(
                                    "violationMsg",
                                    if (getSelectedProgramType() == "EarlyBirdParking" ||
                                        getSelectedProgramType() == "DailyPermitParking" ||
                                        getSelectedProgramType() == "MonthlyPermitParking"
                                    )
                                        ""
                                    else if (dataResponse?.userData?.carpoolViolationsDone != 0 &&
                                        (dataResponse?.userData?.carpoolViolationsDone ?: 0) <=
                                        (dataResponse?.userData?.maxCarpoolViolationsAllowed
                                            ?: 0)
                                    )
                                        getViolationMsg()
                                    else ""
                                )
                                .putExtra(
                                    "ARG_PURSE_BALANCE",
                                    purseBalance ?: ""
                                )
                                .putExtra(
                                    "ARG_NEED_TO_ADD_FUND",
                                    false
                                )
                                .putExtra(
                                    "ARG_PURSE_ID",
                                    purseId ?: ""
                                )
                        )
                    }
                    (data is String && data == "CarpoolParking") || (data is String && data == "DailyParking") -> {
                        // Only when neither a clipper_id nor a bart_employee_id is stored in the
                        // profile metadata does the user get sent to add a Clipper card; either
                        // one alone is enough to continue. A missing profile, missing metadata or
                        // a non-String value all collapse to "" and count as absent.
                        if (clipperID.isEmpty() && employeeId.isEmpty()) {
                            // The cast always succeeds because this branch is only reached when
                            // data is one of the two String values.
                            openClipperNumberFragment(data as String)
                        } else {
                            if (data == "CarpoolParking") {
                                val ssoId: HashMap<String, String> = HashMap()
                                val list = PrefsManager.get()
                                    .getObject("PREF_PROFILE_DATA", UserProfile::class.java)
                                list?.let {
                                    ssoId["sso_id"] = list.id ?: ""
                                }

                                // A pending carpool join is turned into an active one here: the
                                // update flag is cleared and the timer cancelled before
                                // isJoinCarpool is set, so the status check that follows sees the
                                // join as in progress rather than still awaiting an update.
                                if (isUpdateJoinCarpool) {
                                    isUpdateJoinCarpool = false
                                    timer?.cancel()
                                    isJoinCarpool = true
                                }
                                // Carpool does not open a screen directly; it re-queries parking
                                // status keyed by sso_id. With no stored profile the map stays
                                // empty, and with a profile whose id is null the value is "".
                                viewModel.checkParkingStatus(ssoId)

                            } else {
                                // DailyParking with a known identifier goes straight to the
                                // parking process screen.
                                startActivity(
                                    Intent(context, ParkingProcessActivity::class.java)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .putExtra(
                                            "TYPE_PARKING",
                                            getSelectedProgramType()
                                        )
                                        .putExtra(
                                            "violationMsg",
                                            if (getSelectedProgramType() == "EarlyBirdParking" ||
                                                getSelectedProgramType() == "DailyPermitParking" ||
                                                getSelectedProgramType() == "MonthlyPermitParking"
                                            )
                                                ""
                                            else if (dataResponse?.userData?.carpoolViolationsDone != 0 &&
                                                (dataResponse?.userData?.carpoolViolationsDone
                                                    ?: 0) <=
                                                (dataResponse?.userData?.maxCarpoolViolationsAllowed
                                                    ?: 0)
                                            )
                                                getViolationMsg()
                                            else ""
                                        )
                                        .putExtra(
                                            "ARG_PURSE_BALANCE",
                                            purseBalance ?: ""
                                        )
                                        .putExtra(
                                            "ARG_NEED_TO_ADD_FUND",
                                            false
                                        )
                                        .putExtra(
                                            "ARG_PURSE_ID",
                                            purseId ?: ""
                                        )
                                )
                            }

                        }
                    }
                    else -> {
                        // Any unrecognised value, including null or a non-String, falls back to
                        // the general parking process screen with the selected program type.
                        startActivity(
                            Intent(context, ParkingProcessActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .putExtra(
                                    "TYPE_PARKING",
                                    getSelectedProgramType()
                                )
                                .putExtra(
                                    "violationMsg",
                                    if (getSelectedProgramType() == "EarlyBirdParking" ||
                                        getSelectedProgramType() == "DailyPermitParking" ||
                                        getSelectedProgramType() == "MonthlyPermitParking"
                                    )
                                        ""
                                    else if (dataResponse?.userData?.carpoolViolationsDone != 0 &&
                                        (dataResponse?.userData?.carpoolViolationsDone ?: 0) <=
                                        (dataResponse?.userData?.maxCarpoolViolationsAllowed
                                            ?: 0)
                                    )
                                        getViolationMsg()
                                    else ""
                                )
                                .putExtra(
                                    "ARG_PURSE_BALANCE",
                                    purseBalance ?: ""
                                )
                                .putExtra(
                                    "ARG_NEED_TO_ADD_FUND",
                                    false
                                )
                                .putExtra(
                                    "ARG_PURSE_ID",
                                    purseId ?: ""
                                )
                        )
                    }
                }
            }
        }
    }

}
