/*
 * Runs the email and password sign-in screen, and opens a sign-up screen from a link in the footer
 * text. A valid, online login goes through a chain of callbacks. Auth0 checks the password, the
 * userinfo endpoint returns the user's subject, and the tokens are stored. The management API then
 * reads the user metadata and fills the favourites preferences. Finally the view model's
 * saved-cards request decides the result. On a ResponseSavedCards the host activity finishes with
 * RESULT_OK; on any other data the stored session is cleared and an alert is shown. The observer
 * must be registered before any login can reach getSavedCards.
 */
package com.app.bart.ui.myBart.loginSignUp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.LiveDataModelValue
import com.app.bart.model.loginSignUp.Prefrences
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.model.station.StationResponse
import com.app.bart.model.tripPlanner.SavedStation
import com.app.bart.model.tripPlanner.TripSaved
import com.app.bart.ui.myBart.forgotPassword.ForgotPasswordDialogFragment
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.transactionHistory.TransactionHistoryViewModel
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.ValidationsUtils
import com.app.bart.utils.hideKeyboard
import com.app.bart.utils.isOnline
import com.app.bart.utils.showDialogMessage
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.BaseCallback
import com.auth0.android.management.ManagementException
import com.auth0.android.management.UsersAPIClient
import com.auth0.android.result.Credentials
import com.auth0.android.result.UserProfile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText
import org.json.JSONObject

/**
 * The host activity's result reports the outcome of login: it is set to RESULT_OK and finished on
 * success, and stays open on failure.
 */
class LoginFragment : Fragment() {
    /**
     * Shown when a login starts and hidden on every failure path and on the final saved-cards
     * answer, so the spinner never outlives the request chain.
     */
    lateinit var loadingDialog: LoadingDialog
    /**
     * Used only for its saved-cards call and LiveData, which serve as the last step of login.
     */
    private lateinit var viewModel: TransactionHistoryViewModel
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(requireContext())

        val factory = InjectorUtils.provideTransactionHistoryViewModelFactory()
        // Scoped to this fragment, so the LiveData observed below survives for as long as the
        // fragment does.
        viewModel = ViewModelProvider(this, factory).get(TransactionHistoryViewModel::class.java)
        // Registered before any click can start a login, so the saved-cards answer always finds an
        // observer.
        observerUsersApi()
        // Needs the inflated view, which is why it runs here and not in onCreateView.
        setSpan()

        view.findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            val email: String = view.findViewById<EditText>(R.id.etEmail).text.toString().trim()
            val password: String =
                view.findViewById<ShowHidePasswordEditText>(R.id.etPassword).text.toString().trim()

