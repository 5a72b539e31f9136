/*
 * Runs a three-step sign-up flow in a single container, starting with SignUpFragment, and handles
 * payment method choices coming from PaymentMethodsFragment. The hosted fragments call
 * onProgressUpdate to change the header, the step counter and the per-step progress bars. A
 * Braintree client exists only after instantiateBraintree supplies a token. PayPal tokenization
 * goes through that client, and its result comes back through onNewIntent. Venmo and card entry
 * run in separate activities whose results arrive through resultLauncherLoginEdit. Each nonce
 * received on those paths goes to displayNonce, which forwards it only when PaymentMethodsFragment
 * is the fragment currently in the container.
 */
package com.app.bart.ui.myBart.loginSignUp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.app.bart.R
import com.app.bart.model.parking.SavedCard
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.paymentMethods.CardActivity
import com.app.bart.ui.parking.paymentMethods.PaymentMethodsFragment
import com.app.bart.ui.parking.paymentMethods.VenmoLaunchActivity
import com.app.bart.utils.hideKeyboard
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.BraintreeRequestCodes
import com.braintreepayments.api.DataCollector
import com.braintreepayments.api.PayPalClient
import com.braintreepayments.api.PayPalVaultRequest
import com.braintreepayments.api.VenmoAccountNonce
import com.braintreepayments.api.VenmoListener

