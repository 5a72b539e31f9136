/*
 * Collects card details in a Braintree CardForm, tokenizes them and hands the resulting nonce
 * string back to the activity that launched this one. onCreate builds the Braintree client from
 * the "token" extra and configures the form. The keyboard action and onPurchase both lead to the
 * same validation and tokenize path. On success the nonce goes under
 * ChoosePaymentMethodActivity.EXTRA_PAYMENT_RESULT with RESULT_OK and the activity finishes; on
 * failure a toast is shown and the screen stays open.
 */
package com.app.bart.ui.parking.paymentMethods

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.Card
import com.braintreepayments.api.CardClient
import com.braintreepayments.cardform.OnCardFormFieldFocusedListener
import com.braintreepayments.cardform.OnCardFormSubmitListener
import com.braintreepayments.cardform.utils.CardType
import com.braintreepayments.cardform.view.CardEditText
import com.braintreepayments.cardform.view.CardForm

class CardActivity : AppCompatActivity(), OnCardFormSubmitListener,
    OnCardFormFieldFocusedListener {
    /**
     * Set in onCreate and null before that, which is why every use goes through a safe call.
     */
    private var mCardForm: CardForm? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Holds the card type found when focus leaves the number field; it is written only in
     * onCardFormFieldFocused.
     */
    private var mCardType: CardType? = null
    /**
     * Assigned in onCreate and passed to CardClient in onPurchase, so it must already be set when
     * the form is submitted.
     */
    private lateinit var braintreeClient: BraintreeClient
   private lateinit var  cardClient: CardClient
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_activity)
        loadingDialog = LoadingDialog(this)
        try {
            // A missing "token" extra becomes an empty string through orEmpty rather than null.
            braintreeClient = BraintreeClient(this, intent.getStringExtra("token").orEmpty())
        } catch (e: Exception) {
        }
        mCardForm = findViewById<CardForm>(R.id.bt_card_form)
        mCardForm?.setOnFormFieldFocusedListener(this)
        mCardForm?.setOnCardFormSubmitListener(this)
        // These flags decide what CardForm.isValid checks: card number, expiration and postal code
        // must be filled, while CVV and mobile number are optional. The chain ends with setup,
        // which applies the configured options.
        mCardForm?.cardRequired(true)
            ?.expirationRequired(true)
            ?.cvvRequired(false)
            ?.postalCodeRequired(true)
            ?.mobileNumberRequired(false)
            ?.actionLabel(getString(R.string.add_card))?.setup(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbarCard)
        // A tap anywhere on the toolbar acts like back. No result is set, so the caller receives
        // RESULT_CANCELED.
        toolbar.setOnClickListener { onBackPressed() }
    }

    override fun onCardFormFieldFocused(field: View) {
        // Runs only when focus lands on a field other than the card number input, which means
        // after the user has moved on from the number.
        if (field !is CardEditText) {
            if (!TextUtils.isEmpty(mCardForm?.cardNumber)) {
                val type = CardType.forCardNumber(mCardForm?.cardNumber)
                if (mCardType != type) {
                    mCardType = type
                }
            }
        }
    }

    override fun onCardFormSubmit() {
        // The keyboard submit action follows the same path as the button but has no view to pass.
        onPurchase(null)
    }

    /**
     * Takes a View so it can serve as a click handler; the argument is never read.
     */
    fun onPurchase(v: View?) {
        val cardForm: CardForm? = findViewById<CardForm>(R.id.bt_card_form)

        // An invalid or missing form makes this return quietly, and the screen stays as it is.
        if (cardForm != null && cardForm.isValid) {
            loadingDialog?.setLoading(
                true, this
            )
            val card = Card()
            card.setNumber(mCardForm?.cardNumber)
            card.setExpirationMonth(mCardForm?.expirationMonth)
            card.setExpirationYear(mCardForm?.expirationYear)
            card.setCvv(mCardForm?.cvv)
            card.setPostalCode(mCardForm?.postalCode)
            // Each submit creates a fresh CardClient around the client built in onCreate.
            cardClient = CardClient(braintreeClient)
            cardClient.tokenize(card) { cardNonce, error ->
                loadingDialog?.setLoading(
                    false, this
                )
                // A null nonce counts as failure. The toast shows the error message, or empty text
                // when there is none, and the activity stays open so the user can retry.
                if(cardNonce == null){
                    val toast = Toast.makeText(this, error?.message ?: "", Toast.LENGTH_SHORT)
                    toast.show()
                }
                else{
                    val returnIntent = Intent()
                    // The nonce is stored under the key that the caller's result launcher reads.
                    returnIntent.putExtra(
                        ChoosePaymentMethodActivity.EXTRA_PAYMENT_RESULT,
                        cardNonce.string
                    )
                    setResult(RESULT_OK, returnIntent)
                    loadingDialog?.setLoading(
                        false, this
                    )
                    finish()


                }
            }
        }
    }

    /**
     * Wraps the base context in the locale saved under PREF_LANGUAGE_CODE, falling back to "en",
     * before any resources load. Labels such as add_card therefore follow that language.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            LocaleHelper.onAttach(
                newBase,
                PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
            )
        )
    }

}
