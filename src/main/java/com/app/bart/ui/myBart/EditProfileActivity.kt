/*
 * Hosts a two-tab profile editor, with the sign-up form and the payment-methods list both opened
 * in edit mode, behind a password dialog that cannot be cancelled. The payment fragment first
 * calls instantiateBraintree with a client token, then asks for PayPal, Venmo or a card. Card and
 * Venmo nonces come back through resultLauncher, PayPal ones through onNewIntent, and Venmo ones
 * also through VenmoListener. Every path ends in displayNonce, which hands the nonce to the
 * payment page.
 */
package com.app.bart.ui.myBart

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.app.bart.R
import com.app.bart.customViews.GeneralFragmentPagerAdapter
import com.app.bart.model.parking.SavedCard
import com.app.bart.ui.myBart.loginSignUp.PasswordConfirmationDialogFragment
import com.app.bart.ui.myBart.loginSignUp.SignUpFragment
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
import com.google.android.material.tabs.TabLayout

class EditProfileActivity : AppCompatActivity(),
    VenmoListener,
    PaymentMethodsFragment.OnPaymentMethodSelectionListener {

    var brainTreeFragment: BraintreeClient? = null
    private var mNonce: String? = null
    /**
     * Set by setBrainTree and passed to the Venmo and card screens, so those should be started
     * after instantiateBraintree.
     */
    private var token: String = ""
    /**
     * Assigned only in startPayPal; onNewIntent reads it when a PayPal browser-switch result
     * arrives, which requires that startPayPal ran first.
     */
    lateinit var payPalClient: PayPalClient

    companion object {
        /**
         * Key under which the Venmo and card screens return the nonce string in their result
         * intent.
         */
        const val EXTRA_PAYMENT_RESULT = "EXTRA_PAYMENT_RESULT"
        const val REQUEST_CODE_NONCE = 100
    }

    /**
     * Called by PaymentMethodsFragment through the listener set in getPaymentMethodsFragment.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_edit_profile)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        setAdapter()
        PasswordConfirmationDialogFragment().apply {
            isCancelable = false
        }.show(
            supportFragmentManager,
            PasswordConfirmationDialogFragment::class.java.canonicalName
        )

    }

    private fun setAdapter() {
        val adapter = GeneralFragmentPagerAdapter(supportFragmentManager)
        adapter.addFragment(getSignUpFragment(), getString(R.string.personal_info))
        adapter.addFragment(getPaymentMethodsFragment(), getString(R.string.payment_info))
        // Tab titles come from the strings given to addFragment, in the order the pages were
        // added.
        findViewById<ViewPager>(R.id.viewPagerProfileEdit).adapter = adapter
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPagerProfileEdit))
    }

    private fun getPaymentMethodsFragment(): Fragment {
        return PaymentMethodsFragment().apply {
            setListenerForClicks(this@EditProfileActivity)
            arguments = Bundle().apply {
                putBoolean("isEdit", true)
            }
        }

    }

    private fun getSignUpFragment(): Fragment {
        return SignUpFragment().apply {
            arguments = Bundle().apply {
                putBoolean("isEdit", true)
            }
        }
    }

    override fun onBackPressed() {
        hideKeyboard()
        // The caller always gets RESULT_OK on back, whether or not anything was edited.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    // Receives the payment nonce returned by the Venmo and card screens
    var resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent? = result.data
            val paymentResult = data?.getStringExtra(EXTRA_PAYMENT_RESULT)
            // Cancelled results are ignored; an OK result without the extra passes null on to
            // displayNonce.
            displayNonce(paymentResult)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Does nothing until a Braintree client exists, and only PayPal browser-switch results are
        // handled.
        brainTreeFragment?.let {
            val result =
                it.deliverBrowserSwitchResult(this@EditProfileActivity)
            if (result != null && result.requestCode == BraintreeRequestCodes.PAYPAL) payPalClient.onBrowserSwitchResult(
                result
            ) { payPalAccountNonce, error ->
                if (payPalAccountNonce != null) {
                    displayNonce(payPalAccountNonce.string)

                } else if (error != null) {
                    // An error without a message shows the alert with empty text.
                    showAlertError(error.message ?: "")
                }
            }
        }


    }

    private fun showAlertError(msgs: String) {
        val dialog = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", msgs)
        dialog.arguments = bundle
        // Skips showing the dialog once the activity's fragment manager is destroyed.
        if (!supportFragmentManager.isDestroyed) dialog.show(
            supportFragmentManager,
            dialog.javaClass.canonicalName
        )
    }


    fun setBrainTree(token: String) {
        this.token = token
        // Each call replaces the client; its token provider returns the same stored token on every
        // request, and the scheme string is the return URL scheme for browser switches back to
        // this activity.
        brainTreeFragment =
            BraintreeClient(this@EditProfileActivity,
                {
                    it.onSuccess(token)
                }, "custom-url-scheme-editprofile")
    }

    fun startPayPal() {
        brainTreeFragment?.let {
            // A fresh PayPalClient is built on each tap; tokenizePayPalAccount starts the vault
            // flow, whose result returns later through onNewIntent.
            payPalClient = PayPalClient(this, brainTreeFragment!!)
            DataCollector(brainTreeFragment!!)
            payPalClient.tokenizePayPalAccount(
                this, PayPalVaultRequest().apply { setBillingAgreementDescription("Parking wallet") }
            )
        }
    }

    fun startVenmo() {
        launchVenmo()
    }


    private fun launchVenmo() {
        // The launched screen returns its nonce to resultLauncher under EXTRA_PAYMENT_RESULT.
        val intent = Intent(
            this,
            VenmoLaunchActivity::class.java
        ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("token", token)
        resultLauncher.launch(intent)
    }

    fun startCard() {
        val intent = Intent(
            this,
            CardActivity::class.java
        ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("token", token)
        resultLauncher.launch(intent)
    }

    override fun onVenmoSuccess(venmoAccountNonce: VenmoAccountNonce) {
        displayNonce(venmoAccountNonce.string)
    }

    override fun onVenmoFailure(error: Exception) {
        Toast.makeText(this, error.message ?: "", Toast.LENGTH_SHORT).show()

    }

    /**
     * Stores the nonce, even when it is null, and passes it to addCardToServer; if no added
     * PaymentMethodsFragment is found, the nonce is only kept in mNonce.
     */
    private fun displayNonce(paymentMethodNonce: String?) {
        // Uses page index 1, the PaymentMethodsFragment added second in setAdapter. Right after
        // the activity is recreated that page is not added yet, so the restored one is used.
        mNonce = paymentMethodNonce
        val page = (((findViewById<ViewPager>(R.id.viewPagerProfileEdit) as ViewPager?)?.adapter as? GeneralFragmentPagerAdapter)?.getItem(
            1
        ) as? PaymentMethodsFragment)?.takeIf { it.isAdded }
        (page ?: supportFragmentManager.fragments.firstOrNull { it is PaymentMethodsFragment && it.isAdded }
                as? PaymentMethodsFragment)?.addCardToServer(paymentMethodNonce)
    }


    override fun attachBaseContext(newBase: Context) {
        // Wraps the context with the saved language code, which defaults to "en", before super, so
        // the activity's resources use that locale.
        val updatedContext = LocaleHelper.onAttach(newBase, PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"))
        super.attachBaseContext(updatedContext)
    }

    override fun onDeleteCardClick(cardData: SavedCard?) {

    }

    override fun onSavedCardClick(cardData: SavedCard, isTap: Boolean) {

    }

}
