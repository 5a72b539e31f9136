/*
 * Lists a user's saved payment methods and lets them add a card, PayPal or Venmo, delete a saved
 * method, or mark one as primary or secondary. It talks to the backend through SavedCardsViewModel
 * and to its host through OnPaymentMethodSelectionListener. Each backend call has its own LiveData
 * observer that branches on the response status: status 1 updates the shared cardsList and
 * adapter, other statuses show errors or a loader, and status 5 calls UpdateMetaInfo.renewToken
 * with a RequestedApi code (or, for primary/secondary changes, the response data), which
 * onUpdateSuccess maps back to the same call. Adding a method is two steps: a click records
 * paymentMethodSelected and asks for a client token, and the token observer then opens the
 * recorded flow. Deleting goes through a confirmation dialog whose "Payment" fragment result sends
 * the delete for the remembered cardIdToDelete.
 */
package com.app.bart.ui.parking.paymentMethods

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.LiveDataModelValue
import com.app.bart.model.parking.RequestParkingPayment
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.model.parking.SavedCard
import com.app.bart.ui.myBart.loginSignUp.SignUpSuccessFragment
import com.app.bart.ui.myBart.loginSignUp.StepsProgressUpdate
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.displayApiError
import com.auth0.android.result.UserProfile
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.gson.JsonObject

/**
 * Acts as the adapter's card-row callback, the click handler for its own buttons, the receiver of
 * the removal dialog's result and the receiver of token-renewal outcomes from UpdateMetaInfo, so
 * all of these flows end up in this one instance.
 */
