/*
 * Shows a dialog where the user enters an email address and asks the Auth0 client to send a
 * password reset email for it. Tapping submit checks the email, then checks that the device is
 * online, and only then sends the request. While the request runs a loading dialog is shown; it is
 * cleared by either callback and again in onDestroyView. On success this dialog closes itself and
 * opens an AlertPaymentMethods dialog carrying the confirmation text.
 */
package com.app.bart.ui.myBart.forgotPassword

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.ValidationsUtils
import com.app.bart.utils.isOnline
import com.app.bart.utils.showDialogMessage
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.BaseCallback

class ForgotPasswordDialogFragment : DialogFragment() {

    /**
     * Created in onViewCreated, so it is null until the view exists; every use goes through a safe
     * call.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A plain Dialog with its title bar removed, so only the inflated layout is visible.
        val dialog: Dialog = Dialog(requireContext())
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.layout_forgot_password, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(view.context)
        setListener()
    }

    override fun onResume() {
        super.onResume()

        // Dialog spans the screen width minus a margin
        val width = resources.displayMetrics.widthPixels - 100
        // For example, on a 1080 px wide screen the dialog is set to 980 px wide. It is set in
        // onResume because the window is not ready for sizing earlier.
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private fun setListener(){
        requireView().findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            // The field is read on each tap, so the latest text is used.
            val email = requireView().findViewById<EditText>(R.id.etEmail).text.toString()
            if(isValidate(email)){
                if(!requireContext().isOnline()){
                    context?.showDialogMessage(getString(R.string.internet_appers_offline))
                }else{
                    resetPassword(email)
                }
            }
        }
    }

    /**
     * Shows a toast and returns false for an empty string or one that
     * ValidationsUtils.validateEmail rejects. Only the else branch returns true.
     */
    private fun isValidate(email: String) : Boolean{
        when {
            email.isEmpty() -> {
                Toast.makeText(activity, getString(R.string.please_enter_email), Toast.LENGTH_SHORT).show()
            }
            !ValidationsUtils.validateEmail(email) -> {
                Toast.makeText(activity, getString(R.string.please_enter_correct_email), Toast.LENGTH_SHORT).show()
            }
            else -> return true
        }
        return false
    }


    /**
     * The request is sent on the ApiConstants.CONNECTION_NAME connection. Each callback checks for
     * an attached activity first, because requireActivity() throws once the fragment is detached.
     */
    private fun resetPassword(email: String){
        if(activity != null) {
            loadingDialog?.setLoading(true, requireActivity())
        }
        BartApp.AUTHO_CLIENT
            .resetPassword(email, ApiConstants.CONNECTION_NAME)
            .start(object : BaseCallback<Void, AuthenticationException> {
                override fun onSuccess(payload: Void?) {
                    if(activity != null) {
                        loadingDialog?.setLoading(false, requireActivity())
                        activity?.runOnUiThread {
                            // Allowing state loss keeps the dismiss from throwing if the
                            // activity's state was already saved when the response arrived.
                            dismissAllowingStateLoss()
                            showAlertSuccess()
                        }
                    }
                }

                override fun onFailure(error: AuthenticationException) {
                    if(activity != null) {
                        loadingDialog?.setLoading(false, requireActivity())
                        activity?.runOnUiThread {
                            Toast.makeText(context, error?.description, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
    }

    /**
     * The alert is given its message under "success" and its heading under "title". It is shown on
     * the activity's fragment manager, since this dialog has just been dismissed.
     */
    private fun showAlertSuccess(){
        val addPaymentMethod = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("success",getString(R.string.sent_email_to_reset_password))
        bundle.putString("title",getString(R.string.success_email))
        addPaymentMethod.arguments = bundle
        activity?.supportFragmentManager?.let { addPaymentMethod.show(it,AlertPaymentMethods::class.java.name) }
    }

    /**
     * Clears the loading indicator if the view goes away while a request is still running.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if(activity != null) {
            loadingDialog?.setLoading(false, requireActivity())
        }
    }

}
