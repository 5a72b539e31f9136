/*
 * Drives one booking from the arguments to TransactionSummaryDialogFragment. onViewCreated sets
 * the program, applies the arguments and registers the observers before loading stations and saved
 * cards. In each observer, status 2 shows the loading dialog, 1 carries data, 3 an error body, 5
 * asks UpdateMetaInfo for a new token, and 4 gives the can't-connect toast. After a renewal,
 * onUpdateSuccess replays the call named by the tag. Paying runs submit's checks; stall programs
 * then pass the server's stall check (and carpool check) before openSummary, while permits go
 * straight there. savedCard lives in the companion, shared with other screens.
 */
package com.app.bart.ui.parking.parkingFillDetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.ViewModelProvider
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.databinding.FragmentPaymentProcessBinding
import com.app.bart.model.parking.LicencePlateRequest
import com.app.bart.model.parking.RequestNewParking
import com.app.bart.model.parking.ResponseFeesPermitParking
import com.app.bart.model.parking.ResponsePermitDates
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.model.parking.SavedCard
import com.app.bart.model.parking.StallData
import com.app.bart.model.station.StationResponse
import com.app.bart.model.station.StationStall
import com.app.bart.ui.parking.addClipperCardNumber.AddClipperCardsFragment
import com.app.bart.ui.parking.parkingFillDetails.dailyPermits.DailyPermitDatesAdapter
import com.app.bart.ui.parking.parkingFillDetails.dailyPermits.DateRangePickerDialogFragment
import com.app.bart.ui.parking.parkingFillDetails.monthlyPermit.JoinWaitListFragment
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryDialogFragment
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.paymentMethods.ChoosePaymentMethodActivity
import com.app.bart.ui.parking.tapandgo.EnableTapAndGoInfoFragment
import com.app.bart.utils.DateUtils
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.StationPickerUtils
import com.app.bart.utils.UpdateMetaInfo
import com.auth0.android.result.UserProfile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The booking screen of every parking program: the user picks the station, the stall or carpool
 * id, the dates (permits), the licence plate (permits) and the payment method, then pays by card
 * or from the wallet. Paying opens TransactionSummaryDialogFragment with the built request.
 */
