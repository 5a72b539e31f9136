/*
 * Shows a full-screen login dialog after sign-up, with the email prefilled from the "email"
 * argument, and signs the user in through Auth0. A successful login runs three chained calls: the
 * password login, a user-info lookup with the new access token, and a Management API profile fetch
 * with the same token. Tokens, profile data, favourite stations and trips are then written to
 * PrefsManager, and the app-wide LiveData channels are signalled. The flow then continues to
 * ParkingProcessActivity or to PaymentMethodsFragment, depending on the arguments. A loading
 * dialog is raised at the start, and every success or failure path clears it.
 */
package com.app.bart.ui.parking.loginAfterSignup

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.LiveDataModelValue
import com.app.bart.model.loginSignUp.Prefrences
import com.app.bart.model.station.StationResponse
import com.app.bart.model.tripPlanner.SavedStation
import com.app.bart.model.tripPlanner.TripSaved
import com.app.bart.ui.myBart.forgotPassword.ForgotPasswordDialogFragment
import com.app.bart.ui.myBart.loginSignUp.SignUpActivity
import com.app.bart.ui.myBart.loginSignUp.SignUpFragment
import com.app.bart.ui.myBart.loginSignUp.StepsProgressUpdate
import com.app.bart.ui.parking.loginBeforeParking.InvalidLoginDetailsDialogFragment
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.paymentMethods.PaymentMethodsFragment
import com.app.bart.utils.ApiConstants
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
import java.util.ArrayList
import java.util.Calendar

class LoginAfterSignUpFragment : DialogFragment() {

    /**
     * Set through setProgressUpdateListener before the fragment is shown. It is only passed on to
     * PaymentMethodsFragment in addFragment.
     */
    private var stepsProgressUpdate: StepsProgressUpdate? = null
    /**
     * Created in onViewCreated, after verifyEmail and before any click can call login. The Auth0
     * callbacks all depend on it being set.
     */
    lateinit var loadingDialog: LoadingDialog

