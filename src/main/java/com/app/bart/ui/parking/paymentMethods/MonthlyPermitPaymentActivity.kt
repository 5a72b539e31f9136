/*
 * Shows the user's saved payment methods for a monthly permit and lets them add a card, Venmo or
 * PayPal account through Braintree, mark cards primary or secondary, delete them, and hand a
 * choice back to the caller. A tap on PayPal, Venmo or Add card records the choice in
 * paymentMethodSelected and asks the view model for a client token. The token observer builds the
 * BraintreeClient and starts that flow. The nonce it returns, from the launcher or the PayPal
 * browser switch, goes to addCardToServer. Every observer that gets status 5 registers this
 * activity with UpdateMetaInfo and passes a RequestedApi tag or a request body, and
 * onUpdateSuccess uses it to replay the call. cardsList, cardIdToDelete, request and token are
 * shared between these callbacks.
 */
package com.app.bart.ui.parking.paymentMethods

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.parking.RequestParkingPayment
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.model.parking.SavedCard
import com.app.bart.ui.parking.addLicenceNumber.AddLicenceNumberMigrationActivity
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.displayApiError
import com.auth0.android.result.UserProfile
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.BraintreeRequestCodes
import com.braintreepayments.api.DataCollector
import com.braintreepayments.api.PayPalClient
import com.braintreepayments.api.PayPalVaultRequest
import com.braintreepayments.api.VenmoAccountNonce
import com.braintreepayments.api.VenmoListener
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.layout_add_payment_method_monthly.*

