/*
 * Lists the user's licence plates in a migration flow, lets them add, edit and deactivate plates,
 * and then either resubmits the plates marked MIGRATED or goes straight to the phone-number step.
 * onCreate builds the view model and adapter, registers one LiveData observer each for the saved
 * list, add, edit and deactivate calls, and then loads the list. Every observer branches on a
 * numeric status. On status 5 it registers this activity with UpdateMetaInfo and renews the token
 * with a request code (1 list, 3 add, 4 deactivate, 5 edit). onUpdateSuccess replays the matching
 * call from state stored before the first attempt: requestLicencePlateAdd, cardIdToDelete and
 * editLicenseNumber. clickedButtonId decides whether a successful add or edit leaves this screen
 * or reloads the list.
 */
package com.app.bart.ui.parking.addLicenceNumber

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.parking.LicencePlateRequest
import com.app.bart.model.parking.RequestLicencePlateAdd
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.model.parking.VechileInfoForLicence
import com.app.bart.ui.parking.parkingMain.AddPhoneNumberMigrationActivity
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.paymentMethods.MonthlyPermitPaymentActivity
import com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.displayApiError
import com.auth0.android.result.UserProfile
import java.util.Locale

/**
 * Serves as the adapter's delete and edit listener, the click listener for the main button, the
 * token-renewal callback and the target of the delete-confirmation dialog.
 */
