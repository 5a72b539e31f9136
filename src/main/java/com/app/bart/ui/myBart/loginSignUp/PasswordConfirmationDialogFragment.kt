/*
 * Asks the signed-in user to re-enter their password and checks it by logging in to Auth0 again
 * with the email from the cached profile. A successful login leads to a second request that
 * fetches the user's info with the new access token. Only when that also succeeds are the tokens
 * written to PrefsManager and the credentials manager, and the dialog dismissed. If either request
 * fails, a toast shows the error and nothing is stored. The forgot-password link opens
 * ForgotPasswordDialogFragment on top of this dialog, and cancel finishes the whole host activity,
 * not just the dialog.
 */
package com.app.bart.ui.myBart.loginSignUp

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.ui.myBart.forgotPassword.ForgotPasswordDialogFragment
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.hideKeyboard
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.BaseCallback
import com.auth0.android.result.Credentials
import com.auth0.android.result.UserProfile
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText

class PasswordConfirmationDialogFragment : DialogFragment(){

    /**
     * Assigned in onViewCreated, before any click listener can call login.
     */
    lateinit var loadingDialog : LoadingDialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The activity context is wrapped in the Theme_Window_NoMinWidth style and combined with
        // the fragment's own theme.
        return Dialog(ContextThemeWrapper(activity,R.style.Theme_Window_NoMinWidth), theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_password_confirm,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadingDialog = LoadingDialog(requireContext())

        // The cached profile may be absent; the email then falls back to an empty string.
        val userProfile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)

        view.findViewById<TextView>(R.id.tvContinue).setOnClickListener {
            val email = userProfile?.email ?: ""
            // Trimming means a password of only spaces becomes empty and fails isValidate.
            val password = view.findViewById<ShowHidePasswordEditText>(R.id.etPassword).text.toString().trim()
            if(isValidate(password)){
                login(email,password,view.context)
            }
        }

        view.findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener {
            activity?.supportFragmentManager?.let { ForgotPasswordDialogFragment().show(it,ForgotPasswordDialogFragment::class.java.name) }
        }

        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            activity?.finish()
        }

    }

    private fun isValidate(password: String) : Boolean{
        return when {
            password.isEmpty() -> {
                Toast.makeText(activity, getString(R.string.enter_password), Toast.LENGTH_SHORT).show()
                false
            }
            else -> true
        }
    }

    private fun login(email: String, password: String, context: Context){

        if(activity != null) {
            loadingDialog.setLoading(true, requireActivity())
        }

        BartApp.AUTHO_CLIENT
            .login(email,password,ApiConstants.CONNECTION_NAME)
            .setScope("openid profile offline_access read:current_user update:current_user_metadata")
            .setAudience(java.lang.String.format("https://%s/api/v2/", getString(R.string.com_auth0_domain)))
            .start(object : BaseCallback<Credentials, AuthenticationException> {
                override fun onSuccess(payload: Credentials?) {
                    // If the access token is null, an empty string is sent, so this request fails
                    // and goes to onFailure.
                    AuthenticationAPIClient(BartApp.AUTH0).userInfo(payload?.accessToken ?: "")
                        .start(object : BaseCallback<UserProfile, AuthenticationException> {
                            override fun onSuccess(userinfo: UserProfile?) {
                                PrefsManager.get().save("PREF_API_TOKEN", payload?.accessToken?:"")
                                PrefsManager.get().save("PREF_API_ID_TOKEN", payload?.idToken?:"")
                                PrefsManager.get().save("PREF_API_REFRESH_TOKEN",payload?.refreshToken?:"")
                                // This records when the tokens were saved, not when they expire;
                                // the lifetime from the response is stored separately, or 0 if it
                                // is missing.
                                PrefsManager.get().save("PREF_EXPIRE_AT",System.currentTimeMillis())
                                PrefsManager.get().save("PREF_EXPIRE_MILLIS",payload?.expiresIn?:0)
                                saveCredentials(payload)
                                if(activity != null) {
                                    activity?.runOnUiThread {
                                        // Dismisses only if the fragment manager still holds this
                                        // fragment, so a dialog that was already removed is not
                                        // dismissed a second time.
                                        if(activity?.supportFragmentManager?.fragments?.contains(this@PasswordConfirmationDialogFragment) == true) {
                                            dismissAllowingStateLoss()
                                        }
                                        loadingDialog.setLoading(false, requireActivity())
                                    }
                                }
                            }

                            // The login itself succeeded, but the profile fetch failed, so no
                            // tokens have been stored.
                            override fun onFailure(error: AuthenticationException) {
                                error.printStackTrace()
                                if(activity != null) {
                                    loadingDialog.setLoading(false, requireActivity())
                                    activity?.runOnUiThread {
                                        Toast.makeText(context, error.description, Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                        })
                }

                // Covers a rejected login, such as a wrong password, as well as network errors.
                override fun onFailure(error: AuthenticationException) {
                    error?.printStackTrace()
                    if(activity != null) {
                        loadingDialog.setLoading(false, requireActivity())
                        activity?.runOnUiThread {
                            Toast.makeText(context, error?.description, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
    }

    /**
     * A null payload is skipped and nothing is saved.
     */
    internal fun saveCredentials(payload: Credentials?) {
        payload?.let { BartApp.credentialsManager.saveCredentials(it) }
    }

    override fun onDestroyView() {
        // Hides the keyboard before the view is torn down, so it does not stay open after the
        // dialog closes.
        context?.hideKeyboard()
        super.onDestroyView()
    }


}
