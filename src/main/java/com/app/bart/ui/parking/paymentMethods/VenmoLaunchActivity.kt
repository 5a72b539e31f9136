/*
 * Tokenizes a Venmo account through the Braintree SDK and returns the nonce string to the caller
 * in EXTRA_PAYMENT_RESULT with RESULT_OK. onCreate builds the Braintree and Venmo clients from the
 * token extra and starts the Venmo app switch; if the app switch isn't available, it asks the user
 * to install Venmo instead. The result comes back either through the VenmoListener callbacks or
 * through onNewIntent, which passes the returned intent to the Venmo client. Both success paths
 * set the result and then finish.
 */
package com.app.bart.ui.parking.paymentMethods

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.BraintreeRequestCodes
import com.braintreepayments.api.VenmoAccountNonce
import com.braintreepayments.api.VenmoClient
import com.braintreepayments.api.VenmoListener
import com.braintreepayments.api.VenmoRequest

class VenmoLaunchActivity : AppCompatActivity(), VenmoListener {
    lateinit var braintreeClient: BraintreeClient
    private var loadingDialog: LoadingDialog? = null
    lateinit var client: VenmoClient
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingDialog = LoadingDialog(this)
        braintreeClient = BraintreeClient(this, intent.getStringExtra("token") ?: "")
        client = VenmoClient(this, braintreeClient)
        client.setListener(this)

        try {
            // Without the app switch the flow stops here and no tokenization starts; OK opens the
            // store listing and closes this activity.
            if (!client.isVenmoAppSwitchAvailable(this)) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(getString(R.string.choose_payment_install_venmo_app)).setPositiveButton(android.R.string.ok) { dialog, id ->
                    dialog.dismiss()
                    client.showVenmoInGooglePlayStore(this)
                    finish()
                }.show()
                return
            }
            val request = VenmoRequest(2)

            client.tokenizeVenmoAccount(this, request)
        } catch (e: Exception) {
            // An exception during setup is only printed, so the activity stays open with no result
            // set.
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the new intent before the browser-switch result is read
        // from it.
        setIntent(intent)
        // The request code must match on both the browser-switch result and the
        // onActivityResult call for the nonce to be read.
        val result = braintreeClient.deliverBrowserSwitchResult(this)
        if (result != null && result.requestCode == BraintreeRequestCodes.VENMO) {
            client.onActivityResult(
                this, BraintreeRequestCodes.VENMO, intent
            ) { venmoAccountNonce: VenmoAccountNonce?, error: Exception? ->
                if (venmoAccountNonce != null) {
                    // The nonce string is added to the intent that arrived here, and that same
                    // intent is returned as the result.
                    intent?.putExtra("EXTRA_PAYMENT_RESULT", venmoAccountNonce.string)
                    setResult(RESULT_OK, intent)
                    loadingDialog?.setLoading(false, this)
                    finish()

                } else if (error != null) {
                    // On error the activity stays open and shows the message in a dialog; a null
                    // message is shown as an empty string.
                    showAlertError(error.message ?: "")

                }
            }
        }
    }

    private fun showAlertError(msgs: String) {
        val alertDialogFragment = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", msgs)
        alertDialogFragment.arguments = bundle
        alertDialogFragment.show(supportFragmentManager, alertDialogFragment.javaClass.canonicalName)

    }

    override fun onVenmoSuccess(venmoAccountNonce: VenmoAccountNonce) {
        // This path returns a new intent that carries only the nonce string.
        val intent =
            Intent().putExtra("EXTRA_PAYMENT_RESULT", venmoAccountNonce.string)
        setResult(RESULT_OK, intent)
        loadingDialog?.setLoading(false, this)
        finish()

    }

    override fun onVenmoFailure(error: Exception) {
        // Failure shows a short toast and finishes without calling setResult, so the caller
        // receives the default cancelled result.
        loadingDialog?.setLoading(false, this)

        Toast.makeText(this, error.message ?: "", Toast.LENGTH_SHORT).show()
        finish()
    }
}
