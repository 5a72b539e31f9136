/*
 * Collects a phone number during the migration flow, writes it into the stored user profile's
 * metadata and asks UpdateMetaInfo to push the change. The licence confirmation then runs, and its
 * LiveData decides what the screen does next. On Continue, the number is validated and the profile
 * is saved under PREF_PROFILE_DATA_UPDATED with the "mobile" entry set. This activity then
 * registers as the update listener and calls updateMetaInfoClipper tagged "PhoneNumber".
 * onUpdateSuccess receives that tag, or "Confirm" after a token renewal, and calls
 * confirmLicencePlate. The observer set up in onCreate maps each status code to loading, token
 * renewal, an error message or navigation to MigrationSuccessActivity.
 */
package com.app.bart.ui.parking.parkingMain

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.ui.parking.addLicenceNumber.AddLicenceNumberMigrationActivity
import com.app.bart.ui.parking.addLicenceNumber.SavedLicenceViewModel
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.displayApiError
import com.auth0.android.result.UserProfile

class AddPhoneNumberMigrationActivity : AppCompatActivity(), UpdateMetaInfo.OnUpdateSuccessListener {

    /**
     * Created in onCreate and shown while an update or confirmation is running; every status
     * except 2 and 5 hides it again.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Assigned in onCreate before the observer is attached; its confirmLicenceLiveData drives
     * every outcome after a successful update.
     */
    private lateinit var viewModel: SavedLicenceViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.migration_add_phone_number)
        loadingDialog = LoadingDialog(this)
        val factory = InjectorUtils.provideSavedLicenceViewModelFactory()
        viewModel = ViewModelProvider(this, factory).get<SavedLicenceViewModel>(SavedLicenceViewModel::class.java)
        setConfirmLicenseNumbersObserver()
        // The layout's licence entry field is reused for the phone number, so its hint and numeric
        // input type are overridden here.
        findViewById<EditText>(R.id.etLicenceInfo).hint = getString(R.string.hint_enter_phone_number)
        findViewById<EditText>(R.id.etLicenceInfo).inputType = InputType.TYPE_CLASS_NUMBER
        // Prefills from the "phone" extra with dashes removed, e.g. "555-123-4567" becomes
        // "5551234567"; a missing extra leaves the field empty.
        var phon=intent?.getStringExtra("phone")?:""
        if(phon.isNotEmpty()){
            phon=phon.replace("-","")
        }
        findViewById<EditText>(R.id.etLicenceInfo).setText(phon)
        findViewById<TextView>(R.id.tvContinue).setOnClickListener {
            val phoneNumber = findViewById<EditText>(R.id.etLicenceInfo)?.text.toString()
            if (isValidatePhone(phoneNumber)) {
                // If no profile is stored, nothing is saved, yet the metadata update below still
                // runs.
                val profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
                profile?.userMetadata?.put("mobile", phoneNumber)
                if (profile != null) {
                    PrefsManager.get().save("PREF_PROFILE_DATA_UPDATED", profile)
                }
                // The listener is set before the request so that the "PhoneNumber" result reaches
                // onUpdateSuccess.
                UpdateMetaInfo.setUpdateSuccessListener(this)
                loadingDialog?.setLoading(true, this)
                UpdateMetaInfo.updateMetaInfoClipper(this, "PhoneNumber")
            }
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { finish() }
        // Returns to AddLicenceNumberMigrationActivity in migration mode, passing on the "phone"
        // extra as received, dashes included.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            var phon=intent?.getStringExtra("phone")?:""
            startActivity(Intent(this,AddLicenceNumberMigrationActivity::class.java).putExtra("isMigration",true).putExtra("phone",phon))
            finish()
        }
    }

    /**
     * Left empty so the system back action does nothing; the screen closes only through its own
     * controls or the success path.
     */
    override fun onBackPressed() {

    }

    /**
     * This function is used to validate phone number
     * @param phoneNumber : string to validate
     * @return true or false
     */
    private fun isValidatePhone(phoneNumber: String): Boolean {
        // Only length is checked: empty input shows the hint text as the error, and fewer than 10
        // characters shows the validation error. For example, "123456789" fails while "1234567890"
        // passes.
        if (phoneNumber.isEmpty()) {
            val error = getString(R.string.hint_enter_phone_number)
            showErrorAlert(error)
        } else if (phoneNumber.length < 10) {
            val error = getString(R.string.error_phone_number_validation)
            showErrorAlert(error)
        } else {
            return true
        }
        return false
    }

    /**
     * This function is used to show error alert
     * @param error : error msg
     */
    private fun showErrorAlert(error: String) {
        // The message travels to the AlertPaymentMethods dialog in its "error" argument.
        val bookmarkAlert = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", error)
        bookmarkAlert.arguments = bundle
        bookmarkAlert.show(supportFragmentManager, AlertPaymentMethods::class.java.name)
    }

    /**
     * This function is used to observe livedata
     */
    private fun setConfirmLicenseNumbersObserver() {
        val confirmLiveData = viewModel.confirmLicenceLiveData
        confirmLiveData.observe(this, Observer { networkResponse ->
            val status = networkResponse?.status
            // Status 2 shows loading, 1 and 3 navigate on, 5 renews the token, 6 only hides
            // loading, 4 reports no connection, and any other value (including null) shows a
            // generic error.
            when (status) {
                2 -> {
                    loadingDialog?.setLoading(true, this)
                }
                1 -> {
                    //Success Alert.
                    loadingDialog?.setLoading(false, this)
                    val bookmarkSuccess = Intent(this, MigrationSuccessActivity::class.java)
                    bookmarkSuccess.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("isMigrationSuccess", true)
                        .putExtra("TYPE_PARKING", "MonthlyPermitParking")
                        .putExtra("ARG_PURSE_BALANCE", "")
                        .putExtra("ARG_NEED_TO_ADD_FUND", false)
                        .putExtra("violationMsg", "")
                        .putExtra("ARG_PURSE_ID", "")
                    startActivity(bookmarkSuccess)
                    finish()
                }
                // The renewal is tagged "Confirm", so onUpdateSuccess calls confirmLicencePlate
                // again and the confirmation is retried.
                5 -> {
                    loadingDialog?.setLoading(true, this)
                    UpdateMetaInfo.setUpdateSuccessListener(this)
                    UpdateMetaInfo.renewToken(this, false, "Confirm")
                }
                // Shows the response data as an API error when it is a String (null otherwise),
                // then opens MigrationSuccessActivity with the same extras as status 1.
                3 -> {
                    loadingDialog?.setLoading(false, this)
                    displayApiError(networkResponse?.data as? String)

                    val bookmarkSuccess = Intent(this, MigrationSuccessActivity::class.java)
                    bookmarkSuccess.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("isMigrationSuccess", true)
                        .putExtra("TYPE_PARKING", "MonthlyPermitParking")
                        .putExtra("ARG_PURSE_BALANCE", "")
                        .putExtra("ARG_NEED_TO_ADD_FUND", false)
                        .putExtra("violationMsg", "")
                        .putExtra("ARG_PURSE_ID", "")
                    startActivity(bookmarkSuccess)
                    finish()
                }
                6 -> {
                    loadingDialog?.setLoading(false, this)
                }
                4 -> {
                    loadingDialog?.setLoading(false, this)
                    Toast.makeText(
                        this,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }
                else -> {
                    loadingDialog?.setLoading(false, this)
                    Toast.makeText(
                        this,
                        getString(R.string.something_went_wrong),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        })
    }

    override fun onUpdateSuccess(data: Any?) {
        // The callback is moved to the UI thread before it touches the dialog or the view model.
        runOnUiThread {
            loadingDialog?.setLoading(false, this)
            // Both known tags start the licence confirmation; any other tag only hides the loader.
            val confirm = data == "Confirm"
            if (confirm) {
                viewModel.confirmLicencePlate()
            } else if (data == "PhoneNumber") {
                viewModel.confirmLicencePlate()
            }
        }
    }

    override fun onUpdateFailure() {
        runOnUiThread {
            loadingDialog?.setLoading(false, this)
            // Passing null detaches this activity so later UpdateMetaInfo results are not
            // delivered here.
            UpdateMetaInfo.setUpdateSuccessListener(null)
        }
    }
}
