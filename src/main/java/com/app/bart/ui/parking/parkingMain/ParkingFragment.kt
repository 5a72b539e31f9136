/*
 * Runs the parking landing screen, from the first tap on a program tile to the activity or dialog
 * that takes over. A tap stores a short program code such as "5AM" or "CARP" in
 * TransactionHistoryViewModel.selectedProgramType. checkStatusAndClick then asks for a login,
 * shows a status dialog, or hands the long program name to checkExpiryAndDoNeedFull. That method
 * either opens the next screen or renews the token, and onUpdateSuccess resumes the same flow from
 * the name it gets back. Two LiveData observers repaint the tiles, wallet balance, licence plates
 * and tap-and-go row: one for parking status and one for saved cards. Flag fields carry intent
 * across these asynchronous callbacks, so the order in which they are set and cleared matters.
 */
package com.app.bart.ui.parking.parkingMain

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.parking.ResponseParkingStatus
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.model.parking.UserCarpoolResponse
import com.app.bart.model.parking.UserData
import com.app.bart.ui.advisory.AdvisoryActivity
import com.app.bart.ui.parking.CarpoolIdDialogFragment
import com.app.bart.ui.parking.addBartEmployeeId.AddBartEmployeeIdFragment
import com.app.bart.ui.parking.addClipperCardNumber.AddClipperCardsFragment
import com.app.bart.ui.parking.addLicenceNumber.AddLicenceNumberFragment
import com.app.bart.ui.parking.loginBeforeParking.LoginPayParkingFragment
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity
import com.app.bart.ui.parking.parkingFillDetails.dailyPermits.PermitParkingDetailsActivity
import com.app.bart.ui.parking.parkingFillDetails.monthlyPermit.MonthlyPermitDetailsActivity
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryDialogFragment
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.paymentMethods.MonthlyPermitPaymentActivity
import com.app.bart.ui.parking.tapandgo.AccountsTapAndGoFragment
import com.app.bart.ui.parking.transactionHistory.CarpoolWarningsHistoryDialogFragment
import com.app.bart.ui.parking.transactionHistory.TransactionHistoryViewModel
import com.app.bart.ui.webView.WebViewActivity
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.DateUtils
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.compareExpiry
import com.auth0.android.result.UserProfile
import com.google.android.material.snackbar.Snackbar
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

/**
 * Hosts the parking screen: one click handler dispatches every button, and login, card and licence
 * dialogs report back through fragment results keyed by the strings passed to
 * setFragmentResultListener.
 *
 * Receives parking-status results, token-renewal callbacks, fragment results and notice of an
 * added Clipper card, so one instance drives the whole parking entry flow.
 *
 * Also holds the helpers that open the transaction summary and the parking dialogs,
 * chosen by the selected program type and status.
 */
