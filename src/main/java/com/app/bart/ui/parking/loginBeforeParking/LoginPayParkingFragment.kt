/*
 * Shows a login dialog and, on success, signs the user in with Auth0, caches their tokens, profile
 * and saved stations and trips, and then reports back to whoever opened it. The login button
 * validates the fields and checks connectivity, then calls login(). login() gets credentials, then
 * the user info, and then getMetaData() fetches the full profile from the management API.
 * loadingDialog is shown when login starts and hidden on every failure path and once getMetaData
 * finishes. Errors below status 500 open InvalidLoginDetailsDialogFragment with the server's
 * description; other errors show a toast.
 */
package com.app.bart.ui.parking.loginBeforeParking

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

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
import java.lang.reflect.Type

class LoginPayParkingFragment : DialogFragment() {
    /**
     * Fragment-result key read from the "requestKey" argument in onViewCreated; success is
     * reported under this key.
     */
    var requestKey: String? = null
    /**
     * Created in onViewCreated, so the login callbacks must not run before the view exists.
     */
    lateinit var loadingDialog: LoadingDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.layout_pay_parking_login, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Wraps the activity in the NoMinWidth style so the dialog is not forced to the platform's
        // minimum dialog width.
        return Dialog(ContextThemeWrapper(activity, R.style.Theme_Window_NoMinWidth), theme)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to an empty string, so requestKey is non-null once the view is created; that
        // is what the later requestKey!! depends on.
        requestKey = arguments?.getString("requestKey") ?: ""

        loadingDialog = LoadingDialog(requireContext())

        requireView().findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            // Both fields are trimmed, so a password made only of spaces counts as empty in
            // isValidate.
            val email = requireView().findViewById<EditText>(R.id.etEmail).text.toString().trim()
            val password = requireView().findViewById<ShowHidePasswordEditText>(R.id.etPassword).text.toString().trim()