class PaymentMethodsFragment : Fragment(), UpdateMetaInfo.OnUpdateSuccessListener,
    SavedCardsAdapter.OnCardItemClickListener, View.OnClickListener,
    FragmentResultListener {

    /**
     * Set by the host through setListenerForClicks; every call on it is null-safe, so without it
     * card selection, deletion notices and the PayPal/Venmo/card flows do nothing.
     */
    private var onPaymentMethodSelectionListener: OnPaymentMethodSelectionListener? = null
    /**
     * Read from preferences in subscribeUI; its id is sent with every save-card request, and an
     * empty id is sent if no profile was stored.
     */
    private var profile: UserProfile? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * The one list that the saved-cards, add-card and delete observers all rewrite and hand to the
     * adapter. checkForCards also counts it, so it must match what the server last returned.
     */
    private val cardsList = ArrayList<SavedCard>()
    private var viewModel: SavedCardsViewModel? = null
    private var stepsProgressUpdate: StepsProgressUpdate? = null
    /**
     * Set together with the visibility of the confirm and rewards views in subscribeUI, from the
     * "isFromAutoload" argument.
     */
    private var isFromAutoload: Boolean = false
    /**
     * Given to SavedCardsAdapter at construction. The "isFromTap" argument overrides any value set
     * by the autoload branch, because it is read afterwards.
     */
    private var isFromTap: Boolean = false

    /**
     * Remembers which add-method button was tapped while the client token request is in flight;
     * openAsPerClick reads it and resets it to PAYMENT_METHOD_NONE.
     */
    private var paymentMethodSelected = PaymentMethods.PAYMENT_METHOD_NONE
    private var walletId: String = ""
    /**
     * The last request passed to addCardToServer, kept so the add-card call can be sent again
     * after a token renewal in onUpdateSuccess.
     */
    private var request: String? = null
    /**
     * Set when the user asks to delete a card and used by the confirmation result, the retry after
     * token renewal and the delete observer. It is cleared only after a status-1 delete response.
     */
    private var cardIdToDelete: String? = null

    companion object {
        /**
         * PAYMENT_METHOD_NONE is the idle value; openAsPerClick dispatches only for the other
         * three.
         */
        object PaymentMethods {
            const val PAYMENT_METHOD_PAYPAL = 1
            const val PAYMENT_METHOD_VENMO = 2
            const val PAYMENT_METHOD_CARD = 3
            const val PAYMENT_METHOD_NONE = 4
        }

        /**
         * Codes passed to UpdateMetaInfo.renewToken; onUpdateSuccess matches the code it gets back
         * to decide which view-model call to repeat.
         */
        object RequestedApi {
            const val API_SAVED_CARDS = 1
            const val API_GET_TOKEN = 2
            const val API_ADD_CARD = 3
            const val API_DELETE_METHOD = 4
            const val API_PRIMARY_SECONDARY = 5
        }
    }

    /**
     * Only records the card and asks for confirmation; the delete request is sent from
     * onFragmentResult once the dialog returns a "Payment" result.
     */
    override fun onDeleteSelection(cardData: SavedCard) {
        cardIdToDelete = cardData.paymentTokenId
        openDeleteConfirmationDialog()

    }

    /**
     * Sends {"is_primary": true} for this card's token, or an empty id if the card has none. The
     * four primary/secondary handlers differ only in this key and value, and all are answered by
     * setPrimarySecondaryObserver.
     */
    override fun onPrimarySelection(cardData: SavedCard) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("is_primary", true)
        viewModel?.setPrimarySecondary(cardData.paymentTokenId ?: "", jsonObject)
    }

    override fun onSecondarySelection(cardData: SavedCard) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("is_secondary", true)
        viewModel?.setPrimarySecondary(cardData.paymentTokenId ?: "", jsonObject)
    }

    override fun onPrimaryRemovalSelection(cardData: SavedCard) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("is_primary", false)
        viewModel?.setPrimarySecondary(cardData.paymentTokenId ?: "", jsonObject)
    }

    override fun onSecondaryRemovalSelection(cardData: SavedCard) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("is_secondary", false)
        viewModel?.setPrimarySecondary(cardData.paymentTokenId ?: "", jsonObject)
    }

    /**
     * Reached when the removal dialog posts a result under "Payment" on the activity's fragment
     * manager; any other key is ignored.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {

        when (requestKey) {

            "Payment" -> {
                viewModel?.deleteToken(cardIdToDelete ?: "")
            }

        }

    }

    /**
     * The listener is registered on the activity's fragment manager, not this fragment's, because
     * the dialog is shown there as well. Tying it to viewLifecycleOwner removes it when this
     * fragment's view is destroyed.
     */
    private fun openDeleteConfirmationDialog() {
        val pmRemovalConfirmationDialogFragment = PMRemovalConfirmationDialogFragment()
        /** registering ourselves as the result listener */
        activity?.supportFragmentManager?.setFragmentResultListener(
            "Payment", viewLifecycleOwner, this
        )

        // Passes "Payment" as the dialog's type argument, the same string used as the result key
        // above.
        val bundle = Bundle()
        bundle.putString("type", "Payment")
        pmRemovalConfirmationDialogFragment.arguments = bundle
        activity?.let {
            pmRemovalConfirmationDialogFragment.show(
                it.supportFragmentManager, PMRemovalConfirmationDialogFragment::class.java.canonicalName
            )
        }
    }

    /**
     * Passes the tapped card straight to the host; isTap keeps its default false here.
     */
    override fun onCardSelection(cardData: SavedCard) {
        onPaymentMethodSelectionListener?.onSavedCardClick(cardData)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_payment_method, container, false)

        // Registers for token-renewal callbacks up front; each status-5 branch registers again
        // right before it calls renewToken.
        UpdateMetaInfo.setUpdateSuccessListener(this)
        loadingDialog = LoadingDialog(view.context)
        subscribeUI(view)
        setListener(view)
        return view
    }

    /**
     * Reports sign-up progress to the listener set through setListenerForProgressUpdate; with none
     * set, nothing happens.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        stepsProgressUpdate?.onProgressUpdate(
            2, 100, getString(R.string.account_reg), "Payment Information"
        )
    }

    /**
     * Host hook for the selection callbacks; call it before the user can interact, since callbacks
     * made earlier are dropped.
     */
    fun setListenerForClicks(onPaymentMethodSelectionListener: OnPaymentMethodSelectionListener) {
        this.onPaymentMethodSelectionListener = onPaymentMethodSelectionListener
    }

    fun setListenerForProgressUpdate(stepsProgressUpdate: StepsProgressUpdate?) {
        this.stepsProgressUpdate = stepsProgressUpdate
    }

    /**
     * observing api responses for cards added in backend and for token
     */
    private fun subscribeUI(view: View) {
        // Order matters here: the view model must exist before the observers are attached, and the
        // adapter must be built before it is handed to the two observers that fill it.
        profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        val factory = InjectorUtils.provideSavedCardsViewModelFactory()
        viewModel = ViewModelProvider(this, factory).get(SavedCardsViewModel::class.java)

        // when coming from autoload the confirm and rewards views are shown, otherwise they are hidden
        if (arguments?.containsKey("isFromAutoload") != null) {
            // Autoload shows tvConfirm, tvRewards and textView4, and takes walletId from the
            // arguments; otherwise the three views are hidden and both flags are cleared.
            if (arguments?.getBoolean("isFromAutoload") == true) {
                isFromTap = true
                walletId = arguments?.getString("walletId") ?: ""
                isFromAutoload = true
                view.findViewById<TextView>(R.id.tvConfirm).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tvRewards).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.textView4).visibility = View.VISIBLE
            } else {
                isFromAutoload = false
                isFromTap = false
                view.findViewById<TextView>(R.id.tvConfirm).visibility = View.GONE
                view.findViewById<TextView>(R.id.tvRewards).visibility = View.GONE
                view.findViewById<TextView>(R.id.textView4).visibility = View.GONE
            }
        }
        // Read after the autoload block, so an explicit "isFromTap" argument wins over the true
        // set above.
        if (arguments != null && arguments?.containsKey("isFromTap")!!) {
            isFromTap = arguments?.getBoolean("isFromTap") ?: false
        }
        // In the adapter this flag and isFromTap are fixed at creation. A later change to
        // isFromTap does not reach an adapter that already exists.
        val isFromPermitParking =
            arguments?.getString("typeParking") == "MonthlyPermitParking"
        val adapter =
            SavedCardsAdapter(
                this,
                isFromPermitParking,
                isFromTap
            )

        view.findViewById<RecyclerView>(R.id.rvCardsAdded).apply {
            layoutManager =
                LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
            this.adapter = adapter
        }
        setCardsObserver(adapter)
        setSavedCardsObserver(adapter)
        setClientTokenObserver()
        setDeleteTokenObserver()
        setPrimarySecondaryObserver()

        // Loads the list once the observers are in place; setSavedCardsObserver handles the
        // response.
        viewModel?.getSavedCards()
        // Only the presence of the "isSignUp" key is checked, not its value, to show skip, divider
        // and bottom bar.
        if (arguments != null && arguments?.containsKey("isSignUp")!!) {
            view.findViewById<TextView>(R.id.tvSkip).visibility = View.VISIBLE
            view.findViewById<View>(R.id.viewDividerBottomProfile).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.llBottom).visibility = View.VISIBLE
        }
    }

    /**
     * Handles the response to deleteToken, sent from onFragmentResult or replayed from
     * onUpdateSuccess.
     */
    private fun setDeleteTokenObserver() {
        viewModel?.deleteCardMutableLiveData?.observe(
            viewLifecycleOwner, Observer<NetworkResponse<*>> { response ->
                when (response?.status) {
                    1 -> {
                        loadingDialog?.setLoading(false, activity)
                        // Finds the deleted card by cardIdToDelete; if no card matches, the list
                        // is left as it is but the host is still told, with a null card.
                        val selectedCard = cardsList.firstOrNull { card ->
                            card.paymentTokenId == cardIdToDelete
                        }
                        selectedCard?.let {
                            cardsList.remove(it)
                        }
                        val myAdapter = view?.findViewById<RecyclerView>(
                            R.id.rvCardsAdded
                        )?.adapter as? SavedCardsAdapter
                        myAdapter?.submitList(cardsList)
                        view?.findViewById<RecyclerView>(R.id.rvCardsAdded)?.adapter?.notifyDataSetChanged()
                        cardIdToDelete = null
                        // Looks for the card whose token equals the "idToken" argument. If the
                        // deletion removed it, or no such card is present, an app-wide update is
                        // posted through BartApp.updatePaymentAndClipperLiveData.
                        val check = cardsList.firstOrNull {
                            it.paymentTokenId == arguments?.getString("idToken")
                        }
                        if (check == null) {
                            BartApp.updatePaymentAndClipperLiveData
                                .value = "updatePaymentAndClipper"
                        }
                        onPaymentMethodSelectionListener?.onDeleteCardClick(selectedCard)
                    }
                    3 -> {
                        loadingDialog?.setLoading(false, activity)
                        // Status 3 treats response.data as the error text, runs it through
                        // displayApiError and shows the result in the same alert dialog used for
                        // the card-limit message.
                        val errorMsg = activity
                            ?.displayApiError(
                                response.data as String, false
                            ) ?: ""
                        showAlertError(errorMsg)
                    }
                    2 -> {
                    }
                    // Status 5 keeps the loader up while UpdateMetaInfo renews; onUpdateSuccess
                    // then sends the delete again with the cardIdToDelete that is still stored.
                    5 -> {
                        loadingDialog?.setLoading(true, activity)
                        context?.let {
                            UpdateMetaInfo.setUpdateSuccessListener(this)
                            UpdateMetaInfo.renewToken(
                                activity, false,
                                RequestedApi.API_DELETE_METHOD
                            )
                        }
                    }
                    6 -> {
                        loadingDialog?.setLoading(false, activity)
                    }
                    4 -> {
                        loadingDialog?.setLoading(false, activity)
                        Toast.makeText(
                            activity,
                            getString(R.string.error_cannot_connect),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    else -> {
                        loadingDialog?.setLoading(false, activity)

                        Toast.makeText(
                            activity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG
                        ).show()
                    }

                }
            })
    }

    /**
     * Handles the result of setPrimarySecondary. Status 1 does not patch the list locally; it
     * reloads all cards so the primary and secondary flags come from the server.
     */
    private fun setPrimarySecondaryObserver() {
        viewModel?.primarySecondarySelectionLiveData?.observe(
            viewLifecycleOwner, Observer<NetworkResponse<*>> { response ->
                when (response?.status) {
                    1 -> {
                        viewModel?.getSavedCards()
                    }
                    3 -> {
                        loadingDialog?.setLoading(false, activity)
                        // On failure the adapter is redrawn, so that rows go back to the state
                        // held in cardsList instead of whatever the tapped control now shows.
                        view?.findViewById<RecyclerView>(R.id.rvCardsAdded)?.adapter?.notifyDataSetChanged()
                        activity?.displayApiError(
                            response.data as String
                        )
                    }
                    2 -> {
                        loadingDialog?.setLoading(true, activity)
                    }
                    // Here the response data, not a RequestedApi code, is passed to renewToken;
                    // onUpdateSuccess's JsonObject branch expects a "token" entry alongside the
                    // request body.
                    5 -> {
                        loadingDialog?.setLoading(true, activity)
                        context?.let {
                            UpdateMetaInfo.setUpdateSuccessListener(this)
                            UpdateMetaInfo.renewToken(
                                activity, false,
                                response.data
                            )
                        }
                    }
                    4 -> {
                        view?.findViewById<RecyclerView>(R.id.rvCardsAdded)?.adapter?.notifyDataSetChanged()
                        loadingDialog?.setLoading(false, activity)
                        Toast.makeText(
                            activity,
                            getString(R.string.error_cannot_connect),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    else -> {
                        view?.findViewById<RecyclerView>(R.id.rvCardsAdded)?.adapter?.notifyDataSetChanged()
                        loadingDialog?.setLoading(false, activity)
                        Toast.makeText(
                            activity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG
                        ).show()
                    }

                }
            })
    }

    /**
     * Handles getSavedCards. Status 2 shows the inline progress bar and every other status hides
     * it; only status 5 also starts a token renewal, with API_SAVED_CARDS so the load runs again.
     */
    private fun setSavedCardsObserver(adapter: SavedCardsAdapter) {
        viewModel?.savedCardsLiveData?.observe(
            viewLifecycleOwner, { response ->
                when (response?.status) {
                    1 -> {
                        loadingDialog?.setLoading(false, requireActivity())
                        view?.findViewById<LinearProgressIndicator>(R.id.loaderSavedCards)?.visibility =
                            View.GONE
                        val listCards: ResponseSavedCards? =
                            response.data as? ResponseSavedCards
                        // The list is cleared and refilled in place; if the response has no tokens
                        // or is not a ResponseSavedCards, the list ends up empty.
                        this.cardsList.clear()
                        this.cardsList.addAll(listCards?.paymentTokens ?: ArrayList())
                        val typeParking: String? =
                            arguments?.getString("typeParking", "")
                        // When no typeParking argument is given, the card whose token equals the
                        // "idToken" argument is flagged as default. For example, with idToken
                        // "abc", the card whose paymentTokenId is "abc" gets isDefault = true.
                        if (typeParking.isNullOrEmpty()) {
                            val primaryCard = this.cardsList.firstOrNull { card ->
                                card.paymentTokenId == arguments?.getString("idToken") ?: ""
                            }
                            primaryCard?.isDefault = true
                        }
                        // The same cardsList instance is passed on every update, and
                        // notifyDataSetChanged follows so the rows redraw.
                        adapter.submitList(this.cardsList)
                        adapter.notifyDataSetChanged()
                    }
                    3 -> {
                        loadingDialog?.setLoading(false, requireActivity())
                        view?.findViewById<LinearProgressIndicator>(R.id.loaderSavedCards)?.visibility =
                            View.GONE
                    }
                    5 -> {
                        loadingDialog?.setLoading(false, activity)
                        view?.findViewById<LinearProgressIndicator>(R.id.loaderSavedCards)?.visibility =
                            View.GONE
                        context?.let {
                            UpdateMetaInfo.setUpdateSuccessListener(this)
                            UpdateMetaInfo.renewToken(
                                activity, false,
                                RequestedApi.API_SAVED_CARDS
                            )
                        }
                    }
                    2 -> {
                        view?.findViewById<LinearProgressIndicator>(R.id.loaderSavedCards)?.visibility =
                            View.VISIBLE
                    }
                    6 -> {
                        loadingDialog?.setLoading(false, requireActivity())
                        view?.findViewById<LinearProgressIndicator>(R.id.loaderSavedCards)?.visibility =
                            View.GONE
                    }
                    4 -> {
                        loadingDialog?.setLoading(false, requireActivity())
                        view?.findViewById<LinearProgressIndicator>(R.id.loaderSavedCards)?.visibility =
                            View.GONE
                    }
                    else -> {
                        loadingDialog?.setLoading(false, requireActivity())
                        view?.findViewById<LinearProgressIndicator>(R.id.loaderSavedCards)?.visibility =
                            View.GONE
                    }

                }
            })
    }

    /**
     * Handles saveCardToServer. Status 1 replaces the list with the server's response, posts the
     * app-wide payment update, and, inside ChoosePaymentMethodActivity, hands the first card in
     * the list to the host.
     */
    private fun setCardsObserver(adapter: SavedCardsAdapter) {
        viewModel?.cardsLiveData?.observe(
            viewLifecycleOwner, { response ->
                when (response?.status) {
                    1 -> {
                        loadingDialog?.setLoading(false, requireActivity())
                        val listCards: ResponseSavedCards? =
                            response.data as? ResponseSavedCards
                        this.cardsList.clear()
                        this.cardsList.addAll(listCards?.paymentTokens ?: ArrayList())
                        adapter.submitList(this.cardsList)
                        adapter.notifyDataSetChanged()
                        BartApp.updatePaymentAndClipperLiveData
                            .value = "updatePaymentAndClipper"
                        if (activity is ChoosePaymentMethodActivity) {
                            if (arguments?.getBoolean("isFromTap") == true) {
                                // With "isFromTap" true the card goes to the host with isTap =
                                // true.
                                onPaymentMethodSelectionListener?.onSavedCardClick(
                                    cardsList.get(0), true
                                )
                            } else {
                                onPaymentMethodSelectionListener?.onSavedCardClick(
                                    cardsList.get(0)
                                )
                                // The activity is closed only on the non-tap path; with
                                // "isFromTap" true the caller decides what happens next.
                                activity?.finish()
                            }

                        }
                    }
                    3 -> {
                        loadingDialog?.setLoading(false, requireActivity())
                        activity?.displayApiError(
                            response.data as String
                        )
                    }
                    2 -> {
                        loadingDialog?.setLoading(true, requireActivity())
                    }
                    // API_ADD_CARD makes onUpdateSuccess send the stored request again once the
                    // token is renewed.
                    5 -> {
                        loadingDialog?.setLoading(true, activity)
                        context?.let {
                            UpdateMetaInfo.setUpdateSuccessListener(this)
                            UpdateMetaInfo.renewToken(
                                activity, false,
                                RequestedApi.API_ADD_CARD
                            )
                        }
                    }
                    6 -> {
                        loadingDialog?.setLoading(false, activity)
                    }
                    4 -> {
                        loadingDialog?.setLoading(false, activity)
                        Toast.makeText(
                            activity,
                            getString(R.string.error_cannot_connect),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    else -> {
                        loadingDialog?.setLoading(false, activity)

                        Toast.makeText(
                            activity, getString(R.string.something_went_wrong), Toast.LENGTH_LONG
                        ).show()
                    }

                }
            })
    }

    /**
     * Handles getClientToken, which is requested only by the PayPal, Venmo and add-card clicks or
     * by their replay after a renewal.
     */
    private fun setClientTokenObserver() {
        viewModel?.clientTokenMutableLiveData?.observe(
            viewLifecycleOwner,
            Observer<NetworkResponse<*>> { response ->
                when (response?.status) {
                    1 -> {
                        loadingDialog?.setLoading(false, requireActivity())
                        // The token goes to instantiateBraintree before openAsPerClick, so
                        // Braintree is set up before the chosen flow is opened.
                        val token = response.data as String
                        onPaymentMethodSelectionListener?.instantiateBraintree(token)
                        openAsPerClick()
                    }
                    3 -> {
                        loadingDialog?.setLoading(false, requireActivity())
                        activity?.displayApiError(
                            response.data as String
                        )
                    }
                    5 -> {
                        loadingDialog?.setLoading(true, requireActivity())
                        context?.let {
                            UpdateMetaInfo.setUpdateSuccessListener(this)
                            UpdateMetaInfo.renewToken(
                                activity, false,
                                RequestedApi.API_GET_TOKEN
                            )
                        }
                    }
                    2 -> {
                        loadingDialog?.setLoading(true, requireActivity())
                    }
                    6 -> {
                        loadingDialog?.setLoading(false, requireActivity())
                    }
                    4 -> {
                        loadingDialog?.setLoading(false, requireActivity())
                        Toast.makeText(
                            context,
                            getString(R.string.error_cannot_connect),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    else -> {
                        loadingDialog?.setLoading(false, requireActivity())
                        Toast.makeText(
                            activity,
                            getString(R.string.something_went_wrong),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

            }
        )
    }

    /**
     * Dispatches once per token response and resets to NONE first. A later token response that no
     * click asked for opens nothing.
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
     * ivBack is handled in onClick but gets no listener here.
     */
    private fun setListener(view: View) {
        view.findViewById<TextView>(R.id.tvPaypal).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvVenmo).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvAddCreditDebitCard).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvSkip).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvSubmit).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)

    }

    /**
     * The three add buttons do not open anything directly; they store the choice and request a
     * client token, and the token observer carries on from there.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvAddCreditDebitCard -> {
                // Adding a card is blocked at three cards (see checkForCards); PayPal and Venmo
                // are never limited.
                if (checkForCards()) {
                    paymentMethodSelected = PaymentMethods.PAYMENT_METHOD_CARD
                    viewModel?.getClientToken()
                } else {
                    showAlertPayment()
                }
            }
            R.id.tvPaypal -> {
                paymentMethodSelected = PaymentMethods.PAYMENT_METHOD_PAYPAL
                viewModel?.getClientToken()
            }
            R.id.tvVenmo -> {
                paymentMethodSelected = PaymentMethods.PAYMENT_METHOD_VENMO
                viewModel?.getClientToken()
            }
            R.id.tvSkip -> {
                setFragment()
            }
            R.id.tvCancel -> {
                // Posts LiveDataModelValue("updateLogin2", false) on BartApp.backLiveData before
                // going back, so observers of that LiveData see it first.
                BartApp.backLiveData
                    .value =
                    LiveDataModelValue("updateLogin2", false)
                activity?.onBackPressed()
            }
            R.id.tvSubmit -> {
                setFragment()
            }
            R.id.ivBack -> {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Skip and submit both replace the content of flContainer with SignUpSuccessFragment.
     * commitAllowingStateLoss lets this commit run even after the activity has saved its state.
     */
    private fun setFragment() {
        val fragment = getSignUpSuccessFragment()
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(
                R.id.flContainer,
                fragment,
                PaymentMethodsFragment::class.java.getCanonicalName()
            )?.commitAllowingStateLoss()
    }

    /**
     * Passes on the same progress listener so the next sign-up step can report to it too.
     */
    private fun getSignUpSuccessFragment(): Fragment {
        val fragment = SignUpSuccessFragment()
        fragment.setListenerProgressUpdate(stepsProgressUpdate)
        return fragment
    }

    /**
     * Shows the card-limit message through AlertPaymentMethods, which reads its text from the
     * "error" argument.
     */
    private fun showAlertPayment() {
        val alertPaymentMethods = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", getString(R.string.can_not_add_more_cards))
        alertPaymentMethods.arguments = bundle
        activity?.let {
            alertPaymentMethods.show(
                activity!!.supportFragmentManager,
                alertPaymentMethods.javaClass.canonicalName
            )
        }
    }

    /**
     * Same dialog as showAlertPayment, but with a message given by the caller.
     */
    private fun showAlertError(msg: String) {
        val alertPaymentMethods = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", msg)
        alertPaymentMethods.arguments = bundle
        activity?.let {
            alertPaymentMethods.show(
                activity!!.supportFragmentManager,
                alertPaymentMethods.javaClass.canonicalName
            )
        }
    }

    /**
     * Counts only entries whose cardType is neither "PayPal" nor "Venmo". Two cards plus a PayPal
     * entry count as 2, so another card is allowed; three cards plus Venmo count as 3, so
     * showAlertPayment is shown instead.
     */
    private fun checkForCards(): Boolean {
        return cardsList.filterNot {
            it.cardType == "PayPal" || it.cardType == "Venmo"
        }.count() < 3
    }


    /**
     * interface for communication between other fragments
     */
    interface OnPaymentMethodSelectionListener {
        /**
         * called when Paypal is selected
         */
        fun onPaypalClick()

        /**
         * called when Venmo is selected
         */
        fun onVenmoClick()

        /**
         * called when Add card option is selected
         */
        fun onAddCardClick()

        /**
         * called when saved card is selected
         *
         * @param cardData is the model object of the selected card
         */
        fun onSavedCardClick(cardData: SavedCard, isTap: Boolean = false)

        /**
         * called when saved card is Deleted
         *
         * @param cardData is the model object of the selected card
         */
        fun onDeleteCardClick(cardData: SavedCard?)

        /**
         * called when the client token is received and Braintree needs to be instantiated
         *
         * @param token is the clientToken for instantiating braintree
         */
        fun instantiateBraintree(token: String)
    }

    /**
     * Runs on the UI thread and always hides the loader. An Int selects which RequestedApi call to
     * repeat, and a JsonObject is a primary/secondary request to send again.
     */
    override fun onUpdateSuccess(data: Any?) {
        activity?.runOnUiThread {
            loadingDialog?.setLoading(false, requireActivity())
            if (data is Int) {
                when (data) {
                    RequestedApi.API_SAVED_CARDS -> {
                        context?.let {
                            viewModel?.getSavedCards()
                        }
                    }
                    RequestedApi.API_GET_TOKEN -> {
                        context?.let {
                            viewModel?.getClientToken()
                        }
                    }
                    RequestedApi.API_ADD_CARD -> {
                        // Reads "isFromTap" fresh from the arguments, as addCardToServer does,
                        // instead of using the field.
                        val isFromTap = arguments?.getBoolean("isFromTap") ?: false
                        context?.let {
                            // Sends nothing if addCardToServer was never called, since request is
                            // still null then.
                            request?.let { request ->
                                viewModel?.saveCardToServer(
                                    RequestParkingPayment(
                                        profile?.id ?: "",
                                        null, request, null, null, isFromTap
                                    )
                                )
                            }
                        }
                    }
                    RequestedApi.API_DELETE_METHOD -> {
                        context?.let {
                            viewModel?.deleteToken(cardIdToDelete ?: "")
                        }
                    }
                }
            } else if (data is JsonObject) {
                // Takes the card token out of the object so that only the remaining properties go
                // as the request body.
                val token = data.get("token").asString
                data.remove("token")
                viewModel?.setPrimarySecondary(token ?: "", data)
            }
        }
    }

    /**
     * Called by the host with the result of the card-entry flow. The request is stored first so a
     * token renewal can replay it; a null request sends nothing.
     */
    fun addCardToServer(request: String?) {
        this.request = request
        // False when the fragment has no arguments or no "isFromTap" key.
        val isFromTap = arguments != null && arguments?.getBoolean("isFromTap")!!
        if (this.request != null) {
            viewModel?.saveCardToServer(
                RequestParkingPayment(
                    profile?.id ?: "",
                    null, request ?: "", null, null, isFromTap
                )
            )
        }
    }

    /**
     * A failed renewal ends every pending flow here: the loader is hidden, a toast is shown and no
     * call is retried.
     */
    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            loadingDialog?.setLoading(false, requireActivity())
            context?.let { Toast.makeText(context, getString(R.string.cant_update_token), Toast.LENGTH_LONG).show() }
        }
    }
}
