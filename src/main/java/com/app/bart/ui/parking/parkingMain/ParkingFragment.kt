package com.app.bart.ui.parking.parkingMain

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.parking.ResponseParkingStatus
import com.app.bart.ui.parking.addClipperCardNumber.AddClipperCardsFragment
import com.app.bart.ui.parking.transactionHistory.TransactionHistoryViewModel
import com.app.bart.utils.UpdateMetaInfo
import com.auth0.android.result.UserProfile
import java.util.Timer
import java.util.TimerTask

// This file is one excerpt of the ParkingFragment class. It covers the fragment's
// state, its companion constants and factory, the activity result setup, and the
// clipper-added handler that picks a program type and starts the matching status check.
// Members used here but declared in other parts:
//   private fun setWishes()
//   private fun checkStatusAndClick(status: String)
class ParkingFragment : Fragment(), View.OnClickListener,
    UpdateMetaInfo.OnUpdateSuccessListener, FragmentResultListener,
    AddClipperCardsFragment.ClipperAddedInterface {
    companion object {
        /**
         * Both delays are in milliseconds: 30000 is 30 seconds and 1000 is 1 second.
         */
        private const val DELAY_UPDATE: Long = 30000
        private const val DELAY_TIMER: Long = 1000

        /**
         * onClipperAdded matches on these exact strings, so callers must send the same text.
         */
        const val TYPE_CARPOOL_PARKING = "CarpoolParking"
        const val TYPE_DAILY_PARKING = "DailyParking"
        const val TYPE_EARLY_BIRD_PARKING = "EarlyBirdParking"
        const val TYPE_PERMIT_PARKING = "PermitParking"
        const val TYPE_PROGRAM_PERMIT_EV_PARKING = "EVPermitParking"
        const val TYPE_DAILY_PERMIT_PARKING = "DailyPermitParking"
        const val TYPE_MONTHLY_PERMIT_PARKING = "MonthlyPermitParking"

        /**
         * Each request code must stay unique so results from different screens can be told apart.
         */
        const val REQUEST_CODE_PROFILE = 105
        const val REQUEST_CODE_PARKING_LOGIN = 106
        const val REQUEST_CODE_CARPOOL_PARKING_LOGIN = 107
        const val REQUEST_CODE_CARPOOL_PARKING_SHOW_ID = 108
        const val REQUEST_CODE_PURSE_FUNDS_ADD = 109
        const val REQUEST_CODE_DAILY_PARKING_LOGIN = 110
        const val REQUEST_CODE_PERMIT_PARKING_LOGIN = 117
        const val REQUEST_CODE_DAILY_PERMIT_PARKING_LOGIN = 118
        const val REQUEST_CODE_MONTHLY_PERMIT_PARKING_LOGIN = 119
        const val REQUEST_CODE_EV_PARKING_LOGIN: Int = 129

        /**
         * Statuses are compared as text, so these values must match exactly what is received.
         */
        const val STATUS_OPEN = "Opens"
        const val STATUS_CLOSE = "Closed"
        const val STATUS_FREE = "Free"
        const val STATUS_BLOCKED = "Blocked"

        /**
         * These are plain labels. Their order of morning, evening, then noon is not the order of
         * the day.
         */
        const val GOOD_MORNING = 0
        const val GOOD_EVENING = 1
        const val GOOD_NOON = 2

        /**
         * An empty arguments bundle is attached, so arguments is never null for a fragment made
         * here.
         */
        fun start(): Fragment {
            val fragment = ParkingFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    private var mainView: View? = null
    private var userName: String = ""
    private var apiToken: String = ""
    /**
     * These statuses start empty, so a clipper added before they load passes "" to
     * checkStatusAndClick.
     */
    private var statusParking: String = ""
    private var statusParkingCarpool: String = ""
    private var statusParkingDaily: String = ""

    private lateinit var viewModel: TransactionHistoryViewModel

    private var dataResponse: ResponseParkingStatus? = null

    private var loadingDialog: LoadingDialog? = null

    private var isJoinCarpool = false
    private var isMonthlyPermitSelected = false
    private var isUpdateJoinCarpool = false
    private var isloadedLicience = false
    private var profile: UserProfile? = null
    private var purseBalance: String? = null
    private var purseId: String? = null
    private var runnable: TimerTask? = null
    private var timer: Timer? = null
    private var isFirstTimeAdvisory = true

    // Refreshes the greeting once the launched activity reports success.
    private var resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                setWishes()
            }
        }

    /**
     * Carpool and daily parking each pass their own status, and every permit-style type shares
     * statusParking. A programType matching no branch does nothing, so the selected type stays
     * unchanged.
     */
    override fun onClipperAdded(programType: String) {
        when (programType) {
            TYPE_PERMIT_PARKING -> {
                // The program code is set before checkStatusAndClick so the status check already
                // sees the new selection.
                viewModel.selectedProgramType.value = "PERM"
                checkStatusAndClick(statusParking)
            }
            TYPE_PROGRAM_PERMIT_EV_PARKING -> {
                viewModel.selectedProgramType.value = "EV"
                checkStatusAndClick(statusParking)
            }
            TYPE_DAILY_PERMIT_PARKING -> {
                viewModel.selectedProgramType.value = "DAILY"
                checkStatusAndClick(statusParking)
            }
            TYPE_EARLY_BIRD_PARKING -> {
                viewModel.selectedProgramType.value = "5AM"
                checkStatusAndClick(statusParking)
            }
            TYPE_MONTHLY_PERMIT_PARKING -> {
                // This flag is set here but never cleared in this handler, so it stays true after
                // a later, different selection.
                isMonthlyPermitSelected = true
                viewModel.selectedProgramType.value = "MONTHLY"
                checkStatusAndClick(statusParking)
            }
            TYPE_CARPOOL_PARKING -> {
                viewModel.selectedProgramType.value = "CARP"
                checkStatusAndClick(statusParkingCarpool)
            }
            TYPE_DAILY_PARKING -> {
                viewModel.selectedProgramType.value = "DLY"
                checkStatusAndClick(statusParkingDaily)
            }
        }
    }
}
