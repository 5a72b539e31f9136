/*
 * Hosts the payment-method list and turns the user's choice into either a new payment nonce or a
 * saved-card result. When typeParking is "MonthlyPermitParking", a
 * MonthlyPermitPaymentMethodsFragment is shown as a dialog; otherwise a PaymentMethodsFragment is
 * added to flContainer, and both fragments report clicks through the listener interfaces. The
 * fragment has to call instantiateBraintree first, because the PayPal, Venmo and card flows rely
 * on the stored token and client. Card and Venmo results come back through resultLauncher, and
 * PayPal results come back through onNewIntent. Every flow ends in displayNonce, which passes the
 * nonce to the hosted fragment's addCardToServer.
 */
package com.app.bart.ui.parking.paymentMethods

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.model.LiveDataModelValue
import com.app.bart.model.parking.SavedCard
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.BraintreeRequestCodes
import com.braintreepayments.api.BrowserSwitchResult
import com.braintreepayments.api.DataCollector
import com.braintreepayments.api.PayPalClient
import com.braintreepayments.api.PayPalVaultRequest
import com.braintreepayments.api.VenmoAccountNonce
import com.braintreepayments.api.VenmoListener

class ChoosePaymentMethodActivity : AppCompatActivity(),
    VenmoListener,
    PaymentMethodsFragment.OnPaymentMethodSelectionListener, MonthlyPermitPaymentMethodsFragment.OnPaymentMethodSelectionListener {

    /**
     * Client token, empty until instantiateBraintree runs. It is sent as the "token" extra to the
     * Venmo and card activities, so launching either one earlier sends an empty string.
     */
    private var token: String = ""
    /**
     * Most recent nonce passed to displayNonce.
     */
    private var mNonce: String? = null


    /**
     * Null until setBrainTree runs; while it is null, both onNewIntent and startPayPal do nothing.
     */
    var brainTreeFragment: BraintreeClient? = null
    /**
     * Assigned only in startPayPal, yet the PAYPAL branch of onNewIntent reads it. That branch
     * therefore depends on startPayPal having run in this same activity instance.
     */
    lateinit var payPalClient:PayPalClient


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later intent reads in this activity see the intent
        // that was returned.
        setIntent(intent)
        brainTreeFragment?.let {
            // A null result means no browser switch is pending, and nothing happens.
            val result: BrowserSwitchResult? = it.deliverBrowserSwitchResult(this)
            if (result != null) {
                // Only PayPal request codes are handled; any other code is ignored.
                when (result.requestCode) {
                    // PayPal browser switch
                    BraintreeRequestCodes.PAYPAL -> {
                        payPalClient.onBrowserSwitchResult(result) { payPalAccountNonce, error ->
                            if (payPalAccountNonce != null) {
                                displayNonce(payPalAccountNonce.string)

                            } else if (error != null) {
                                showAlertError(error.message ?: "")
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * The message travels to AlertPaymentMethods under the "error" argument key.
     */
    private fun showAlertError(msgs: String) {
        val alertDialog = AlertPaymentMethods()
        val bund = Bundle()
        bund.putString("error", msgs)
        alertDialog.arguments = bund
        alertDialog.show(supportFragmentManager, alertDialog::class.java.canonicalName)
    }

    /**
     * The lambda is the client-token provider and answers every request with the token captured
     * here. The third argument is the return URL scheme used for browser switches. Calling this
     * again replaces the client, so PayPal flows started afterwards use the new one.
     */
    fun setBrainTree(token: String) {
        this.token = token
        brainTreeFragment = BraintreeClient(
            this, { it.onSuccess(token) },
            "custom-url-scheme-choosepaymentmethod"
        )
    }

    /**
     * Does nothing if setBrainTree has not run. The result arrives later in onNewIntent, not
     * through a callback here.
     */
    fun startPayPal() {
        brainTreeFragment?.let { braintree ->
            payPalClient = PayPalClient(this, braintree)
            val dataCollector = DataCollector(braintree)
            val request = PayPalVaultRequest()
            request.billingAgreementDescription = "Parking wallet"

            payPalClient.tokenizePayPalAccount(this, request)
        }


    }

    fun startVenmo() {
        launchVenmo()
    }

    /**
     * The Venmo and card flows both run in separate activities whose results come back through
     * resultLauncher.
     */
    private fun launchVenmo() {
        val intent = Intent(this, VenmoLaunchActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("token", token)
        resultLauncher.launch(intent)
    }

    fun startCard() {
        val intent = Intent(this, CardActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("token", token)
        resultLauncher.launch(intent)
    }


    /**
     * These listener overrides only forward fragment clicks to the matching start or select
     * method.
     */
    override fun instantiateBraintree(token: String) {
        setBrainTree(token)
    }

    override fun onVenmoClick() {
        startVenmo()
    }


    override fun onPaypalClick() {
        startPayPal()
    }


    override fun onAddCardClick() {
        startCard()
    }

    override fun onSavedCardClick(cardData: SavedCard, isTap: Boolean) {
        selectCard(cardData, isTap)
    }

    /**
     * This one-argument form treats the click as not a tap.
     */
    override fun onSavedCardClick(cardData: SavedCard) {
        selectCard(cardData)
    }

    /**
     * A card is returned only when the click is not a tap and the activity was opened without a
     * typeParking extra. For example, when launched with typeParking set to
     * "MonthlyPermitParking", a click does nothing here and the user stays on the list.
     */
    private fun selectCard(paymentMethodNonce: SavedCard, isTap:Boolean = false) {
        if(!isTap) {
            if(intent == null || !intent.hasExtra("typeParking")) {
                val data = Intent().putExtra(EXTRA_PAYMENT_TOKEN, paymentMethodNonce)
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    /**
     * If the deleted card matches the idToken extra, the saved card held by PaymentProcessFragment
     * is cleared. In every case a value is posted to updatePaymentAndClipperLiveData so that
     * observers refresh.
     */
    override fun onDeleteCardClick(cardData: SavedCard?) {
        if (intent.hasExtra("idToken")){
            val id = intent.getStringExtra("idToken")

            if (cardData?.paymentTokenId == id){
                PaymentProcessFragment.setSavedCard(savedCard = null)
            }

        }
        BartApp.updatePaymentAndClipperLiveData.value = "updatePaymentAndClipper"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate and setContentView, or it will not take
        // effect.
        if(intent?.getStringExtra("typeParking") == "MonthlyPermitParking")
            setTheme(R.style.PaymentAppTheme)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_add_payment_method)
        addFragment()
        setListener()
        // In the monthly-permit case the list appears as a dialog, so the toolbar and heading are
        // hidden.
        if(intent?.getStringExtra("typeParking") == "MonthlyPermitParking") {
            findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
                toolbar.visibility = View.GONE
            }

            findViewById<TextView>(R.id.tvHeading)?.let { textView ->
                textView.visibility = View.GONE
            }
        }

    }

    /**
     * The monthly fragment is tagged with a literal name, and displayNonce looks it up by the same
     * string. The other fragment is tagged with its canonical class name. Both tags must match for
     * addCardToServer to reach the fragment.
     */
    private fun addFragment() {
        if(intent?.getStringExtra("typeParking") == "MonthlyPermitParking") {
            val fragment = MonthlyPermitPaymentMethodsFragment()
            val bundle = Bundle()
            bundle.putString("idToken", intent?.getStringExtra("idToken") ?: "")
            bundle.putString("typeParking", intent?.getStringExtra("typeParking") ?: "")
            fragment.arguments = bundle
            // Makes the dialog non-cancelable, so back presses and outside taps do not dismiss it.
            fragment.isCancelable = false
            fragment.setListenerForClicks(this)
            fragment.show(supportFragmentManager,"com.app.bart.ui.parking.paymentMethods.MonthlyPermitPaymentMethodsFragment")

        }
        else {
            // When isFromTap is true, the tabTap image replaces the heading.
            if(intent.hasExtra("isFromTap") && intent?.getBooleanExtra("isFromTap", false) == true) {
                findViewById<ImageView>(R.id.tabTap).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvHeading).visibility = View.GONE
            }
            else {
                findViewById<ImageView>(R.id.tabTap).visibility = View.GONE
                findViewById<TextView>(R.id.tvHeading).visibility = View.VISIBLE
            }
            val fragment =  PaymentMethodsFragment()
            val bundle = Bundle()
            bundle.putString("idToken", intent?.getStringExtra("idToken") ?: "")
            bundle.putString("typeParking", intent?.getStringExtra("typeParking") ?: "")
            bundle.putBoolean("isFromTap", intent?.getBooleanExtra("isFromTap", false) ?: false)
            // Defaults to "25.00" when the caller leaves it out.
            bundle.putString("REFILL_AMT", intent?.getStringExtra("REFILL_AMT") ?: "25.00")
            bundle.putBoolean("isFromAutoload", intent?.getBooleanExtra("isFromAutoload", false) ?: false)
            fragment.arguments = bundle
            fragment.setListenerForClicks(this)
            // commitAllowingStateLoss lets the add go through even after state has been saved,
            // though the add may then be lost when state is restored.
            supportFragmentManager.beginTransaction()
                .add(R.id.flContainer,fragment,fragment::class.java.canonicalName)
                .commitAllowingStateLoss()
        }
    }

    private fun setListener() {
        // The navigation icon runs onBackPressed, so the result rules set there also apply here.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    /**
     * A Venmo success joins the same displayNonce path, while a failure only shows a toast.
     */
    override fun onVenmoSuccess(venmoAccountNonce: VenmoAccountNonce) {
        displayNonce(venmoAccountNonce.string)
    }

    override fun onVenmoFailure(error: java.lang.Exception) {
        val toast = Toast.makeText(this, error.message ?: "", Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Registered in a property initializer so registration happens when the activity is
     * constructed, before it starts, as the Activity Result API requires. Results other than
     * RESULT_OK, such as a back press in the child, are ignored.
     */
    var resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val intent = result.data

            // Handle the Intent
            displayNonce(intent?.getStringExtra(EXTRA_PAYMENT_RESULT))
        }
    }

    /**
     * When no fragment is found under the expected tag, the as? cast yields null and the nonce is
     * dropped without a message.
     */
    private fun displayNonce(paymentMethodNonce: String?) {
        mNonce = paymentMethodNonce
        // This check mirrors the fragment choice made in addFragment.
        if(intent.hasExtra("typeParking") && intent.getStringExtra("typeParking") == "MonthlyPermitParking") {
            (supportFragmentManager.findFragmentByTag("com.app.bart.ui.parking.paymentMethods.MonthlyPermitPaymentMethodsFragment") as? MonthlyPermitPaymentMethodsFragment)?.addCardToServer(
                paymentMethodNonce
            )
        }
        else {
            (supportFragmentManager.findFragmentByTag(PaymentMethodsFragment::class.java.canonicalName) as? PaymentMethodsFragment)?.addCardToServer(
                paymentMethodNonce
            )
        }
    }


    /**
     * Applies the same language preference and "en" default used by CardActivity.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            LocaleHelper.onAttach(
                newBase,
                PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
            )
        )
    }

    /**
     * CardActivity writes its nonce under EXTRA_PAYMENT_RESULT, and selectCard returns the chosen
     * SavedCard under EXTRA_PAYMENT_TOKEN.
     */
    companion object {
        const val REQUEST_CODE_NONCE = 100
        const val EXTRA_PAYMENT_NONCE = "EXTRA_PAYMENT_NONCE"
        const val EXTRA_PAYMENT_RESULT = "EXTRA_PAYMENT_RESULT"
        const val EXTRA_PAYMENT_TOKEN = "EXTRA_PAYMENT_TOKEN"
    }

    override fun onBackPressed() {
        // With a typeParking extra, the caller gets RESULT_OK with an empty intent that has no
        // EXTRA_PAYMENT_TOKEN; without that extra, the default cancel result stands.
        if(intent != null && intent.hasExtra("typeParking")) {
            setResult(RESULT_OK, Intent())
        }

        if(intent != null && intent.hasExtra("isFromAutoload")) {
           // When isFromAutoload is true, a LiveDataModelValue of "autoload" and true is posted to
           // backLiveData before the activity finishes.
           if(intent.getBooleanExtra("isFromAutoload", false)){
                val liveDataModelValue = LiveDataModelValue("autoload", true)
                BartApp.backLiveData.value = liveDataModelValue
            }
        }
        super.onBackPressed()
    }
}
