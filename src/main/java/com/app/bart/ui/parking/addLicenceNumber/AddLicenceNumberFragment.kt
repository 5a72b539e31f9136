/*
 * Shows a full-screen dialog listing the user's licence plates, and lets them add a plate through
 * an input alert or remove one after a confirmation dialog. Each network action goes through
 * SavedLicenceViewModel, and four LiveData observers turn its status codes into ViewFlipper pages,
 * loader changes and toasts. On status 5 the fragment registers with UpdateMetaInfo and asks for a
 * token renewal tagged with a RequestedApi code or a string; onUpdateSuccess replays the matching
 * call from fields kept for that purpose. With the "isMigration" argument, a successful add leads
 * to a phone prompt, a metadata update, confirmLicencePlate and then MonthlyPermitDetailsActivity.
 */
package com.app.bart.ui.parking.addLicenceNumber

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.customViews.NoDataFoundView
import com.app.bart.model.parking.LicencePlateRequest
import com.app.bart.model.parking.RequestLicencePlateAdd
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.model.parking.VechileInfoForLicence
import com.app.bart.ui.parking.parkingFillDetails.monthlyPermit.MonthlyPermitDetailsActivity
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.displayApiError
import com.auth0.android.result.UserProfile
import com.google.android.material.button.MaterialButton
import java.util.Locale
import java.util.regex.Pattern

/**
 * Acts as its own click handler, adapter row callback, UpdateMetaInfo renewal callback and
 * fragment-result listener, so all replies come back into this one instance.
 */