class AddLicenceNumberMigrationActivity : AppCompatActivity(),
    SavedLicenceCardsAdapter.OnCardItemClickListener, View.OnClickListener,
    UpdateMetaInfo.OnUpdateSuccessListener,
    PMRemovalConfirmationDialogFragment.OnItemDeleteClick {
    /**
     * Assigned in subscribeUI, which onCreate must call before any observer is attached, or this
     * lateinit property throws on first access.
     */
    private lateinit var viewModel: SavedLicenceViewModel
    private lateinit var adapter: SavedLicenceCardsAdapter
    private var profile: com.auth0.android.result.UserProfile? = null
    private var loadingDialog: LoadingDialog? = null

    /**
     * Holds only plates whose status is not "INAC". It drives the five-plate limit, the empty
     * check on the main button and the MIGRATED filters.
     */
    private var licenceNumbersList: ArrayList<LicencePlateRequest> = arrayListOf()
    /**
     * Active plates followed by INAC plates. This is the list the adapter shows, so deactivated
     * plates stay visible.
     */
    private var alllLicenceNumbersList: ArrayList<LicencePlateRequest> = arrayListOf()
    /**
     * Set in onDeleteSelection and read later by onDeleteClick and by the retry for renewal code
     * 4, because neither of those callbacks carries the plate id.
     */
    private var cardIdToDelete: String? = null
    private var cardStatusToDelete: String? = null
    /**
     * When this equals R.id.tvAddLicenceNumber, a successful add or edit finishes and opens the
     * phone-number screen. When it is R.id.tvCancel, the list reloads instead. The add and edit
     * dialogs set tvCancel, and confirmLicenceNumber sets tvAddLicenceNumber.
     */
    private var clickedButtonId: Int = R.id.tvAddLicenceNumber
    /**
     * The last request body sent. It is kept so the retries for renewal codes 3 and 5 can resend
     * it unchanged.
     */
    private var requestLicencePlateAdd: RequestLicencePlateAdd? = null
    /**
     * The plate being edited. The retry for renewal code 5 reuses its updateUrl.
     */
    private var editLicenseNumber: LicencePlateRequest? = null
    /**
     * Passes "type" = "Licence" and "isActivity" = true as arguments and sets this activity as
     * listener, so confirmation arrives in onDeleteClick. cardIdToDelete must already be set when
     * the dialog opens.
     */
    private fun openDeleteConfirmationDialog() {
        val deleteFragment = PMRemovalConfirmationDialogFragment()
        val bundle = Bundle()
        bundle.putString("type", "Licence")
        bundle.putBoolean("isActivity", true)
        deleteFragment.arguments = bundle
        deleteFragment.setListener(this)
        deleteFragment.show(
            supportFragmentManager,
            PMRemovalConfirmationDialogFragment::class.java.canonicalName
        )
    }

    /**
     * Stores the id and status before the dialog opens, because onDeleteClick only receives an
     * unrelated string.
     */
    override fun onDeleteSelection(cardData: String, cardStatus: String?) {
        cardIdToDelete = cardData
        cardStatusToDelete = cardStatus
        openDeleteConfirmationDialog()
    }

    override fun onEditSelection(cardData: LicencePlateRequest) {
        editLicenceNumber(cardData)
    }

    /**
     * subscribeUI runs first because it creates viewModel and adapter, which the observer setup
     * and getSavedCards need.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.migration_add_license_number)
        loadingDialog = LoadingDialog(this)
        subscribeUI()
        setListener()
        setEditCardsObserver()
        setCardsObserver()
        setDeactivateCardsObserver()
        setSavedCardsObserver()
        viewModel.getSavedCards()
        // The main button shows R.string.next and goes through onClick. The tvCancel view is
        // relabelled with R.string.add_employee_id and opens the add-plate dialog.
        findViewById<TextView>(R.id.tvAddLicenceNumber)?.text =
            getString(R.string.next)
        findViewById<TextView>(R.id.tvCancel)?.text =
            getString(R.string.add_employee_id)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            addLicenceNumber()
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            finish()
        }
        // Finishes this screen and launches the monthly-permit payment screen with the migration
        // extras. The incoming "phone" extra is forwarded, or an empty string if absent, and
        // FLAG_ACTIVITY_CLEAR_TOP is set.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
                Intent(
                    this,
                    MonthlyPermitPaymentActivity::class.java
                ).putExtra("typeParking", "MonthlyPermitParking").putExtra("isMigration", true)
                .putExtra("phone",this.intent?.getStringExtra("phone") ?: "")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).let { resultLauncher.launch(it) }
        }
    }


    /**
     * Loads the stored profile object from PrefsManager, then builds the view model through the
     * injector's factory. It attaches the adapter to a vertical, non-reversed list.
     */
    private fun subscribeUI() {
        profile = PrefsManager.get()?.getObject(
            "PREF_PROFILE_DATA", UserProfile::class.java
        )
        val factory = InjectorUtils.provideSavedLicenceViewModelFactory()
        viewModel = ViewModelProvider(this, factory).get(SavedLicenceViewModel::class.java)
        adapter = SavedLicenceCardsAdapter(this)
        findViewById<RecyclerView>(R.id.rvLicenceNumberAdded)?.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL, false
        )
        findViewById<RecyclerView>(R.id.rvLicenceNumberAdded)?.adapter = adapter
    }

    /**
     * Only the main button uses the onClick dispatch. The other views use lambdas set in onCreate.
     */
    private fun setListener() {
        findViewById<TextView>(R.id.tvAddLicenceNumber)?.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.tvAddLicenceNumber -> {
                // Counts only non-INAC plates. For example, if every saved plate is INAC,
                // licenceNumbersList is empty, so the error alert shows instead of confirming.
                if (licenceNumbersList.size > 0) confirmLicenceNumber() else showErrorAlert(getString(R.string.please_add_one_license))
            }
            else -> {}
        }
    }

    /**
     * dialogInterface is declared before the click lambdas and assigned after create(), so the
     * lambdas capture the variable and dismiss the dialog that is actually shown.
     */
    private fun addLicenceNumber() {
        var dialogInterface: AlertDialog? = null
        val mBuilder = AlertDialog.Builder(this)
        val view: View = layoutInflater.inflate(R.layout.layout_add_licence_number, null)
        mBuilder.setView(view)

        val etEnterLicenceNumber = view.findViewById<EditText>(R.id.etEnterLicenceNumber)
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dialogInterface?.dismiss()
        }

        view.findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            val s = etEnterLicenceNumber?.text.toString()
            // isValidate shows its own error and may dismiss the dialog when the limit is reached.
            if (isValidate(s, dialogInterface)) {
                // Plates already marked as migrated are re-sent together with the new one
                val listLicenceNumberList = arrayListOf<LicencePlateRequest>()
                // The status match ignores case through uppercase(Locale.US), and only plateNumber
                // is copied. For example, with one "migrated" plate and one plate of another
                // status, typing ABC123 sends [migrated plate, ABC123].
                licenceNumbersList.filter { it.status?.uppercase(Locale.US) == "MIGRATED" }
                    .forEach { viewStatus ->
                        listLicenceNumberList.add(
                            LicencePlateRequest(
                                plateNumber = viewStatus.plateNumber
                            )
                        )
                    }
                val licenseObject = LicencePlateRequest(plateNumber = s)
                listLicenceNumberList.add(licenseObject)
                requestLicencePlateAdd = RequestLicencePlateAdd()
                requestLicencePlateAdd?.licensePlate = VechileInfoForLicence(listLicenceNumberList)
                // Makes a successful add reload the list rather than leave the screen.
                clickedButtonId = R.id.tvCancel
                // The outcome arrives in the addedLicenceLiveData observer set up in
                // setCardsObserver.
                viewModel.addLicencePlate(requestLicencePlateAdd?.licensePlate)
                dialogInterface?.dismiss()
            }
        }

        dialogInterface = mBuilder.create()
        dialogInterface.show()
    }

    /**
     * Reuses the add layout with the current plate prefilled and an update header. It sends a
     * one-plate body to licenceObject.updateUrl, or an empty string if that is null. Only
     * emptiness is checked here, not the plate limit.
     */
    private fun editLicenceNumber(licenceObject: LicencePlateRequest) {
        var dialogInterface: AlertDialog? = null
        val mBuilder = AlertDialog.Builder(this)
        val view: View = layoutInflater.inflate(R.layout.layout_add_licence_number, null)
        mBuilder.setView(view)

        val etEnterLicenceNumber = view.findViewById<EditText>(R.id.etEnterLicenceNumber)
        etEnterLicenceNumber.setText(licenceObject.plateNumber ?: "")
        view.findViewById<TextView>(R.id.tvLicenceHeader)
            .setText(getString(R.string.update_vehicle_information))
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dialogInterface?.dismiss()
        }

        view.findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            val licenceNumber = etEnterLicenceNumber?.text.toString()
            if (licenceNumber.isNotEmpty()) {
                val listLicenceNumberList = arrayListOf<LicencePlateRequest>()
                listLicenceNumberList.add(LicencePlateRequest(plateNumber = licenceNumber))
                requestLicencePlateAdd = RequestLicencePlateAdd()
                requestLicencePlateAdd?.licensePlate = VechileInfoForLicence(listLicenceNumberList)
                clickedButtonId = R.id.tvCancel
                // Stored so that a token renewal with code 5 can resend the edit to the same
                // updateUrl.
                editLicenseNumber = licenceObject
                viewModel.editLicencePlate(
                    licenceObject.updateUrl ?: "",
                    requestLicencePlateAdd?.licensePlate
                )
                dialogInterface?.dismiss()
            } else showErrorAlert(getString(R.string.enter_licence_number))

        }

        dialogInterface = mBuilder.create()
        dialogInterface.show()
    }

    /**
     * Returns false with an alert when the text is empty. It returns true while fewer than 5
     * non-INAC plates exist. Otherwise it alerts, dismisses the dialog and returns false. For
     * example, 4 active plates plus 3 INAC plates still allows an add, because INAC plates are not
     * counted.
     */
    private fun isValidate(etPassword: String, dialogInterface: AlertDialog? = null): Boolean {
        return when {
            etPassword.isEmpty() -> {
                showErrorAlert(getString(R.string.enter_licence_number))
                false
            }
            licenceNumbersList.size < 5 -> {
                // The return exits the function directly, with the same result true that the when
                // expression would give.
                return true
            }
            else -> {
                showErrorAlert(getString(R.string.can_not_add_more_license_number))
                dialogInterface?.dismiss()
                false
            }
        }
    }

    private fun confirmLicenceNumber() {
        // With no MIGRATED plates, nothing is sent and the flow goes straight to the phone-number
        // screen, carrying the phone extra.
        if (licenceNumbersList.filter { it.status?.uppercase(Locale.US) == "MIGRATED" }.isEmpty()) {
            finish()
            startActivity(
                Intent(this, AddPhoneNumberMigrationActivity::class.java).putExtra(
                    "phone",
                    this.intent?.getStringExtra("phone") ?: ""
                ).putExtra("phone",this.intent?.getStringExtra("phone") ?: ""))

        } else {
            // Resends every MIGRATED plate by number. Setting clickedButtonId to
            // tvAddLicenceNumber makes the add observer's success branch move on to the
            // phone-number screen.
            requestLicencePlateAdd = RequestLicencePlateAdd()
            val listLicenceNumberList = arrayListOf<LicencePlateRequest>()
            licenceNumbersList.filter { it.status?.uppercase(Locale.US) == "MIGRATED" }
                .forEach { viewStatus ->
                    listLicenceNumberList.add(LicencePlateRequest(plateNumber = viewStatus.plateNumber))
                }
            requestLicencePlateAdd?.licensePlate = VechileInfoForLicence(listLicenceNumberList)
            clickedButtonId = R.id.tvAddLicenceNumber
            viewModel.addLicencePlate(requestLicencePlateAdd?.licensePlate)
        }
    }

    /**
     * Passes the message through the "error" argument and uses the alert class's full name as the
     * fragment tag.
     */
    private fun showErrorAlert(error: String) {
        val alertPaymentMethods = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", error)
        alertPaymentMethods.arguments = bundle
        alertPaymentMethods.show(
            supportFragmentManager,
            "com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods"
        )
    }

    override fun onCardSelection(cardData: LicencePlateRequest?) {

    }

    /**
     * Switches to the main thread before touching views and the view model. Each Int matches the
     * request code an observer passed to renewToken, and the branch replays that call from the
     * stored fields.
     */
    override fun onUpdateSuccess(data: Any?) {
        runOnUiThread {
            loadingDialog?.setLoading(false, this)
            when (data) {
                is Int -> {
                    when (data) {
                        1 -> {
                            // If token has been refreshed successfully then call refresh api
                            viewModel.getSavedCards()
                        }
                        3 -> {
                            // A null body means no add was prepared, so there is nothing to
                            // resend.
                            if (requestLicencePlateAdd != null) {
                                viewModel.addLicencePlate(requestLicencePlateAdd?.licensePlate)
                            }
                        }
                        4 -> {
                            // Resends the deactivation using the stored id, or an empty string if
                            // none was stored.
                            viewModel.deactivateLicencePlate(cardIdToDelete ?: "")
                        }
                        5 -> {
                            if (requestLicencePlateAdd != null) {
                                viewModel.editLicencePlate(
                                    editLicenseNumber?.updateUrl ?: "",
                                    requestLicencePlateAdd?.licensePlate
                                )
                            }
                        }
                    }
                }
                is String -> {
                    // Both accepted strings lead to the same confirmLicencePlate call.
                    if (data == "Confirm") {
                        viewModel.confirmLicencePlate()
                    } else if (data == "PhoneNumber") viewModel.confirmLicencePlate()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Hides the loader and shows flipper child 2. Clearing the listener stops this activity from
     * receiving further UpdateMetaInfo callbacks.
     */
    override fun onUpdateFailure() {
        runOnUiThread {

            findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2

            loadingDialog?.setLoading(false, this)
            UpdateMetaInfo.setUpdateSuccessListener(null)
        }
    }

    /**
     * Status 2 shows flipper child 0, and statuses 3, 6 and any unlisted status show child 2.
     * Status 1 shows child 1 when active plates exist, otherwise child 2.
     */
    private fun setSavedCardsObserver() {
        viewModel.savedCardsLiveData.observe(this) {
            when (it?.status) {
                2 -> {
                    findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 0
                }
                1 -> {
                    loadingDialog?.setLoading(false, this)
                    // The split matches "INAC" exactly, unlike the MIGRATED checks, which ignore
                    // case. For example, plates A active, B INAC and C active give
                    // licenceNumbersList [A, C], the displayed list [A, C, B] and flipper child 1.
                    val list =
                        (it.data as? ResponseSavedCards)?.licensePlate?.licencePlates
                            ?.filter { plates -> plates.status != "INAC" }
                    val listLicenceNumberListDeactivated =
                        (it.data as? ResponseSavedCards)?.licensePlate?.licencePlates
                            ?.filter { plates -> plates.status == "INAC" }

                    // Both lists are cleared before refilling, so repeated reloads never duplicate
                    // rows.
                    licenceNumbersList.clear()
                    alllLicenceNumbersList.clear()
                    alllLicenceNumbersList.addAll(list ?: emptyList())
                    alllLicenceNumbersList.addAll(
                        listLicenceNumberListDeactivated ?: emptyList()
                    )
                    licenceNumbersList.addAll(list ?: arrayListOf())
                    if (licenceNumbersList.isNotEmpty()) {
                        findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 1
                    } else {
                        findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2
                    }


                    // The same list object is passed on every reload, and notifyDataSetChanged
                    // then redraws every row.
                    adapter.submitList(alllLicenceNumbersList)
                    adapter.notifyDataSetChanged()
                }

                5 -> {
                    // Token expired: renew it, the listener retries the request
                    findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 0
                    // The listener must be registered before renewToken so that onUpdateSuccess
                    // receives code 1 and reloads the list.
                    UpdateMetaInfo.setUpdateSuccessListener(this)
                    UpdateMetaInfo.renewToken(this, false, 1)
                }

                6 -> {
                    loadingDialog?.setLoading(false, this)
                    findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2

                }

                3 -> {
                    loadingDialog?.setLoading(false, this)
                    findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2

                }

                else -> {

                    loadingDialog?.setLoading(false, this)

                    findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2

                }
            }
        }
    }

    /**
     * Status 2 shows the loader. Status 3 passes the data to displayApiError, or null when it is
     * not a String. Status 4 toasts a connection error, and status 6 only hides the loader.
     */
    private fun setCardsObserver() {
        //Add Success Object
        viewModel.addedLicenceLiveData.observe(this) {
            when (it?.status) {
                4 -> {
                    loadingDialog?.setLoading(false, this)
                    Toast.makeText(
                        this,
                        getString(R.string.error_cannot_connect), Toast.LENGTH_LONG
                    ).show()
                }
                1 -> {
                    loadingDialog?.setLoading(false, this)
                    // These app-wide LiveData values are set directly. That is valid here because
                    // LiveData observers run on the main thread.
                    BartApp.uiWishesLiveData.value = "updateUiWishes"
                    BartApp.updatePaymentAndClipperLiveData.value = "updatePaymentAndClipper"
                    // For example, after confirmLicenceNumber sends the MIGRATED plates, success
                    // finishes and opens the phone-number screen. After the add dialog, the list
                    // reloads.
                    if (clickedButtonId == R.id.tvAddLicenceNumber) {
                        finish()
                           startActivity(
                            Intent(
                                this, AddPhoneNumberMigrationActivity::class.java
                            ).putExtra(
                                "phone", this.intent?.getStringExtra("phone") ?: ""
                            )
                        )
                    } else {
                        viewModel.getSavedCards()
                    }
                }

                5 -> {
                    // Token expired: renew it, the listener retries the request
                    loadingDialog?.setLoading(true, this)
                    UpdateMetaInfo.setUpdateSuccessListener(this)
                    // Code 3 makes onUpdateSuccess resend requestLicencePlateAdd.
                    UpdateMetaInfo.renewToken(this, false, 3)
                }

                6 -> {
                    loadingDialog?.setLoading(false, this)
                }

                3 -> {
                    loadingDialog?.setLoading(false, this)
                    val errorData = it.data
                    displayApiError(errorData as? String)
                }

                2 -> {
                    loadingDialog?.setLoading(true, this)
                }
                else -> {
                    loadingDialog?.setLoading(false, this)
                    Toast.makeText(
                        this,
                        getString(R.string.something_went_wrong), Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Handles edit results the same way as add results, except that renewal uses code 5, which
     * resends the edit to editLicenseNumber's updateUrl.
     */
    private fun setEditCardsObserver() {
        //Edit Success Object
        viewModel.editLicenceLiveData.observe(this) {
            when (it?.status) {
                4 -> {
                    loadingDialog?.setLoading(false, this)
                    Toast.makeText(
                        this,
                        getString(R.string.error_cannot_connect), Toast.LENGTH_LONG
                    ).show()
                }
                1 -> {
                    loadingDialog?.setLoading(false, this)
                    BartApp.uiWishesLiveData.value = "updateUiWishes"
                    BartApp.updatePaymentAndClipperLiveData.value = "updatePaymentAndClipper"
                    // editLicenceNumber sets tvCancel, so an edit made from the dialog reloads the
                    // list unless the button id is changed elsewhere first.
                    if (clickedButtonId == R.id.tvAddLicenceNumber) {
                        finish()
                          startActivity(
                            Intent(
                                this, AddPhoneNumberMigrationActivity::class.java
                            ).putExtra(
                                "phone", this.intent?.getStringExtra("phone") ?: ""
                            )
                        )
                    } else {
                        viewModel.getSavedCards()
                    }
                }

                5 -> {
                    // Token expired: renew it, the listener retries the request
                    loadingDialog?.setLoading(true, this)
                    UpdateMetaInfo.setUpdateSuccessListener(this)
                    UpdateMetaInfo.renewToken(this, false, 5)
                }

                6 -> {
                    loadingDialog?.setLoading(false, this)
                }

                3 -> {
                    loadingDialog?.setLoading(false, this)
                    val errorData = it.data
                    displayApiError(errorData as? String)
                }

                2 -> {
                    loadingDialog?.setLoading(true, this)
                }
                else -> {
                    loadingDialog?.setLoading(false, this)
                    Toast.makeText(
                        this,
                        getString(R.string.something_went_wrong), Toast.LENGTH_LONG
                    ).show()

                }
            }
        }
    }

    /**
     * Unlike add and edit, a successful deactivation only reloads the list and never leaves the
     * screen. Renewal uses code 4.
     */
    private fun setDeactivateCardsObserver() {
        //Delete Success Object
        viewModel.deactivateLicenceLiveData.observe(this) {
            when (it?.status) {
                4 -> {
                    loadingDialog?.setLoading(false, this)
                    Toast.makeText(
                        this,
                        getString(R.string.error_cannot_connect), Toast.LENGTH_LONG
                    ).show()
                }
                1 -> {
                    loadingDialog?.setLoading(false, this)
                    BartApp.uiWishesLiveData.value = "updateUiWishes"
                    BartApp.updatePaymentAndClipperLiveData.value = "updatePaymentAndClipper"
                    viewModel.getSavedCards()
                }

                5 -> {
                    // Token expired: renew it, the listener retries the request
                    loadingDialog?.setLoading(true, this)
                    UpdateMetaInfo.setUpdateSuccessListener(this)
                    UpdateMetaInfo.renewToken(this, false, 4)
                }

                6 -> {
                    loadingDialog?.setLoading(false, this)
                }

                3 -> {
                    loadingDialog?.setLoading(false, this)
                    val errorData = it.data
                    displayApiError(errorData as? String)
                }

                2 -> {
                    loadingDialog?.setLoading(true, this)
                }

                else -> {
                    loadingDialog?.setLoading(false, this)
                    Toast.makeText(
                        this,
                        getString(R.string.something_went_wrong), Toast.LENGTH_LONG
                    ).show()

                }
            }
        }
    }

    /**
     * Ignores s and deactivates the plate stored by onDeleteSelection.
     */
    override fun onDeleteClick(s: String?) {
        viewModel.deactivateLicencePlate(cardIdToDelete ?: "")
    }

    /**
     * Without a call to super, the system back action does nothing. The ivClose and ivBack icons
     * are the on-screen exits.
     */
    override fun onBackPressed() {

    }

/**
 * Registered in a property initializer, so registration happens during construction, before the
 * activity starts, as the Activity Result API requires.
 */
var resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
) { result: ActivityResult ->
    if (result?.resultCode == RESULT_OK) {

    }
}


}