class ParkingFragment : Fragment(), View.OnClickListener,
    UpdateMetaInfo.OnUpdateSuccessListener, FragmentResultListener,
    AddClipperCardsFragment.ClipperAddedInterface {
    /**
     * Shared constants for the screen. The when branches in this class compare against string
     * literals with the same values rather than referencing these constants, so the constants and
     * the literals must be changed together.
     */
    companion object {
        private const val DELAY_UPDATE: Long = 30000
        private const val DELAY_TIMER: Long = 1000

        /**
         * These long program names are the values getSelectedProgramType returns and the values
         * checkExpiryAndDoNeedFull and onUpdateSuccess branch on.
         */
        const val TYPE_CARPOOL_PARKING = "CarpoolParking"
        const val TYPE_DAILY_PARKING = "DailyParking"
        const val TYPE_EARLY_BIRD_PARKING = "EarlyBirdParking"
        const val TYPE_PERMIT_PARKING = "PermitParking"
        const val TYPE_PROGRAM_PERMIT_EV_PARKING = "EVPermitParking"
        const val TYPE_DAILY_PERMIT_PARKING = "DailyPermitParking"
        const val TYPE_MONTHLY_PERMIT_PARKING = "MonthlyPermitParking"

        /**
         * The same digits appear as string keys for fragment results. For example, 108 corresponds
         * to "108" in showCarpoolIdDialog and onFragmentResult, and 117 corresponds to "117" for
         * the permit login.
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
         * These are the status strings setParkingStatus and checkStatusAndClick match on. A status
         * outside these four changes no icon and opens no dialog.
         */
        const val STATUS_OPEN = "Opens"
        const val STATUS_CLOSE = "Closed"
        const val STATUS_FREE = "Free"
        const val STATUS_BLOCKED = "Blocked"

        /**
         * The values equal what getTimeOfDay returns and what getWishText switches on: 0 for
         * morning, 2 for noon, and anything else for evening.
         */
        const val GOOD_MORNING = 0
        const val GOOD_EVENING = 1
        const val GOOD_NOON = 2

        /**
         * Builds the fragment with an empty arguments bundle. No argument key is read anywhere in
         * this class.
         */
        fun start(): Fragment {
            val fragment = ParkingFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Holds the root view from onViewCreated. Most view lookups in the class go through view or
     * requireView instead.
     */
    private var mainView: View? = null
    private var userName: String = ""
    private var apiToken: String = ""
    /**
     * Holds the last early-bird status from matchStatusAndDo. It is also passed for every permit
     * tile, but checkStatusAndClick never reads the status for permit codes. While it is still "",
     * a tap on the early-bird tile matches no status branch, so nothing happens.
     */
    private var statusParking: String = ""
    /**
     * Holds the carpool tile status. It stays "" until the first status response, so a carpool tap
     * before then does nothing.
     */
    private var statusParkingCarpool: String = ""
    /**
     * Holds the daily tile status. It stays "" until the first status response, so a daily tap
     * before then does nothing.
     */
    private var statusParkingDaily: String = ""

    private lateinit var viewModel: TransactionHistoryViewModel

    /**
     * Holds the latest parking-status response. The violation and carpool-id checks read it
     * through safe calls, so while it is null they behave as if the user had zero violations and
     * no carpool id.
     */
    private var dataResponse: ResponseParkingStatus? = null

    /**
     * Created in onViewCreated. Any setLoading call made before that is a no-op through the safe
     * call.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Set just before a status refresh that should continue into joining a carpool. The next
     * successful status result in setObserver consumes and clears it.
     */
    private var isJoinCarpool = false
    /**
     * Set only when the monthly permit is chosen. The saved-cards observer opens the monthly flow
     * only while this is true, so later refreshes of the saved cards do not reopen it.
     */
    private var isMonthlyPermitSelected = false
    /**
     * Set before a token renewal started from the carpool path. onUpdateSuccess turns it into
     * isJoinCarpool once the renewal succeeds.
     */
    private var isUpdateJoinCarpool = false
    /**
     * Becomes true after the first successful saved-cards load. From then on wishInit stops
     * resetting the licence text to the placeholder.
     */
    private var isloadedLicience = false
    private var profile: UserProfile? = null
    /**
     * Filled by setPurseAndClipper from the status response. Every intent that starts a parking
     * activity passes these values, using "" when they are null.
     */
    private var purseBalance: String? = null
    private var purseId: String? = null
    /**
     * Created by setTimer and cancelled in onDestroyView and by the carpool flows. A cancelled
     * java.util.Timer cannot be scheduled again, so the periodic check stays off until
     * onViewCreated calls setTimer again.
     */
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
     * Called by AddClipperCardsFragment once a card is saved. It maps the long program name back
     * to its short code and repeats the tile tap with the matching status field. Carpool uses
     * statusParkingCarpool, daily uses statusParkingDaily, and every other type uses
     * statusParking.
     */
    override fun onClipperAdded(programType: String) {
        when (programType) {
            TYPE_PERMIT_PARKING -> {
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
            // The monthly case must set isMonthlyPermitSelected before the click check. The
            // saved-cards result that follows only opens the monthly flow while that flag is true.
            TYPE_MONTHLY_PERMIT_PARKING -> {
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

    // Routes the result of a finished update to the matching parking flow.
    override fun onUpdateSuccess(data: Any?) {
        // Posting to the UI thread lets the callback touch views and start activities whichever
        // thread it arrives on. If the fragment has no activity, the block never runs.
        activity?.runOnUiThread {

            loadingDialog?.setLoading(false, activity)
            // The strings matched here are the same values this fragment passes as the third
            // argument to UpdateMetaInfo.renewToken. Those are "status" from the status observer,
            // "userDetails" from the saved-cards observer, and the long program name from
            // checkExpiryAndDoNeedFull.
            if (data is String && data == "status") {
                checkParkingStatus()
            } else if (data is String && data == "userDetails") {
                getUserDetailsLicence()
            } else {
                val dataProfile: UserProfile? =
                    PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
                // These two ids decide whether the carpool and daily paths below need a Clipper
                // card first. A missing or non-string metadata value becomes "".
                var clipperID = dataProfile?.getUserMetadata()?.get("clipper_id") as? String ?: ""
                val employeeId = dataProfile?.getUserMetadata()?.get("bart_employee_id") as? String ?: ""

                when {
                    data is String && data == "PermitParking" -> {
                        openDialogToChoosePermitType()
                    }
                    // For the monthly permit, the violation text is sent only when the violation
                    // count is non-zero and not above the maximum. For example, 2 done with 3
                    // allowed sends getViolationMsg(), while 4 with 3 allowed or 0 done sends "".
                    // If dataResponse is null, null != 0 holds and 0 <= 0 holds, but
                    // getViolationMsg returns "" anyway.
                    data is String && data == "MonthlyPermitParking" -> {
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
                    // Opens the daily permit details screen. The violation text is always empty
                    // for the three types listed, which include DailyPermitParking itself.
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
                        // Neither id is present, so the user has to add a card first.
                        // openClipperNumberFragment also checks additional_clipper_ids before
                        // showing the sheet.
                        if (clipperID.isEmpty() && employeeId.isEmpty()) {
                            openClipperNumberFragment(data as String)
                        } else {
                            if (data == "CarpoolParking") {
                                // Builds the status request key from the stored profile. Without a
                                // profile the map stays empty.
                                val ssoId: HashMap<String, String> = HashMap()
                                val list = PrefsManager.get()
                                    .getObject("PREF_PROFILE_DATA", UserProfile::class.java)
                                list?.let {
                                    ssoId["sso_id"] = list.id ?: ""
                                }

                                // A renewal started from the carpool path: stop the periodic check
                                // and mark the next status result as a join attempt. setObserver
                                // then calls joinCarpool or shows the existing carpool id.
                                if (isUpdateJoinCarpool) {
                                    isUpdateJoinCarpool = false
                                    timer?.cancel()
                                    isJoinCarpool = true
                                }
                                // Refreshes parking status. The result is handled by the
                                // parkingStatusLiveData observer registered in setObserver, not
                                // here.
                                viewModel.checkParkingStatus(ssoId)

                            } else {
                                // The daily program with a card or employee id on file goes
                                // straight to the parking process screen.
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
                        // Any other renewed program name, such as EarlyBirdParking, opens the
                        // parking process screen using the currently selected type.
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

    /**
     * Only hides the loader. The flow that asked for the renewal is not resumed.
     */
    override fun onUpdateFailure() {
        if (activity != null) {
            activity?.runOnUiThread {
                loadingDialog?.setLoading(false, activity)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_parking, container, false)

        // The view model and observers are set up here, before onViewCreated registers listeners.
        // That way viewModel is initialised before any click or status handler can use it.
        subscribeUI()
        return view
    }


    private fun subscribeUI() {
        val factory = InjectorUtils.provideTransactionHistoryViewModelFactory()
        viewModel = ViewModelProvider(this, factory).get(TransactionHistoryViewModel::class.java)
        // The default code is "5AM", so getSelectedProgramType reports EarlyBirdParking until the
        // user taps another tile.
        viewModel.selectedProgramType.value = "5AM"
        // Each change to the app-wide Clipper id refreshes the employee-id line. setEmployeeId
        // re-reads the profile, so the emitted value itself is ignored.
        BartApp.clipperIDLiveData.observe(viewLifecycleOwner) {
            setEmployeeId()
        }
        setObserver()
    }

    /** Sizes the parking option tiles to a percentage of the screen height. */
    fun setHeightOfGridDynamically(multipleLic: Boolean = false) {
        // Requires the fragment's view to exist, because every lookup below uses view!!.
        val context = context
        val metrics = context?.resources?.displayMetrics
        val heightPixels: Int = metrics?.heightPixels ?: 0
        // Multiplies the screen height by a percentage. For example, 2000 px gives 2000 × 23.2 /
        // 100 = 464 px for one licence line, or 446 px at 22.3 when the plates wrap to several
        // lines.
        val width = (heightPixels * (if (multipleLic) 22.3 else 23.2) / 100).toInt()
        println("--------------   $heightPixels  $width")

        // The same LayoutParams object from the daily tile is assigned to all four tiles. All of
        // them end up with this height and share any later change made to it.
        val params = view!!.findViewById<RelativeLayout>(R.id.rlPayParkingDaily).layoutParams
        params.height = width
        view!!.findViewById<RelativeLayout>(R.id.rlPayParkingDaily).layoutParams = params
        view!!.findViewById<RelativeLayout>(R.id.rlPayParkingDaily).requestLayout()

        view!!.findViewById<RelativeLayout>(R.id.rlPayParkingPermit).layoutParams = params
        view!!.findViewById<RelativeLayout>(R.id.rlPayParkingPermit).requestLayout()

        view!!.findViewById<RelativeLayout>(R.id.rlPayParking).layoutParams = params
        view!!.findViewById<RelativeLayout>(R.id.rlPayParking).requestLayout()

        view!!.findViewById<RelativeLayout>(R.id.rlPayParkingCarpool).layoutParams = params
        view!!.findViewById<RelativeLayout>(R.id.rlPayParkingCarpool).requestLayout()
    }

    /**
     * Registers two observers tied to the view's lifecycle. They are removed when the view is
     * destroyed and added again when a new view is created.
     */
    private fun setObserver() {
        viewModel.parkingStatusLiveData.observe(viewLifecycleOwner, Observer { response ->
            when (response?.status) {
                // Status 4 only reports a connection error. The tiles keep whatever state they
                // already had.
                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(
                        context,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
                1 -> {
                    // dataResponse is assigned before any tile update because setParkingStatus and
                    // showCarpoolIdView read it. A response whose data is not a
                    // ResponseParkingStatus becomes null and updates nothing.
                    dataResponse = response.data as? ResponseParkingStatus
                    // A join attempt consumes the flag here, so the next timer-driven refresh
                    // takes the ordinary branch.
                    if (isJoinCarpool) {
                        loadingDialog?.setLoading(false, activity)
                        isJoinCarpool = false

                        // A user without a carpool id is enrolled through joinCarpool. A user who
                        // already has one continues to parking through openClipperNumberFragment,
                        // and the tiles are also repainted.
                        if (dataResponse?.userData?.carpoolId.isNullOrEmpty()) {
                            joinCarpool()
                        } else {
                            openClipperNumberFragment( "CarpoolParking")
                            dataResponse?.let {
                                matchStatusAndDo(it, "5AM")
                                matchStatusAndDo(it, "CARP")
                                matchStatusAndDo(it, "DLY")
                                setPurseAndClipper(dataResponse?.userData)
                            }
                        }
                    } else {
                        // Repaints early bird, carpool and daily in that order. The carpool and
                        // daily updates both set tvCarpoolId, and the daily update runs last.
                        dataResponse?.let {
                            matchStatusAndDo(it, "5AM")
                            matchStatusAndDo(it, "CARP")
                            matchStatusAndDo(it, "DLY")
                            setPurseAndClipper(dataResponse?.userData)
                        }
                    }
                }
                // Status 5 renews the token with "status". onUpdateSuccess routes that string back
                // to checkParkingStatus, which repeats the request.
                5 -> {
                    context?.let {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(activity, false, "status")
                    }
                }
            }

        })

        // Tied to the view like the status observer, so a new view does not add a second one;
        // isAdded keeps it from showing a dialog once the fragment is detached.
        viewModel.joinCarpoolLiveData.observe(viewLifecycleOwner) {
            // Status 1 casts the data to UserCarpoolResponse without a check, so any other data
            // type would throw.
            if (it?.status == 1) {
                (it.data as UserCarpoolResponse).apply {
                    if (isAdded) {
                        // The status re-check after the dialog lets the tiles and carpool id line
                        // show the new enrolment. It is skipped when no status has loaded yet.
                        showCarpoolIdDialog(userCarpoolId)

                        if (dataResponse != null) {
                            checkParkingStatus()
                        }
                    }
                }
            }
        }

    }

    /**
     * Maps short program codes to long names. Null and any unlisted code, including "5AM" and the
     * literal "EarlyBirdParking" written by the saved-cards observer, give EarlyBirdParking.
     */
    private fun getSelectedProgramType(): String {
        return when (viewModel.selectedProgramType?.value) {
            "CARP" -> "CarpoolParking"
            "DLY" -> "DailyParking"
            "PERM" -> "PermitParking"
            "DAILY" -> "DailyPermitParking"
            "MONTHLY" -> "MonthlyPermitParking"
            "EV" -> "EVPermitParking"
            else -> "EarlyBirdParking"
        }

    }



    /**
     * A null user or an empty ssoId resets the wallet to $0.00 and clears purseId. The update
     * events call this with null on login and logout so the previous account's balance is not left
     * showing.
     */
    private fun setPurseAndClipper(userData: UserData?) {
        if (userData?.ssoId.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.tvPurseBalance)?.text =
                "$" + "0.00"
            purseBalance = "0.00"

            purseId = null
        } else {
            // The label falls back to "0.00" when purseBalance is null, but the purseBalance field
            // keeps the null. Intents later turn that null into "".
            view!!.findViewById<TextView>(R.id.tvPurseBalance)?.text =
                "$" + (userData?.purseBalance ?: "0.00")
            purseBalance = userData?.purseBalance

            purseId = userData?.purseId
        }
    }

    /**
     * Shows the carpool id returned by the join request. Its fragment result comes back under
     * "108", and onFragmentResult continues with CarpoolParking.
     */
    private fun showCarpoolIdDialog(userCarpoolId: String?) {
        val dialogFragment = CarpoolIdDialogFragment()
        val bundle = Bundle()
        bundle.putString("carpoolId", userCarpoolId)
        dialogFragment.arguments = bundle
        if (activity != null ) {
            // The listener is registered before show so that no result can arrive unheard.
            // FragmentManager keeps one listener per key and replaces an older one, and tying it
            // to viewLifecycleOwner removes it with the view.
            activity?.supportFragmentManager?.setFragmentResultListener(
                "108",
                viewLifecycleOwner,
                this
            )
            activity?.supportFragmentManager?.let {
                dialogFragment.show(
                    it,
                    CarpoolIdDialogFragment::class.java.canonicalName
                )
            }
        }
    }

    /**
     * Bolds from the first occurrence of boldTxt to the end of wholeText, not just boldTxt's own
     * length. For example, "Carpool ID: 1234" with "1234" bolds "1234". If boldTxt is absent,
     * indexOf returns -1, setSpan throws, and the catch returns the text unstyled.
     */
    private fun spanBold(wholeText: String, boldTxt: String): CharSequence {
        val wordToSpan: Spannable = SpannableStringBuilder(wholeText)
        try {
            wordToSpan.setSpan(
                StyleSpan(Typeface.BOLD),
                wholeText.indexOf(boldTxt),
                wholeText.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        } catch (e: Exception) {
        }

        return wordToSpan
    }

    /**
     * Uses the same span logic as spanBold. No ClickableSpan is added, so taps on tvBartEmployee
     * reach the click listener set in setListener.
     */
    private fun spanBoldClick(wholeText: String, boldTxt: String): CharSequence {
        val wordToSpan: Spannable = SpannableStringBuilder(wholeText)
        try {
            wordToSpan.setSpan(
                StyleSpan(Typeface.BOLD),
                wholeText.indexOf(boldTxt),
                wholeText.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

        } catch (e: Exception) {
        }
        return wordToSpan
    }

    /**
     * Updates one program tile from the response and stores that tile's status in the matching
     * field, using "Closed" when the program block is missing. Only "5AM", "DLY" and "CARP" change
     * views. The "DAILY" and "MONTHLY" cases only force a status field to "Opens".
     */
    private fun matchStatusAndDo(
        response: ResponseParkingStatus?, programType: String?
    ) {
        var carpoolId = ""
        when (programType) {

            "5AM" -> {
                // The early-bird status also feeds every permit tile, because onClick passes
                // statusParking for those tiles too.
                statusParking = response?.earlyBirdParking?.status ?: "Closed"

                // Shows the opening-to-closing range for the early-bird tile, taken straight from
                // the response strings.
                view!!.findViewById<TextView>(R.id.tvTimings)?.visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tvTimings)?.let {
                    it.text =
                        "${response?.earlyBirdParking?.openingTime} - ${response?.earlyBirdParking?.closingTime}"
                }
                setParkingStatus(
                    programType,
                    view!!.findViewById<TextView>(R.id.tvProgramClosed),
                    response?.earlyBirdParking?.status ?: "Closed",

                    view!!.findViewById<ImageView>(R.id.tvPayForParking)
                )
            }

            "DLY" -> {
                // Stores the daily status that a daily tap will check later.
                statusParkingDaily = response?.dailyParking?.status ?: "Closed"

                view!!.findViewById<TextView>(R.id.tvTimingsDaily)?.visibility =
                    View.VISIBLE

                view!!.findViewById<TextView>(R.id.tvTimingsDaily)?.let {
                    it.text =
                        "${response?.dailyParking?.openingTime} - ${response?.dailyParking?.closingTime}"
                }
                setParkingStatus(
                    programType,
                    view!!.findViewById<TextView>(R.id.tvProgramClosedDaily),
                    response?.dailyParking?.status ?: "Closed",
                    view!!.findViewById<ImageView>(R.id.tvPayForParkingDaily)
                )
                // The daily tile also shows the carpool id line, because daily and carpool share
                // the violation and carpool-id state.
                carpoolId = response?.userData?.carpoolId ?: ""
                if (carpoolId.isEmpty()) {
                    view!!.findViewById<TextView>(R.id.tvCarpoolId)?.visibility =
                        View.GONE
                } else {
                    showCarpoolIdView(carpoolId)
                }
            }

            "CARP" -> {
                // Stores the carpool status that a carpool tap will check later.
                statusParkingCarpool = response?.carpoolParking?.status ?: "Closed"

                view!!.findViewById<TextView>(R.id.tvTimingsCarpool)?.visibility =
                    View.VISIBLE

                // Hides the join-carpool link whenever a carpool status arrives. setParkingStatus
                // and showCarpoolIdView keep it hidden.
                view!!.findViewById<TextView>(R.id.tvJoinCarpool)?.visibility = View.GONE

                view!!.findViewById<TextView>(R.id.tvTimingsCarpool)?.let {
                    it.text =
                        "${response?.carpoolParking?.openingTime} - ${response?.carpoolParking?.closingTime}"
                }

                setParkingStatus(
                    programType,
                    view!!.findViewById<TextView>(R.id.tvProgramClosedCarpool),
                    response?.carpoolParking?.status ?: "Closed",
                    view!!.findViewById<ImageView>(R.id.tvPayForParkingCarpool)
                )
                carpoolId = response?.userData?.carpoolId ?: ""
                if (carpoolId.isEmpty()) {
                    view!!.findViewById<TextView>(R.id.tvCarpoolId)?.visibility = View.GONE
                } else {
                    showCarpoolIdView(carpoolId)
                }
            }

            "DAILY" -> {
                // These two cases only force a stored status to "Opens" and touch no views.
                statusParkingDaily = "Opens"
            }

            "MONTHLY" -> {
                statusParking = "Opens"
            }

        }

    }

    /**
     * Writes the raw status text onto the tile and picks the icon. "Blocked", "Closed" and "Free"
     * show the off icon, "Opens" shows the normal icon, and any other value leaves the icon as it
     * was.
     */
    private fun setParkingStatus(
        programType: String?,
        textViewToSetStatus: TextView?,
        status: String?, imageToBlur: ImageView?
    ) {
        textViewToSetStatus?.visibility = View.VISIBLE
        textViewToSetStatus?.text = status

        when (status) {
            "Blocked" -> {
                setBlurImage(programType, imageToBlur)
            }

            "Closed" -> {
                setBlurImage(programType, imageToBlur)
            }

            "Free" -> {
                setBlurImage(programType, imageToBlur)
            }

            "Opens" -> {
                // An open carpool or daily tile can still be shown as Blocked here. That happens
                // when the user has a carpool id and more violations than allowed.
                setNormalImage(programType, imageToBlur)
                // The violation check below applies only to the carpool and daily programs, which
                // share the carpool violation counters.
                if (programType == "CARP" || programType == "DLY") {
                    val userID = dataResponse?.userData?.carpoolId
                    if (userID.isNullOrEmpty()) {

                        view!!.findViewById<TextView>(R.id.tvJoinCarpool)?.visibility =
                            View.GONE
                        view!!.findViewById<TextView>(R.id.tvProgramClosedCarpool)?.visibility =
                            View.VISIBLE
                    } else {
                        view!!.findViewById<TextView>(R.id.tvJoinCarpool)?.visibility =
                            View.GONE
                        view!!.findViewById<TextView>(R.id.tvProgramClosedCarpool)?.visibility =
                            View.VISIBLE

                        view!!.findViewById<TextView>(R.id.tvProgramClosedDaily)?.visibility =
                            View.VISIBLE
                        // issued is the count of violations done and issuedDaily is the maximum
                        // allowed. Missing values count as 0.
                        val issued = dataResponse?.userData?.carpoolViolationsDone ?: 0
                        val issuedDaily =
                            dataResponse?.userData?.maxCarpoolViolationsAllowed ?: 0

                        // For example, 3 done with 2 allowed relabels both tiles "Blocked" and
                        // greys the icon. The status fields keep "Opens", and checkStatusAndClick
                        // repeats the same done > max test when the tile is tapped.
                        if (issued > issuedDaily) {
                            view!!.findViewById<TextView>(R.id.tvProgramClosedCarpool)?.text =
                                "Blocked"
                            view!!.findViewById<TextView>(R.id.tvProgramClosedDaily)?.text =
                                "Blocked"
                            setBlurImage(programType, imageToBlur)
                        }
                    }
                }


            }
        }
    }

    /**
     * Only the three tile codes have off icons. Any other code leaves the image unchanged.
     */
    private fun setBlurImage(
        programType: String?,
        imageToBlur: ImageView?
    ) {
        when (programType) {
            "5AM" -> {
                imageToBlur?.setImageResource(com.app.bart.R.drawable.ic_offnonbarticon_168x70)
            }

            "DLY" -> {
                imageToBlur?.setImageResource(com.app.bart.R.drawable.ic_offdailyicon_168x70)
            }

            "CARP" -> {
                imageToBlur?.setImageResource(com.app.bart.R.drawable.ic_offcarpoolicon_168x70)
            }
        }
    }

    /**
     * Restores the normal icon for the three tile codes. Any other code leaves the image
     * unchanged.
     */
    private fun setNormalImage(
        programType: String?,
        imageToBlur: ImageView?
    ) {
        when (programType) {
            "5AM" -> {
                // Only the early-bird image has its alpha reset to fully opaque.
                imageToBlur?.alpha = 1.0f
                imageToBlur?.setImageResource(com.app.bart.R.drawable.ic_nonbarticon_168x70)
            }

            "DLY" -> {
                imageToBlur?.setImageResource(com.app.bart.R.drawable.ic_dailyicon_168x70)
            }

            "CARP" -> {
                imageToBlur?.setImageResource(com.app.bart.R.drawable.ic_carpoolicon_168x70)
            }
        }
    }


    /**
     * Shows the carpool id line and hides the join link. The alert icons on both tiles are chosen
     * from the violation counts.
     */
    private fun showCarpoolIdView(userCarpoolId: String) {
        view!!.findViewById<TextView>(R.id.tvCarpoolId)?.visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tvJoinCarpool)?.visibility = View.GONE
        // Bolds the id part of "hint id" through spanBold, which bolds from the id to the end of
        // the string.
        view!!.findViewById<TextView>(R.id.tvCarpoolId)?.text = spanBold(
            getString(R.string.carpool_id_hint) + " " + userCarpoolId, userCarpoolId
        )

        val issued = dataResponse?.userData?.carpoolViolationsDone ?: 0
        val issuedDaily = dataResponse?.userData?.maxCarpoolViolationsAllowed ?: 0

        // For example, with 3 allowed: 0 violations hides the icons, 1 to 3 shows the alert icon,
        // and 4 or more shows the red cross.
        if (issued == 0) {
            view!!.findViewById<ImageView>(R.id.ivAlertIcon)?.visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.ivAlertIconDaily)?.visibility = View.GONE
        } else if (issued <= issuedDaily) {
            view!!.findViewById<ImageView>(R.id.ivAlertIcon)?.visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.ivAlertIconDaily)?.visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.ivAlertIcon)
                ?.setImageResource(R.drawable.alert_dialog_icon)
            view!!.findViewById<ImageView>(R.id.ivAlertIconDaily)
                ?.setImageResource(R.drawable.alert_dialog_icon)
        } else if (issued > issuedDaily) {
            view!!.findViewById<ImageView>(R.id.ivAlertIcon)?.visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.ivAlertIconDaily)?.visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.ivAlertIcon)
                ?.setImageResource(R.drawable.ic_cross_red)

            view!!.findViewById<ImageView>(R.id.ivAlertIconDaily)
                ?.setImageResource(R.drawable.ic_cross_red)
        }
    }

    /**
     * Builds the text for the most recent carpool violation. Violation type "LE" uses
     * dispute_msg_le and "NE" uses dispute_msg_ne. Any other type uses the stall-number format.
     */
    private fun getViolationMsg(): String {
        // With no response or no recent violation the result stays "". A missing violation date is
        // formatted from "".
        val data = dataResponse?.userData?.recentCarpoolViolationData


        var violationMsg = ""

        data?.let {
            // The LE and NE texts put the station name in quotes, followed by the faregates text
            // and the formatted date. The stall-number format receives the stall number and the
            // date as its two arguments.
            violationMsg = if (it.violationType == "LE")
                "${getString(com.app.bart.R.string.dispute_msg_le)} \"${it.stationName}\" ${
                    getString(
                        R.string.faregates_on
                    )
                } ${
                    DateUtils.getFormattedTimeForParkingWarningSummary(it.violationDate ?: "")
                }"
            else if (it.violationType == "NE") {
                "${getString(com.app.bart.R.string.dispute_msg_ne)} \"${it.stationName}\" ${
                    getString(
                        R.string.faregates_on
                    )
                } ${
                    DateUtils.getFormattedTimeForParkingWarningSummary(it.violationDate ?: "")
                }"
            } else
                    "${getString(R.string.dispute_msg)}: \"${it.stationName}\" ${
                        getString(
                            R.string.stall_number_,
                            it.stallNumber,
                            DateUtils.getFormattedTimeForParkingWarningSummary(it.violationDate ?: "")
                        )
                    }"


        }

        return violationMsg
    }

    /**
     * Setup order matters here. setWishes loads apiToken from preferences before
     * getUserDetailsLicence reads it, and listeners are attached before any status result can
     * change what a tap does.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        mainView = view
        // Gives the tiles the single-licence height first. The saved-cards result may shrink them
        // later.
        setHeightOfGridDynamically()
        loadingDialog = LoadingDialog(requireContext())
        PrefsManager.get().getString("PREF_API_TOKEN", "")

        // An app-wide greeting refresh clears the previous carpool id and alert icons, resets the
        // wallet, and reloads both status and saved cards. setWishes runs first so the reload uses
        // the current token.
        BartApp.uiWishesLiveData.observe(viewLifecycleOwner) {
            setWishes()
            requireView().findViewById<TextView>(R.id.tvCarpoolId)?.visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.ivAlertIcon)?.visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.ivAlertIconDaily)?.visibility =
                View.GONE
            setPurseAndClipper(null)
            checkParkingStatus()
            getUserDetailsLicence()
        }
        // A wallet change elsewhere in the app re-requests parking status, which carries the purse
        // balance.
        BartApp.updatePurseLiveData.observe(viewLifecycleOwner) {
            checkParkingStatus()
        }
        // Events posted by other screens, switched on their type string.
        BartApp.backLiveData.observe(viewLifecycleOwner) {
            when (it.type) {

                "tapandgo" -> {
                    // Shows or hides the tap-and-go row according to the event's value.
                    if (it.value == true) {
                        requireView().findViewById<RelativeLayout>(R.id.rlTapView).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.rlTapView).visibility =
                            View.GONE
                    }
                }

                "updateLoginLogout" -> {
                    setWishes()
                    requireView().findViewById<TextView>(R.id.tvCarpoolId)?.visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.ivAlertIcon)?.visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.ivAlertIconDaily)?.visibility =
                        View.GONE
                    // Dropping the previous user's data means the violation and carpool checks
                    // treat the user as having none until the new status arrives.
                    dataResponse?.userData = null
                    setPurseAndClipper(null)
                    checkParkingStatus()
                    requireView().findViewById<TextView>(R.id.tvLicenseSubHeading)
                        ?.text = getString(R.string.add_licence_number)

                }
                "broadCastGotoParking" -> {
                }

                "signUpDone" -> {
                    // After sign-up, the Clipper and licence rows are shown straight away, without
                    // waiting for wishInit.
                    requireView().findViewById<RelativeLayout>(R.id.rlLicenseView)?.visibility =
                        View.VISIBLE;
                    requireView().findViewById<RelativeLayout>(R.id.rlClipperView)?.visibility =
                        View.VISIBLE;
                }

                "updateLoginDialog" -> {}
                "updateLogin" -> {
                    // Login refreshes the greeting first, so apiToken is set, then reloads status
                    // and saved cards.
                    setWishes()
                    requireView().findViewById<TextView>(R.id.tvCarpoolId)?.visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.ivAlertIcon)?.visibility =
                        View.GONE

                    requireView().findViewById<ImageView>(R.id.ivAlertIconDaily)?.visibility =
                        View.GONE
                    dataResponse?.userData = null
                    setPurseAndClipper(null)
                    checkParkingStatus()
                    getUserDetailsLicence()

                }
            }
        }
        // The saved-cards observer is registered before the first getUserDetailsLicence call
        // below, so that call's result is delivered to it.
        setSavedCardsObserver()
        setWishes()
        setListener()

        // Loads status once right away, and the timer repeats the check from then on.
        checkParkingStatus()
        setTimer()
        getUserDetailsLicence()
    }

    /**
     * Creates a new Timer each time the view is created. onDestroyView cancels it.
     */
    private fun setTimer() {
        timer = Timer()
        runnable = object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread, so the ParkingStatusCheck runnable is
                // posted to the UI thread. When there is no activity it is skipped.
                activity?.runOnUiThread(ParkingStatusCheck(this@ParkingFragment))
            }
        }
        // The first run comes after 1000 ms, then one runs every 60 × 500 = 30,000 ms at a fixed
        // rate.
        timer?.scheduleAtFixedRate(runnable, 1000, (60 * 500).toLong())

    }


    /**
     * Without a stored profile the request goes out with an empty map. A profile with a null id
     * sends sso_id as "".
     */
    fun checkParkingStatus() {
        val profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        val hashMap: HashMap<String, String> = HashMap()
        if (profile != null) {
            hashMap["sso_id"] = profile.id ?: ""
        }
        viewModel.checkParkingStatus(hashMap)
    }

    private fun setWishes() {
        wishInit()
    }

    /**
     * Refreshes the greeting each time the screen returns, because login or profile data may have
     * changed in another screen.
     */
    override fun onResume() {
        super.onResume()

        if (isAdded) {
            setWishes()
        }
    }

    /**
     * Re-reads the token and profile, then either builds the logged-in header or hides the account
     * rows. Any exception is swallowed, including requireView throwing when there is no view or a
     * metadata name that is not a String. In that case the header stays as it was.
     */
    private fun wishInit() {
        apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
        try {
            // Until saved cards have loaded once, the licence line shows the placeholder.
            if (!isloadedLicience) {
                requireView().findViewById<TextView>(R.id.tvLicenseSubHeading)
                    ?.text = getString(R.string.add_licence_number)
            }
            profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
            // The first and last names are cast separately and then joined. For example, first
            // "Ana" with no last name gives "Ana " (with a trailing space).
            userName =
                if (profile != null) (profile?.userMetadata?.get("first_name") ?: "") as String + " " + (profile?.userMetadata?.get(
                    "last_name"
                ) ?: "") as String else ""

            // A non-empty token is treated as logged in for all the rows below.
            if (apiToken.isNotEmpty()) {
                val wishText = getWishText(getTimeOfDay())
                val spannableStringBuilder = SpannableStringBuilder(wishText)
                // The name is always found because getStringWishWithName has just appended it. The
                // index is converted to a string and back to an int unchanged, and bolding runs
                // from it for userName.length characters.
                val indexOfAbbrev =
                    wishText.indexOf(userName).toString()
                spannableStringBuilder.setSpan(
                    StyleSpan(Typeface.BOLD),
                    indexOfAbbrev.toInt(),
                    indexOfAbbrev.toInt() + userName.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )

                requireView().findViewById<TextView>(R.id.tvWishes)
                    ?.setText(spannableStringBuilder)
                requireView().findViewById<RelativeLayout>(R.id.rlClipperView)?.visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlLicenseView)?.visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvWishes)?.visibility =
                    View.VISIBLE
                // Only shown when clipper_id is non-empty, so the "null" a missing id would
                // produce never appears.
                val clipperHead = "${if (profile != null) profile?.userMetadata?.get("first_name") else ""}'s Clipper card | ${
                    profile?.userMetadata?.get("clipper_id") as? String
                }"
                val tvClipperSubHeading = requireView().findViewById<TextView>(
                    R.id.tvClipperSubHeading
                )
                if (tvClipperSubHeading != null) {
                    tvClipperSubHeading.setText(
                        if ((profile?.userMetadata?.get("clipper_id") as? String).isNullOrEmpty()) getString(
                            R.string.add_clipper_number_here
                        ) else clipperHead
                    )
                }
                // Refreshes the employee line whenever the header is rebuilt.
                setEmployeeId()


            } else {
                // Logged out: hides the tap-and-go, employee, Clipper, licence and greeting rows.
                requireView().findViewById<RelativeLayout>(R.id.rlTapView)?.visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvBartEmployee)?.visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlClipperView)?.visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlLicenseView)?.visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvWishes)?.visibility =
                    View.GONE
            }
        } catch (ex: Exception) {
        }


    }


    /**
     * 0 gives the morning text, 2 the noon text, and any other value the evening text.
     */
    private fun getWishText(timeOfDay: Int): CharSequence {
        return when (timeOfDay) {
            0 -> {
                getStringWishWithName(getString(R.string.good_morning))
            }

            2 -> {
                getStringWishWithName(getString(R.string.good_noon))
            }

            else -> {
                getStringWishWithName(getString(R.string.good_evening))
            }
        }
    }

    /**
     * Also sets tvWishes visibility from the token as a side effect, hiding the greeting when
     * logged out.
     */
    private fun getStringWishWithName(wishWithoutName: String): String {
        var t = wishWithoutName
        if (apiToken.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvWishes)?.visibility =
                View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvWishes)?.visibility =
                View.VISIBLE
            // For example, the morning text with the name "Ana Lee" becomes that text followed by
            // " Ana Lee!".
            t += " $userName!"
        }
        return t
    }

    /**
     * Most views share this fragment as their click listener and onClick dispatches on the view
     * id. The lookups without ?. require those views to exist in the layout.
     */
    private fun setListener() {
        requireView().findViewById<TextView>(R.id.tvDailyPermit)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvEVPermit)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvMonthlyPermit)
            .setOnClickListener(this)

        requireView().findViewById<RelativeLayout>(R.id.rlClipperView)
            .setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlLicenseView)
            .setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlTapView)
            .setOnClickListener(this)

        requireView().findViewById<RelativeLayout>(R.id.rlPayParking)
            .setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlPayParkingCarpool)
            .setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlPayParkingDaily)
            .setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlPayParkingPermit)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivParkingInfoPermit)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvJoinCarpool)
            ?.setOnClickListener(this)

        requireView().findViewById<ImageView>(R.id.ivCarpoolParkingInfo)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivParkingInfoDaily)
            .setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivParkingInfo)
            .setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlPurseView)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.parkingViewCarpoolWarnings)
            .setOnClickListener(this)

        // The advisory link opens AdvisoryActivity directly instead of going through onClick.
        requireView().findViewById<TextView>(R.id.tvShowAll)?.setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    AdvisoryActivity::class.java
                ).addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
            )
        }
        // Opens the employee-id dialog. Its result under "1111" makes onFragmentResult refresh the
        // employee line.
        requireView().findViewById<TextView>(R.id.tvBartEmployee)?.setOnClickListener {
            val earthFragment = AddBartEmployeeIdFragment()
            val args = Bundle()
            args.putString("type", "1111")
            earthFragment.arguments = args
            activity?.supportFragmentManager?.setFragmentResultListener("1111",
                viewLifecycleOwner,
                this)
            activity?.supportFragmentManager?.let {
                earthFragment.show(
                    it,
                    AddBartEmployeeIdFragment::class.java.name
                )
            }
        }
    }

    override fun onClick(v: View?) {
        // Cleared on every click, so only the monthly permit tile leaves it set when
        // checkStatusAndClick runs.
        isMonthlyPermitSelected = false
        when (v?.id) {
            // Each tile stores its code before checkStatusAndClick, because that method reads the
            // code back from the view model.
            R.id.rlPayParking -> {
                viewModel.selectedProgramType.value = "5AM"
                checkStatusAndClick(statusParking)

            }

            R.id.rlPayParkingDaily -> {
                viewModel.selectedProgramType.value = "DLY"
                checkStatusAndClick(statusParkingDaily)
            }

            // Permit tiles pass statusParking, but checkStatusAndClick goes straight to login or
            // checkExpiryAndDoNeedFull for permit codes without reading the status.
            R.id.rlPayParkingPermit -> {
                viewModel.selectedProgramType.value = "PERM"
                checkStatusAndClick(statusParking)
            }

            R.id.tvDailyPermit -> {
                viewModel.selectedProgramType.value = "DAILY"
                checkStatusAndClick(statusParking)
            }

            R.id.rlPayParkingCarpool -> {
                viewModel.selectedProgramType.value = "CARP"
                checkStatusAndClick(statusParkingCarpool)
            }

            R.id.tvEVPermit -> {
                viewModel.selectedProgramType.value = "EV"
                checkStatusAndClick(statusParking)

            }

            R.id.tvMonthlyPermit -> {
                isMonthlyPermitSelected = true
                viewModel.selectedProgramType.value = "MONTHLY"
                checkStatusAndClick(statusParking)

            }

            R.id.tvJoinCarpool -> {

                // Re-reads the token because the cached apiToken may be stale after a login or
                // logout in another screen.
                apiToken = PrefsManager.get()
                    .getString("PREF_API_TOKEN", "")
                viewModel.selectedProgramType.value = "CARP"

                if (apiToken.isEmpty()) {
                    // Not logged in yet: ask for login and continue once the result comes back
                    val requestKey = if (v?.id == R.id.tvJoinCarpool) "107" else "106"
                    val fragment = LoginPayParkingFragment()
                    val bundle = Bundle()
                    bundle.putString("requestKey", requestKey)
                    fragment.arguments = bundle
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
                    // Passes true as the join flag. If the token is renewed instead, that value
                    // becomes isUpdateJoinCarpool.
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

            R.id.ivParkingInfoPermit -> {
                // Looks up ivParkingInfo rather than the tapped ivParkingInfoPermit view; only its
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

            // Opens the carpool warnings history with isCarpool set to true.
            R.id.parkingViewCarpoolWarnings -> {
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

            // Opens the Clipper card sheet and listens on "1112". onFragmentResult has no branch
            // for that key, so nothing follows on this screen.
            R.id.rlClipperView -> {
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

            // Listens on "117", the same key as the permit login. A licence result therefore runs
            // onFragmentResult's "117" branch, which refreshes the greeting and opens the permit
            // chooser.
            R.id.rlLicenseView -> {
                val fragment = AddLicenceNumberFragment()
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

            // Opens tap-and-go in edit mode through isFromEdit.
            R.id.rlTapView -> {
                val fragment = AccountsTapAndGoFragment().apply {
                    arguments = bundleOf("isFromEdit" to true)
                }
                activity?.supportFragmentManager?.let { fragment.show(it, AccountsTapAndGoFragment::class.java.name) }
            }


            // Topping up the wallet needs a login. After a login under "109", onFragmentResult
            // calls showPurseFundsAdd.
            R.id.rlPurseView -> {
                apiToken = PrefsManager.get()
                    .getString("PREF_API_TOKEN", "")
                if (apiToken.isEmpty()) {
                    val fragment = LoginPayParkingFragment()
                    val bundle = Bundle()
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

    /**
     * Lets the user pick daily, EV or monthly permit. The dialog cannot be cancelled from outside,
     * so one of its four buttons has to close it.
     */
    private fun openDialogToChoosePermitType() {
        val dialogBuilder = AlertDialog.Builder(requireContext())
        dialogBuilder.setCancelable(false)
        val dialogView = View.inflate(requireContext(), R.layout.dialog_chooser_permit_parking, null)
        dialogBuilder.setView(dialogView)
        val dialog = dialogBuilder.show()
        // Daily and EV store their code and re-read the token before checkExpiryAndDoNeedFull,
        // which opens PermitParkingDetailsActivity. Saved cards are then reloaded.
        dialogView.findViewById<TextView>(R.id.tvDailyPermitChoose).setOnClickListener {
            isMonthlyPermitSelected = false
            viewModel.selectedProgramType.value = "DAILY"
            apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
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
        // Monthly does not open a screen here. It sets the flag and code, shows the loader and
        // loads saved cards, and the saved-cards observer opens the monthly or migration screen.
        // The flag must be set before the load starts.
        dialogView.findViewById<TextView>(R.id.tvMonthlyPermitChoose).setOnClickListener {
            isMonthlyPermitSelected = true
            viewModel.selectedProgramType.value = "MONTHLY"
            apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
            dialog?.dismiss()
            loadingDialog?.setLoading(true, activity)
            getUserDetailsLicence()
        }

        // Cancel clears the monthly flag, so the saved-cards reload it starts does not open a
        // permit screen.
        dialogView.findViewById<TextView>(R.id.permitParkingCancel)
            .setOnClickListener {
                dialog?.dismiss()
                isMonthlyPermitSelected = false
                getUserDetailsLicence()
            }
    }

    /**
     * Reads the payment token that the saved-cards observer stored for the primary card. An empty
     * token means no stored payment method.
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

    /**
     * Adds the summary as a regular fragment in R.id.container on the back stack instead of
     * showing it as a dialog. The empty station, type and carpool id, ARG_IS_PURSE set to false
     * and ARG_PURSE_DIRECT_FUND set to true describe a direct wallet top-up.
     */
    private fun showTransactionSummaryFragment(
        paymentToken: String,
        paymentMethod: String,
        paymentNonce: String
    ) {
        val dialogFragment = TransactionSummaryDialogFragment()
        val bundle = Bundle()
        bundle.putString("ARG_STATION_NAME", "")
        bundle.putString("ARG_STATION_FEES", "25.00")
        bundle.putString("ARG_TYPE_PARKING", "")
        bundle.putString("ARG_CARPOOL_ID", "")
        bundle.putString("ARG_PURSE_BALANCE", purseBalance)
        bundle.putParcelable("ARG_SUMMARY", null)
        bundle.putBoolean("ARG_IS_PURSE", false)
        bundle.putString("ARG_PURSE_ID", purseId ?: "")
        bundle.putBoolean("ARG_PURSE_DIRECT_FUND", true)
        // Sends the nonce only when the token is empty. showPurseFundsAdd calls this only with a
        // non-empty token, so the token is what gets sent.
        if (paymentToken.isEmpty()) {
            bundle.putString("ARG_NONCE", paymentNonce)
        } else {
            bundle.putString("ARG_TOKEN", paymentToken)
        }

        bundle.putString("ARG_PAYMENT_METHOD", paymentMethod)

        dialogFragment.arguments = bundle
        // commitAllowingStateLoss lets the commit go ahead after the activity has saved its state,
        // where commit would throw. Clearing the transitions makes the fragment appear without
        // animation.
        activity?.let {
            it.supportFragmentManager
                .beginTransaction()
                .apply {
                    dialogFragment.enterTransition = null
                    dialogFragment.exitTransition = null
                    dialogFragment.returnTransition = null
                }
                .add(R.id.container, dialogFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Decides what a tile tap does. Permit codes need only a login. Early bird, daily and carpool
     * depend on the stored status and, for carpool and daily, on the violation counts.
     */
    private fun checkStatusAndClick(
        status: String
    ) {
        var str: String? = null
        val typeParking = viewModel.selectedProgramType.value
        apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
        // For permit codes the status argument is never read. Login comes first, then
        // checkExpiryAndDoNeedFull with the long name.
        if (typeParking != null
            && (typeParking == "EV" || typeParking == "PERM" || typeParking == "DAILY" || typeParking == "MONTHLY")
        ) {
            // Every permit type logs in under "117". After login, onFragmentResult opens the
            // permit chooser whichever permit tile was tapped.
            if (apiToken.isEmpty()) {
                val dialogFragment = LoginPayParkingFragment()
                val bundle = Bundle()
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
                // PERM maps to PermitParking, which opens the permit chooser. DAILY and EV open
                // PermitParkingDetailsActivity, and MONTHLY loads saved cards.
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
            // Status-driven programs: "Blocked", "Free" and "Closed" only show
            // FreeParkingDialogFragment with different arguments, and "Opens" continues toward
            // parking.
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
                    // Only logged-in carpool or daily users with at least one violation go through
                    // the violation check. Everyone else takes the login-or-continue branch below.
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
                            // The locked dialog replaces the msg argument with the blocked
                            // message. Its result under "505" makes onFragmentResult continue with
                            // checkExpiryAndDoNeedFull for the selected program.
                            bundle.putBoolean("isLocked", true)
                            bundle.putString(
                                "msg", dataResponse?.userData?.carpoolBlockedMsg ?: ""
                            )
                            bundle.putBoolean("violation", true)
                            bundle.putString("typeParking", typeParking)
                            dialogFragment.arguments = bundle
                            activity?.supportFragmentManager?.setFragmentResultListener(
                                "505",
                                viewLifecycleOwner,
                                this
                            )
                            activity?.supportFragmentManager?.let {
                                dialogFragment.show(it, dialogFragment.javaClass.simpleName)
                            }
                        } else {
                            // For example, 1 done with 2 allowed continues straight to parking.
                            // Inside this branch the selected code is CARP or DLY.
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
                            // Each program logs in under its own key. Among these, only "106",
                            // "107" and "110" have a branch in onFragmentResult, where they map
                            // back to early bird, carpool and daily.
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
                            // A logged-in user on an open early-bird, daily or carpool tile
                            // continues to parking. CARP and DLY keep their own names and
                            // everything else becomes EarlyBirdParking.
                            checkExpiryAndDoNeedFull(
                                if (typeParking == "CARP") "CarpoolParking"
                                else if (typeParking == "DLY") "DailyParking"
                                else "EarlyBirdParking", false
                            )
                        }
                    }
                }

                "Free" -> {
                    // The free dialog gets the program code, and "5AM" is used when none is set.
                    val dialogFragment = FreeParkingDialogFragment()
                    val bundle = Bundle()
                    bundle.putBoolean("free", true)
                    bundle.putString("typeParking", typeParking ?: "5AM")
                    dialogFragment.arguments = bundle
                    activity?.supportFragmentManager?.let {
                        dialogFragment.show(it, dialogFragment.javaClass.canonicalName)
                    }
                }

                "Closed" -> {
                    // Opening and closing times come from the tapped program's block. Any code
                    // other than "5AM" and "DLY" uses the carpool times.
                    val dialogFragment = FreeParkingDialogFragment()
                    val bundle = Bundle()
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

    /**
     * The isJoinCarpool parameter shadows the field of the same name, so the field is written
     * through this.isJoinCarpool.
     */
    private fun checkExpiryAndDoNeedFull(typeParking: String, isJoinCarpool: Boolean) {
        // When compareExpiry() is true the flow continues at once. Otherwise the token is renewed
        // with typeParking as the data, and onUpdateSuccess resumes from that name.
        if (compareExpiry()) {
            val userProfile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
            var clipperNo = (userProfile?.userMetadata?.get("clipper_id") as? String) ?: ""
            var barnEmpID = userProfile?.userMetadata?.get("bart_employee_id") as? String
            // Only the daily program requires a Clipper number here. openClipperNumberFragment
            // still goes straight to parking if an additional Clipper id or an employee id is on
            // file.
            if (typeParking == "DailyParking" && clipperNo.isEmpty()) {
                openClipperNumberFragment(typeParking)
            } else if (typeParking == "PermitParking") {
                openDialogToChoosePermitType()
            } else if (typeParking == "CarpoolParking") {
                val userProfile1 = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
                val hashmap: HashMap<String, String> = if (userProfile1 != null) {
                    hashMapOf("sso_id" to "${(userProfile1.id ?: "")}")
                } else {
                    hashMapOf()
                }
                timer?.cancel()
                loadingDialog?.setLoading(true, activity)
                this.isJoinCarpool = true
                viewModel.checkParkingStatus(hashmap)
            } else {
                // Both daily and EV permits use PermitParkingDetailsActivity. TYPE_PARKING comes
                // from the selected code, not from typeParking.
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
                                    // No violation text for zero violations or for a count above
                                    // the maximum. For example, 2 done with 3 allowed sends
                                    // getViolationMsg(). A null count is not 0, becomes 0 in the
                                    // comparison, and getViolationMsg then returns "" because
                                    // there is no data.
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
                } else if (typeParking == "MonthlyPermitParking") {
                    // The monthly permit opens from the saved-cards observer once the reload
                    // finishes, and only while isMonthlyPermitSelected is set.
                    loadingDialog?.setLoading(true, activity)
                    getUserDetailsLicence()

                } else {
                    // Early bird, and daily parking with a Clipper number on file, open the
                    // parking process screen with the same violation-text rule as the permit
                    // branch above.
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
            // The loader stays up until onUpdateSuccess or onUpdateFailure hides it. Renewal is
            // skipped when the view has no context, and the loader is left showing.
            loadingDialog?.setLoading(true, activity)
            UpdateMetaInfo.setUpdateSuccessListener(this)
            if (view?.context != null) {
                // Remembers whether this call came from the carpool path, since the isJoinCarpool
                // field may be set again before renewal finishes. Carpool always joins after the
                // renewal, as it does with a valid token.
                isUpdateJoinCarpool = isJoinCarpool || typeParking == "CarpoolParking"
                UpdateMetaInfo.renewToken(activity, false, typeParking)
            }
        }
    }

    /**
     * Enrols the user in carpool if a Clipper card or employee id is on file. Otherwise the
     * Clipper sheet opens, and onClipperAdded("CarpoolParking") repeats the tap once a card is
     * added.
     */
    private fun joinCarpool() {
        val userProfile =
            PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        val clipperNo = (userProfile?.userMetadata?.get("clipper_id") as? String) ?: ""
        val barnEmpID = (userProfile?.userMetadata?.get("bart_employee_id") as? String) ?: ""
        if (clipperNo.isEmpty() && barnEmpID.isEmpty()) {
            openClipperNumberFragment("CarpoolParking")
        } else {
            // The result arrives through joinCarpoolLiveData, whose observer shows the carpool id
            // dialog.
            viewModel.joinCarpool()
        }
    }

    /**
     * Reads the cached apiToken field, not preferences. Callers refresh it first, through
     * setWishes or a direct read, so a fresh login is seen.
     */
    private fun getUserDetailsLicence() {
        if (apiToken.isNotEmpty()) {
            viewModel.getSavedCards()
        }
    }

    /**
     * Handles the saved-cards result. It drives the loader, stores the primary payment method,
     * sets the tap-and-go row and licence text, and may open the monthly permit flow.
     */
    private fun setSavedCardsObserver() {
        viewModel.savedCardsUserData.observe(viewLifecycleOwner) {
            when (it?.status) {
                // Status 2 only shows the loader. Every other status hides it again.
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }

                1 -> {
                    // dismiss loader and show data
                    loadingDialog?.setLoading(false, activity)
                    // From now on wishInit leaves the licence line alone, so the plate list
                    // written below is not replaced by the placeholder.
                    isloadedLicience = true
                    val savedCardsResponse = it.data as? ResponseSavedCards
                    // The primary card pays a wallet top-up (showPurseFundsAdd)
                    val primaryCard = savedCardsResponse?.paymentTokens?.find { card -> card.isPrimary == true }
                    // Without a primary card both values become "", and showPurseFundsAdd then
                    // asks the user to add a payment method.
                    PrefsManager.get().save("paymentTokenId", primaryCard?.paymentTokenId ?: "")
                    PrefsManager.get().save("paymentMethod", primaryCard?.nickname ?: "")
                    // The app-wide tap-and-go flag is true only for the exact status "subscribed".
                    // Any other value or a missing response hides the row.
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
                        // Joins plate numbers with ", ". For example, ABC1 and XYZ2 become "ABC1,
                        // XYZ2", with no separator after the last one.
                        licencePlates.forEachIndexed { index, license ->
                            if (index == licencePlates.size - 1) str.append(license.plateNumber)
                            else str.append(license.plateNumber + ", ")
                        }
                        requireView().findViewById<TextView>(R.id.tvLicenseSubHeading)?.text =
                            str.toString()
                        // check if there are multiple lines in this textView and make the layout heights dynamically
                        if (requireView().findViewById<TextView>(R.id.tvLicenseSubHeading).lineCount > 1) {
                            // lineCount comes from the TextView's current layout. Before the new
                            // text is laid out it can report the previous count or 0, and 0 takes
                            // the single-line height.
                            setHeightOfGridDynamically(true)
                        } else {
                            setHeightOfGridDynamically(false)
                        }
                    } else {
                        setHeightOfGridDynamically(false)
                        requireView().findViewById<TextView>(R.id.tvLicenseSubHeading).text =
                            getString(R.string.add_licence_number)
                    }
                    // Saves whether a permit migration is pending, false when the response lacks
                    // it. The value is read back from preferences just below.
                    PrefsManager.get()
                        .save("PREF_PERMIT_MIGRATION", savedCardsResponse?.pendingPermitMigration?:false)
                    // Requires both the monthly code and the flag, so a later reload of saved
                    // cards with MONTHLY still selected does not reopen the monthly screen.
                    if (getSelectedProgramType() == "MonthlyPermitParking" && isMonthlyPermitSelected) {
                        viewModel.selectedProgramType.value = "MONTHLY"
                        apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
                        if (PrefsManager.get().getBoolean("PREF_PERMIT_MIGRATION", false)) {
                            isMonthlyPermitSelected = false
                            // The migration path clears the flag and switches the code to a value
                            // getSelectedProgramType reports as EarlyBirdParking. The next reload
                            // therefore opens nothing.
                            viewModel.selectedProgramType.value = "EarlyBirdParking"
                            // Launched through resultLauncher, so a RESULT_OK return refreshes the
                            // greeting.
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
                                            // Elvis binds tighter than >, so this compares (done
                                            // ?: 0) with (max ?: 0). For example, 5 done with 3
                                            // allowed sends "", and 2 with 3 allowed sends
                                            // getViolationMsg().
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

                5 -> {
                    // renew the session token and reload user details
                    if (context != null) {
                        // Status 5 renews the token with "userDetails". onUpdateSuccess maps that
                        // back to getUserDetailsLicence, which repeats the request.
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(
                            activity,
                            false,
                            "userDetails",
                            false
                        )
                    }
                }

                // Status 6 only hides the loader.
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
                    // The server error snackbar appears only while the fragment is resumed. In the
                    // background only the loader is hidden.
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

    /**
     * Shows either the bolded employee id or the click-here prompt. Reads the id from the stored
     * profile each time rather than from any cached field.
     */
    private fun setEmployeeId() {
        val profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        val bartEmployeeId = profile?.userMetadata?.get("bart_employee_id") as? String ?: ""
        // The LinkMovementMethod is set on the label. Taps on tvBartEmployee are still handled by
        // the click listener from setListener.
        requireView().findViewById<TextView>(R.id.tvBartEmployee)?.movementMethod =
            LinkMovementMethod()

        // With an id, the text reads the label, a colon and the id, with the id bolded to the end.
        // Without one, the click-here phrase is bolded from where it first appears.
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


    /**
     * The sheet opens only when the profile has no Clipper id, no additional Clipper ids and no
     * employee id. Any of them is enough to go straight to the parking process screen.
     */
    private fun openClipperNumberFragment(typeParking: String) {
        val profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        var clipperId = profile?.userMetadata?.get("clipper_id") as? String ?: ""
        var bartEmployeeId = profile?.userMetadata?.get("bart_employee_id") as? String ?: ""
        val additionalIds = profile?.userMetadata?.get("additional_clipper_ids") as? String ?: ""

        if (clipperId.isEmpty() && additionalIds.isEmpty() && bartEmployeeId.isEmpty()) {
            val addClipperNumberSheet = AddClipperCardsFragment()
            // Registering this fragment lets the sheet call onClipperAdded with typeParking. The
            // "116" result key makes onFragmentResult open the parking process screen as well.
            addClipperNumberSheet.setClipperListeners(this, typeParking)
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
            // Here typeParking is not used. TYPE_PARKING comes from the currently selected code,
            // so a carpool join started earlier keeps CARP and becomes CarpoolParking.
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



    /**
     * Cancelling the timer stops status checks from firing after the view is gone. setTimer
     * creates a new timer when the view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        timer?.cancel()
        runnable = null
    }

    /**
     * Hours 0–11 give 0, hours 12–15 give 2 and hours 16–23 give 1. For example, 15:30 gives 2 and
     * 16:00 gives 1.
     */
    private fun getTimeOfDay(): Int {
        val calendar = Calendar.getInstance()
        val timeOfDay = calendar[Calendar.HOUR_OF_DAY]
        return if (timeOfDay in 0..11) {
            0
        } else if (timeOfDay in 12..15) {
            2
        } else {
            1
        }
    }

    /**
     * Receives results from the dialogs this fragment registered keys for. Keys registered without
     * a branch here fall into the empty else.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        when (requestKey) {
            "116" -> {
                // Sent after the Clipper sheet finishes. For example, 2 done with 3 allowed on a
                // carpool type includes getViolationMsg().
                val intent = Intent(context, ParkingProcessActivity::class.java).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                )

                // No violation message for early bird, for users without violations or past the allowed maximum
                val violationMsg =
                    if (getSelectedProgramType() == "EarlyBirdParking" || dataResponse?.userData?.carpoolViolationsDone == 0
                        || (dataResponse?.userData?.carpoolViolationsDone
                            ?: 0) > (dataResponse?.userData?.maxCarpoolViolationsAllowed ?: 0)
                    ) ""
                    else getViolationMsg()
                intent.putExtra("violationMsg", violationMsg)
                intent.putExtra("TYPE_PARKING", getSelectedProgramType())
                intent.putExtra("ARG_PURSE_BALANCE", purseBalance ?: "")
                intent.putExtra("ARG_NEED_TO_ADD_FUND", false)
                intent.putExtra("ARG_PURSE_ID", purseId ?: "")
                startActivity(intent)
            }

            "117" -> {
                // purchase permit
                setWishes()
                openDialogToChoosePermitType()
            }

            "1111" -> {
                setEmployeeId()
            }

            "505" -> {
                // "505" is registered only in the carpool and daily branch of checkStatusAndClick,
                // after the locked dialog. The mapping then usually yields CarpoolParking or
                // DailyParking.
                val parkingType = when (viewModel.selectedProgramType.value) {
                    "EV" -> "EVPermitParking"

                    "DAILY" -> "DailyPermitParking"

                    "MONTHLY" -> "MonthlyPermitParking"

                    "DLY" -> "DailyParking"

                    "CARP" -> "CarpoolParking"

                    else -> "EarlyBirdParking"
                }
                checkExpiryAndDoNeedFull(parkingType, false)
            }

            "107", "106", "110" -> {
                // Re-reads the token from preferences before continuing, because the login dialog
                // has just stored it.
                apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
                // The key is parsed to an int. 106 gives EarlyBirdParking, 110 gives DailyParking,
                // and 107 falls to the else and gives CarpoolParking.
                checkExpiryAndDoNeedFull(
                    when (requestKey.toInt()) {
                        106 -> "EarlyBirdParking"
                        110 -> "DailyParking"
                        118 -> "DailyPermitParking"
                        119 -> "MonthlyPermitParking"
                        129 -> "EVPermitParking"
                        else -> "CarpoolParking"
                    }, false
                )
                // The greeting and saved cards refresh after the flow has been started, and
                // getUserDetailsLicence uses the token read above.
                setWishes()
                getUserDetailsLicence()
            }

            "108" -> {
                // carpool
                checkExpiryAndDoNeedFull("CarpoolParking", false)
            }

            "109" -> {
                // A login started from the wallet row continues straight to the top-up.
                // showPurseFundsAdd re-reads the stored payment token.
                showPurseFundsAdd()
            }

            else -> {}
        }
    }
}