class AddLicenceNumberFragment : DialogFragment(), View.OnClickListener,
    UpdateMetaInfo.OnUpdateSuccessListener, SavedLicenceCardsAdapter.OnCardItemClickListener,
    FragmentResultListener {

    /**
     * Both lateinit fields are set in subscribeUI; any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: SavedLicenceCardsAdapter
    private lateinit var viewModel: SavedLicenceViewModel
    /**
     * Built in onCreateView, so calls made before the view exists skip it through the safe call.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Plates from the last successful load whose status is neither INAC nor MIGRATED. Its size
     * enforces the limit of five in isValidate and chooses the list or empty page.
     */
    private val licenceNumbersList : ArrayList<LicencePlateRequest?> = arrayListOf()
    /**
     * Active plates followed by INAC plates. The adapter renders this same list object, which is
     * refilled in place on every load.
     */
    private val alllLicenceNumbersList : ArrayList<LicencePlateRequest?> = arrayListOf()

    /**
     * Stays null until the first valid submit, and while it is null an API_ADD_CARD renewal
     * callback sends nothing.
     */
    private var requestLicencePlateAdd: RequestLicencePlateAdd? = null
    /**
     * Set by onDeleteSelection and read later by onFragmentResult and by the API_DELETE_CARD
     * replay; a null value is sent as "".
     */
    private var cardIdToDelete: String?=null
    private var cardStatusToDelete: String?= null
    private var profile: UserProfile? = null


    companion object{
        const val REQUEST_CODE_EDIT_LICENCE_NUMBER = 117
        const val REQUEST_CODE_DELETE_LICENCE_NUMBER = 118
        const val REQUEST_CODE_SELECT_LICENCE_NUMBER = 119
        const val REQUEST_CODE_DELETE_ALL_LICENCE_NUMBER = 125

        private const val MAX_CHAR = 10

        /**
         * Integer tags passed to UpdateMetaInfo.renewToken and matched again in onUpdateSuccess to
         * decide which request to replay.
         */
        object RequestedApi {
            const val API_SAVED_CARDS = 1
            const val API_ADD_CARD = 3
            const val API_DELETE_CARD = 4
            const val API_EDIT_CARD = 5
        }
    }


    /**
     * The style is set here, before the dialog window is created, so it takes the full-screen
     * theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCardSelection(cardData: LicencePlateRequest?) {

    }

    /**
     * The id and status are stored because the confirmation result and any token-renewal replay
     * arrive after this callback has returned.
     */
    override fun onDeleteSelection(cardData: String,cardStatus:String?) {
        this.cardIdToDelete = cardData
        this.cardStatusToDelete = cardStatus

        openDeleteConfirmationDialog()
    }

    override fun onEditSelection(cardData: LicencePlateRequest) {

    }

    /**
     * Registers on the activity's fragment manager, the same one the confirmation dialog is shown
     * on, under the key "Licence" that onFragmentResult checks. Tying it to viewLifecycleOwner
     * removes the listener when this view is destroyed.
     */
    private fun openDeleteConfirmationDialog() {
        val dialog = PMRemovalConfirmationDialogFragment()
        val bundle = Bundle()
        bundle.putString("type","Licence")
        dialog.arguments = bundle
        activity?.supportFragmentManager?.setFragmentResultListener("Licence",viewLifecycleOwner,this)
        activity?.supportFragmentManager?.let {
            dialog.show(
                it,
                PMRemovalConfirmationDialogFragment::class.java.canonicalName
            )
        }
    }

    /**
     * Any result under "Licence" starts deactivation, and the bundle contents are not read.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        if (requestKey == "Licence") {
            viewModel.deactivateLicencePlate(cardIdToDelete?:"")
        }
    }

    /**
     * Inflates the layout and creates the loading dialog from the root view's context.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_add_licence_number, container, false)
        loadingDialog = LoadingDialog(root.context)
        return root
    }

    /**
     * subscribeUI must run first because it creates the viewModel and adapter used by the observer
     * setup and by getSavedCards. The observers are attached before the first load so that its
     * loading state is handled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeUI(view)
        setListener(view)
        setCardsObserver()
        setDeactivateCardsObserver()
        setSavedCardsObserver()
        setConfirmLicenseNumbersObserver()
        viewModel.getSavedCards()

        requireView().findViewById<NoDataFoundView>(R.id.noDataView).setMessage(getString(R.string.no_licence_number_registered_yet))

        // In migration mode the add button reads Confirm and the toolbar loses its back icon, so
        // the toolbar offers no way out.
        if(arguments?.containsKey("isMigration") == true){
            requireView().findViewById<MaterialButton?>(R.id.tvAddLicenceNumber)?.text = getString(R.string.confirm)
            requireView().findViewById<Toolbar?>(R.id.toolbar)?.navigationIcon = null

        }
    }

    /**
     * The ViewModel is scoped to this fragment. requireView works here only because this method is
     * called from onViewCreated.
     */
    private fun subscribeUI(view: View) {
        profile = PrefsManager.get()
            .getObject("PREF_PROFILE_DATA", UserProfile::class.java)

        val factory = InjectorUtils.provideSavedLicenceViewModelFactory()
        viewModel = ViewModelProvider(this, factory)[SavedLicenceViewModel::class.java]

        adapter = SavedLicenceCardsAdapter(this)

        requireView().findViewById<RecyclerView?>(R.id.rvLicenceNumberAdded)
            ?.layoutManager = LinearLayoutManager(view.context)

        requireView().findViewById<RecyclerView?>(R.id.rvLicenceNumberAdded)?.adapter = adapter

    }

    private fun setListener(view: View) {

        requireView().findViewById<MaterialButton?>(R.id.tvAddLicenceNumber)?.setOnClickListener(
            this
        )

        // dismissAllowingStateLoss lets the dialog close even after the host has saved its state.
        requireView().findViewById<Toolbar?>(R.id.toolbar)?.setNavigationOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.tvAddLicenceNumber -> {
                addLicenceNumber()
            }

        }
    }

    /**
     * Resends only plates whose uppercased status is "MIGRATED". For statuses ["ACTV", "migrated"]
     * one plate is sent. With none, it goes straight to the phone prompt.
     */
    private fun confirmLicenceNumber() {
        val migratedPlates = licenceNumbersList.filter { item->
            item?.status?.uppercase(Locale.US) == "MIGRATED"
        }

        if(migratedPlates.isEmpty()){
            showAlertToEnterMobile()
        }else{
            val  requestLicencePlateAdd = RequestLicencePlateAdd()
            val licencePlates : ArrayList<LicencePlateRequest>  = arrayListOf()
            for( item in migratedPlates){
                licencePlates.add(LicencePlateRequest(plateNumber = item?.plateNumber))
            }
            requestLicencePlateAdd.licensePlate = (VechileInfoForLicence(licencePlates))
            viewModel.addLicencePlate(requestLicencePlateAdd.licensePlate)
        }
    }

    /**
     * The dialog window exists only by onStart. Dimming is cleared so the screen behind is not
     * darkened, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for statusBarColor to take effect.
     */
    override fun onStart() {
        super.onStart()

        dialog?.window?.let {
            val dim = it.attributes.apply {
                dimAmount = 0f
            }
            it.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            it.attributes = dim
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.statusBarColor = ContextCompat.getColor(requireContext(),R.color.black)
        }
    }

    /**
     * Builds an alert on the shared add-licence layout. Cancel only closes it, and Submit sends
     * the request only when validation passes.
     */
    private fun addLicenceNumber() {
        val builder = AlertDialog.Builder(requireContext())
        val layout = layoutInflater.inflate(R.layout.layout_add_licence_number, null)
        builder.setView(layout)

        val editText = layout.findViewById<EditText>(R.id.edtName)

        //accept only alpha numeric
        val filterArray = arrayOfNulls<InputFilter>(2)
        // The filters getter returns a new InputFilter on each call. Both filters run: the
        // character check comes first, then the ten-character cap.
        filterArray[0] = filters
        filterArray[1] = InputFilter.LengthFilter(MAX_CHAR)
        editText.filters = filterArray
        val alertDialog = builder.create()
        layout.findViewById<TextView>(R.id.tvCancel).setOnClickListener { alertDialog.dismiss() }
        layout.findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            // isValidate may dismiss this alert itself when the plate limit is reached.
            if (isValidate(editText.text.toString(),alertDialog)) {
                val licencePlates : ArrayList<LicencePlateRequest>  = arrayListOf()
                // The request carries any MIGRATED plates followed by the new one. For example,
                // migrated "ABC1" plus the input "XYZ9" gives [ABC1, XYZ9].
                val migratedPlates = licenceNumbersList.filter { item->
                    item?.status?.uppercase(Locale.US) == "MIGRATED"
                }
                for( item in migratedPlates){
                    licencePlates.add(LicencePlateRequest(plateNumber = item?.plateNumber))
                }
                licencePlates.add(LicencePlateRequest(plateNumber = editText.text.toString()))

                val  requestLicencePlateAdd = RequestLicencePlateAdd()
                requestLicencePlateAdd.licensePlate = (VechileInfoForLicence(licencePlates))
                // kept so the request can be resent after a token renewal
                this.requestLicencePlateAdd = requestLicencePlateAdd
                viewModel.addLicencePlate(requestLicencePlateAdd.licensePlate)
                // The alert is dismissed only after a valid submit, so empty input leaves it open
                // for another try.
                alertDialog.dismiss()
            }
        }
        alertDialog.show()
    }

    /**
     * Empty input shows an error and keeps the alert open. Five or more active plates close the
     * alert and show the limit error. Only licenceNumbersList is counted, so 4 active plus 2 INAC
     * plates still passes, while 5 active plates fail.
     */
    private fun isValidate(licenceNumber: String,alertDialog: AlertDialog? = null): Boolean {
        if (licenceNumber.isEmpty()) {
            showErrorAlert(getString(com.app.bart.R.string.enter_licence_number))
        }else if(licenceNumbersList.size>=5){
            alertDialog?.dismiss()
            showErrorAlert(getString(com.app.bart.R.string.can_not_add_more_license_number))
        }else{
            return true
        }
        return false
    }

    /**
     * Shows AlertPaymentMethods with the message in its "error" argument. Nothing is shown if the
     * fragment is detached from its activity.
     */
    private fun showErrorAlert(error:String){
        val deletePMBottomSheet = AlertPaymentMethods()

        val bundle = Bundle()
        bundle.putString("error",error)
        deletePMBottomSheet.arguments = bundle
        activity?.supportFragmentManager?.let {
            deletePMBottomSheet.show(
                it,
                AlertPaymentMethods::class.java.name
            )
        }
    }

    /**
     * UpdateMetaInfo calls this after a renewal or metadata update. Work is posted to the UI
     * thread because it touches the loader and starts ViewModel calls. Int data is a RequestedApi
     * tag. String data "Confirm" comes from the confirm observer's renewal and "PhoneNumber" from
     * showAlertToEnterMobile, and both lead to confirmLicencePlate.
     */
    override fun onUpdateSuccess(data: Any?) {
        activity?.runOnUiThread {

            loadingDialog?.setLoading(false, requireActivity())
            if (data is Int) {
                when (data) {

                    RequestedApi.API_DELETE_CARD -> {
                        // The context checks skip the replay when the fragment is no longer
                        // attached.
                        if (context != null) {
                             viewModel.deactivateLicencePlate(cardIdToDelete.let { it }?:"")
                        }
                    }

                    RequestedApi.API_ADD_CARD -> {
                        if (context != null) {
                            requestLicencePlateAdd?.let {
                                viewModel.addLicencePlate(it.licensePlate)
                            }
                        }
                    }

                    RequestedApi.API_SAVED_CARDS -> {
                        if (context != null)
                            viewModel.getSavedCards()
                    }
                }
            }else if(data is String){
                if(data =="Confirm") {
                    viewModel.confirmLicencePlate()
                }else if(data == "PhoneNumber"){
                    viewModel.confirmLicencePlate()
                }
            }
        }
    }

    /**
     * Shows page 2 and unregisters this fragment, so later UpdateMetaInfo callbacks no longer
     * reach it.
     */
    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            loadingDialog?.setLoading(false, activity)
            view?.findViewById<ViewFlipper?>(R.id.viewFlipperPermit)
                ?.displayedChild = 2
            UpdateMetaInfo.setUpdateSuccessListener(null)
        }
    }

    /**
     * If any inserted character is not an ASCII letter or digit, returning "" drops the whole
     * inserted chunk; returning null keeps it. For example, pasting "AB-12" inserts nothing, not
     * "AB12".
     */
    val filters: InputFilter
        get() = InputFilter { source, start, end, dest, dstart, dend ->
            for (i in start until end) {
                if (!Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890]*")
                        .matcher(source[i].toString()).matches()
                ) {
                    return@InputFilter ""
                }
            }
            null
        }

    /**
     * ViewFlipper pages are 0 while loading, 1 for the list, and 2 for both the empty and the
     * failure states.
     */
    private fun setSavedCardsObserver() {
        viewModel.savedCardsLiveData.observe(this) { response: NetworkResponse<*>? ->
            when (response?.status) {

                // loading
                2 -> {
                    requireView().findViewById<ViewFlipper?>(R.id.viewFlipperPermit)?.displayedChild =
                        0
                }

                // auth token expired
                5 -> {
                    // The page stays on loading while the token is renewed, and API_SAVED_CARDS
                    // makes onUpdateSuccess reload.
                    requireView().findViewById<ViewFlipper?>(R.id.viewFlipperPermit)?.displayedChild =
                        0

                    if (context != null) {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(activity, false, RequestedApi.API_SAVED_CARDS)
                    }
                }

                // no internet
                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    requireView().findViewById<ViewFlipper?>(R.id.viewFlipperPermit)
                        ?.displayedChild = 2
                }

                // API error
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    requireView().findViewById<ViewFlipper?>(R.id.viewFlipperPermit)
                        ?.displayedChild = 2
                }
                6 -> {
                    loadingDialog?.setLoading(false, activity)
                    requireView().findViewById<ViewFlipper?>(R.id.viewFlipperPermit)
                        ?.displayedChild = 2
                }
                // success
                1 -> {
                    loadingDialog?.setLoading(false, requireActivity())

                    (response.data as? ResponseSavedCards).let { obj ->
                        licenceNumbersList.clear()
                        // Statuses are compared case-sensitively here. For [A:ACTV, B:INAC,
                        // C:MIGRATED, D:ACTV], the adapter gets [A, D, B] and licenceNumbersList
                        // gets [A, D], so MIGRATED plates are not shown.
                        val allLicenceNumber = obj?.licensePlate?.licencePlates?.filter { item->
                            item?.status != "INAC" && item?.status != "MIGRATED"
                        }

                        val disabledLicencePlate = obj?.licensePlate?.licencePlates?.filter { item->
                            item?.status == "INAC"
                        }

                        alllLicenceNumbersList.clear()
                        alllLicenceNumbersList.addAll(allLicenceNumber?: emptyList())
                        alllLicenceNumbersList.addAll(disabledLicencePlate?: emptyList())

                        licenceNumbersList.addAll(allLicenceNumber?: emptyList())

                        adapter.submitList(alllLicenceNumbersList)

                        // The page depends on active plates only, so an account with only INAC
                        // plates shows page 2 even though the adapter holds rows.
                        if( licenceNumbersList.isNotEmpty()) {
                            requireView().findViewById<ViewFlipper?>(R.id.viewFlipperPermit)
                                ?.displayedChild = 1

                        }else {
                            requireView().findViewById<ViewFlipper?>(R.id.viewFlipperPermit)
                                ?.displayedChild = 2

                            // Other screens are told to refresh only when no active plate remains.
                            BartApp.updateLicenseNumberLiveData.value = "updateLicenseNumber"
                        }
                        // Redraws every row, since the same list object was refilled in place.
                        adapter.notifyDataSetChanged()
                    }
                }
                else -> {
                    loadingDialog?.setLoading(false, activity)
                    requireView().findViewById<ViewFlipper?>(R.id.viewFlipperPermit)
                        ?.displayedChild = 2
                }
            }
        }
    }

    /**
     * Handles add requests. Status 5 keeps the loader up and replays the saved request through
     * API_ADD_CARD.
     */
    private fun setCardsObserver() {
        viewModel.addedLicenceLiveData.observe(this) { response: NetworkResponse<*>? ->
            when (response?.status) {

                // loading
                2 -> {
                    loadingDialog?.setLoading(true, activity)

                }

                // auth token expired
                5 -> {
                    loadingDialog?.setLoading(true, activity)
                    if (context != null) {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(
                            activity,
                            false,
                            RequestedApi.API_ADD_CARD
                        )
                    }
                }

                // no internet
                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(activity, getString(R.string.error_cannot_connect), Toast.LENGTH_LONG).show()
                }

                // API error
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    activity?.let { it.displayApiError(response.data as? String) }
                }
                6 -> {
                    loadingDialog?.setLoading(false, activity)
                }
                // success
                1 -> {
                    loadingDialog?.setLoading(false, activity)

                    // After any successful add, these app-wide LiveData signals ask other screens
                    // to refresh.
                    BartApp.uiWishesLiveData.value = "updateUiWishes"
                    BartApp.updatePaymentAndClipperLiveData.value = "updatePaymentAndClipper"
                    // Migration mode moves on to the phone prompt instead of reloading the list.
                    if( arguments?.containsKey("isMigration") == true) {
                        showAlertToEnterMobile()
                    }else {
                        viewModel.getSavedCards()
                    }
                }
                else -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Handles the confirm request. Its renewal tag is the string "Confirm", which onUpdateSuccess
     * turns back into confirmLicencePlate.
     */
    private fun setConfirmLicenseNumbersObserver() {
        viewModel.confirmLicenceLiveData.observe(this) { response: NetworkResponse<*>? ->
            when (response?.status) {

                // loading
                2 -> {
                    loadingDialog?.setLoading(true, activity)

                }

                // auth token expired
                5 -> {
                    loadingDialog?.setLoading(true, activity)
                    if (context != null) {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(
                            activity,
                            false,
                            "Confirm"
                        )
                    }
                }

                // no internet
                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(activity, getString(R.string.error_cannot_connect), Toast.LENGTH_LONG).show()
                }

                // API error
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    activity?.let { it.displayApiError(response.data as? String) }
                }
                6 -> {
                    loadingDialog?.setLoading(false, activity)
                }
                // success
                1 -> {
                    loadingDialog?.setLoading(false, activity)
                    // On success, opens the monthly permit screen with CLEAR_TOP and empty purse
                    // extras, then finishes the host activity.
                    startActivity(Intent(context, MonthlyPermitDetailsActivity::class.java).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("TYPE_PARKING","MonthlyPermitParking")
                        .putExtra("ARG_PURSE_BALANCE","")
                        .putExtra("ARG_NEED_TO_ADD_FUND",false)
                        .putExtra("violationMsg","")
                        .putExtra("ARG_PURSE_ID",""))
                    activity?.finish()
                }
                else -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Reuses the add-licence layout as a numeric phone prompt. It cannot be cancelled and its
     * cancel button is hidden, so only a valid submit closes it. It is pre-filled from the "phone"
     * argument.
     */
    private fun showAlertToEnterMobile() {
        val builder = AlertDialog.Builder(requireContext())
        val layout = layoutInflater.inflate(R.layout.layout_add_licence_number, null)
        builder.setView(layout)
        builder.setCancelable(false)
        val editText = layout.findViewById<EditText>(R.id.edtName)
        editText.hint = getString(R.string.hint_enter_phone_number)
        editText.inputType = InputType.TYPE_CLASS_NUMBER

        val old = arguments?.getString("phone")?:""
        editText.setText(old)

        layout.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.hint_enter_phone_number)
        layout.findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
        val alertDialog = builder.create()
        layout.findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            if (isValidatePhone(editText.text.toString())) {

                // The stored profile gets the mobile number in its metadata and is saved under a
                // separate "PREF_PROFILE_DATA_UPDATED" key, so "PREF_PROFILE_DATA" is left as it
                // was. With no stored profile nothing is saved, but the update still runs.
                val profileToUpdate = PrefsManager.get()
                    .getObject("PREF_PROFILE_DATA", UserProfile::class.java)

                profileToUpdate?.userMetadata?.put("mobile",editText.text.toString())

                profileToUpdate?.let {
                    PrefsManager.get()
                        .save("PREF_PROFILE_DATA_UPDATED", profileToUpdate)
                }

                // The listener is registered before the update so that its "PhoneNumber" result
                // reaches onUpdateSuccess.
                UpdateMetaInfo.setUpdateSuccessListener(this)
                loadingDialog?.setLoading(true, activity)
                UpdateMetaInfo.updateMetaInfoClipper(
                    activity, "PhoneNumber",
                )
                alertDialog.dismiss()
            }
        }
        alertDialog.show()
    }

    /**
     * The numeric input type limits entry to digits. At least 10 are required and there is no
     * upper bound, so a 9-digit "123456789" is rejected.
     */
    private fun isValidatePhone(phoneNumber: String): Boolean {
        if (phoneNumber.isEmpty()) {
            showErrorAlert(getString(com.app.bart.R.string.hint_enter_phone_number))
        }else if(phoneNumber.length < 10){
            showErrorAlert(getString(com.app.bart.R.string.error_phone_number_validation))
        }else{
            return true
        }
        return false
    }

    /**
     * Unlike the other observers, this one is tied to viewLifecycleOwner. Status 5 replays through
     * API_DELETE_CARD using cardIdToDelete.
     */
    private fun setDeactivateCardsObserver() {
        viewModel.deactivateLicenceLiveData.observe(viewLifecycleOwner) { response: NetworkResponse<*>? ->
            when (response?.status) {

                // loading
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }

                // auth token expired
                5 -> {
                    loadingDialog?.setLoading(true, activity)
                    if (context != null) {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(activity, false, RequestedApi.API_DELETE_CARD)
                    }
                }

                // no internet
                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(activity, getString(R.string.error_cannot_connect), Toast.LENGTH_LONG).show()
                }

                // API error
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    activity?.let { it.displayApiError(response.data as? String) }
                }
                6 -> {
                    loadingDialog?.setLoading(false, activity)
                }
                // success
                1 -> {
                    // After a successful removal, other screens get the same refresh signals and
                    // the list is reloaded.
                    loadingDialog?.setLoading(false, activity)
                    BartApp.uiWishesLiveData.value = "updateUiWishes"
                    BartApp.updatePaymentAndClipperLiveData.value = "updatePaymentAndClipper"
                    viewModel.getSavedCards()
                }
                else -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