            if (isValidate(email, password)) {
                if (!isOnline(requireContext())) {
                    // When offline, only a message is shown and login() is not called.
                    context?.let { it.showDialogMessage(getString(R.string.internet_appers_offline)) }
                } else {
                    login(email, password, view.context)
                }
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.rlSignUp).setOnClickListener {
            dismissAllowingStateLoss()
            openSignUp()
        }
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismissAllowingStateLoss() }
        requireView().findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener {
            // Opens on top of this dialog, which stays open underneath.
            val dialog = ForgotPasswordDialogFragment()
            activity?.supportFragmentManager?.apply {
                dialog.show(this, ForgotPasswordDialogFragment::class.java.name)
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, so at most one toast appears. For
     * example, an empty email reports only "enter email", even if the password is also empty.
     */
    private fun isValidate(
        email: String,
        password: String,
    ): Boolean {
        if (email.isEmpty()) {
            Toast.makeText(activity, getString(R.string.enter_email), Toast.LENGTH_SHORT).show()
        } else if (!ValidationsUtils.validateEmail(email)) {
            Toast.makeText(activity, getString(R.string.enter_correct_email), Toast.LENGTH_SHORT).show()
        } else if (password.isEmpty()) {
            Toast.makeText(activity, getString(R.string.enter_password), Toast.LENGTH_SHORT).show()
        } else {
            return true
        }

        return false
    }

    private fun openSignUp() {
        // SINGLE_TOP reuses SignUpActivity if it is already at the top of the stack instead of
        // starting a second copy.
        startActivity(Intent(activity, SignUpActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))

        dismissAllowingStateLoss()
    }

    private fun login(
        email: String,
        password: String,
        context: Context,
    ) {
        activity?.let { loadingDialog.setLoading(true, it) }
        BartApp.AUTHO_CLIENT
            .login(email, password, ApiConstants.CONNECTION_NAME)
            .setScope("openid profile offline_access read:current_user update:current_user_metadata")
            .setAudience(String.format("https://%s/api/v2/", getString(R.string.com_auth0_domain)))
            .start(
                object : BaseCallback<Credentials, AuthenticationException> {
                    override fun onSuccess(payload: Credentials?) {
                        val authUser =
                            AuthenticationAPIClient(BartApp.AUTH0)
                                .userInfo(payload?.accessToken ?: "")
                        authUser.start(
                            object : BaseCallback<UserProfile, AuthenticationException> {
                                override fun onSuccess(userinfo: UserProfile?) {
                                    // Tokens are stored only after user info succeeds, so a
                                    // failure at this step leaves the preferences unchanged.
                                    PrefsManager.get().save("PREF_API_TOKEN", payload?.accessToken ?: "")
                                    PrefsManager.get().save("PREF_API_ID_TOKEN", payload?.idToken ?: "")
                                    PrefsManager.get().save("PREF_API_REFRESH_TOKEN", payload?.refreshToken ?: "")
                                    // Stores the time of login together with the credentials'
                                    // expiresIn value, so an expiry moment can be worked out later
                                    // from the two.
                                    PrefsManager.get().save("PREF_EXPIRE_AT", System.currentTimeMillis())
                                    PrefsManager.get().save("PREF_EXPIRE_MILLIS", payload?.expiresIn ?: 0L)

                                    saveCredentials(payload)
                                    getMetaData(payload?.accessToken ?: "", userinfo)
                                }

                                override fun onFailure(error: AuthenticationException) {
                                    error.printStackTrace()
                                    activity?.apply {
                                        loadingDialog.setLoading(false, this)
                                        runOnUiThread {
                                            // Status codes below 500 are treated as a problem with
                                            // the request and shown in the invalid-login dialog.
                                            // Anything from 500 up gets a generic server-error
                                            // toast.
                                            if (error.statusCode < 500) {
                                                invalidCredentialsErrorDialog(error.description ?: getString(R.string.server_error))
                                            } else {
                                                Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                    }
                                }
                            },
                        )
                    }

                    override fun onFailure(error: AuthenticationException) {
                        error?.printStackTrace()
                        activity?.apply {
                            loadingDialog.setLoading(false, this)
                            runOnUiThread {
                                // A missing status is treated as 500, which leads to the
                                // server-error toast.
                                if ((error?.statusCode ?: 500) < 500) {
                                    invalidCredentialsErrorDialog(error?.description ?: getString(R.string.server_error))
                                } else {
                                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                },
            )
    }

    /**
     * Passes the message through the "error" argument and shows the dialog on the activity's
     * fragment manager, so it stays up after this dialog closes.
     */
    fun invalidCredentialsErrorDialog(error: String) {
        val fragment = InvalidLoginDetailsDialogFragment()
        val bundle = Bundle()
        bundle.putString("error", error)
        fragment.arguments = bundle
        activity?.supportFragmentManager?.apply { fragment.show(this, InvalidLoginDetailsDialogFragment::class.java.canonicalName) }
    }

    fun saveCredentials(payload: Credentials?) {
        // A null payload is skipped, so nothing is written to the credentials manager.
        payload?.let { BartApp.credentialsManager.saveCredentials(it) }
    }

    fun getMetaData(
        accessToken: String,
        userProfile: UserProfile?,
    ) {
        val usersClient = UsersAPIClient(BartApp.AUTH0, accessToken)

        usersClient
            .getProfile(userProfile?.extraInfo?.get("sub") as? String ?: "")
            .start(
                object : BaseCallback<UserProfile, ManagementException> {
                    override fun onSuccess(profile: UserProfile?) {
                        val gson = Gson()
                        // The "preferences" metadata is a JSON string. If it is absent, Gson
                        // receives an empty string and returns null, which leads to the else
                        // branch below.
                        val prefrences =
                            gson.fromJson(
                                profile?.userMetadata?.get("preferences") as? String ?: "",
                                Prefrences::class.java,
                            )
                        if (prefrences != null) {
                            setStations(prefrences.favorite_stations)
                            setTrips(prefrences.favorite_trips)
                        } else {
                            // With no preferences, PREF_FAV_TRIPS and PREF_RECENT_TRIPS become
                            // "[]", while PREF_FAV_STATIONS keeps its old value because
                            // setStations ignores an empty list.
                            setStations(arrayListOf())
                            setTrips(arrayListOf())
                        }

                        activity?.let {
                            it.runOnUiThread {
                                // A missing or non-boolean is_incentive_subscribed value is saved
                                // as false.
                                val isSubscribed = profile?.userMetadata?.get("is_incentive_subscribed") as? Boolean ?: false
                                PrefsManager.get().save("PREF_PROFILE_DATA", profile)
                                PrefsManager.get().save("PREF_SUBSCRIPTION", isSubscribed)

                                // Posts two separate events on each shared LiveData, one for
                                // stations and one for trips, then one for the login-state change
                                // and one for the parking login.
                                BartApp.favUnfavStationsLiveData.setValue("favChanged")
                                BartApp.favUnfavStationsLiveData.setValue("tripsChanged")
                                BartApp.backLiveData.setValue(LiveDataModelValue("updateLoginLogout", true))
                                BartApp.backLiveData.setValue(LiveDataModelValue("loginParking", true))

                                activity?.apply {
                                    loadingDialog.setLoading(false, this)
                                    // Sends an empty bundle under requestKey on the activity's
                                    // fragment manager; the empty bundle itself is the signal that
                                    // login finished.
                                    supportFragmentManager.setFragmentResult(requestKey!!, Bundle())
                                }

                                // Dismisses only after the result is sent, so a listener gets the
                                // result before this dialog goes away.
                                dismissAllowingStateLoss()
                            }
                        }
                    }

                    override fun onFailure(error: ManagementException) {
                        activity?.apply {
                            loadingDialog.setLoading(false, this)
                            runOnUiThread {
                                if (error.statusCode < 500) {
                                    invalidCredentialsErrorDialog(error.description ?: getString(R.string.server_error))
                                } else {
                                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                },
            )
    }

    private fun setTrips(tripsArray: ArrayList<TripSaved>) {
        // The same list is written as both favourite trips and recent trips, so after login the
        // two keys hold identical JSON.
        PrefsManager.get().save("PREF_FAV_TRIPS", Gson().toJson(tripsArray))
        PrefsManager.get().save("PREF_RECENT_TRIPS", Gson().toJson(tripsArray))
    }

    // Marks the saved stations as favourites within the cached station list
    private fun setStations(stationsArray: ArrayList<SavedStation>) {
        // With an empty list, or no station list cached yet, PREF_FAV_STATIONS is left unchanged
        // rather than cleared.
        if (stationsArray.isNotEmpty()) {
            // A TypeToken is needed because Gson cannot recover the element type of a generic List
            // from List::class alone.
            val listType: Type = object : TypeToken<List<StationResponse?>?>() {}.type
            val stations: List<StationResponse?> =
                Gson().fromJson(PrefsManager.get().getString("PREF_STATIONS", ""), listType) ?: return

            val listFavItems = arrayListOf<StationResponse?>()
            for (item in stationsArray) {
                // Sets is_fav on the matching cached station. Only listFavItems is saved
                // afterwards; the PREF_STATIONS list itself is not written back.
                stations.find { it != null && it!!.abbr == item.shortname }?.apply { this.is_fav = true }
                // A shortname with no cached match adds null. For example, saved stations [X, Y]
                // with only X cached give [X with is_fav true, null].
                listFavItems.add(stations.find { it != null && it!!.abbr == item.shortname })
            }

            PrefsManager.get().save("PREF_FAV_STATIONS", Gson().toJson(listFavItems))
        }
    }

    override fun onDestroyView() {
        context?.apply {
            // Hides the keyboard while the context is still attached, before the base class tears
            // down the view.
            hideKeyboard(this)
        }
        super.onDestroyView()
    }
}