    fun setProgressUpdateListener(stepsProgressUpdate: StepsProgressUpdate?) {
        this.stepsProgressUpdate = stepsProgressUpdate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Using the plain full-screen Theme style makes the dialog cover the whole window instead
        // of floating.
        setStyle(STYLE_NORMAL, android.R.style.Theme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_login_after_signup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each time the view is created, this opens AlertPaymentMethods in its "verifyEmail" mode
        // on top of the login form.
        verifyEmail()
        loadingDialog = LoadingDialog(requireContext())
        requireView().findViewById<EditText>(R.id.etEmail).setText(arguments?.getString("email"))
        setWishes()
        setSpan()
        requireView().findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            val email = requireView().findViewById<EditText>(R.id.etEmail).text.toString().trim()
            val password = requireView().findViewById<ShowHidePasswordEditText>(R.id.etPassword).text.toString().trim()
            // Validation runs before the network check, so a bad email or an empty password shows
            // a toast even when the device is offline.
            if (isValidate(email, password)) {
                if (isOnline(requireContext())) {
                    login(email, password, view.context)
                } else {
                    context?.run {
                        showDialogMessage(getString(R.string.internet_appers_offline))
                    }
                }
            }
        }

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // Both the toolbar's back arrow and Cancel finish the host activity rather than only
            // dismissing this dialog.
            activity?.finish()
        }

        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener {
            val alertForgotPassword = ForgotPasswordDialogFragment()
            // The forgot-password dialog goes to the activity's fragment manager, so it stacks
            // above this dialog instead of inside it.
            activity?.supportFragmentManager?.let { fragmentManager ->
                alertForgotPassword.show(fragmentManager, ForgotPasswordDialogFragment::class.java.name)
            }
        }
    }

    private fun setWishes() {
        val tvWish = requireView().findViewById<TextView>(R.id.tvWishes)
        // Works from the current hour, for example 14:00 gives code 2, which shows good_noon.
        tvWish?.text = getWishText(getTimeOfDay())
    }

    private fun getWishText(timeOfDay: Int): CharSequence {
        // Codes come from getTimeOfDay. Code 1, evening, has no branch of its own and falls
        // through to else.
        return when (timeOfDay) {
            0 -> getString(R.string.good_morning)
            2 -> getString(R.string.good_noon)
            else -> getString(R.string.good_evening)
        }
    }

    private fun getTimeOfDay(): Int {
        val timeOfDay: Int
        val calendar = Calendar.getInstance()
        // Hours 0–11 give 0, hours 12–15 give 2 and hours 16–23 give 1, so 18:00 is treated as
        // evening.
        timeOfDay = when (calendar.get(Calendar.HOUR_OF_DAY)) {
            in 0..11 -> {
                0 // morning
            }
            in 12..15 -> {
                2 // noon
            }
            else -> {
                1 // evening
            }
        }
        return timeOfDay
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast appears. The password
     * is only trimmed and checked for being empty, with no length rule.
     */
    private fun isValidate(email: String, password: String): Boolean {
        if (email.isEmpty()) {
            Toast.makeText(activity, getString(R.string.enter_email), Toast.LENGTH_SHORT).show()
            return false
        } else if (!ValidationsUtils.validateEmail(email)) {
            Toast.makeText(activity, getString(R.string.enter_correct_email), Toast.LENGTH_SHORT).show()
            return false
        } else if (password.isEmpty()) {
            Toast.makeText(activity, getString(R.string.enter_password), Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    private fun setSpan() {
        val span: Spannable?
        val url = requireView().findViewById<TextView>(R.id.tvSignUp).text.toString().trim()
        span = SpannableStringBuilder(url)
        // The text of tvSignUp has to contain the sign_up string. The clickable range covers just
        // that substring inside the longer sentence.
        val startIndex = url.indexOf(getString(R.string.sign_up))
        span.setSpan(object : ClickableSpan() {

            override fun onClick(widget: View) {
                // This dialog is dismissed first, and SignUpFragment is then added over the
                // activity's content root. Because of the back stack entry, Back removes it again.
                dismissAllowingStateLoss()
                activity?.supportFragmentManager?.
                beginTransaction()
                    ?.add(android.R.id.content, SignUpFragment())
                    ?.addToBackStack(null)
                    ?.commitAllowingStateLoss()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The link keeps the text's own look, with no underline, instead of the default
                // link styling.
                ds.isUnderlineText = false
                ds.bgColor = android.R.color.transparent
            }

        }, startIndex, (startIndex + getString(R.string.sign_up).length), Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        requireView().findViewById<TextView>(R.id.tvSignUp).text = span
        // A ClickableSpan does not receive touches unless the TextView has a LinkMovementMethod.
        requireView().findViewById<TextView>(R.id.tvSignUp).movementMethod = LinkMovementMethod()
    }

    private fun login(email: String, password: String, context: Context) {
        // The loading dialog is switched off in each failure callback and at the end of
        // getMetaData's success path.
        if (activity != null) loadingDialog.setLoading(true, activity)
        // The offline_access scope asks for a refresh token. The audience is the tenant's
        // Management API v2, which lets getMetaData use this same access token.
        BartApp.AUTHO_CLIENT
            .login(email, password, ApiConstants.CONNECTION_NAME)
            .setScope("openid profile offline_access read:current_user update:current_user_metadata")
            .setAudience(String.format("https://%s/api/v2/", getString(R.string.com_auth0_domain)))
            .start(object : BaseCallback<Credentials, AuthenticationException> {

                override fun onSuccess(payload: Credentials?) {
                    // A second request fetches the user profile, which supplies the "sub" value
                    // that getMetaData needs.
                    val authenticationAPIClient = AuthenticationAPIClient(BartApp.AUTH0)
                    authenticationAPIClient
                        .userInfo(payload?.accessToken ?: "")
                        .start(object : BaseCallback<UserProfile, AuthenticationException> {

                            override fun onSuccess(userinfo: UserProfile?) {
                                // Tokens are saved only after the profile lookup succeeds. An
                                // empty string or 0 stands in for any missing field.
                                PrefsManager.get().save("PREF_API_TOKEN", payload?.accessToken ?: "")
                                PrefsManager.get().save("PREF_API_ID_TOKEN", payload?.idToken ?: "")
                                PrefsManager.get().save("PREF_API_REFRESH_TOKEN", payload?.refreshToken ?: "")
                                // The login time is stored in milliseconds next to the expiresIn
                                // value, so token age can be worked out later from the two.
                                PrefsManager.get().save("PREF_EXPIRE_AT", System.currentTimeMillis())
                                PrefsManager.get().save("PREF_EXPIRE_MILLIS", payload?.expiresIn ?: 0)
                                saveCredentials(payload)
                                getMetaData(payload?.accessToken ?: "", userinfo)
                            }


                            override fun onFailure(error: AuthenticationException) {
                                error.printStackTrace()
                                if (activity != null) loadingDialog.setLoading(false, requireActivity())
                                activity?.run {
                                    // The Auth0 callbacks may arrive off the main thread, so
                                    // toasts and dialogs are posted back to the UI thread.
                                    runOnUiThread {
                                        // Status codes below 500 count as a rejected login and
                                        // show the service's description. Any code from 500 upward
                                        // shows a generic server-error toast.
                                        if (error.statusCode < 500) {
                                            invalidCredentialsErrorDialog(error.description)
                                        } else {
                                            Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }
                            }
                        })
                }

                override fun onFailure(error: AuthenticationException) {
                    error?.printStackTrace()
                    if (activity != null) loadingDialog.setLoading(false, requireActivity())
                    activity?.run {
                        runOnUiThread {
                            // A missing status is treated as 500, so it leads to the server-error
                            // toast.
                            val status = error?.statusCode ?: 500
                            if (status < 500) {
                                invalidCredentialsErrorDialog(error?.description ?: getString(R.string.server_error))
                            } else {
                                Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            })
    }

    fun invalidCredentialsErrorDialog(error: String) {
        // The error dialog is skipped while this fragment is not visible. It is also skipped once
        // the state has been saved, because showing a DialogFragment after onSaveInstanceState
        // throws.
        if (isVisible) {
            val invalidLoginDetails = InvalidLoginDetailsDialogFragment()
            val bundle = Bundle()
            bundle.putString("error", error)
            invalidLoginDetails.arguments = bundle
            if (activity != null) {
                activity?.let { activity ->
                    val fragmentManager = (activity as FragmentActivity).supportFragmentManager
                    if (!fragmentManager.isStateSaved) {
                        invalidLoginDetails.show(fragmentManager, InvalidLoginDetailsDialogFragment::class.java.canonicalName)
                    }
                }
            }
        }
    }

    private fun verifyEmail() {
        // The "verifyEmail" flag tells AlertPaymentMethods to show its email-verification variant.
        val alertPaymentMethods = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putBoolean("verifyEmail", true)
        alertPaymentMethods.arguments = bundle
        activity?.supportFragmentManager?.let {
            alertPaymentMethods.show(it, AlertPaymentMethods::class.java.canonicalName)
        }
    }

    fun saveCredentials(payload: Credentials?) {
        // Only non-null credentials reach BartApp.credentialsManager. A null payload saves
        // nothing.
        payload?.let { BartApp.credentialsManager.saveCredentials(payload) }
    }

    fun getMetaData(accessToken: String, profile: UserProfile?) {
        UsersAPIClient(BartApp.AUTH0, accessToken)
            .getProfile(profile?.extraInfo?.get("sub") as? String ?: "")
            .start(object : BaseCallback<UserProfile, ManagementException> {

                override fun onSuccess(userInfo: UserProfile?) {
                    val prefs: Prefrences?
                    val gson = Gson()
                    // The preferences metadata is a JSON string. When it is absent, Gson gets an
                    // empty string and returns null, which leads to the empty-list branch.
                    prefs = gson.fromJson(userInfo?.userMetadata?.get("preferences") as? String ?: "", Prefrences::class.java)
                    if (prefs != null) {
                        setStations(prefs.favorite_stations)
                        setTrips(prefs.favorite_trips)
                    } else {
                        // With empty lists, setStations keeps the stored favourites, while
                        // setTrips overwrites both trip keys with "[]".
                        setStations(ArrayList())
                        setTrips(ArrayList())
                    }

                    activity?.run {
                        runOnUiThread {
                            // Any value for is_incentive_subscribed other than a Boolean is stored
                            // as false.
                            val subscription = userInfo?.userMetadata?.get("is_incentive_subscribed") as? Boolean ?: false
                            PrefsManager.get().save("PREF_PROFILE_DATA", userInfo)
                            PrefsManager.get().save("PREF_SUBSCRIPTION", subscription)
                            // LiveData.value has to be set on the main thread, which is why these
                            // signals are inside runOnUiThread.
                            BartApp.favUnfavStationsLiveData.value = "favChanged"
                            BartApp.favUnfavTripsLiveData.value = "tripsChanged"
                            BartApp.backLiveData.value = LiveDataModelValue("updateLogin", false)
                            if (activity != null) loadingDialog.setLoading(false, requireActivity())
                            // Only the presence of the ARG_IS_PARKING key is checked, not its
                            // value. Any value at all sends the user into the parking flow.
                            if (arguments != null && arguments?.containsKey("ARG_IS_PARKING")!!)
                                // CLEAR_TOP with "isNew" set to true reopens
                                // ParkingProcessActivity as a fresh entry after sign-up.
                                this@LoginAfterSignUpFragment.startActivity(Intent(context, ParkingProcessActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("isNew", true))
                            else
                                addFragment()
                            // Dismissing with state loss allowed means a late callback cannot
                            // throw when the activity has already saved its state.
                            dismissAllowingStateLoss()
                        }
                    }
                }

                override fun onFailure(error: ManagementException) {
                    if (activity != null) loadingDialog.setLoading(false, requireActivity())
                    activity?.run {
                        runOnUiThread {
                            // Uses the same status split as the login callbacks. A missing
                            // description falls back to the server-error text.
                            if (error.statusCode < 500) {
                                invalidCredentialsErrorDialog(error.description ?: getString(R.string.server_error))
                            } else {
                                Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            })
    }

    private fun addFragment() {
        var paymentMethodsFragment: PaymentMethodsFragment? = null
        try {
            paymentMethodsFragment = PaymentMethodsFragment()
            // The host activity has to be a SignUpActivity. Any exception here, a failed cast
            // included, is caught and leaves no fragment added.
            paymentMethodsFragment.setListenerForClicks(activity as SignUpActivity)
            paymentMethodsFragment.setListenerForProgressUpdate(stepsProgressUpdate)
            val bundle = Bundle()
            // Both flags are set, so the payment methods screen opens in its edit mode and as part
            // of sign-up.
            bundle.putBoolean("isEdit", true)
            bundle.putBoolean("isSignUp", true)
            paymentMethodsFragment.arguments = bundle
            activity?.supportFragmentManager?.beginTransaction()
                ?.add(R.id.flContainer, paymentMethodsFragment, PaymentMethodsFragment::class.java.canonicalName)
                ?.commitAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    private fun setTrips(list: ArrayList<TripSaved>) {
        val favTrips = Gson().toJson(list)
        val recentTrips = Gson().toJson(list)
        // The same serialized list is written to both the favourite and the recent trip keys.
        PrefsManager.get().save("PREF_FAV_TRIPS", favTrips)
        PrefsManager.get().save("PREF_RECENT_TRIPS", recentTrips)
    }

    /**
     * An empty list, or no station list cached yet, leaves "PREF_FAV_STATIONS" untouched, so
     * favourites from an earlier session stay in place.
     */
    private fun setStations(stationList: ArrayList<SavedStation>) {
        // Each saved station is matched to the cached station list by its short name, and the
        // matching entry gets the favourite flag.
        if (stationList.isNotEmpty()) {
            val listType = object : TypeToken<List<StationResponse>>() {}.type
            // If "PREF_STATIONS" is empty, Gson returns null and the method stops here without
            // writing anything.
            val stations: List<StationResponse?> = Gson().fromJson(PrefsManager.get().getString("PREF_STATIONS", ""), listType) ?: return
            val arrayList = arrayListOf<StationResponse?>()
            stationList.forEach { station ->
                val favStation = stations.find { it?.abbr == station.shortname }
                favStation?.is_fav = true
                arrayList.add(favStation)
            }
            // Only the matched station objects are stored, each with is_fav set. This replaces any
            // earlier favourite list.
            PrefsManager.get().save("PREF_FAV_STATIONS", Gson().toJson(arrayList))
        }
    }

    override fun onDestroyView() {
        // The keyboard is hidden while the context is still attached, before the view is torn
        // down.
        context?.hideKeyboard()
        super.onDestroyView()
    }
}