class SignUpActivity : AppCompatActivity(),
    VenmoListener, PaymentMethodsFragment.OnPaymentMethodSelectionListener,
    StepsProgressUpdate {
    /**
     * Set by setBrainTree. It stays null until a token arrives, so before then startPayPal does
     * nothing and onNewIntent skips the browser-switch check.
     */
    private var brainTreeFragment: BraintreeClient? = null
    /**
     * Records the latest value passed to displayNonce, including null when a returned intent has
     * no nonce extra.
     */
    private var mNonce: String? = null

    /**
     * Each of steps 1 to 3 sets only its own bar to 100, and no bar is lowered here. A step
     * outside 1..3 still updates the texts but fills no bar.
     */
    override fun onProgressUpdate(step: Int, progress: Int, title: String, subTitle: String) {
        findViewById<TextView>(R.id.tvHeader)?.text = title
        findViewById<TextView>(R.id.tvSubHeader)?.text = subTitle
        // For example, step 2 shows "2 of 3".
        findViewById<TextView>(R.id.tvSteps).text = "$step of 3"
        if (step == 1) {
            findViewById<ProgressBar>(R.id.progressStep1)?.progress = 100
        }
        if (step == 2) {
            findViewById<ProgressBar>(R.id.progressStep2)?.progress = 100
        }

        if (step == 3) {
            findViewById<ProgressBar>(R.id.progressStep3)?.progress = 100
        }
    }


    /**
     * Shared by launchVenmo and startCard. A RESULT_OK return forwards the EXTRA_PAYMENT_RESULT
     * string, possibly null, to displayNonce, and any other result code is ignored.
     */
    var resultLauncherLoginEdit = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val data: Intent? = result.data
            displayNonce(
                data?.getStringExtra(EXTRA_PAYMENT_RESULT)
            )
        }
    }

    fun getBrainTreeFragment(): BraintreeClient? {
        return brainTreeFragment
    }

    fun setBrainTreeFragment(brainTreeFragment: BraintreeClient?) {
        this.brainTreeFragment = brainTreeFragment
    }

    /**
     * Called through PaymentMethodsFragment's listener with a client token, and it must happen
     * before onPaypalClick can start anything.
     */
    override fun instantiateBraintree(token: String) {
        this.setBrainTree(token)
    }

    override fun onVenmoClick() {
        startVenmo()
    }

    override fun onDeleteCardClick(cardData: SavedCard?) {

    }

    override fun onSavedCardClick(cardData: SavedCard, isTap: Boolean) {

    }

    override fun onPaypalClick() {
        startPayPal()
    }

    override fun onAddCardClick() {
        startCard()
    }

    /**
     * Assigned only inside startPayPal. Reading it before startPayPal has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var payPalClient: PayPalClient
    /**
     * Client token kept by setBrainTree and sent as the "token" extra to VenmoLaunchActivity and
     * CardActivity. It is empty until a token arrives.
     */
    private var token = ""
    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        // On recreation the framework restores the container's fragment, but listener fields set
        // through setters start out empty, so they are reattached here to this new activity
        // instance.
        if (savedInstanceState == null) {
            setFragment()
        } else {
            when (val restored = supportFragmentManager.findFragmentById(R.id.flContainer)) {
                is SignUpFragment -> restored.setProgressUpdateListener(this)
                is PaymentMethodsFragment -> {
                    restored.setListenerForClicks(this)
                    restored.setListenerForProgressUpdate(this)
                }
            }
        }
    }

    private fun setFragment() {
        val fragment = getSignUpFragment()
        // The tag is PaymentMethodsFragment's class name, while lookups in this class go by
        // container id. commitAllowingStateLoss lets the add go through even if the activity state
        // has already been saved.
        supportFragmentManager.beginTransaction()
            .add(R.id.flContainer, fragment, PaymentMethodsFragment::class.java.canonicalName)
            .commitAllowingStateLoss()
    }

    private fun getSignUpFragment(): Fragment {
        val fragment = SignUpFragment()
        fragment.setProgressUpdateListener(this)
        return fragment
    }

    /**
     * Every back press, whether or not sign-up finished, hides the keyboard and reports RESULT_OK
     * to the caller.
     */
    override fun onBackPressed() {
        hideKeyboard()
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    /**
     * The intent is replaced before the lookup so that deliverBrowserSwitchResult reads the intent
     * that just arrived. Only PAYPAL request codes are acted on.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        this.intent = intent
        if (brainTreeFragment != null) {
            val result = brainTreeFragment?.deliverBrowserSwitchResult(this)
            if (result != null) {
                // PayPal browser switch request code
                if (result.requestCode == BraintreeRequestCodes.PAYPAL) {
                    // A nonce goes to displayNonce. An error shows the alert dialog with the
                    // error's message, or with empty text when the error has no message.
                    payPalClient.onBrowserSwitchResult(result) { nonce, error ->
                        if (nonce != null) {
                            displayNonce(
                                nonce.string
                            )
                        } else if (error != null) {
                            showAlertError(error.message ?: "")
                        }
                    }
                }
            }
        }
    }

    /**
     * The message is passed in the dialog's arguments under the "error" key.
     */
    private fun showAlertError(msgs: String) {
        val alertDialog = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", msgs)
        alertDialog.arguments = bundle
        alertDialog.show(supportFragmentManager, alertDialog.javaClass.canonicalName)
    }

    /**
     * Replaces any earlier client. The authorization callback always answers with the token
     * captured in this call.
     */
    fun setBrainTree(token: String) {
        this.token = token
        brainTreeFragment = BraintreeClient(
            this, { it.onSuccess(token) },
            "custom-url-scheme-signup"
        )
    }

    fun startPayPal() {

        // A new PayPalClient is created on every call and kept in payPalClient, so onNewIntent
        // uses the client from the latest call. The request is a vault request with a fixed
        // billing agreement description.
        brainTreeFragment?.let {
            payPalClient = PayPalClient(this, it)
            val dataCollector = DataCollector(it)
            val payPalRequest = PayPalVaultRequest()
            payPalRequest.billingAgreementDescription = "Parking wallet"
            payPalClient.tokenizePayPalAccount(this, payPalRequest)
        }
    }

    fun startVenmo() {
        launchVenmo()
    }

    /**
     * The result comes back through resultLauncherLoginEdit and not through the VenmoListener
     * callbacks.
     */
    fun launchVenmo() {
        val newIntent = Intent(this, VenmoLaunchActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("token", this.token)
        resultLauncherLoginEdit.launch(
            newIntent
        )
    }

    fun startCard() {
        val newIntent = Intent(this, CardActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("token", this.token)
        resultLauncherLoginEdit.launch(
            newIntent
        )

    }

    /**
     * On success the nonce string goes to displayNonce. On failure only a short toast is shown,
     * with the error message or empty text.
     */
    override fun onVenmoSuccess(venmoAccountNonce: VenmoAccountNonce) {
        displayNonce(venmoAccountNonce.string)
    }

    override fun onVenmoFailure(error: Exception) {

        Toast.makeText(this, error.message ?: "", Toast.LENGTH_SHORT).show()
    }

    /**
     * The nonce reaches addCardToServer only when the container holds PaymentMethodsFragment, and
     * a null nonce is passed through as is. When SignUpFragment is shown instead, the nonce is
     * only stored in mNonce.
     */
    private fun displayNonce(paymentMethodNonce: String?) {
        mNonce = paymentMethodNonce
        supportFragmentManager.findFragmentById(R.id.flContainer)
            ?.let { frag ->
                (frag as? PaymentMethodsFragment)?.let { it ->
                    it.addCardToServer(paymentMethodNonce)
                }
            }
    }

    /**
     * The base context is wrapped with the language code saved in preferences, defaulting to "en",
     * before resources are used, so the activity's strings follow that language.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            LocaleHelper.onAttach(
                newBase,
                PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
            )
        )
    }

    companion object {
        /**
         * Key under which results from CardActivity and VenmoLaunchActivity are read as the nonce.
         */
        const val EXTRA_PAYMENT_RESULT = "EXTRA_PAYMENT_RESULT"
        const val REQUEST_CODE_NONCE = 100
    }

}