class MonthlyPermitPaymentActivity : AppCompatActivity(), VenmoListener,
    PaymentMethodsFragment.OnPaymentMethodSelectionListener,
    MonthlyPermitSavedCardsAdapter.OnCardItemClickListener, View.OnClickListener,
    UpdateMetaInfo.OnUpdateSuccessListener, PMRemovalConfirmationDialogFragment.OnItemDeleteClick {

    // Assigned only in startPayPal; onNewIntent reads it for a PayPal browser-switch result, so
    // startPayPal must have run first, or Kotlin throws UninitializedPropertyAccessException.
    lateinit var payPalClient: PayPalClient
    // The one list instance both list observers refill and give to the adapter; the delete
    // observer removes from it, and checkForCards and the close, submit and back paths search it
    // for primary and secondary cards.
    private var cardsList: ArrayList<SavedCard> = ArrayList()
    private var viewModel: SavedCardsViewModel? = null
    private var loadingDialog: LoadingDialog? = null
    // Set by onClick before the client-token request and read then reset to NONE by
    // openAsPerClick, so only the first token response after a tap opens a flow.
    private var paymentMethodSelected = PaymentMethods.PAYMENT_METHOD_NONE
    // Null until the first successful client-token response; until then startPayPal and the
    // browser-switch handling in onNewIntent do nothing.
    private var brainTreeFragment: BraintreeClient? = null
    private var mNonce: String? = null
    private var profile: UserProfile? = null
    // The last nonce sent to the server, kept so a token renewal tagged API_ADD_CARD can send it
    // again.
    private var request: String? = null
    // Holds the last client token received; it is passed as the "token" extra to the Venmo and
    // card activities.
    private var token: String = ""
    // Set when the user picks a card to delete, read on confirmation, on renewal and on success,
    // and cleared after a successful delete.
    private var cardIdToDelete: String? = null

    // Registered while the activity is being constructed, as the Activity Result API requires
    // registration before the activity starts. Venmo and card launches share it; any result other
    // than RESULT_OK is ignored.
    var resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val paymentMethodNonce = result.data?.getStringExtra("EXTRA_PAYMENT_RESULT")
            // Calls the String overload, which sends the nonce to the server, not the SavedCard
            // overload, which returns a card to the caller.
            displayNonce(paymentMethodNonce)
        }
    }

    // Runs after a successful delete with the removed card. If the launch intent carries "idToken"
    // and that card's paymentTokenId equals it, the card held by PaymentProcessFragment is
    // cleared. The refresh signal is posted in every case.
    override fun onDeleteCardClick(cardData: com.app.bart.model.parking.SavedCard?) {
        if (intent.hasExtra("idToken")) {
            val idToken = intent.getStringExtra("idToken")
            if ((cardData)?.paymentTokenId == idToken)
                PaymentProcessFragment.setSavedCard(null)
        }
        BartApp.updatePaymentAndClipperLiveData.value = "updatePaymentAndClipper"
    }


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

    // isTap is not used; any tap on a saved card is handled like a selection.
    override fun onSavedCardClick(cardData: com.app.bart.model.parking.SavedCard, isTap: Boolean) {
        displayNonce(cardData)
    }

    // Returns the tapped card to the caller under EXTRA_PAYMENT_TOKEN and closes, but only when
    // there is no launch intent or it lacks "typeParking". With that extra, the tap does nothing
    // here.
    private fun displayNonce(paymentMethodNonce: com.app.bart.model.parking.SavedCard) {
        if (intent == null || !intent.hasExtra("typeParking")) {
            // This local intent is the result payload and hides the activity's launch intent
            // inside this block.
            val intent = Intent().putExtra(EXTRA_PAYMENT_TOKEN, paymentMethodNonce)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    fun getBrainTreeFragment(): BraintreeClient? {
        return brainTreeFragment
    }

    fun setBrainTreeFragment(brainTreeFragment: BraintreeClient?) {
        this.brainTreeFragment = brainTreeFragment
    }

    // setContentView must come before setListener, because the synthetic view properties look
    // views up in the inflated layout and setListener dereferences them without null checks.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_add_payment_method_monthly)
        loadingDialog = LoadingDialog(this)
        setListener()
        // The stored profile's id becomes the ssoId of every save-card request; "" is sent when no
        // profile is stored.
        profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        val factory = InjectorUtils.provideSavedCardsViewModelFactory()
        viewModel = ViewModelProvider(this, factory).get(SavedCardsViewModel::class.java)
        val cardsAdapter = MonthlyPermitSavedCardsAdapter(this)
        rvCardsAdded?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvCardsAdded?.adapter = cardsAdapter
        rvCardsAdded?.isNestedScrollingEnabled = false
        setCardsObserver(cardsAdapter)
        setSavedCardsObserver(cardsAdapter)
        setClientTokenObserver()
        setPrimarySecondaryObserver()
        setDeleteTokenObserver()
        viewModel?.getSavedCards()
        // These are the defaults: Submit is hidden and Cancel reads Close. The two extras below
        // override them.
        tvSubmit?.visibility = View.GONE
        tvCancel?.text = getString(R.string.close)
        // Migration mode changes the title and swaps Cancel for Submit and a close icon. ivClose
        // finishes without setting a result, which bypasses onBackPressed.
        intent?.let {
            if (it.hasExtra("isMigration")) {
                tvTitle?.text = getString(R.string.claim_your_parking_reservation)
                tvTitle?.isAllCaps = true
                tvCancel?.visibility = View.GONE
                tvSubmit?.visibility = View.VISIBLE
                ivClose?.visibility = View.VISIBLE
                tvTitleExtraDetails?.visibility = View.VISIBLE
                tvTitleMigration?.visibility = View.VISIBLE
                ivClose?.setOnClickListener {
                    finish()
                }
            }
        }
        // Edit mode runs after the migration block, so when both extras are present it decides the
        // visibility of Cancel and Submit. Submit is hidden here but is still styled and labelled
        // as Confirm.
        intent?.let {
            if (it.hasExtra("editPaymentOnMonthly")) {
                llBottom?.isVisible = true
                tvCancel?.isVisible = true
                tvSubmit?.isVisible = false
                toolbar?.isVisible = true
                viewDividerBottomToolbar?.isVisible = true
                tvSubmit?.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlueNormal2))
                tvSubmit?.text = getString(R.string.confirm)
                tvCancel?.text = getString(R.string.close)
            }
        }
    }

    // Response status codes: 2 loading, 1 success, 3 API error, 5 token renewal, 4 no connection
    private fun setCardsObserver(cardsAdapter: MonthlyPermitSavedCardsAdapter) {
        // On success the contents of cardsList are replaced with the response's paymentTokens. The
        // list is empty when data is null or not a ResponseSavedCards. The same cardsList instance
        // is passed every time, so the adapter is also told outright that every row changed.
        // Status 6 only hides the loader.
        viewModel?.cardsLiveData?.observe(this, Observer
        { response ->
            when (response?.status) {
                2 -> {
                    loadingDialog?.setLoading(true, this)
                }
                1 -> {
                    loadingDialog?.setLoading(false, this)
                    val savedCards = response.data as? ResponseSavedCards
                    cardsList.clear()
                    cardsList.addAll(savedCards?.paymentTokens ?: ArrayList())
                    cardsAdapter.submitList(cardsList)
                    cardsAdapter.notifyDataSetChanged()
                    // Signals other screens, through the app-wide LiveData, to reload payment data
                    // after this list changes.
                    BartApp.updatePaymentAndClipperLiveData.value = "updatePaymentAndClipper"
                }
                3 -> {
                    loadingDialog?.setLoading(false, this)
                    displayApiError(response.data as String)
                }
                5 -> {
                    loadingDialog?.setLoading(true, this)
                    UpdateMetaInfo.setUpdateSuccessListener(this)
                    // Because the renewal is tagged API_ADD_CARD, onUpdateSuccess resends
                    // saveCardToServer with the stored request nonce.
                    UpdateMetaInfo.renewToken(this, false, RequestedApi.API_ADD_CARD)
                }
                6 -> {
                    loadingDialog?.setLoading(false, this)
                }
                4 -> {
                    loadingDialog?.setLoading(false, this)
                    Toast.makeText(this, getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG).show()
                }
                else -> {
                    loadingDialog?.setLoading(false, this)
                    Toast.makeText(this,
                        getString(R.string.something_went_wrong),
                        Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    // The client token drives every add flow: it has to arrive before Braintree, Venmo or the card
    // screen can start.
    private fun setClientTokenObserver() {
        viewModel?.clientTokenMutableLiveData?.observe(this, Observer
        { response ->
            when (response?.status) {
                2 -> {
                    loadingDialog?.setLoading(true, this)
                }
                1 -> {
                    loadingDialog?.setLoading(false, this)
                    // This order is needed: openAsPerClick may start PayPal, which needs
                    // brainTreeFragment, or Venmo and the card screen, which pass the token field
                    // set by setBrainTree.
                    instantiateBraintree(response.data as String)
                    openAsPerClick()
                }
                3 -> {
                    loadingDialog?.setLoading(false, this)
                    // On an API error the same cannot-add-more-cards sheet used by the card-limit
                    // check appears, followed by the API error itself.
                    showAlertPayment()
                    displayApiError(response.data as String)
                }
                5 -> {
                    loadingDialog?.setLoading(true, this)
                    UpdateMetaInfo.setUpdateSuccessListener(this)
                    UpdateMetaInfo.renewToken(this, false, RequestedApi.API_GET_TOKEN)
                }
                6 -> {
                    loadingDialog?.setLoading(false, this)
                }
                4 -> {
                    loadingDialog?.setLoading(false, this)
                    Toast.makeText(this, getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG).show()
                }
                else -> {
                    loadingDialog?.setLoading(false, this)
                    Toast.makeText(this,
                        getString(R.string.something_went_wrong),
                        Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    // A successful update is not applied to the local list; the whole list is fetched again. The
    // error branches fetch it too, so the screen shows the server's state.
    private fun setPrimarySecondaryObserver() {
        viewModel?.primarySecondarySelectionLiveData?.observe(this, Observer
        { response ->
            when (response?.status) {
                2 -> {
                    loadingDialog?.setLoading(true, this)
                }
                1 -> {
                    viewModel?.getSavedCards()
                }
                3 -> {
                    loadingDialog?.setLoading(false, this)
                    viewModel?.getSavedCards()
                    displayApiError(response.data as String)
                }
                4 -> {
                    loadingDialog?.setLoading(false, this)
                    viewModel?.getSavedCards()
                    Toast.makeText(this, getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG).show()
                }
                5 -> {
                    // the pending request body is handed back through onUpdateSuccess
                    UpdateMetaInfo.setUpdateSuccessListener(this)
                    // The pending body is the renewal tag here; onUpdateSuccess's JsonObject
                    // branch expects it to carry the card id under "token".
                    UpdateMetaInfo.renewToken(this, false,
                        response.data)
                }
                else -> {
                    loadingDialog?.setLoading(false, this)
                    viewModel?.getSavedCards()
                    Toast.makeText(this,
                        getString(R.string.something_went_wrong),
                        Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    // This refill matches the cards observer, but it uses the inline loaderSavedCards spinner and
    // does not post the app-wide refresh signal. Renewal is tagged API_SAVED_CARDS.
    private fun setSavedCardsObserver(cardsAdapter: MonthlyPermitSavedCardsAdapter) {
        viewModel?.savedCardsLiveData?.observe(this, Observer
        { response ->
            when (response?.status) {
                2 -> {
                    loaderSavedCards?.visibility = View.VISIBLE
                }
                1 -> {
                    loaderSavedCards?.visibility = View.GONE
                    loadingDialog?.setLoading(false, this)
                    val savedCards = response.data as? ResponseSavedCards
                    cardsList.clear()
                    cardsList.addAll(savedCards?.paymentTokens ?: ArrayList())
                    cardsAdapter.submitList(cardsList)
                    cardsAdapter.notifyDataSetChanged()
                }
                3 -> {
                    loaderSavedCards?.visibility = View.GONE
                    loadingDialog?.setLoading(false, this)
                }
                4 -> {
                    loaderSavedCards?.visibility = View.GONE
                    loadingDialog?.setLoading(false, this)
                    Toast.makeText(this, getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG).show()
                }
                5 -> {
                    UpdateMetaInfo.setUpdateSuccessListener(this)
                    UpdateMetaInfo.renewToken(this, false, RequestedApi.API_SAVED_CARDS)
                }
                else -> {
                    loaderSavedCards?.visibility = View.GONE
                    loadingDialog?.setLoading(false, this)
                }
            }
        })
    }

    // A successful delete is applied to the local list without a new fetch. For example, with
    // cards [A, B, C] and cardIdToDelete set to B's id, the list becomes [A, C]. If no card
    // matches the id, cardData is null and nothing is removed.
    private fun setDeleteTokenObserver() {
        viewModel?.deleteCardMutableLiveData?.observe(this, Observer
        { response ->
            when (response?.status) {
                2 -> {
                    loadingDialog?.setLoading(true, this)
                }
                1 -> {
                    loadingDialog?.setLoading(false, this)
                    val cardData = cardsList.find { it.paymentTokenId == cardIdToDelete }
                    cardData?.let {
                        cardsList.remove(it)
                    }
                    (findViewById<RecyclerView>(R.id.rvCardsAdded)?.adapter as? SavedCardsAdapter)?.submitList(
                        cardsList)
                    findViewById<RecyclerView>(R.id.rvCardsAdded)?.adapter?.notifyDataSetChanged()
                    // It is safe to clear this here because the removed card is already held in
                    // cardData for onDeleteCardClick.
                    cardIdToDelete = null
                    // If the card the caller passed as "idToken" is no longer in the list, a
                    // refresh is signalled; onDeleteCardClick then posts the signal again and may
                    // clear PaymentProcessFragment's card.
                    val monthlyActiveCard =
                        cardsList.find { it.paymentTokenId == intent.getStringExtra("idToken") }

                    if (monthlyActiveCard == null)
                        BartApp.updatePaymentAndClipperLiveData.value =
                            "updatePaymentAndClipper"
                    onDeleteCardClick(cardData)
                }
                3 -> {
                    loadingDialog?.setLoading(false, this)
                    // This displayApiError overload is used for its returned message, which the
                    // bottom sheet then shows.
                    showAlertError(
                        displayApiError(
                            response.data as String,
                            false))
                }
                5 -> {
                    loadingDialog?.setLoading(true, this)
                    UpdateMetaInfo.setUpdateSuccessListener(this)
                    UpdateMetaInfo.renewToken(this, false, RequestedApi.API_DELETE_METHOD)
                }
                6 -> {
                    loadingDialog?.setLoading(false, this)
                }
                4 -> {
                    loadingDialog?.setLoading(false, this)
                    Toast.makeText(this, getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG).show()
                }
                else -> {
                    loadingDialog?.setLoading(false, this)
                    Toast.makeText(this,
                        getString(R.string.something_went_wrong),
                        Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    private fun setListener() {
        tvPaypal.setOnClickListener(this)
        tvVenmo.setOnClickListener(this)
        tvAddCreditDebitCard.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
        tvSkip.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
    }

    // PayPal and Venmo only record the choice and ask for a client token; the flow opens later, in
    // openAsPerClick, when the token arrives.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvPaypal -> {
                paymentMethodSelected = PaymentMethods.PAYMENT_METHOD_PAYPAL
                viewModel?.getClientToken()
            }
            R.id.tvVenmo -> {
                paymentMethodSelected = PaymentMethods.PAYMENT_METHOD_VENMO
                viewModel?.getClientToken()
            }
            R.id.tvAddCreditDebitCard -> {
                // Card adding is gated by checkForCards; past the limit, the sheet is shown and no
                // token is requested.
                if (checkForCards().not()) {
                    showAlertPayment()
                } else {
                    paymentMethodSelected = PaymentMethods.PAYMENT_METHOD_CARD
                    viewModel?.getClientToken()
                }
            }
            // In edit mode the nicknames of the primary and secondary cards are returned under
            // "card1" and "card2", each null when no card has that flag. Otherwise this acts like
            // a back press.
            R.id.tvCancel -> {
                intent?.let {
                    if (it.hasExtra("editPaymentOnMonthly")) {
                        val activeCard1 =
                            cardsList.find { card -> card.isPrimary == true }
                        val activeCard2 =
                            cardsList.find { card -> card.isSecondary == true }
                        setResult(RESULT_OK,
                            Intent().putExtra("card1", activeCard1?.nickname)
                                .putExtra("card2", activeCard2?.nickname ?: null))
                        finish()
                    } else
                        onBackPressed()
                } ?: onBackPressed()
            }
            // In migration mode Submit moves on only when both a primary and a secondary card
            // exist. It then opens the licence-number step with the phone extra, or "" when there
            // is none, and finishes. Outside migration mode it repeats the Cancel behaviour.
            R.id.tvSubmit -> {
                intent?.let {
                    if (it.hasExtra("isMigration")) {
                        val activeCard1 =
                            cardsList.find { card -> card.isPrimary == true }
                        val activeCard2 =
                            cardsList.find { card -> card.isSecondary == true }
                        if (activeCard1 != null && activeCard2 != null) {
                            startActivity(Intent(this,
                                AddLicenceNumberMigrationActivity::class.java)
                                .putExtra("isMigration", true)
                                .putExtra("phone", intent?.getStringExtra("phone") ?: ""))
                            finish()
                        } else
                            showAlertNoPrimarySecondary()
                    } else {
                        intent?.let {
                            if (it.hasExtra("editPaymentOnMonthly")) {
                                val activeCard1 =
                                    cardsList.find { card -> card.isPrimary == true }
                                val activeCard2 =
                                    cardsList.find { card -> card.isSecondary == true }
                                setResult(RESULT_OK,
                                    Intent().putExtra("card1", activeCard1?.nickname)
                                        .putExtra("card2", activeCard2?.nickname ?: null))
                                finish()
                            } else
                                onBackPressed()
                        } ?: onBackPressed()
                    }
                } ?: onBackPressed()
            }
        }
    }

    // Entry point for every new nonce, whether from the launcher, Venmo or PayPal.
    private fun displayNonce(paymentMethodNonce: String?) {
        mNonce = paymentMethodNonce
        addCardToServer(mNonce)
    }

    // Wraps the base context with the stored language code, "en" by default, before any resources
    // load, so every getString on this screen uses that locale.
    override fun attachBaseContext(newBase: Context) {
        val prefs = PrefsManager.get()
        val languageCode = prefs.getString("PREF_LANGUAGE_CODE", "en")
        super.attachBaseContext(LocaleHelper.onAttach(newBase, languageCode))
    }

    // The empty migration branch means the system back action does nothing there; only ivClose or
    // Submit leave the screen. "typeParking" returns RESULT_OK with no data. Edit mode returns the
    // card1 and card2 nicknames.
    override fun onBackPressed() {
        if (intent != null && intent.hasExtra("isMigration")) {
        } else if (intent?.hasExtra("typeParking") == true) {
            setResult(RESULT_OK, Intent())
            super.onBackPressed()
        } else {
            intent?.let {
                if (it.hasExtra("editPaymentOnMonthly")) {
                    val activeCard1 =
                        cardsList.find { card -> card.isPrimary == true }
                    val activeCard2 =
                        cardsList.find { card -> card.isSecondary == true }
                    setResult(RESULT_OK,
                        Intent().putExtra("card1", activeCard1?.nickname)
                            .putExtra("card2", activeCard2?.nickname ?: null))
                    super.onBackPressed()
                } else
                    super.onBackPressed()
            } ?: super.onBackPressed()
        }
    }

    // Only records the card and asks for confirmation; the deletion itself is requested in
    // onDeleteClick.
    override fun onDeleteSelection(cardData: SavedCard) {
        cardIdToDelete = cardData.paymentTokenId
        openDeleteConfirmationDialog()

    }

    // Each of the four flag handlers sends a body with one flag. This one sends {"is_primary":
    // true} for the card's token id, or "" when the id is null.
    override fun onPrimarySelection(cardData: SavedCard) {
        val requestedBody = JsonObject()
        requestedBody.addProperty("is_primary", true)
        viewModel?.setPrimarySecondary(cardData.paymentTokenId ?: "", requestedBody)

    }

    override fun onPrimaryRemovalSelection(cardData: SavedCard) {
        val requestedBody = JsonObject()
        requestedBody.addProperty("is_primary", false)
        viewModel?.setPrimarySecondary(cardData.paymentTokenId ?: "", requestedBody)
    }

    override fun onSecondarySelection(cardData: SavedCard) {
        val requestedBody = JsonObject()
        requestedBody.addProperty("is_secondary", true)
        viewModel?.setPrimarySecondary(cardData.paymentTokenId ?: "", requestedBody)
    }

    override fun onSecondaryRemovalSelection(cardData: SavedCard) {
        val requestedBody = JsonObject()
        requestedBody.addProperty("is_secondary", false)
        viewModel?.setPrimarySecondary(cardData.paymentTokenId ?: "", requestedBody)
    }

    override fun onCardSelection(cardData: SavedCard) {
    }

    // type is not read; the card recorded by onDeleteSelection is deleted, or "" is sent when none
    // is recorded.
    override fun onDeleteClick(type: String?) {
        viewModel?.deleteToken(cardIdToDelete ?: "")
    }

    private fun openDeleteConfirmationDialog() {
        val deleteConfirmationDialogFragment =
            PMRemovalConfirmationDialogFragment()
        val bundle = Bundle()
        bundle.putString("type", "Payment")
        bundle.putBoolean("isActivity", true)
        // With this activity set as the listener, confirming in the dialog comes back as
        // onDeleteClick.
        deleteConfirmationDialogFragment.setListener(this)
        deleteConfirmationDialogFragment.arguments = bundle
        deleteConfirmationDialogFragment.show(supportFragmentManager,
            PMRemovalConfirmationDialogFragment::class.java.canonicalName)
    }

    // The choice is reset before the flow is dispatched, so a later token response, such as one
    // after a renewal, does not open the flow again. NONE and any other value do nothing.
    private fun openAsPerClick() {
        when (paymentMethodSelected) {
            PaymentMethods.PAYMENT_METHOD_CARD -> {
                paymentMethodSelected = PaymentMethods.PAYMENT_METHOD_NONE
                onAddCardClick()
            }
            PaymentMethods.PAYMENT_METHOD_VENMO -> {
                paymentMethodSelected = PaymentMethods.PAYMENT_METHOD_NONE
                onVenmoClick()
            }
            PaymentMethods.PAYMENT_METHOD_PAYPAL -> {
                paymentMethodSelected = PaymentMethods.PAYMENT_METHOD_NONE
                onPaypalClick()
            }
        }
    }

    // The three alert helpers share AlertPaymentMethods and pass their message under the "error"
    // argument.
    private fun showAlertPayment() {
        val bottomSheetMobile = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", getString(R.string.can_not_add_more_cards))
        bottomSheetMobile.arguments = bundle
        bottomSheetMobile.show(supportFragmentManager,
            bottomSheetMobile::class.java.canonicalName)
    }

    private fun showAlertError(msgs: String) {
        val bottomSheetMobile = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", msgs)
        bottomSheetMobile.arguments = bundle
        bottomSheetMobile.show(supportFragmentManager,
            bottomSheetMobile::class.java.canonicalName)
    }

    private fun showAlertNoPrimarySecondary() {
        val bottomSheetMobile = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error",
            getString(R.string.please_select_scondry_and_primary_payments))
        bottomSheetMobile.arguments = bundle
        bottomSheetMobile.show(supportFragmentManager,
            bottomSheetMobile::class.java.canonicalName)
    }

    // Returns true while fewer than 3 entries have a cardType other than "PayPal" or "Venmo". For
    // example, two cards plus one PayPal account count as 2, and 2 < 3 gives true. Three cards
    // count as 3, which gives false and the limit sheet.
    private fun checkForCards(): Boolean {
        val listOfCards = cardsList.filter {
            it.cardType != "PayPal" && it.cardType != "Venmo"
        }
        return listOfCards.size < 3
    }

    // The nonce is stored before the request is sent, so a renewal can replay it. A null nonce
    // stores null and sends nothing, and a later API_ADD_CARD replay then sends nothing too.
    private fun addCardToServer(request: String?) {
        this.request = request

        request?.let {
            viewModel?.saveCardToServer(RequestParkingPayment(ssoId = profile?.id ?: "",
                nonce = it))
        }
    }

    // Wrapped in runOnUiThread so the dialog and view-model calls run on the main thread whatever
    // thread calls back. Int tags repeat the matching call; any other data type is ignored.
    override fun onUpdateSuccess(data: Any?) {
        runOnUiThread {
            loadingDialog?.setLoading(false, this)
            when (data) {
                is Int -> when (data) {
                    RequestedApi.API_SAVED_CARDS -> {
                        viewModel?.getSavedCards()
                    }
                    RequestedApi.API_GET_TOKEN -> {
                        viewModel?.getClientToken()
                    }
                    RequestedApi.API_ADD_CARD -> {
                        request?.let {
                            viewModel?.saveCardToServer(RequestParkingPayment(ssoId = profile?.id ?: "",
                                nonce = it))
                        }
                    }
                    RequestedApi.API_DELETE_METHOD -> {
                        viewModel?.deleteToken(cardIdToDelete ?: "")
                    }
                }
                is JsonObject -> {
                    // the card token travels inside the pending request body
                    val tokenId = data["token"].asString
                    data.remove("token")
                    viewModel?.setPrimarySecondary(tokenId ?: "", data)
                }
            }
        }
    }

    // A failed renewal only hides the loader and shows a toast; the interrupted call is not
    // retried.
    override fun onUpdateFailure() {
        runOnUiThread {
            loadingDialog?.setLoading(false, this)
            Toast.makeText(this, getString(R.string.cant_update_token), Toast.LENGTH_LONG).show()
        }
    }

    // Venmo nonces take the same server path as card nonces; a Venmo failure shows its message in
    // the error sheet, or "" when it has none.
    override fun onVenmoSuccess(venmoAccountNonce: VenmoAccountNonce) {
        displayNonce(venmoAccountNonce.string)
    }

    override fun onVenmoFailure(error: Exception) {
        showAlertError(error.message ?: "")
    }

    // The PayPal browser switch comes back through a new intent. setIntent must run first so
    // deliverBrowserSwitchResult reads that intent; later checks of extras such as isMigration
    // also read it.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        brainTreeFragment?.let {
            val result = it.deliverBrowserSwitchResult(this)
            // request code of the PayPal browser switch
            if (result?.requestCode == BraintreeRequestCodes.PAYPAL) {
                payPalClient.onBrowserSwitchResult(result) { paypalAccountNonce, error ->
                    if (paypalAccountNonce != null) {
                        displayNonce(paypalAccountNonce.string)
                    } else if (error != null) {
                        showAlertError(error.message ?: "")
                    }
                }
            }
        }
    }

    // The client-token provider always answers with the token captured here. The URL scheme is
    // where the browser switch returns to this activity.
    fun setBrainTree(token: String) {
        this.token = token
        brainTreeFragment =
            BraintreeClient(this,
                {
                    it.onSuccess(token)
                },
                "custom-url-scheme-monthlypaymentpermit")
    }

    // Does nothing until a client exists. The PayPalClient made here is the one onNewIntent later
    // uses to finish the vault flow.
    fun startPayPal() {
        brainTreeFragment?.let {
            payPalClient = PayPalClient(this, it)
            val dataCollector = DataCollector(it)
            val payPalVaultRequest = PayPalVaultRequest()
            payPalVaultRequest.billingAgreementDescription = "Parking wallet"
            payPalClient.tokenizePayPalAccount(this, payPalVaultRequest)
        }
    }

    fun startVenmo() {
        launchVenmo()
    }

    // The Venmo screen gets the current client token, and its nonce comes back through
    // resultLauncher under "EXTRA_PAYMENT_RESULT".
    private fun launchVenmo() {
        val intent = Intent(this, VenmoLaunchActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("token", token)
        resultLauncher.launch(intent)
    }

    // The card-entry screen follows the same pattern as Venmo: it gets the client token, and its
    // nonce comes back through the shared resultLauncher.
    fun startCard() {
        val intent = Intent(this, CardActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("token", token)
        resultLauncher.launch(intent)
    }

    companion object {
        /**
         * Key under which displayNonce returns the chosen SavedCard to the caller.
         */
        const val EXTRA_PAYMENT_TOKEN = "EXTRA_PAYMENT_TOKEN"

        object PaymentMethods {
            /**
             * NONE is the resting value of paymentMethodSelected, between a tap and the token
             * response that consumes it.
             */
            const val PAYMENT_METHOD_NONE = 4
            const val PAYMENT_METHOD_PAYPAL = 1
            const val PAYMENT_METHOD_VENMO = 2
            const val PAYMENT_METHOD_CARD = 3
        }

        /**
         * Tags passed to UpdateMetaInfo.renewToken and matched in onUpdateSuccess to decide which
         * call to repeat after renewal.
         */
        object RequestedApi {
            const val API_SAVED_CARDS = 1
            const val API_GET_TOKEN = 2
            const val API_ADD_CARD = 3
            const val API_DELETE_METHOD = 4
            const val API_PRIMARY_SECONDARY = 5
        }
    }
}
