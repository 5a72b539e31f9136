/*
 * Runs one screen in two modes, chosen by whether the arguments hold the key "isEdit". In create
 * mode, signUp validates the form, sends a RequestSignUp with Retrofit and, on success, opens
 * LoginAfterSignUpFragment. In edit mode, the submit handler writes the edited names and phone
 * into the stored profile on a background thread, then calls UpdateMetaInfo. That call reports
 * back through onUpdateSuccess or onUpdateFailure, which were registered just before it. A changed
 * email then goes through viewModel.updateEmail, and the observer in addObservers logs the user
 * out and reopens sign-in. lastEmail, loadingDialog and the static listener slot in UpdateMetaInfo
 * are the state these steps share.
 */
package com.app.bart.ui.myBart.loginSignUp

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.ViewModelProvider
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.LiveDataModelValue
import com.app.bart.model.bartRewards.RequestMetropiaUserUpdate
import com.app.bart.model.loginSignUp.Prefrences
import com.app.bart.model.loginSignUp.RequestSignUp
import com.app.bart.model.loginSignUp.UserExtraInfo
import com.app.bart.network.RetrofitClient
import com.app.bart.ui.parking.addClipperCardNumber.AddClipperCardsFragment
import com.app.bart.ui.parking.addLicenceNumber.SavedLicenceViewModel
import com.app.bart.ui.parking.loginAfterSignup.LoginAfterSignUpFragment
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.ValidationsUtils
import com.app.bart.utils.displayApiError
import com.app.bart.utils.getToken
import com.app.bart.utils.hideKeyboard
import com.app.bart.utils.isOnline
import com.app.bart.utils.showDialogMessage
import com.auth0.android.Auth0
import com.auth0.android.result.UserProfile
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.layout_signup.*
import org.jetbrains.anko.doAsync
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers itself with UpdateMetaInfo during an edit, and with the activity's fragment manager
 * under key "1010" while the Clipper card picker is open.
 */