class PaymentProcessFragment : Fragment(), FragmentResultListener,
    StationPickerUtils.OnStationSelectedListener, UpdateMetaInfo.OnUpdateSuccessListener {

    private lateinit var binding: FragmentPaymentProcessBinding
    private lateinit var viewModel: PaymentProcessViewModel
    /**
     * Registered in onCreate because the activity-result API needs registration before the
     * fragment reaches STARTED; it can't be made at click time.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    /**
     * Null until onViewCreated, so each ?. call on it does nothing before then.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Overwritten from the arguments in onCreateView; the default, like any unknown type, falls to
     * setProgram's else branch (program "5AM").
     */
    private var typeParking = "EarlyBirdParking"
    /**
     * Filled by the stations observer; onSelectStation fetches again instead of opening the picker
     * while it is empty.
     */
    private val stations = ArrayList<StationResponse>()
    /**
     * Set only by onStationSelected; selectDays, submit, requestPermitFees and openSummary all
     * stop without it.
     */
    private var selectedStation: StationResponse? = null
    /**
     * Replaced, never merged, by each date-picker result, then sorted by time; it goes back to the
     * picker as JSON so the picker reopens with the current days.
     */
    private var selectedDates = ArrayList<Calendar>()
    /**
     * Last fees answer; its totalFee wins over the station's permit_fee in openSummary, and the
     * whole object is passed on as JSON.
     */
    private var permitFees: ResponseFeesPermitParking? = null
    /**
     * Taken from the saved-cards answer only while still null, so a plate picked in the sheet
     * survives later refetches.
     */
    private var licencePlate: LicencePlateRequest? = null
    /**
     * Cleared and refilled on each saved-cards answer; the summary gets the whole list as JSON.
     */
    private var savedCards = ArrayList<SavedCard>()
    /** Whether the payment being checked (stall, carpool id) goes on from the wallet. */
    private var payFromPurse = false
    /**
     * Receives the month-split list built from the picked days.
     */
    private val datesAdapter = DailyPermitDatesAdapter()

    companion object {
        // Bundle keys for newInstance; ARG_IS_NEW is put only by the first overload, and
        // ARG_VIOLATION_MSG only by the second.
        const val ARG_IS_NEW = "ARG_IS_NEW"
        const val ARG_TYPE_PARKING = "ARG_TYPE_PARKING"
        const val ARG_DATA_CLIPPER = "ARG_DATA_CLIPPER"
        const val ARG_PURSE_BALANCE = "ARG_PURSE_BALANCE"
        const val ARG_PURSE_ID = "ARG_PURSE_ID"
        const val ARG_VIOLATION_MSG = "ARG_VIOLATION_MSG"
        const val ARG_IS_STATION_FILLED = "ARG_IS_STATION_FILLED"
        const val ARG_STATION_CODE = "ARG_STATION_CODE"
        const val ARG_WAITING_LIST_ID = "ARG_WAITING_LIST_ID"
        const val ARG_STATION_CODE_PURCHASE_AGAIN = "ARG_STATION_CODE_PURCHASE_AGAIN"

        /**
         * The payment method chosen last; other screens read it (its token and nickname) and clear
         * it when that card is deleted.
         */
        @set:JvmName("updateSavedCard")
        var savedCard: SavedCard? = null

        // Same effect as assigning savedCard. The property's setter is renamed updateSavedCard on
        // the JVM, since otherwise it and this function would both be setSavedCard(SavedCard?) and
        // clash.
        fun setSavedCard(savedCard: SavedCard?) {
            this.savedCard = savedCard
        }

        // Overload with isNew, which shows the account-created banner; no violation message is
        // passed.
        fun newInstance(
            isNew: Boolean,
            typeParking: String?,
            dataClipper: String?,
            pursePrice: String?,
            purseId: String?,
            isStationFilled: Boolean,
            stationId: String?,
            waitingListId: String?,
            stationCodePurchaseAgain: String
        ): PaymentProcessFragment = PaymentProcessFragment().apply {
            arguments = Bundle().apply {
                putBoolean(ARG_IS_NEW, isNew)
                putString(ARG_TYPE_PARKING, typeParking)
                putString(ARG_DATA_CLIPPER, dataClipper)
                putString(ARG_PURSE_BALANCE, pursePrice)
                putString(ARG_PURSE_ID, purseId)
                putBoolean(ARG_IS_STATION_FILLED, isStationFilled)
                putString(ARG_STATION_CODE, stationId)
                putString(ARG_WAITING_LIST_ID, waitingListId)
                putString(ARG_STATION_CODE_PURCHASE_AGAIN, stationCodePurchaseAgain)
            }
        }

        // Overload without isNew, so the account-created banner stays hidden (getBoolean gives
        // false for a missing key); priceStr is stored under the purse-balance key, and the
        // violation message fills the warning row.
        fun newInstance(
            typeParking: String?,
            dataClipper: String?,
            priceStr: String?,
            purseId: String?,
            violationMsg: String?,
            isStationFilled: Boolean,
            stationId: String?,
            waitingListId: String?,
            stationCodePurchaseAgain: String
        ): PaymentProcessFragment = PaymentProcessFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_TYPE_PARKING, typeParking)
                putString(ARG_DATA_CLIPPER, dataClipper)
                putString(ARG_PURSE_BALANCE, priceStr)
                putString(ARG_PURSE_ID, purseId)
                putString(ARG_VIOLATION_MSG, violationMsg)
                putBoolean(ARG_IS_STATION_FILLED, isStationFilled)
                putString(ARG_STATION_CODE, stationId)
                putString(ARG_WAITING_LIST_ID, waitingListId)
                putString(ARG_STATION_CODE_PURCHASE_AGAIN, stationCodePurchaseAgain)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The payment-method screen answers with the chosen card.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val card = result.data?.getParcelableExtra<SavedCard>(ChoosePaymentMethodActivity.EXTRA_PAYMENT_TOKEN)
                // The chosen card replaces the shared savedCard at once.
                if (card != null) {
                    savedCard = card
                    showPaymentMethod()
                } else {
                    // No card in the answer: the list is fetched again, and the saved-cards
                    // observer keeps savedCard if its token is still listed, else picks the
                    // primary or first card.
                    viewModel.getSavedCards()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPaymentProcessBinding.inflate(inflater, container, false)
        // Scoped to this fragment, so the view model lives as long as the fragment does.
        viewModel = ViewModelProvider(
            this,
            InjectorUtils.providePaymentProcessViewModelFactory()
        )[PaymentProcessViewModel::class.java]
        // The layout gets this fragment and the view model as binding variables.
        binding.fragment = this
        binding.viewModel = viewModel
        // Must be read before isPermit() is first used on the next line; setProgram and every
        // later check also depend on it.
        typeParking = arguments?.getString(ARG_TYPE_PARKING) ?: "EarlyBirdParking"
        // The payment row is shown only for stall programs.
        binding.isVisiblePayment = !isPermit()
        // Registers this screen for token renewals, whose success comes back in onUpdateSuccess
        // with the tag of the call to repeat.
        UpdateMetaInfo.setUpdateSuccessListener(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(requireContext())
        // The back arrow finishes the whole host activity, not only this fragment.
        binding.toolbar.setNavigationOnClickListener { activity?.finish() }
        binding.btnPayNow.setOnClickListener { onSubmitPayment() }
        binding.btnSetupTnG.setOnClickListener {
            EnableTapAndGoInfoFragment.start().show(parentFragmentManager, EnableTapAndGoInfoFragment::class.java.name)
        }
        binding.rvSelectDays.adapter = datesAdapter
        // setProgram puts the program and permit type into the view model before any fee or stall
        // request. showArguments sets waitListId, which onStationSelected reads when the stations
        // answer auto-selects a station. The observers are attached before the loads at the end.
        setProgram()
        showArguments()
        setObservers()
        // Results are heard on the activity's fragment manager, where selectDays,
        // selectLicenceNumber and openClipperNumberFragment show their dialogs. Tying them to
        // viewLifecycleOwner drops them with the view.
        activity?.supportFragmentManager?.let { fm ->
            fm.setFragmentResultListener("datePickerDialog", viewLifecycleOwner, this)
            fm.setFragmentResultListener("alertPaymentMethod", viewLifecycleOwner, this)
            fm.setFragmentResultListener("REQUEST_CODE_SELECT_LICENCE_NUMBER", viewLifecycleOwner, this)
            fm.setFragmentResultListener("REQUEST_CODE_INVALID_STALL_NUMBER", viewLifecycleOwner, this)
        }
        // Initial loads. Both answers go to the observers above and may select a station, a card
        // and a plate without user input.
        viewModel.getStations()
        viewModel.getSavedCards()
    }

    /**
     * Only these three types are permits. DailyParking, CarpoolParking and every other type are
     * stall programs that need a stall number.
     */
    private fun isPermit() = typeParking == "DailyPermitParking" || typeParking == "EVPermitParking" ||
            typeParking == "MonthlyPermitParking"

    /**
     * Program and permit type of the requests, title, header and the rows each program needs.
     */
    private fun setProgram() {
        // Example: "EVPermitParking" gives program "PERM", permit type "EV" and the ev_charging
        // title. Stall programs leave the permit type as the view model holds it. The else branch
        // keeps the layout's logo.
        when (typeParking) {
            "DailyParking" -> {
                viewModel.selectedProgramType.value = "DLY"
                binding.tvTitle.text = getString(R.string.daily_parking)
                binding.ivLogo.setImageResource(R.drawable.ic_dailyheader_355x41)
            }
            "CarpoolParking" -> {
                viewModel.selectedProgramType.value = "CARP"
                binding.tvTitle.text = getString(R.string.carpool_parking)
                binding.ivLogo.setImageResource(R.drawable.ic_carpoolheader_355x41)
            }
            "DailyPermitParking", "EVPermitParking" -> {
                viewModel.selectedProgramType.value = "PERM"
                viewModel.selectedPermitTypeType.value = if (typeParking == "EVPermitParking") "EV" else "DAILY"
                binding.tvTitle.text = getString(
                    if (typeParking == "EVPermitParking") R.string.ev_charging else R.string.single_multy_permit
                )
                binding.ivLogo.setImageResource(R.drawable.ic_reservedheader_355x41)
            }
            "MonthlyPermitParking" -> {
                viewModel.selectedProgramType.value = "PERM"
                viewModel.selectedPermitTypeType.value = "MONTHLY"
                binding.tvTitle.text = getString(R.string.monthly_permit)
                binding.ivLogo.setImageResource(R.drawable.ic_reservedheader_355x41)
            }
            else -> {
                viewModel.selectedProgramType.value = "5AM"
                binding.tvTitle.text = getString(R.string.non_bart_parking)
            }
        }
        val permit = isPermit()
        // Rows per program: the stall for non-permits, the carpool id only for carpool, the day
        // picker for daily and EV permits, the month row for monthly, the plate for all permits
        // and the Clipper card for non-permits. Tap and Go is always hidden here.
        binding.llStall.visibility = if (permit) View.GONE else View.VISIBLE
        binding.llCarpoolId.visibility = if (typeParking == "CarpoolParking") View.VISIBLE else View.GONE
        binding.llSelectDays.visibility =
            if (typeParking == "DailyPermitParking" || typeParking == "EVPermitParking") View.VISIBLE else View.GONE
        binding.llMonthlyDays.visibility = if (typeParking == "MonthlyPermitParking") View.VISIBLE else View.GONE
        // Copies the month row's visibility, so it has to follow that line.
        binding.llMonthlyPrice.visibility = binding.llMonthlyDays.visibility
        binding.llLicenceNumber.visibility = if (permit) View.VISIBLE else View.GONE
        binding.llAddClipperCard.visibility = if (permit) View.GONE else View.VISIBLE
        binding.llTapAndGo.visibility = View.GONE
        if (typeParking == "MonthlyPermitParking") {
            // Monthly permits cover the current month, shown as text; no days are picked.
            binding.tvDatesMonthlyPermit.text = DateUtils.getCurrentDateMonthForPermit()
        }
    }

    private fun showArguments() {
        // The banner shows only when ARG_IS_NEW is true, which only the first newInstance can set.
        binding.flAccountCreated.visibility =
            if (arguments?.getBoolean(ARG_IS_NEW) == true) View.VISIBLE else View.GONE
        val violationMsg = arguments?.getString(ARG_VIOLATION_MSG)
        // The warning row appears only for a non-empty violation message.
        binding.rlWarningMain.visibility = if (violationMsg.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.tvDataWarning.text = violationMsg
        binding.tvClipperNumber.text = arguments?.getString(ARG_DATA_CLIPPER)
        val balance = arguments?.getString(ARG_PURSE_BALANCE)
        // With no balance argument the wallet row is hidden, and the label would read 0.00.
        binding.rlPurseView.visibility = if (balance.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.tvPurseBalance.text = getString(R.string.generic_text, balance ?: "0.00")
        // An empty id means the purchase doesn't come from a waiting-list offer; onStationSelected
        // then may offer the list.
        viewModel.waitListId.value = arguments?.getString(ARG_WAITING_LIST_ID) ?: ""
        // A station given by the caller can't be changed; the stations observer selects it when
        // the list arrives.
        if (arguments?.getBoolean(ARG_IS_STATION_FILLED) == true) {
            binding.llStation.isEnabled = false
        }
    }

    private fun setObservers() {
        // Stations answer; each status 1 reloads the list and selects the caller's station again.
        viewModel.stationsMutableLiveData.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> loadingDialog?.setLoading(true, activity)
                1 -> {
                    loadingDialog?.setLoading(false, activity)
                    // Cleared first so a refetch doesn't duplicate stations.
                    stations.clear()
                    (it.data as? List<*>)?.filterIsInstance<StationResponse>()?.let { list -> stations.addAll(list) }
                    // A station handed in by the caller is selected at once.
                    val code = arguments?.getString(ARG_STATION_CODE).takeUnless { c -> c.isNullOrEmpty() }
                        ?: arguments?.getString(ARG_STATION_CODE_PURCHASE_AGAIN)
                    // Matches the code against either the numeric station_code as text or abbr,
                    // e.g. "12" selects the station whose code is 12. With no code, nothing is
                    // selected.
                    stations.firstOrNull { s -> code != null && (s.station_code.toString() == code || s.abbr == code) }
                        ?.let { s -> onStationSelected(s) }
                }
                // The tag "StationsApi" makes onUpdateSuccess call getStations again.
                5 -> activity?.let { a -> UpdateMetaInfo.renewToken(a, false, "StationsApi") }
                else -> showNetworkError(it?.status)
            }
        }
        // Saved cards and the user's plates come in one answer; status 2 is ignored, so this call
        // shows no loading dialog.
        viewModel.savedCardsLiveData.observe(viewLifecycleOwner) {
            when (it?.status) {
                1 -> {
                    val data = it.data as? ResponseSavedCards
                    savedCards.clear()
                    data?.paymentTokens?.let { cards -> savedCards.addAll(cards) }
                    // The current card is kept only if its token is still listed. Otherwise the
                    // primary card is used, else the first, else none. Example: savedCard "A" was
                    // deleted and the list is [B, C(primary)], so C is chosen.
                    if (savedCard == null || savedCards.none { c -> c.paymentTokenId == savedCard?.paymentTokenId }) {
                        savedCard = savedCards.firstOrNull { c -> c.isPrimary == true } ?: savedCards.firstOrNull()
                    }
                    showPaymentMethod()
                    if (licencePlate == null) {
                        // The first plate whose status isn't "INAC"; it stays null when there is
                        // none, and submit then asks for a plate.
                        licencePlate = data?.licensePlate?.licencePlates?.firstOrNull { p -> p.status != "INAC" }
                        binding.tvLicenceNumber.text = licencePlate?.plateNumber
                    }
                }
                // The tag "SavedCards" makes onUpdateSuccess call getSavedCards again.
                5 -> activity?.let { a -> UpdateMetaInfo.renewToken(a, false, "SavedCards") }
                2 -> Unit
                else -> showNetworkError(it?.status)
            }
        }
        viewModel.permitFeesLiveData.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> loadingDialog?.setLoading(true, activity)
                1 -> {
                    loadingDialog?.setLoading(false, activity)
                    permitFees = it.data as? ResponseFeesPermitParking
                    // The total fee, or 0.00 when missing, goes to the day, month and payment
                    // labels alike.
                    val fee = getString(R.string.generic_text, permitFees?.totalFee ?: "0.00")
                    binding.tvSelectDaysPrice.text = fee
                    binding.tvSelectDaysPrice2.text = fee
                    binding.tvPaymentAmount.text = fee
                }
                // The tag is whatever data the status-5 state carries; any tag other than the
                // three named ones makes onUpdateSuccess request the fees again.
                5 -> activity?.let { a -> UpdateMetaInfo.renewToken(a, false, it.data) }
                else -> showNetworkError(it?.status)
            }
        }
        // The stall must be one of the station's stalls, and a carpool's passenger id valid,
        // before the summary opens.
        viewModel.stallsMutableLiveData.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> loadingDialog?.setLoading(true, activity)
                1 -> {
                    loadingDialog?.setLoading(false, activity)
                    val stall = it.data as? StationStall
                    // A value that isn't a number counts as 0, though submit lets only numeric
                    // stalls get here.
                    val number = binding.etStallNumber.text?.toString()?.trim()?.toLongOrNull() ?: 0L
                    // Without a station the answer is dropped; the loading dialog is already off.
                    val station = selectedStation ?: return@observe
                    // The server's own unavailability message comes before the range check.
                    if (stall?.isAvail == false) {
                        showInvalidStall(stall.availMsg ?: "")
                    } else if (number < (stall?.fromStall ?: 1L) || number > (stall?.toStall ?: Long.MAX_VALUE)) {
                        showInvalidStall(
                            getString(R.string.invalid_stall_number, number.toString(), station.name,
                                (stall?.fromStall ?: 1L).toString(), stall?.toStall.toString())
                        )
                    } else if (typeParking == "CarpoolParking") {
                        // Carpool also needs the passenger id checked; the next step happens in
                        // the checkCarpoolId observer, with this stall's fees, today's check-in
                        // time and the card token.
                        viewModel.checkCarpoolID(
                            binding.etCarpoolNumber.text?.toString()?.trim() ?: "",
                            StallData(station.station_code, station.name ?: "", stall?.fees ?: "", null,
                                DateUtils.getDateForParkingApi(Calendar.getInstance()) ?: "", savedCard?.paymentTokenId)
                        )
                    } else {
                        // Other stall programs go on with the card or wallet choice that submit
                        // stored.
                        openSummary(payFromPurse)
                    }
                }
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    // A status-3 body's "detail" goes to the invalid-stall dialog.
                    showInvalidStall(errorDetail(it.data as? String))
                }
                // The tag "StallData" repeats getStationStalls, which runs the range check (and
                // the carpool check) again.
                5 -> activity?.let { a -> UpdateMetaInfo.renewToken(a, false, "StallData") }
                else -> showNetworkError(it?.status)
            }
        }
        // Carpool id answer, reached only after the stall check passed.
        viewModel.checkCarpoolId.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> loadingDialog?.setLoading(true, activity)
                1 -> {
                    loadingDialog?.setLoading(false, activity)
                    openSummary(payFromPurse)
                }
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    // A rejected id shows the body's detail in the payment alert dialog, not the
                    // stall dialog.
                    showError(errorDetail(it.data as? String))
                }
                // Uses the same tag as the stall call, so a renewal restarts from the stall check.
                5 -> activity?.let { a -> UpdateMetaInfo.renewToken(a, false, "StallData") }
                else -> showNetworkError(it?.status)
            }
        }
    }

    /** The "detail" of a parking server's error body, else the generic server error. */
    private fun errorDetail(body: String?): String = try {
        // A null body parses as an empty string and throws, and so does a missing "detail" key;
        // both give server_error. Example: {"detail":"Stall closed"} gives "Stall closed".
        org.json.JSONObject(body ?: "").getString("detail")
    } catch (e: Exception) {
        getString(R.string.server_error)
    }

    /**
     * The message travels under "error"; the dialog goes on the parent fragment manager.
     */
    private fun showInvalidStall(message: String) {
        InvalidStallNumberDialogFragment().apply {
            arguments = Bundle().apply { putString("error", message) }
        }.show(parentFragmentManager, InvalidStallNumberDialogFragment::class.java.canonicalName)
    }

    /**
     * Also turns the loading dialog off. Status 4 gets the can't-connect text; any other status,
     * null included, gets server_error.
     */
    private fun showNetworkError(status: Int?) {
        loadingDialog?.setLoading(false, activity)
        Toast.makeText(
            context,
            getString(if (status == 4) R.string.error_cannot_connect else R.string.server_error),
            Toast.LENGTH_LONG
        ).show()
    }

    private fun showPaymentMethod() {
        // Both the view model field and the label follow savedCard; the label shows the hint when
        // there is no card.
        viewModel.selectedPaymentMethod.set(savedCard?.nickname)
        binding.tvPaymentMethodName.text = savedCard?.nickname ?: getString(R.string.label_tv_payment_method_hint)
    }

    /**
     * Replays the request that waited for a renewed token.
     */
    override fun onUpdateSuccess(data: Any?) {
        // The replay is posted to the UI thread and dropped if the fragment is no longer attached
        // by then.
        activity?.runOnUiThread {
            if (context == null) return@runOnUiThread
            // Any tag other than the three named ones refetches fees, but only with picked days or
            // for monthly permits; requestPermitFees also needs a station.
            when (data) {
                "StationsApi" -> viewModel.getStations()
                "SavedCards" -> viewModel.getSavedCards()
                "StallData" -> viewModel.getStationStalls()
                else -> if (selectedDates.isNotEmpty() || typeParking == "MonthlyPermitParking") requestPermitFees()
            }
        }
    }

    override fun onUpdateFailure() {
        // The request is not repeated; only the loading dialog closes.
        activity?.runOnUiThread { loadingDialog?.setLoading(false, activity) }
    }

    override fun onStationSelected(stationItem: StationResponse?) {
        // A null pick is ignored and keeps the current station.
        stationItem ?: return
        selectedStation = stationItem
        binding.stationData = stationItem
        // The view model requests use the code as text.
        viewModel.selectedStation.value = stationItem.station_code.toString()
        binding.tvInfoStations.text = stationItem.payment_message
        if (typeParking == "MonthlyPermitParking") {
            // The station's monthly fee is shown until a fees answer replaces it, or 0.00 when it
            // is missing.
            binding.tvSelectDaysPrice.text = getString(R.string.generic_text, stationItem.permit_fee ?: "0.00")
            // The list is offered only when this station has one and the user isn't already buying
            // from an offer (empty waitListId).
            if (stationItem.has_waitlist == true && viewModel.waitListId.value.isNullOrEmpty()) {
                // Permits of this station are taken: the user is offered the waiting list (unless
                // buying as invited from it).
                JoinWaitListFragment().apply {
                    arguments = Bundle().apply {
                        putString("ARG_STATION_NAME", stationItem.name)
                        putParcelable("stationData", stationItem)
                    }
                }.show(childFragmentManager, JoinWaitListFragment::class.java.name)
            } else {
                requestPermitFees()
            }
        } else if (selectedDates.isNotEmpty()) {
            requestPermitFees()
        }
    }

    /**
     * With no stations yet this only fetches them; the user has to tap again to see the picker.
     */
    fun onSelectStation() {
        if (stations.isEmpty()) {
            viewModel.getStations()
            return
        }
        // The picker calls back onStationSelected.
        StationPickerUtils.openStationPicker(binding.llStation, requireContext(), this, stations)
    }

    fun selectDays() {
        // Days are priced per station, so a station is needed before the picker opens.
        val station = selectedStation
        if (station == null) {
            showError(getString(R.string.please_select_station))
            return
        }
        val dialog = DateRangePickerDialogFragment()
        dialog.arguments = Bundle().apply {
            putString("stationCode", station.station_code.toString())
            putString("typePermit", viewModel.selectedPermitTypeType.value)
            // The current days go back as JSON, and the picker answers under "datePickerDialog".
            putString("selectedDates", Gson().toJson(selectedDates))
        }
        activity?.supportFragmentManager?.let { dialog.show(it, DateRangePickerDialogFragment::class.java.name) }
    }

    /**
     * Passes the current token ("" when none); the answer arrives in resultLauncher.
     */
    fun openPaymentMethodActivity() {
        resultLauncher.launch(
            Intent(context, ChoosePaymentMethodActivity::class.java)
                .putExtra("idToken", savedCard?.paymentTokenId ?: "")
        )
    }

    fun selectLicenceNumber() {
        val sheet = LicenceNumberSelectionBottomSheet()
        // licenceId is null when no plate is chosen yet; the sheet answers under
        // REQUEST_CODE_SELECT_LICENCE_NUMBER.
        sheet.arguments = Bundle().apply {
            // The sheet words its heading for monthly permits when it is given a type.
            if (typeParking == "MonthlyPermitParking") putString("type", "MONTHLY")
            putString("licenceId", licencePlate?.id)
        }
        activity?.supportFragmentManager?.let { sheet.show(it, LicenceNumberSelectionBottomSheet::class.java.name) }
    }

    fun openClipperNumberFragment() {
        val fragment = AddClipperCardsFragment()
        // Opens the Clipper card editor in edit mode on the activity's fragment manager.
        fragment.arguments = Bundle().apply { putString("type", "REQUEST_CODE_EDIT_NUMBER") }
        activity?.supportFragmentManager?.let { fragment.show(it, AddClipperCardsFragment::class.java.name) }
    }

    fun onSubmitPayment() {
        // Pays by card; onSubmitPurse does the same from the wallet.
        submit(false)
    }

    fun onSubmitPurse() {
        submit(true)
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        when (requestKey) {
            "datePickerDialog" -> {
                // Gson returns null when "dates" is missing, and an empty list replaces it.
                selectedDates = Gson().fromJson(
                    result.getString("dates"),
                    object : TypeToken<ArrayList<Calendar>>() {}.type
                ) ?: arrayListOf()
                // Sorted so the comma-joined range and the month split are in date order.
                selectedDates.sortBy { it.timeInMillis }
                viewModel.dailyPermitPrice.value = result.getString("priceDaily")
                val days = selectedDates.map { formatDate(it) }
                // The month grouping is done by the view model; the result feeds both the request
                // and the list.
                val months: ArrayList<ResponsePermitDates> = viewModel.getDaysWithMonthSplit(ArrayList(days))
                viewModel.selectedDateWithMonthsRange.value = months
                datesAdapter.submitList(months)
                // The divider shows only when at least one day is picked.
                binding.viewDividerDates.visibility = if (days.isEmpty()) View.GONE else View.VISIBLE
                requestPermitFees()
            }
            "alertPaymentMethod" -> openPaymentMethodActivity()
            "REQUEST_CODE_SELECT_LICENCE_NUMBER" -> {
                // A missing plate is ignored. The pick is kept across saved-card refetches because
                // the observer fills licencePlate only while it is null.
                result.getParcelable<LicencePlateRequest>("licence")?.let {
                    licencePlate = it
                    viewModel.selectedLicenceNumber.set(it.plateNumber)
                    binding.tvLicenceNumber.text = it.plateNumber
                }
            }
            "REQUEST_CODE_INVALID_STALL_NUMBER" -> {
                // A "clipper" key means the Clipper card list changed; otherwise the stall field
                // is cleared and focused for a new number.
                if (result.containsKey("clipper")) {
                    // The Clipper card list was edited: its data comes again with the saved cards.
                    viewModel.getSavedCards()
                } else {
                    binding.etStallNumber.text?.clear()
                    binding.etStallNumber.requestFocus()
                }
            }
        }
    }

    /**
     * Locale.US keeps ASCII digits in the yyyy-MM-dd text whatever the app's language.
     */
    private fun formatDate(calendar: Calendar): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.time)

    /**
     * Dates of the request: the picked days for daily/EV permits, the current month for monthly
     * permits, comma separated.
     */
    private fun dateRange(): String = if (typeParking == "MonthlyPermitParking") {
        // Monthly permits send only today's date.
        formatDate(Calendar.getInstance())
    } else {
        // Example: three picked days give three yyyy-MM-dd values joined by commas in sorted
        // order; no days give an empty string.
        selectedDates.joinToString(",") { formatDate(it) }
    }

    private fun requestPermitFees() {
        // Without a station the fees aren't requested, and nothing is stored.
        if (selectedStation == null) return
        // The same range is kept in the view model and sent with the request.
        viewModel.selectedDateRange.value = dateRange()
        viewModel.getPermitFees(dateRange())
    }

    private fun showError(message: String) {
        // The text goes to AlertPaymentMethods under "error", shown on the child fragment manager.
        AlertPaymentMethods().apply {
            arguments = Bundle().apply { putString("error", message) }
        }.show(childFragmentManager, AlertPaymentMethods::class.java.name)
    }

    /**
     * Checks what the program needs, then opens the summary with the request to pay. Without a
     * payment method (and not paying from the wallet) the user is asked to add one first.
     */
    private fun submit(isPurse: Boolean) {
        // Only the first failing check shows a message, in this order: station, stall number,
        // carpool id, days, plate, payment method.
        val station = selectedStation ?: return showError(getString(R.string.please_select_station))
        val stall = binding.etStallNumber.text?.toString()?.trim() ?: ""
        val carpoolId = binding.etCarpoolNumber.text?.toString()?.trim() ?: ""
        when {
            // A stall like "12a" fails here because it must parse as a Long.
            !isPermit() && stall.toLongOrNull() == null -> return showError(getString(R.string.please_enter_stall_number))
            typeParking == "CarpoolParking" && carpoolId.isEmpty() -> return showError(getString(R.string.please_enter_carpool_id))
            (typeParking == "DailyPermitParking" || typeParking == "EVPermitParking") && selectedDates.isEmpty() ->
                return showError(getString(R.string.please_select_dates))
            isPermit() && licencePlate == null -> return showError(getString(R.string.please_select_licence_number))
            // Card payments need a card; the alert opens with isPayment set instead of an error
            // text. Wallet payments skip this check.
            !isPurse && savedCard == null -> {
                AlertPaymentMethods().apply {
                    arguments = Bundle().apply { putBoolean("isPayment", true) }
                }.show(childFragmentManager, AlertPaymentMethods::class.java.name)
                return
            }
        }
        // The stall answer arrives in an observer that gets no parameter, so the wallet choice is
        // stored in a field first.
        if (!isPermit()) {
            // the station's stalls first (stallsMutableLiveData's observer goes on)
            payFromPurse = isPurse
            viewModel.getStationStalls()
            return
        }
        // Permits have no stall to check and open the summary directly.
        openSummary(isPurse)
    }

    private fun openSummary(isPurse: Boolean) {
        val station = selectedStation ?: return
        // Read from the field again, so the summary uses whatever the field holds when the stall
        // answer arrives.
        val stall = binding.etStallNumber.text?.toString()?.trim() ?: ""
        val carpoolId = binding.etCarpoolNumber.text?.toString()?.trim() ?: ""
        // payee is empty when no profile is stored.
        val profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        // stallNumber is null for permits; for other programs toLong() relies on submit's numeric
        // check. Only permits send a date range.
        val summary = RequestNewParking(
            programType = viewModel.selectedProgramType.value,
            stationCode = station.station_code,
            stallNumber = if (isPermit()) null else stall.toLong(),
            payee = profile?.id ?: "",
            timeCheckIn = DateUtils.getDateForParkingApi(Calendar.getInstance()),
            dateRange = if (isPermit()) dateRange() else null,
            permitType = viewModel.selectedPermitTypeType.value,
            licence = licencePlate?.id,
            selectedDatesWithMonths = viewModel.selectedDateWithMonthsRange.value
        )
        // Permits use the fees total, else the station's permit fee. Stall programs use purse_fee
        // from the wallet, else daily_fee. The fee is "" when the value is missing.
        val fees = if (isPermit()) permitFees?.totalFee ?: station.permit_fee ?: ""
        else if (isPurse) station.purse_fee ?: "" else station.daily_fee ?: ""
        val purseBalance = arguments?.getString(ARG_PURSE_BALANCE) ?: ""
        // Only wallet payments can need funds, and text that isn't a number counts as 0. Example:
        // balance "3.00" and fee "5.50" give true and a top-up of "2.50"; a card payment gives
        // false and "".
        val needToAddFund = isPurse && ((purseBalance.toFloatOrNull() ?: 0f) < (fees.toFloatOrNull() ?: 0f))
        val dialogFragment = TransactionSummaryDialogFragment()
        dialogFragment.arguments = Bundle().apply {
            putParcelable(TransactionSummaryDialogFragment.ARG_SUMMARY, summary)
            putString(TransactionSummaryDialogFragment.ARG_STATION_NAME, station.name)
            putString(TransactionSummaryDialogFragment.ARG_STATION_FEES, fees)
            putString(TransactionSummaryDialogFragment.ARG_TYPE_PARKING, typeParking)
            putBoolean(TransactionSummaryDialogFragment.ARG_IS_PURSE, isPurse)
            putBoolean(TransactionSummaryDialogFragment.ARG_NEED_TO_ADD_FUND, needToAddFund)
            putString(TransactionSummaryDialogFragment.ARG_STATION_CODE, station.station_code.toString())
            putString(
                TransactionSummaryDialogFragment.ARG_STATION_CODE_PURCHASE_AGAIN,
                arguments?.getString(ARG_STATION_CODE_PURCHASE_AGAIN) ?: ""
            )
            putString(TransactionSummaryDialogFragment.ARG_LICENCE_PLATE_TEXT, licencePlate?.plateNumber)
            putString(TransactionSummaryDialogFragment.ARG_PURSE_ID, arguments?.getString(ARG_PURSE_ID) ?: "")
            putString(TransactionSummaryDialogFragment.ARG_PURSE_BALANCE, purseBalance)
            putString(
                TransactionSummaryDialogFragment.ARG_FUND_TO_ADD,
                if (needToAddFund) String.format(
                    Locale.US, "%.2f",
                    (fees.toFloatOrNull() ?: 0f) - (purseBalance.toFloatOrNull() ?: 0f)
                ) else ""
            )
            putString(TransactionSummaryDialogFragment.ARG_CARPOOL_ID, carpoolId)
            putString(TransactionSummaryDialogFragment.ARG_PAYMENT_METHOD, savedCard?.nickname ?: "")
            // The token key is left out entirely when the card has none.
            savedCard?.paymentTokenId?.let { putString(TransactionSummaryDialogFragment.ARG_TOKEN, it) }
            putString(TransactionSummaryDialogFragment.ARG_SAVED_PAYMENT_METHODS, Gson().toJson(savedCards))
            // Gson writes "null" when no fees answer came.
            putString("permitFees", Gson().toJson(permitFees))
            // An empty id tells the summary this isn't a waiting-list purchase.
            putString("waitingListId", viewModel.waitListId.value ?: "")
        }
        // The summary is added into R.id.container on the back stack, so back returns here.
        // commitAllowingStateLoss lets this run after the activity has saved its state, where
        // commit would throw.
        activity?.supportFragmentManager?.beginTransaction()
            ?.add(R.id.container, dialogFragment)
            ?.addToBackStack(null)
            ?.commitAllowingStateLoss()
    }
}