            // isValidate shows its own toast, so a failed check just ends the click with no
            // further message.
            if (isValidate(email, password)) {
                // When offline, a dialog is shown and no request is sent.
                if (!isOnline(requireContext()))
                    context?.let {
                        it.showDialogMessage(getString(R.string.internet_appers_offline))
                    }
                else {
                    // The view's context is captured here and used for the toasts raised later
                    // inside the network callbacks.
                    val activity = view.context
                    login(email, password, activity)
                }
            }
        }

        view.findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener {
            // A new dialog is created on each tap and shown through the activity's fragment
            // manager.
            val fragment = ForgotPasswordDialogFragment()
            activity?.let {
                fragment.show(
                    it.supportFragmentManager,
                    ForgotPasswordDialogFragment::class.java.name
                )
            }
        }

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }

    }

    /**
     * Checks run in order and stop at the first failure, so only one toast appears. An empty email
     * reports that case and never reaches the format check, and the password is checked only once
     * the email passes.
     */
    private fun isValidate(email: String, password: String) = when {
        email.isEmpty() -> {
            Toast.makeText(activity, getString(R.string.enter_email), Toast.LENGTH_SHORT).show()
            false
        }
        !ValidationsUtils.validateEmail(email) -> {
            Toast.makeText(activity, getString(R.string.enter_correct_email), Toast.LENGTH_SHORT)
                .show()
            false
        }
        password.isEmpty() -> {
            Toast.makeText(activity, getString(R.string.enter_password), Toast.LENGTH_SHORT).show()
            false
        }
        else -> true
    }


    private fun setSpan() {
        val text: String = requireView().findViewById<TextView>(R.id.tvSignUp).text.toString().trim()
        val spannableString = SpannableStringBuilder(text)
        // This is the position of the sign_up string inside the label. If it sits at index 23 with
        // length 7, the clickable span covers characters 23 to 30.
        val start = text.indexOf(getString(R.string.sign_up))

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openLoginActivityForResult()
            }

            // Removes the default underline and background highlight, so the link keeps the
            // label's own look.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.bgColor = ContextCompat.getColor(requireContext(), android.R.color.transparent)

            }
        }
        spannableString.setSpan(
            clickableSpan,
            start,
            start + getString(R.string.sign_up).length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        requireView().findViewById<TextView>(R.id.tvSignUp).text = spannableString
        // Without a LinkMovementMethod, a ClickableSpan in a TextView receives no clicks.
        requireView().findViewById<TextView>(R.id.tvSignUp).movementMethod =
            LinkMovementMethod()

    }

    lateinit var resultLauncherLoginEdit: ActivityResultLauncher<Intent>

    /**
     * registerForActivityResult must be called before the fragment is created, so the launcher is
     * registered in the initializer and not in a lifecycle callback.
     */
    init {
        resultLauncherLoginEdit =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                when (result.resultCode) {
                    Activity.RESULT_OK -> {
                        // A successful sign-up is handled like a login and closes the host with
                        // RESULT_OK. It posts backLiveData with false, whereas the saved-cards
                        // path posts true.
                        BartApp.uiWishesLiveData.value = "updateUiWishes"
                        BartApp.backLiveData.value =
                            LiveDataModelValue("updateLoginDialog", false)
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                    }
                    else -> {
                    }
                }
            }
    }


    fun openLoginActivityForResult() {
        // SINGLE_TOP reuses a SignUpActivity already at the top of the stack instead of stacking a
        // second one.
        val intent = Intent(activity, SignUpActivity::class.java).addFlags(
            Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        resultLauncherLoginEdit.launch(intent)
    }

    private fun login(email: String, password: String, context: Context) {
        // Click handlers already run on the main thread, so this posts the dialog change to the
        // main thread's queue.
        requireActivity().runOnUiThread {
            loadingDialog.setLoading(true, activity)
        }
        // The audience is built from the domain resource and targets the management API. The scope
        // includes read:current_user, which the later getProfile call in getMetaData relies on.
        BartApp.AUTHO_CLIENT
            .login(email, password, ApiConstants.CONNECTION_NAME)
            .setScope("openid profile offline_access read:current_user update:current_user_metadata")
            .setAudience(
                String.format(
                    "https://%s/api/v2/",
                    getString(R.string.com_auth0_domain)
                )
            )
            .start(object : BaseCallback<Credentials, AuthenticationException> {
                override fun onSuccess(payload: Credentials?) {
                    // A second call to the userinfo endpoint is needed because the login result
                    // has no subject id. If the payload is missing, an empty token is sent.
                    AuthenticationAPIClient(BartApp.AUTH0)
                        .userInfo(payload?.accessToken ?: "")
                        .start(object :
                            BaseCallback<UserProfile, AuthenticationException> {
                            override fun onSuccess(profile: UserProfile?) {
                                // Tokens are written only after userinfo succeeds, so a failed
                                // profile fetch leaves nothing stored.
                                PrefsManager.get().save("PREF_API_TOKEN", payload?.accessToken.orEmpty())
                                PrefsManager.get()
                                    .save("PREF_API_ID_TOKEN", payload?.idToken.orEmpty())
                                PrefsManager.get()
                                    .save("PREF_API_REFRESH_TOKEN", payload?.refreshToken.orEmpty())
                                // Stores the moment of login and, separately, the expiresIn value,
                                // so no expiry time is computed here.
                                PrefsManager.get().save("PREF_EXPIRE_AT", System.currentTimeMillis())
                                PrefsManager.get().save("PREF_EXPIRE_MILLIS", payload?.expiresIn ?: 0L)
                                // The same credentials also go to the shared credentials manager,
                                // besides the preference keys above.
                                saveCredentials(payload)
                                getMetaData(payload?.accessToken?:"",profile)
                            }

                            override fun onFailure(error: AuthenticationException) {
                                loadingDialog.setLoading(false, activity)
                                activity?.runOnUiThread {
                                    // Errors below 500 show the server's description, or
                                    // server_error if it has none. A 401 therefore shows the
                                    // server's text, while a 503 always shows the generic message.
                                    if (error.statusCode < 500) {
                                        Toast.makeText(
                                            context,
                                            error.description ?: getString(R.string.server_error),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    } else {
                                        Toast.makeText(
                                            context,
                                            getString(R.string.server_error),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        })
                }

                override fun onFailure(error: AuthenticationException) {
                    loadingDialog.setLoading(false, activity)
                    activity?.runOnUiThread {
                        // This follows the same split as the userinfo failure: server text below
                        // 500, the generic message from 500 up.
                        if ((error?.statusCode ?: 500) < 500) {
                            Toast.makeText(
                                context,
                                error?.description ?: getString(R.string.server_error),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                context,
                                getString(R.string.server_error),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            })

    }

    fun saveCredentials(payload: Credentials?) {
        // A null payload saves nothing.
        payload?.let { BartApp.credentialsManager.saveCredentials(it) }
    }

    fun getMetaData(accessToken:String,profile: UserProfile?){
        val usersClient = UsersAPIClient(BartApp.AUTH0, accessToken)
        // The management lookup needs the "sub" value from the userinfo profile. If it is missing
        // or not a String, an empty id is passed.
        val user_id: String? = profile?.getExtraInfo()?.get("sub") as? String
            usersClient
            .getProfile(user_id?:"")
            .start(object : BaseCallback<UserProfile, ManagementException> {
                override fun onSuccess(profile: UserProfile?) {
                    val gson = Gson()

                    // The preferences are stored as a JSON string inside user metadata. With the
                    // key missing, Gson parses an empty string and returns null, which leads to
                    // the else branch.
                    val metaData =
                        gson.fromJson(
                            profile?.userMetadata?.get("preferences") as? String
                                ?: "", Prefrences::class.java
                        )
                    if (metaData!=null){
                        setStations(metaData.favorite_stations)
                        setTrips(metaData.favorite_trips)
                        setCarpoolIds(metaData.carpoolIdsCoop)
                    }else{
                        // Here setStations writes nothing, as its guard requires, while setTrips
                        // writes "[]" to both trip keys. The stored carpool ids are left as they
                        // were.
                        setStations(arrayListOf())
                        setTrips(arrayListOf())
                    }

                    activity?.runOnUiThread {
                        // A missing or non-Boolean flag is stored as false.
                        val subscriptionStatus = profile?.userMetadata?.get("is_incentive_subscribed")as? Boolean?:false
                        PrefsManager.get().save("PREF_PROFILE_DATA", profile)
                        PrefsManager.get().save("PREF_SUBSCRIPTION", subscriptionStatus)
                        // This starts the final step; its answer arrives in the observer set up by
                        // observerUsersApi.
                        viewModel.getSavedCards()
                    }
                }

                override fun onFailure(error: ManagementException) {
                    loadingDialog.setLoading(false, activity)
                    activity?.runOnUiThread {
                        if (error.statusCode < 500) {
                            Toast.makeText(
                                context,
                                error.description ?: getString(R.string.server_error),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                context,
                                getString(R.string.server_error),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

            })

    }

    fun observerUsersApi() {
        // Bound to the view lifecycle, so answers that arrive after the view is destroyed are not
        // delivered.
        viewModel.savedCardsUserData.observe(viewLifecycleOwner, Observer {
            requireActivity().runOnUiThread {
                when (it.data) {
                    is ResponseSavedCards -> {
                       val savedCardsCheckRequest = it.data
                        // The deletion-request flag is true whenever accountDeactivateRequest is
                        // present, whatever its content.
                        if (savedCardsCheckRequest.accountDeactivateRequest!=null) {
                            PrefsManager.get().save("PREF_ACCOUNT_DELETION_REQUEST", true)
                        }
                        else
                            PrefsManager.get().save("PREF_ACCOUNT_DELETION_REQUEST", false)
                        // Setting LiveData.value must happen on the main thread, which the
                        // surrounding runOnUiThread ensures; these posts tell other screens to
                        // reload favourites and wishes.
                        BartApp.favUnfavStationsLiveData.value = "favChanged"
                        BartApp.favUnfavTripsLiveData.value = "tripsChanged"
                        BartApp.uiWishesLiveData.value = "updateUiWishes"
                        BartApp.backLiveData.value =
                            LiveDataModelValue("updateLoginDialog", true)
                        loadingDialog.setLoading(false, activity)
                        // Only the exact string "subscribed" sets these globals. Any other status
                        // leaves them as they were.
                        if (savedCardsCheckRequest.tapAndGoSubscriberStatus == "subscribed")
                        {
                            BartApp.marginToolBar = 160
                            BartApp.tabNGoSubcription = true
                        }

                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                    }
                    else -> {
                        // Login could not be completed: clear the stored session
                        loadingDialog.setLoading(false, activity)
                        setStations(arrayListOf())
                        setTrips(arrayListOf())
                        setCarpoolIds(arrayListOf())
                        PrefsManager.get().remove("PREF_API_TOKEN")
                        PrefsManager.get().remove("PREF_API_ID_TOKEN")
                        PrefsManager.get().remove("PREF_API_REFRESH_TOKEN")
                        PrefsManager.get().remove("PREF_EXPIRE_AT")
                        PrefsManager.get().remove("PREF_EXPIRE_MILLIS")
                        // The credentials manager's saved credentials are cleared as well.
                        BartApp.credentialsManager.clearCredentials()
                        PrefsManager.get().remove("PREF_PROFILE_DATA")
                        PrefsManager.get().remove("PREF_SUBSCRIPTION")
                        // The message comes from a "detail" field in the data's string form read
                        // as JSON. A parse error or missing key falls back to
                        // something_went_wrong.
                        val errorString: String = try {
                            JSONObject(it.data.toString()).getString("detail")
                        } catch (e: Exception) {
                            getString(R.string.something_went_wrong)
                        }
                        val methods = AlertPaymentMethods()
                        val bundle = Bundle()
                        bundle.putString("error", errorString)
                        methods.arguments = bundle
                        // Shown through childFragmentManager, so the alert belongs to this
                        // fragment rather than to the activity.
                        methods.show(childFragmentManager, methods.javaClass.canonicalName)
                    }
                }
            }
        })

    }

    fun setCarpoolIds(carpoolIdsCoop:ArrayList<String>) {
        // Stored as a JSON array string; an empty list is stored as "[]".
        val metaDataString = Gson().toJson(carpoolIdsCoop)
        PrefsManager.get().save("carpoolIdCop", metaDataString)
    }

    /**
     * The same JSON goes to both the favourite and the recent trip keys, so a login replaces
     * recent trips with the favourites list.
     */
    fun setTrips(arrayListTrips: ArrayList<TripSaved>){
        val metaDataString = Gson().toJson(arrayListTrips)
        PrefsManager.get().save("PREF_FAV_TRIPS", metaDataString)
        PrefsManager.get().save("PREF_RECENT_TRIPS", metaDataString)
    }

    /**
     * An empty list, or no station list cached yet, returns without writing anything, so
     * PREF_FAV_STATIONS keeps its previous value rather than being cleared.
     */
    fun setStations(arrayListStations: ArrayList<SavedStation>) {
        if (arrayListStations.isNotEmpty()) {
            // TypeToken keeps the generic list type that erasure would otherwise lose, so Gson can
            // build StationResponse elements.
            val type = object : TypeToken<List<StationResponse?>?>() {}.type
            val initialStationsList: List<StationResponse?> =
                Gson().fromJson(PrefsManager.get().getString("PREF_STATIONS", ""), type) ?: return
            val finalSavedStationsList = arrayListOf<StationResponse?>()

            // Mark each saved station from the cached list as a favourite
            arrayListStations.forEach { station ->
                val selectedStationObject =
                    initialStationsList.find { it?.abbr == station.shortname }?.apply {
                        is_fav = true
                    }
                finalSavedStationsList.add(selectedStationObject)
            }
            val metaDataString = Gson().toJson(finalSavedStationsList)
            PrefsManager.get().save("PREF_FAV_STATIONS", metaDataString)
        }
    }

    override fun onDestroyView() {
        // Hides the keyboard while the context is still available, before the view is torn down.
        context?.let { hideKeyboard(it) }
        super.onDestroyView()
    }

}