class SignUpFragment : Fragment(), UpdateMetaInfo.OnUpdateSuccessListener, FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) {
    }

    /**
     * Created in onViewCreated; every callback that toggles it runs after that, because each one
     * starts from a user tap.
     */
    private lateinit var loadingDialog: LoadingDialog

    /**
     * Runs its work on the UI thread through the activity. If the fragment is detached, activity
     * is null and nothing runs, so the listener is not cleared here in that case.
     */
    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            loadingDialog.setLoading(false, activity)
            // Clearing the static listener stops UpdateMetaInfo from holding this fragment after
            // the edit is done.
            UpdateMetaInfo.setUpdateSuccessListener(null)
        }
    }

    /**
     * Called once the edited profile has been handed to UpdateMetaInfo. Subscribed users also get
     * a second request, to the perks service, and that request clears the listener itself.
     * Everyone else has the listener cleared here.
     */
    override fun onUpdateSuccess(data: Any?) {
        activity?.runOnUiThread {
            loadingDialog.setLoading(false, activity)
            // Reads the saved profile again, so the perks request sends the names that the submit
            // handler just stored.
            if (PrefsManager.get().getBoolean("PREF_SUBSCRIPTION", false)) {
                val profile: UserProfile? =
                    PrefsManager.get()
                        .getObject("PREF_PROFILE_DATA", UserProfile::class.java)
                updateMetropiaUser(
                    profile?.userMetadata?.get("first_name") as? String ?: "",
                    profile?.userMetadata?.get("last_name") as? String ?: "",
                    profile?.userMetadata?.get("clipper_id") as? String ?: "",
                    profile?.email ?: ""
                )
            } else {
                UpdateMetaInfo.setUpdateSuccessListener(null)
            }
            if (etConfirmEmail.text.trim().toString() != lastEmail) {
                if (activity != null) {
                    loadingDialog.setLoading(true, activity)
                }
                val email = JsonObject()
                email.addProperty("email", etConfirmEmail.text.trim().toString())
                viewModel.updateEmail(email)
            } else {
                Toast.makeText(requireContext(), getString(R.string.update_profile_success), Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Fragment-scoped; it supplies updateEmail and the editEmailLiveData that addObservers
     * watches.
     */
    private lateinit var viewModel: SavedLicenceViewModel

    /**
     * Baseline email loaded by setData, used to detect whether the user changed the email during
     * an edit.
     */
    var lastEmail: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_signup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val factory = InjectorUtils.provideSavedLicenceViewModelFactory()
        // The view model must exist before addObservers, which subscribes to its LiveData.
        viewModel = ViewModelProvider(this, factory)[SavedLicenceViewModel::class.java]
        addObservers()
        setAuthClient()

        // Reaches the host only if setProgressUpdateListener was called before the view was
        // created; otherwise the call is skipped through the null-safe operator.
        stepsProgressUpdate?.onProgressUpdate(
            1,
            100, getString(R.string.account_reg),
            getString(R.string.user_details)
        )
        loadingDialog = LoadingDialog(requireContext())

        tvCancel.setOnClickListener {
            activity?.onBackPressed()
        }
        // Edit mode hides the password block. It also gives the Clipper field a trailing arrow,
        // which the touch listener below uses as its tap target.
        if (arguments?.containsKey("isEdit") == true) {
            llPasswordLogic.visibility = View.GONE
            etClipperId.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_navigate_next_blue_dark_24dp,
                0
            )
            etPassword.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?,p1: Int,p2: Int,p3: Int,) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    etPassword.setIsShow(false)
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

            })
            // A tap on the trailing arrow opens the Clipper card picker
            etClipperId.setOnTouchListener(object : View.OnTouchListener {
                // Consumes only an ACTION_UP that lands on the trailing icon. Every other touch
                // returns false, so the EditText keeps its normal focus and cursor handling.
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_UP) {
                        // RIGHT (2) indexes the right slot of the left/top/right/bottom drawable
                        // array. Example: right edge 1000 and icon width 72 means a touch counts
                        // when rawX is 928 or more.
                        if (event.rawX >= (etClipperId.right - etClipperId.compoundDrawables[RIGHT].bounds.width())
                        ) {
                            val addClipperCardsFragment = AddClipperCardsFragment()
                            // Tied to viewLifecycleOwner, so the result listener is removed
                            // together with this fragment's view.
                            activity?.supportFragmentManager?.setFragmentResultListener(
                                "1010",
                                viewLifecycleOwner,
                                this@SignUpFragment
                            )
                            // Returns true only when there is an activity to show the picker in;
                            // otherwise the touch falls through to false.
                            activity?.supportFragmentManager?.let {
                                addClipperCardsFragment.show(it, AddClipperCardsFragment::class.java.name)
                                return true
                            }
                        }
                    }
                    return false
                }
            })
        } else {
            llPasswordLogic.visibility = View.VISIBLE
        }
        // Attached in both modes; each keystroke recolors all four password hints from the full
        // current text.
        etPassword?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s : CharSequence?, start: Int, before: Int, count: Int) {
                setHints(s.toString())
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun afterTextChanged(p0: Editable?) {
            }
        })

        // Any arguments at all, including only ARG_IS_PARKING, strip the drawables from both
        // password fields.
        if (arguments != null) {
            etPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            etConfirmPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }

        // Runs before the submit listener exists, so lastEmail and the field values are in place
        // before any submit.
        setData()
        tvSubmit.setOnClickListener {
            if (arguments?.containsKey("isEdit") == true) {
                val firstName = etName.text.trim().toString()
                val lastName = etLastName.text.trim().toString()
                val phone = etMobileNumber.text.trim().toString()
                val email = etEmail.text.trim().toString()
                val confEmail = etConfirmEmail.text.trim().toString()
                // The five-argument overload checks names, the email pair and the phone, but no
                // passwords.
                if (isValidate(firstName, lastName, email, confEmail, phone)) {
                    if (!isOnline(requireContext())) {
                        context?.let { it1 -> it1.showDialogMessage(getString(R.string.internet_appers_offline)) }
                        return@setOnClickListener
                    }
                    // Must be registered before updateMetaInfo runs, or its outcome would not
                    // reach this fragment.
                    UpdateMetaInfo.setUpdateSuccessListener(this@SignUpFragment)
                    // The field values were read on the UI thread above; only the plain strings
                    // are used on the background thread. That is also why the callbacks switch
                    // back with runOnUiThread.
                    doAsync {
                        val profile: UserProfile? =
                            PrefsManager.get()
                                .getObject("PREF_PROFILE_DATA", UserProfile::class.java)

                        // A null stored profile makes each of these writes a no-op.
                        profile?.userMetadata?.put("first_name", firstName)
                        profile?.userMetadata?.put("last_name", lastName)
                        profile?.userMetadata?.put("mobile", phone)

                        // Writes the existing flag back unchanged, and sets false when the key is
                        // absent. The cast requires the stored value to be a Boolean.
                        if (profile?.userMetadata != null &&  profile.userMetadata.containsKey("is_incentive_subscribed")) {
                            val isSubscribed: Boolean =
                            profile.userMetadata["is_incentive_subscribed"] as Boolean
                            profile.userMetadata[ "is_incentive_subscribed"] = isSubscribed
                        } else {
                            profile?.userMetadata?.put("is_incentive_subscribed", false)
                        }

                        val gson = Gson()
                        // Preferences are kept as a JSON string. A missing or non-string value
                        // becomes "", which Gson parses to null; then apply is skipped and toJson
                        // writes the string "null".
                        val json = profile?.userMetadata?.get("preferences") as? String ?: ""
                        val obj = gson.fromJson(json, Prefrences::class.java)

                        // Each field is assigned to itself. The Gson round trip keeps only the
                        // fields that Prefrences declares.
                        obj?.apply {
                            opt_in = obj.opt_in
                            favorite_stations = obj.favorite_stations
                            favorite_trips = obj.favorite_trips
                        }
                        profile?.userMetadata?.put("preferences", Gson().toJson(obj))

                        // The profile must be saved before updateMetaInfo, because onUpdateSuccess
                        // reads it back from the same preference key.
                        PrefsManager.get().save("PREF_PROFILE_DATA", profile)
                        UpdateMetaInfo.updateMetaInfo(this@SignUpFragment.activity)
                    }
                }
            } else {
                signUp()
            }
        }
    }

    /**
     * status 1 hides the loader, logs out and opens sign-in; status 3 hides it and shows the
     * error; status 2 shows the loader; any other value is ignored.
     */
    fun addObservers() {
        viewModel.editEmailLiveData.observe(
            viewLifecycleOwner
        ) { resource ->
            when (resource.status) {
                1 -> {
                    if (activity != null) {
                        loadingDialog.setLoading(false, activity)
                    }
                    // After an email change the stored session is cleared, so the user signs in
                    // again. optionsAsArgument takes the new address from the email field.
                    setDataAsLogout()
                    optionsAsArgument()
                }
                3 -> {
                    if (activity != null)
                        loadingDialog.setLoading(false, activity)
                    activity?.let {
                        // An alert is shown only when displayApiError returns a message.
                        it.displayApiError(resource.data as String, false)?.let { errorString ->
                            showErrorAlert(errorString)
                        }
                    }
                }
                2 -> {
                    if (activity != null) {
                        loadingDialog.setLoading(true, activity)
                    }
                }
            }
        }
    }

    /**
     * Removes the tokens, profile, subscription, expiry, favourites and "carpoolIdCop", and clears
     * the Auth0 credentials manager. It then sets two app-wide LiveData values so other screens
     * react. Setting value requires the main thread, which the observer calling this provides.
     */
    private fun setDataAsLogout() {
        PrefsManager.get().remove("PREF_API_TOKEN")
        PrefsManager.get().remove("PREF_API_ID_TOKEN")
        PrefsManager.get().remove("PREF_API_REFRESH_TOKEN")
        PrefsManager.get().remove("PREF_PROFILE_DATA")
        PrefsManager.get().remove("PREF_SUBSCRIPTION")
        PrefsManager.get().remove("PREF_EXPIRE_AT")
        PrefsManager.get().remove("PREF_FAV_STATIONS")
        PrefsManager.get().remove("carpoolIdCop")
        BartApp.credentialsManager.clearCredentials()
        BartApp.backLiveData.value = LiveDataModelValue("updateLoginLogout", false)
        BartApp.favUnfavStationsLiveData.value = "favChanged"

    }

    /**
     * Each hint turns green with a check or red with a cross on its own. Hint 2 uses
     * validatePasswordLowerCharacter and hint 3 uses validatePasswordUpperCharacter, so changing
     * the order of the checks changes which label each one colors.
     */
    private fun setHints(text: String) {
        // Hint 1 follows the minimum-length check and hint 4 follows the digit check. All colors
        // are resolved through etPassword's context.
        if (ValidationsUtils.validatePasswordMinCharacters(text)) {
            tvPassHint1.setTextColor(ContextCompat.getColor(etPassword.context, R.color.green_earn_points))
            tvPassHint1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_check_green_24dp,0, 0, 0)
        } else {
            tvPassHint1.setTextColor(ContextCompat.getColor(etPassword.context, R.color.bt_error_red))
            tvPassHint1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_clear_red_24dp,0, 0, 0)
        }

        if (ValidationsUtils.validatePasswordLowerCharacter(text)) {
            tvPassHint2.setTextColor(ContextCompat.getColor(etPassword.context, R.color.green_earn_points))
            tvPassHint2.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_check_green_24dp,
                0,
                0,
                0
            )
        } else {
            tvPassHint2.setTextColor(ContextCompat.getColor(etPassword.context, R.color.bt_error_red))
            tvPassHint2.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_clear_red_24dp,
                0,
                0,
                0
            )
        }

        if (ValidationsUtils.validatePasswordUpperCharacter(text)) {
            tvPassHint3.setTextColor(ContextCompat.getColor(etPassword.context, R.color.green_earn_points))
            tvPassHint3.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_check_green_24dp,
                0,
                0,
                0
            )
        } else {
            tvPassHint3.setTextColor(ContextCompat.getColor(etPassword.context, R.color.bt_error_red))
            tvPassHint3.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_clear_red_24dp,
                0,
                0,
                0
            )
        }

        if (ValidationsUtils.validatePasswordNumberCharacter(text)) {
            tvPassHint4.setTextColor(ContextCompat.getColor(etPassword.context, R.color.green_earn_points))
            tvPassHint4.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_check_green_24dp,
                0,
                0,
                0
            )
        } else {
            tvPassHint4.setTextColor(ContextCompat.getColor(etPassword.context, R.color.bt_error_red))
            tvPassHint4.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_clear_red_24dp,
                0,
                0,
                0
            )
        }
    }

    /**
     * In edit mode the stored profile fills the form. Both password fields get a fixed placeholder
     * and are disabled, so the edit flow never handles a real password. With no stored profile the
     * fields stay empty and lastEmail stays null.
     */
    private fun setData() {
        if (arguments?.containsKey("isEdit") == true) {
            tvSubmit.text = getString(R.string.update)
            val profile: UserProfile? =
                PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
            profile?.let {

                // Absent keys fall back to ""; a value that is present must be a String for the
                // cast to succeed.
                val userName = profile.userMetadata?.get("user_name") as String? ?: ""
                val lastName = profile.userMetadata?.get("last_name") as String? ?: ""
                val firstName = profile.userMetadata?.get("first_name") as String? ?: ""
                var mobile = profile.userMetadata?.get("mobile") as String? ?: ""
                // Dashes are stripped, so "415-555-1234" becomes "4155551234", which passes the
                // ten-character phone check.
                if (mobile.isNotEmpty()) mobile = mobile.replace("-", "")
                etName.setText(firstName)
                etLastName.setText(lastName)
                etUserName.setText(userName)
                etEmail.setText(profile.email)
                lastEmail = profile.email
                etConfirmEmail.setText(profile.email)
                etPassword.setText("*******")
                etPassword.showPasswordVisibilityIndicator(false)
                etConfirmPassword.setText("*******")
                etConfirmPassword.showPasswordVisibilityIndicator(false)
                etEmail.isEnabled = true
                etConfirmEmail.isEnabled = true
                etEmail.setTextColor(ContextCompat.getColor(etEmail.context, R.color.black))
                etConfirmEmail.setTextColor(ContextCompat.getColor(etEmail.context, R.color.black))
                etPassword.setTextColor(ContextCompat.getColor(etEmail.context, R.color.colorGrey))
                etConfirmPassword.setTextColor(ContextCompat.getColor(etEmail.context, R.color.colorGrey))
                etPassword.isEnabled = false
                etConfirmPassword.isEnabled = false
                // The phone row is shown only when a phone is stored; the five-argument isValidate
                // checks the phone only while this row is visible.
                llPhoneNumber.visibility = if (mobile.isEmpty()) View.GONE else View.VISIBLE
                etMobileNumber.setText(mobile)
            }
        } else {
            llPhoneNumber.visibility = View.VISIBLE
        }

    }

    /**
     * ARG_IS_PARKING selects the parking branch in optionsAsArgument; RIGHT indexes
     * compoundDrawables in the touch hit test.
     */
    companion object {
        const val ARG_IS_PARKING = "ARG_IS_PARKING"
        private const val RIGHT = 2
    }

    /**
     * Set by the host before the view is created. It receives step 1 in onViewCreated and is
     * passed on to LoginAfterSignUpFragment outside the parking flow.
     */
    private var stepsProgressUpdate: StepsProgressUpdate? = null
    fun setProgressUpdateListener(stepsProgressUpdate: StepsProgressUpdate) {
        this.stepsProgressUpdate = stepsProgressUpdate
    }

    /**
     * Auth0(context) reads its client settings from the app's string resources. The client is
     * stored in auth0 with OIDC-conformant mode turned off.
     */
    private fun setAuthClient(): Auth0 {
        auth0 = Auth0(tvSubmit.context)
        auth0.setOIDCConformant(false)
        return auth0
    }

    private fun signUp() {
        val firstName = etName.text.trim().toString()
        val lastName = etLastName.text.trim().toString()
        val email = etEmail.text.trim().toString()
        val confirmEmail = etConfirmEmail.text.trim().toString()
        val password = etPassword.text?.trim().toString()
        val passwordComf = etConfirmPassword.text?.trim().toString()
        val clipperId = etClipperId.text.trim().toString()
        val mobile = etMobileNumber.text.trim().toString()
        // The arguments follow the seven-parameter overload's order: name, email, confirmEmail,
        // password, lName, confirmPassword, mobile.
        if (isValidate(firstName, email, confirmEmail, password, lastName, passwordComf, mobile)) {
            if (activity != null)
                loadingDialog.setLoading(true, activity)

            // New accounts start with empty preferences, stored as the same JSON string that the
            // edit flow later parses.
            val prefrences = Prefrences("", false, arrayListOf(), arrayListOf())

            // The two requests differ only in clipper_id; with an empty Clipper field, clipper_id
            // is left to UserExtraInfo's default.
            val data: RequestSignUp = if (clipperId.isNotEmpty()) {
                RequestSignUp(
                    client_id = getString(R.string.com_auth0_client_id),
                    email = email,
                    password = password,
                    connection = ApiConstants.CONNECTION_NAME,
                    user_metadata = UserExtraInfo(
                        user_name = "",
                        first_name = firstName,
                        last_name = lastName,
                        clipper_id = clipperId,
                        mobile = mobile,
                            preferences = Gson().toJson(prefrences)
                    )
                )
            } else {
                RequestSignUp(
                    client_id = getString(R.string.com_auth0_client_id),
                    email = email,
                    password = password,
                    connection = ApiConstants.CONNECTION_NAME,
                    user_metadata = UserExtraInfo(
                        user_name = "",
                        first_name = firstName,
                        last_name = lastName,
                        mobile = mobile,
                        preferences = Gson().toJson(prefrences)
                    )
                )
            }

            // Runs asynchronously; both callbacks hide the loader before acting on the outcome.
            RetrofitClient.getApi("bart_oauth_base_url")
                .signUp(
                    data
                ).enqueue(object : Callback<Any?> {
                    override fun onFailure(call: Call<Any?>, t: Throwable?) {
                        if (activity != null)
                            loadingDialog.setLoading(false, activity)
                        t?.printStackTrace()
                        Toast.makeText(
                            activity,
                            getString(R.string.server_errror),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onResponse(
                        call: Call<Any?>,
                        response: Response<Any?>?
                    ) {
                        if (activity != null)
                            loadingDialog.setLoading(false, requireActivity())
                        // Success moves on to the sign-in dialog; an error response is passed to
                        // displayApiError together with its error body.
                        if (response?.isSuccessful == true) {
                            optionsAsArgument()
                        } else {
                            activity?.let { activity ->
                                activity.displayApiError(response?.errorBody())
                            }
                        }
                    }
                })
        }
    }

    /**
     * Both branches open LoginAfterSignUpFragment with the address from the email field. The
     * parking flow adds ARG_IS_PARKING and leaves the dialog cancelable. The other flow passes on
     * the progress listener and blocks cancelling.
     */
    private fun optionsAsArgument() {
        if (arguments?.containsKey(ARG_IS_PARKING) == true) {
            val signInWithLogger = LoginAfterSignUpFragment()

            val args = Bundle()
            args.putString("email", etEmail.text.toString())
            args.putBoolean(ARG_IS_PARKING, true)
            signInWithLogger.arguments = args
            activity?.supportFragmentManager?.let { signInWithLogger.show(it, LoginAfterSignUpFragment::class.java.canonicalName) }

        } else {
            val signInWithLogger = LoginAfterSignUpFragment()
            signInWithLogger.setProgressUpdateListener(stepsProgressUpdate)
            val args = Bundle()
            args.putString("email", etEmail.text.toString())
            signInWithLogger.arguments = args
            signInWithLogger.isCancelable = false
            activity?.supportFragmentManager?.let { signInWithLogger.show(it,  LoginAfterSignUpFragment::class.java.canonicalName) }
        }
    }


    /**
     * Sends the names, Clipper id and email to the perks service, using the token built by
     * getToken from the stored API token. Failure and success both clear the UpdateMetaInfo
     * listener.
     */
    private fun updateMetropiaUser( fName: String,lName: String, cid: String, email: String) {
        if (activity != null) loadingDialog.setLoading(true, requireActivity())
        val metro = RequestMetropiaUserUpdate(
            fName,
            lName,
            cid,
            email
        )
        RetrofitClient.getApi("perks_base_url")
            .userUpdateClipperCard(
                getToken(PrefsManager.get()
                    .getString("PREF_API_TOKEN", "")),
                metro
            ).enqueue(object : Callback<Any?> {
                override fun onFailure(call: Call<Any?>, t: Throwable?) {
                    if (activity != null)
                        loadingDialog.setLoading(false, requireActivity())
                    UpdateMetaInfo.setUpdateSuccessListener(null)
                }

                override fun onResponse(
                    call: Call<Any?>,
                    response: Response<Any?>?
                ) {
                    if (activity != null)
                        loadingDialog.setLoading(false, requireActivity())
                    if (response?.isSuccessful == true) {
                        UpdateMetaInfo.setUpdateSuccessListener(null)

                    } else {
                        activity?.let { activity ->
                            activity.displayApiError(response?.errorBody())
                        }
                    }
                }
            })
    }


    /**
     * The first failing check shows its alert and returns false; true comes back only when every
     * check passes. An empty or invalid password only moves focus to the field, where the live
     * hints show what is missing. The email, phone and password checks run only when the fragment
     * has no arguments at all.
     */
    private fun isValidate(
        name: String,
        email: String,
        confirmEmail: String,
        password: String,
        lName: String,
        confirmPassword: String,
        mobile: String
    ): Boolean {
        if (name.isEmpty()) showErrorAlert(getString(R.string.enter_first_name))
        else if (!ValidationsUtils.validateFirstName(name)) showErrorAlert(getString(R.string.first_name_incorrect))
        else if (lName.isEmpty()) showErrorAlert(getString(R.string.enter_last_name))
        else if (!ValidationsUtils.validateLastName(lName)) showErrorAlert(getString(R.string.last_name_incorrect))
        else if (arguments == null && email.isEmpty()) showErrorAlert(getString(R.string.enter_email))
        else if (arguments == null && !ValidationsUtils.validateEmail(email)) showErrorAlert(
            getString(
                R.string.enter_correct_email
            )
        )
        else if (arguments == null && email != confirmEmail) showErrorAlert(
            getString(
                R.string.email_not_matched
            )
        )
        else if (arguments == null && mobile.isNotEmpty() && mobile.length < 10) {
            // The phone is optional here: "" passes, "12345" fails and "4155551234" passes.
            showErrorAlert(getString(R.string.error_phone_number_validation))
        }
        else if (arguments == null && password.isEmpty()) {
            etPassword?.requestFocus()
        }
        else if (arguments == null && !ValidationsUtils.validatePassword(password)) {
            etPassword?.requestFocus()
        }
        else if (arguments == null && confirmPassword.isEmpty()) showErrorAlert(
            getString(
                R.string.empty_confirm_password
            )
        )
        else if (arguments == null && confirmPassword != password) showErrorAlert(getString(R.string.password_mismatch))
        else return true
        return false
    }

    /**
     * Used only in edit mode, where the arguments always hold isEdit, so the two arguments == null
     * email checks never apply. The email pair must still match. The phone is required, with at
     * least ten characters, only when its row is visible and a stored mobile exists. Example:
     * stored "4155551234" with the field "" asks for a number, and "41555" gives the length error.
     */
    private fun isValidate(name: String, lName: String, email: String, confirmEmail: String, mobile: String): Boolean {
        val profile: UserProfile? =
            PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)

        if (name.isEmpty()) showErrorAlert(getString(R.string.enter_first_name))
        else if (!ValidationsUtils.validateFirstName(name)) showErrorAlert(getString(R.string.first_name_incorrect))
        else if (lName.isEmpty()) showErrorAlert(getString(R.string.enter_last_name))
        else if (!ValidationsUtils.validateLastName(lName)) showErrorAlert(getString(R.string.last_name_incorrect))
        else if (arguments == null && email.isEmpty()) showErrorAlert(getString(R.string.enter_email))
        else if (arguments == null && !ValidationsUtils.validateEmail(email)) showErrorAlert(
            getString(
                R.string.enter_correct_email
            )
        )
        else if (email != confirmEmail) showErrorAlert(
            getString(
                R.string.email_not_matched
            )
        )
        else if (llPhoneNumber.visibility == View.VISIBLE && (profile?.userMetadata?.get("mobile") as? String)?.isNotEmpty() == true && mobile.isEmpty()) showErrorAlert(
            getString(
                R.string.hint_enter_phone_number
            )
        )
        else if (llPhoneNumber.visibility == View.VISIBLE && (profile?.userMetadata?.get("mobile") as? String)?.isNotEmpty() == true && mobile.length < 10) showErrorAlert(
            getString(R.string.error_phone_number_validation)
        )

        else return true
        return false
    }

    /**
     * Shows the message in AlertPaymentMethods under the "error" key; nothing is shown once the
     * fragment has no activity.
     */
    private fun showErrorAlert(error: String) {
        val dialog = AlertPaymentMethods()
        val args = Bundle()
        args.putString("error", error)
        dialog.arguments = args
        activity?.supportFragmentManager?.let { dialog.show(it,
            "com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods") }
    }

    /**
     * Assigned in setAuthClient during onViewCreated.
     */
    private lateinit var auth0 :Auth0
    override fun onDestroyView() {
        // Hides the keyboard through the context before the view is torn down, so it does not stay
        // open over the next screen.
        context?.let {

            it.hideKeyboard()
        }
        super.onDestroyView()
    }
}
