/*
 * Shows a dialog for managing a monthly permit's saved payment methods. It lists the saved cards,
 * starts adding PayPal, Venmo or a credit/debit card, deletes a card after a confirmation dialog,
 * and sets or clears a card's primary or secondary flag. Each action goes through
 * SavedCardsViewModel, and one LiveData observer per operation switches on an integer status to
 * show loaders, errors or results. When an observer's status asks for token renewal, it calls
 * UpdateMetaInfo.renewToken with a request code, and onUpdateSuccess replays the matching call.
 * Host-side work such as Braintree setup and opening PayPal, Venmo or card entry goes out through
 * OnPaymentMethodSelectionListener, and those calls do nothing until setListenerForClicks has
 * supplied one.
 */
package com.app.bart.ui.parking.paymentMethods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.parking.RequestParkingPayment
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.model.parking.SavedCard
import com.app.bart.utils.displayApiError
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.auth0.android.result.UserProfile
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.gson.JsonObject

/**
 * Acts as its own adapter click listener, view click listener, fragment-result listener and
 * UpdateMetaInfo renewal callback, so every user action and server reply comes back to methods of
 * this class.
 */
class MonthlyPermitPaymentMethodsFragment : DialogFragment(), UpdateMetaInfo.OnUpdateSuccessListener,
    MonthlyPermitSavedCardsAdapter.OnCardItemClickListener, View.OnClickListener, FragmentResultListener {
    /**
     * One mutable list shared by all observers, the card-limit check, the close/confirm result and
     * deletion. It is cleared and refilled in place on each successful load.
     */
    private val cardsList = ArrayList<SavedCard>()
    /**
     * Built in onCreateView, so it is null before the view exists, and every use goes through ?.
     * for that reason.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Remembers which button started the client-token fetch, so openAsPerClick can open the
     * matching flow once the token arrives. NONE means no flow is pending.
     */
    private var paymentMethodSelected = PaymentMethods.PAYMENT_METHOD_NONE
    /**
     * Read from preferences in subscribeUI. Only its id is used, as the first argument of
     * RequestParkingPayment, with "" when the profile is missing.
     */
    private var profile: UserProfile? = null
    private var viewModel: SavedCardsViewModel? = null
    private var onPaymentMethodSelectionListener: OnPaymentMethodSelectionListener? = null
    /**
     * Payment nonce kept by addCardToServer, so a token-renewal retry for API_ADD_CARD can resend
     * it.
     */
    private var request: String? = null

    companion object {
        /**
         * Codes handed to UpdateMetaInfo.renewToken, which come back as the Int given to
         * onUpdateSuccess and pick the call to repeat.
         */
        object RequestedApi {
            const val API_SAVED_CARDS = 1
            const val API_GET_TOKEN = 2
            const val API_ADD_CARD = 3
            const val API_DELETE_METHOD = 4
            const val API_PRIMARY_SECONDARY = 5
        }

        /**
         * Values for paymentMethodSelected. They are compared only inside this class.
         */
        object PaymentMethods {
            const val PAYMENT_METHOD_PAYPAL = 1
            const val PAYMENT_METHOD_VENMO = 2
            const val PAYMENT_METHOD_CARD = 3
            const val PAYMENT_METHOD_NONE = 4
        }
    }

    /**
     * Forwards a tap on a saved card straight to the host without touching local state.
     */
    override fun onCardSelection(cardData: SavedCard) {
        onPaymentMethodSelectionListener?.onSavedCardClick(cardData)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.PermitDialog)
    }

    /**
     * Registers this fragment with UpdateMetaInfo as early as view creation, so a renewal result
     * is delivered here even before any observer asks for one.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_monthly_permit_payment_method, container, false)
        UpdateMetaInfo.setUpdateSuccessListener(this)
        loadingDialog = LoadingDialog(view.context)
        return view
    }

    /**
     * Sets the starting layout: the bottom bar shows Close only, Submit stays hidden although it
     * is styled and labelled, and the add-methods section is collapsed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.llBottom)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvCancel)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvSubmit)?.visibility = View.GONE
        requireView().findViewById<Toolbar>(R.id.toolbar)?.visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.viewDividerBottomToolbar)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llAddMethods)?.visibility = View.GONE

        requireView().findViewById<TextView>(R.id.tvSubmit)?.setBackgroundColor(
            ContextCompat.getColor(requireContext(), R.color.colorBlueNormal2))
        requireView().findViewById<TextView>(R.id.tvSubmit)?.text = getString(R.string.confirm)
        requireView().findViewById<TextView>(R.id.tvCancel)?.text = getString(R.string.close)

        subscribeUI(view)
        setListener(view)
    }

    fun setListenerForClicks(onPaymentMethodSelectionListener: OnPaymentMethodSelectionListener) {
        this.onPaymentMethodSelectionListener = onPaymentMethodSelectionListener
    }

    /**
     * Observers are attached before getSavedCards starts the first load, so that load's loading
     * and result states reach setSavedCardsObserver.
     */
    private fun subscribeUI(view: View) {
        profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        val factory = InjectorUtils.provideSavedCardsViewModelFactory()
        // Scoped to this fragment, so the ViewModel and its LiveData survive a configuration
        // change of the dialog.
        viewModel = ViewModelProvider(this, factory)[SavedCardsViewModel::class.java]

        val adapter = MonthlyPermitSavedCardsAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rvCardsAdded)?.layoutManager =
            LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvCardsAdded)?.adapter = adapter

        setCardsObserver(adapter)
        setSavedCardsObserver(adapter)
        setClientTokenObserver()
        setPrimarySecondaryObserver()
        setDeleteTokenObserver()
        viewModel?.getSavedCards()
    }
    /**
     * Set in onDeleteSelection and read by onFragmentResult, by the renewal retry in
     * onUpdateSuccess and by the delete success branch. It is reset to null only after a
     * successful delete.
     */
    private var cardIdToDelete: String? = null

    /**
     * Handles the delete request. Status 1 removes the card locally, status 2 shows the loader,
     * status 3 shows the server message in an alert, status 4 shows a connection toast, status 5
     * renews the token, and status 6 only hides the loader.
     */
    private fun setDeleteTokenObserver() {
        viewModel?.deleteCardMutableLiveData?.observe(viewLifecycleOwner) {
            when (it?.status) {

                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(activity,
                        getString(R.string.error_cannot_connect), Toast.LENGTH_LONG).show()
                }

                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }

                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    // The error text goes through displayApiError with false, unlike the other
                    // observers, and is shown in an AlertPaymentMethods dialog. If the fragment
                    // has no activity, an empty message is shown instead.
                    showAlertError(activity?.let { a ->
                        a.displayApiError(it.data as String, false) } ?: "")
                }

                6 -> {
                    loadingDialog?.setLoading(false, activity)
                }

                1 -> {
                    loadingDialog?.setLoading(false, activity)
                    // The card is removed from the list in place rather than reloaded from the
                    // server. If no entry matches cardIdToDelete, card is null and nothing is
                    // removed.
                    val card = cardsList.firstOrNull { it.paymentTokenId == cardIdToDelete }
                    cardsList.remove(card)
                    (requireView().findViewById<RecyclerView>(R.id.rvCardsAdded)?.adapter as? SavedCardsAdapter)
                        ?.submitList(cardsList)
                    requireView().findViewById<RecyclerView>(R.id.rvCardsAdded)
                        ?.adapter?.notifyDataSetChanged()
                    cardIdToDelete = null

                    // Looks among the remaining cards for the token id passed in the arguments as
                    // "idToken". If that card was the one just deleted, the lookup gives null and
                    // the app-wide update LiveData is signalled.
                    val currentSelectedCard = cardsList.firstOrNull { cardData -> cardData.paymentTokenId == arguments?.getString("idToken") }

                    if (currentSelectedCard == null) {
                        BartApp.updatePaymentAndClipperLiveData.value = "updatePaymentAndClipper"
                    }

                    // card may be null here, which is why onDeleteCardClick takes a nullable
                    // SavedCard.
                    onPaymentMethodSelectionListener?.onDeleteCardClick(card)
                }

                5 -> {
                    loadingDialog?.setLoading(true, activity)
                    if (context != null) {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        // The literal 4 equals RequestedApi.API_DELETE_METHOD, so a successful
                        // renewal makes onUpdateSuccess call deleteToken again with the stored
                        // cardIdToDelete.
                        UpdateMetaInfo.renewToken(activity, false,
                            4)
                    }
                }

                else -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(activity,
                        getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Shows the message in an AlertPaymentMethods dialog passed as the "error" argument. Nothing
     * is shown when the fragment is detached from its activity.
     */
    private fun showAlertError(msg: String) {
        val fragment = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", msg)
        fragment.arguments = bundle
        activity?.supportFragmentManager?.let {
            fragment.show(it, fragment.javaClass.canonicalName)
        }
    }

    /**
     * Handles the primary/secondary flag updates. On success the whole list is fetched again
     * instead of being patched locally.
     */
    private fun setPrimarySecondaryObserver() {
        viewModel?.primarySecondarySelectionLiveData?.observe(viewLifecycleOwner) {
            when (it?.status) {
                1 -> {
                    viewModel?.getSavedCards()
                }
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    // Redrawing the rows resets any toggle the user changed back to the state held
                    // in cardsList, which the failed request did not change.
                    requireView().findViewById<RecyclerView>(R.id.rvCardsAdded)?.adapter?.notifyDataSetChanged()
                    activity?.displayApiError(it.data as String)
                }

                4 -> {
                    requireView().findViewById<RecyclerView>(R.id.rvCardsAdded)?.adapter?.notifyDataSetChanged()
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(activity,
                        getString(R.string.error_cannot_connect), Toast.LENGTH_LONG).show()
                }

                5 -> {
                    if (context != null) {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        // Unlike the other observers, this passes it.data through to renewToken.
                        // When that value is a JsonObject, onUpdateSuccess takes the card id from
                        // its "token" field and resends the remaining properties.
                        UpdateMetaInfo.renewToken(activity, false, it.data)
                    }
                }

                else -> {
                    requireView().findViewById<RecyclerView>(R.id.rvCardsAdded)?.adapter?.notifyDataSetChanged()
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(activity,
                        getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Handles the plain list load. The thin progress bar in the layout tracks this request, while
     * the other observers use the loading dialog.
     */
    private fun setSavedCardsObserver(adapter: MonthlyPermitSavedCardsAdapter) {
        viewModel?.savedCardsLiveData?.observe(viewLifecycleOwner) {
            when (it?.status) {

                4 -> {
                    requireView().findViewById<LinearProgressIndicator>(R.id.loaderSavedCards)?.visibility = View.GONE
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(context,
                        getString(R.string.error_cannot_connect), Toast.LENGTH_LONG).show()
                }

                2 -> {
                    requireView().findViewById<LinearProgressIndicator>(R.id.loaderSavedCards)?.visibility = View.VISIBLE
                }

                3 -> {
                    requireView().findViewById<LinearProgressIndicator>(R.id.loaderSavedCards)?.visibility = View.GONE
                    loadingDialog?.setLoading(false, activity)
                }

                6 -> {
                    requireView().findViewById<LinearProgressIndicator>(R.id.loaderSavedCards)?.visibility = View.GONE
                    loadingDialog?.setLoading(false, activity)
                }

                1 -> {
                    requireView().findViewById<LinearProgressIndicator>(R.id.loaderSavedCards)?.visibility = View.GONE
                    loadingDialog?.setLoading(false, activity)
                    // A failed cast or a missing paymentTokens field leaves the list empty rather
                    // than throwing.
                    val response = it.data as? ResponseSavedCards
                    cardsList.clear()
                    cardsList.addAll(response?.paymentTokens ?: ArrayList())
                    // The same list object is passed again each time, and notifyDataSetChanged
                    // follows so the rows are redrawn from its new contents.
                    adapter.submitList(cardsList)
                    adapter.notifyDataSetChanged()
                }

                5 -> {
                    requireView().findViewById<LinearProgressIndicator>(R.id.loaderSavedCards)?.visibility = View.GONE
                    // The bar loader is swapped for the blocking dialog while the token is
                    // renewed. onUpdateSuccess hides the dialog and calls getSavedCards again.
                    loadingDialog?.setLoading(true, activity)
                    if (context != null) {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(activity, false,
                            RequestedApi.API_SAVED_CARDS)
                    }
                }

                else -> {
                    requireView().findViewById<LinearProgressIndicator>(R.id.loaderSavedCards)?.visibility = View.GONE
                    loadingDialog?.setLoading(false, activity)
                }
            }
        }
    }

    /**
     * Handles the add-card request started by addCardToServer. On success the server reply is the
     * full card list, which replaces cardsList.
     */
    private fun setCardsObserver(adapter: MonthlyPermitSavedCardsAdapter) {
        viewModel?.cardsLiveData?.observe(viewLifecycleOwner) {
            when (it?.status) {
                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(activity,
                        getString(R.string.error_cannot_connect), Toast.LENGTH_LONG).show()
                }

                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }

                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    activity?.displayApiError(it.data as String)
                }

                6 -> {
                    loadingDialog?.setLoading(false, activity)
                }

                1 -> {
                    loadingDialog?.setLoading(false, activity)
                    val response = it.data as? ResponseSavedCards
                    cardsList.clear()
                    cardsList.addAll(response?.paymentTokens ?: ArrayList())
                    adapter.submitList(cardsList)
                    adapter.notifyDataSetChanged()
                    // Signals the app-wide LiveData so other screens reload the payment data after
                    // a card has been added.
                    BartApp.updatePaymentAndClipperLiveData.value = "updatePaymentAndClipper"
                    // Only when hosted by ChoosePaymentMethodActivity does adding a card pick the
                    // first listed card and close the whole activity. In other hosts the dialog
                    // stays open.
                    if (activity is ChoosePaymentMethodActivity) {
                        onPaymentMethodSelectionListener?.onSavedCardClick(cardsList[0])
                        activity?.finish()
                    }
                }

                5 -> {
                    loadingDialog?.setLoading(true, activity)
                    if (context != null) {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(activity, false,
                            RequestedApi.API_ADD_CARD)
                    }
                }

                else -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(activity,
                        getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Handles the client-token request that every add flow begins with. The token is needed before
     * PayPal, Venmo or card entry can start.
     */
    private fun setClientTokenObserver() {
        viewModel?.clientTokenMutableLiveData?.observe(viewLifecycleOwner) {
            when (it?.status) {
                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(context,
                        getString(R.string.error_cannot_connect), Toast.LENGTH_LONG).show()
                }

                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }

                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    activity?.displayApiError(it.data as String)
                }

                6 -> {
                    loadingDialog?.setLoading(false, activity)
                }

                1 -> {
                    loadingDialog?.setLoading(false, activity)
                    // The token is handed to the host first, so Braintree is set up before
                    // openAsPerClick asks the host to open a flow.
                    val token = it.data as String
                    onPaymentMethodSelectionListener?.instantiateBraintree(token)
                    openAsPerClick()
                }

                5 -> {
                    loadingDialog?.setLoading(true, activity)
                    if (context != null) {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(activity, false,
                            RequestedApi.API_GET_TOKEN)
                    }
                }

                else -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(activity,
                        getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Dispatches on the button saved in paymentMethodSelected and resets it to NONE before the
     * callback, so a later token reply does not reopen the same flow. With NONE nothing happens.
     */
    private fun openAsPerClick() {
        when (paymentMethodSelected) {
            PaymentMethods.PAYMENT_METHOD_PAYPAL -> {
                paymentMethodSelected = PaymentMethods.PAYMENT_METHOD_NONE
                onPaymentMethodSelectionListener?.onPaypalClick()
            }

            PaymentMethods.PAYMENT_METHOD_VENMO -> {
                paymentMethodSelected = PaymentMethods.PAYMENT_METHOD_NONE
                onPaymentMethodSelectionListener?.onVenmoClick()
            }

            PaymentMethods.PAYMENT_METHOD_CARD -> {
                paymentMethodSelected = PaymentMethods.PAYMENT_METHOD_NONE
                onPaymentMethodSelectionListener?.onAddCardClick()
            }
        }
    }

    /**
     * Binds each bottom-bar and add-method button to onClick. These lookups use a plain call
     * rather than ?., so every one of these ids must exist in the layout.
     */
    private fun setListener(view: View) {
        requireView().findViewById<TextView>(R.id.tvPaypal).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvVenmo).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvAddCreditDebitCard).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSkip).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSubmit).setOnClickListener(this)
    }

    /**
     * The add buttons record their choice and fetch a client token, and the flow opens only when
     * that token arrives. Cancel and Submit report the current primary and secondary card names
     * back to the target fragment.
     */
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
                // Adding a card is allowed only when checkForCards finds fewer than three
                // credit/debit cards. Otherwise the limit message is shown and no token is
                // requested.
                if (checkForCards()) {
                    paymentMethodSelected = PaymentMethods.PAYMENT_METHOD_CARD
                    viewModel?.getClientToken()
                } else {
                    showAlertPayment()
                }
            }

            R.id.tvCancel -> {
                // Only the first card flagged primary and the first flagged secondary are
                // reported. If none is flagged, a null nickname is put into the extra.
                val card1 = cardsList.firstOrNull { cardData -> cardData.isPrimary == true }
                val card2 = cardsList.firstOrNull { cardData -> cardData.isSecondary == true }
                // The result is always sent as RESULT_OK, even from Close, so the target gets the
                // current primary and secondary names either way.
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK,
                    Intent().putExtra("card1", card1?.nickname)
                        .putExtra("card2", card2?.nickname))
                dismissAllowingStateLoss()
            }

            R.id.tvSubmit -> {
                val card1 = cardsList.firstOrNull { cardData -> cardData.isPrimary == true }
                val card2 = cardsList.firstOrNull { cardData -> cardData.isSecondary == true }
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK,
                    Intent().putExtra("card1", card1?.nickname)
                        .putExtra("card2", card2?.nickname))
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Shows the can_not_add_more_cards text in the same alert dialog used for server errors.
     */
    private fun showAlertPayment() {
        val fragment = AlertPaymentMethods()
        fragment.arguments = Bundle().apply {
            putString("error", getString(R.string.can_not_add_more_cards))
        }
        activity?.supportFragmentManager?.let { fragment.show(it, fragment.javaClass.canonicalName) }
    }

    // Only fewer than three credit/debit cards (not PayPal or Venmo) allow adding another one
    private fun checkForCards(): Boolean {
        // This list collects every card whose type is neither "PayPal" nor "Venmo". For example,
        // two cards plus one PayPal entry counts as 2, so adding is still allowed.
        val creditCards = ArrayList<SavedCard>()
        for (card in cardsList) {
            if (card.cardType != "PayPal" && card.cardType != "Venmo") {
                creditCards.add(card)
            }
        }
        // With three cards and no other entries, creditCards.size is 3, the check fails and
        // onClick shows the limit alert instead.
        return !(creditCards.size >= 3)
    }

    /**
     * Runs the body through runOnUiThread, so the loader and the ViewModel calls happen on the
     * main thread. An Int names the call to repeat, while a JsonObject carries a primary/secondary
     * update.
     */
    override fun onUpdateSuccess(data: Any?) {
        activity?.runOnUiThread {
            loadingDialog?.setLoading(false, activity)
            when (data) {
                is Int -> {
                    when (data) {
                        RequestedApi.API_SAVED_CARDS -> {
                            // Each retry first checks context, so nothing is requested once the
                            // fragment has been detached during the renewal.
                            if (context != null) {
                                viewModel?.getSavedCards()
                            }
                        }
                        RequestedApi.API_DELETE_METHOD -> {
                            if (context != null) {
                                // If cardIdToDelete was cleared in the meantime, deleteToken
                                // receives "".
                                viewModel?.deleteToken(cardIdToDelete ?: "")
                            }
                        }

                        RequestedApi.API_ADD_CARD -> {
                            // The add-card retry is skipped when no nonce was stored by
                            // addCardToServer.
                            if (context != null && request != null) {
                                viewModel?.saveCardToServer(RequestParkingPayment(profile?.id
                                    ?: "", nonce = request))
                            }
                        }

                        RequestedApi.API_GET_TOKEN -> {
                            if (context != null) {
                                viewModel?.getClientToken()
                            }
                        }
                    }
                }

                is JsonObject -> {
                    // The card id travels inside the payload under "token". It is taken out so
                    // that only the flag properties, such as "is_primary", are sent as the update
                    // body.
                    val token = data.get("token").asString
                    data.remove("token")
                    viewModel?.setPrimarySecondary(token ?: "", data)
                }
            }
        }
    }


    /**
     * Stores the nonce before sending it, so the API_ADD_CARD retry in onUpdateSuccess can resend
     * the same value. A null nonce is stored but sends nothing.
     */
    @Suppress("unused")
    fun addCardToServer(request: String?) {
        this.request = request
        if (request != null) {
            viewModel?.saveCardToServer(RequestParkingPayment(profile?.id ?: "", nonce = request))
        }
    }

    /**
     * Hides the loader and shows a toast. No request is retried, so the pending action has to be
     * started again by the user.
     */
    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            loadingDialog?.setLoading(false, activity)
            if (context != null) {
                Toast.makeText(context,
                    getString(R.string.cant_update_token), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Callbacks the host must supply through setListenerForClicks. Each one is invoked with ?., so
     * a missing listener silently skips it.
     */
    interface OnPaymentMethodSelectionListener {
        fun onPaypalClick()
        fun onVenmoClick()
        fun onAddCardClick()
        fun onSavedCardClick(cardData: SavedCard)
        fun instantiateBraintree(token: String)
        fun onDeleteCardClick(cardData: SavedCard?)
    }

    /**
     * Only the id is stored here, and the delete request is sent after the confirmation dialog
     * returns a "Payment" result to onFragmentResult.
     */
    override fun onDeleteSelection(cardData: SavedCard) {
        cardIdToDelete = cardData.paymentTokenId
        openDeleteConfirmationDialog()
    }

    /**
     * Each flag change sends a body with just one property. The list is refreshed after the
     * primary/secondary observer reports success.
     */
    override fun onPrimarySelection(cardData: SavedCard) {
        val json = JsonObject()
        json.addProperty("is_primary", true)
        viewModel?.setPrimarySecondary(cardData.paymentTokenId ?: "", json)
    }

    override fun onPrimaryRemovalSelection(cardData: SavedCard) {
        val json = JsonObject()
        json.addProperty("is_primary", false)
        viewModel?.setPrimarySecondary(cardData.paymentTokenId ?: "", json)
    }

    override fun onSecondarySelection(cardData: SavedCard) {
        val json = JsonObject()
        json.addProperty("is_secondary", true)
        viewModel?.setPrimarySecondary(cardData.paymentTokenId ?: "", json)
    }

    override fun onSecondaryRemovalSelection(cardData: SavedCard) {
        val json = JsonObject()
        json.addProperty("is_secondary", false)
        viewModel?.setPrimarySecondary(cardData.paymentTokenId ?: "", json)
    }

    /**
     * The result listener is registered on the activity's fragment manager and tied to this view's
     * lifecycle, so it is removed when this dialog's view is destroyed.
     */
    private fun openDeleteConfirmationDialog() {
        val fragment = PMRemovalConfirmationDialogFragment()
        activity?.supportFragmentManager?.setFragmentResultListener("Payment", viewLifecycleOwner, this)
        val bundle = Bundle()
        bundle.putString("type", "Payment")
        fragment.arguments = bundle
        activity?.supportFragmentManager?.let { fragment.show(it,
            fragment::class.java.canonicalName) }
    }

    /**
     * Any result under the "Payment" key counts as confirmation, and the bundle contents are
     * ignored.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        if (requestKey == "Payment") {
            viewModel?.deleteToken(cardIdToDelete ?: "")
        }
    }
}
