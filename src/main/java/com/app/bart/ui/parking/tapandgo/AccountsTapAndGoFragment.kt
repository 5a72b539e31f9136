/*
 * Shows a full-screen dialog where the user reviews the vehicles, Clipper card and primary payment
 * card needed for tap-and-go, then subscribes or unsubscribes. Data arrives through three LiveData
 * streams on PaymentProcessViewModel: purse balance, saved cards with licence plates, and the
 * subscription result. Each is observed in setSavedCardsObserver and written into the hasL, hasP
 * and hasW flags, while setClipperData fills hasC from the cached profile. The confirm button gets
 * its active colours only when hasL, hasC and hasP are all true, and onClick re-checks them
 * through isValidated before it either shows TapAndGoDialogConfirmFragment or subscribes directly.
 * The view model is created in onViewCreated, and the observers, listeners and launcher callback
 * all use it afterwards.
 */
package com.app.bart.ui.parking.tapandgo

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.ContextCompat.getDrawable
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.LiveDataModelValue
import com.app.bart.model.parking.LicencePlateRequest
import com.app.bart.model.parking.ResponsePurseBalance
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.model.parking.SavedCard
import com.app.bart.model.tapAndGo.SubscribeRequest
import com.app.bart.ui.parking.addClipperCardNumber.AddClipperCardsFragment
import com.app.bart.ui.parking.addLicenceNumber.AddLicenceNumberFragment
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModel
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.paymentMethods.ChoosePaymentMethodActivity
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.displayApiError
import com.app.bart.utils.showErrorAlert
import com.auth0.android.result.UserProfile
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Acts as the FragmentResultListener for the editors it opens, as the ConfirmListener for
 * UnsubscribeDialogConfirmFragment and as the token-renewal listener for UpdateMetaInfo; both
 * renewal handlers below have empty bodies.
 */
class AccountsTapAndGoFragment : DialogFragment(), View.OnClickListener,
    UpdateMetaInfo.OnUpdateSuccessListener,
    FragmentResultListener,
    UnsubscribeDialogConfirmFragment.ConfirmListener {
    /**
     * Published to BartApp.tabNGoSubcription and backLiveData after each successful subscription
     * call; it starts true and is set false only in onConfirm, before the unsubscribe request is
     * sent, so the success handler reports the state the user asked for.
     */
    var subScription = true

    companion object {
        /**
         * Shared by every instance through the companion object; the saved-cards observer
         * overwrites it with the primary token, or null when no token is primary, whenever the
         * response contains any tokens.
         */
        var savedCard: SavedCard? = null
        /**
         * Passes an empty argument bundle, so isFromEdit and isFromAutoload read as false in
         * onViewCreated and the normal confirm-button layout is used.
         */
        fun start(): DialogFragment {
            return AccountsTapAndGoFragment().apply {
                arguments = Bundle()
            }
        }
    }


    private lateinit var viewModel: PaymentProcessViewModel
    private var isVehicleSelected = false
    private var isClipperSelected = false
    private var isPaymentSelected = false
    private var loadingDialog: LoadingDialog? = null
    /**
     * Readiness flags checked by isValidated in the order hasL, hasC, hasP; hasL and hasP are set
     * by the saved-cards response, hasC by setClipperData, and hasW by the purse-balance response.
     */
    private var hasL = false
    private var hasC = false
    private var hasP = false
    private var hasW = false
    /**
     * Copy of the payment tokens from the last non-empty saved-cards response; it is cleared
     * before each refill so repeated loads do not duplicate tokens.
     */
    private val listCards = ArrayList<SavedCard>()
    private var paymentMethodNonce: String? = null
    /**
     * The default of 5 is replaced in onViewCreated by ApiConstants.MIN_THRESHOLD converted with
     * toInt.
     */
    private var minBalReq: Int = 5
    private var walletBal: String = ""
    /**
     * Sent as REFILL_AMT to TapAndGoDialogConfirmFragment; the purse-balance handler stores the
     * toString of replenishmentForPermitAmount, or "25" when that field is null.
     */
    private var walletRefillAmount: String = ""
    /**
     * Decides on confirm, when a wallet exists, between opening the refill confirmation and
     * subscribing at once.
     */
    private var isRefillRequired: Boolean = false
    /**
     * Set by onCancel just before it re-checks the switch, so the switch listener's checked branch
     * skips the subscribe request.
     */
    private var isDialogCancelled: Boolean = false
    private var isDataFromApi: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before onCreateDialog builds the dialog, for DialogFragment to
        // apply this style and theme to it.
        setStyle(STYLE_NORMAL, R.style.AppTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removing the title has to happen before the dialog's content is set, which
        // DialogFragment does after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    /**
     * Registered in a property initializer, so registration happens while the fragment is
     * constructed, before it is created, as the Activity Result API requires. It is launched for
     * ChoosePaymentMethodActivity from onClick and from the autoload path, and on RESULT_OK it
     * reloads saved cards so the chosen primary card appears.
     */
    var resultLauncherMonthlyParking =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // There are no request codes
                viewModel.getSavedCards()
            }
        }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_accounts_tap_go, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment, so it and its LiveData
        // outlive configuration changes but are cleared when the dialog fragment is destroyed.
        val factory = InjectorUtils.providePaymentProcessViewModelFactory()
        viewModel = ViewModelProvider(this, factory).get(PaymentProcessViewModel::class.java)
        // Shown while any observed response reports status 2 and hidden again on the terminal
        // statuses.
        loadingDialog = LoadingDialog(requireContext())
        minBalReq = ApiConstants.MIN_THRESHOLD.toInt()

        // Runs before any info icon has been tapped, so all three help texts start hidden and
        // every icon shows the grey info drawable.
        updateUI()

        // In edit mode the authorize block replaces the confirm button and the header reads edit
        // account details; when the argument is false or absent, getBoolean yields false and the
        // normal confirm layout is shown.
        if (arguments?.containsKey("isFromEdit") != null) {
            if (arguments?.getBoolean("isFromEdit") == true) {
                requireView().findViewById<LinearLayout>(R.id.llAuthorize).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvConfirm).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvPaymentHistory).text =
                    getString(R.string.edit_account_details)
            } else {
                requireView().findViewById<LinearLayout>(R.id.llAuthorize).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvConfirm).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llAuthorize).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvConfirm).visibility = View.VISIBLE
        }

        // When opened for autoload, the payment-method chooser is launched at once with the token
        // id from PaymentProcessFragment.savedCard, or an empty string; its result returns through
        // resultLauncherMonthlyParking.
        if (arguments?.containsKey("isFromAutoload") != null) {
            if (arguments?.getBoolean("isFromAutoload") == true) {
                val intent = Intent(context, ChoosePaymentMethodActivity::class.java)
                    .putExtra("idToken", PaymentProcessFragment.savedCard?.paymentTokenId ?: "")
                    .putExtra("isFromTap", true)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("isFromAutoload", true)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                resultLauncherMonthlyParking.launch(intent)
            }
        }
        // Starts the purse-balance request; its result sets hasW, walletBal, walletRefillAmount
        // and isRefillRequired, which the confirm click reads later.
        viewModel.checkPurseBalance()
        setClipperData()
        // Each emission of this app-wide LiveData re-reads the Clipper id from preferences and
        // reloads saved cards; being bound to viewLifecycleOwner, the observer stops when this
        // dialog's view is destroyed.
        BartApp.updatePaymentAndClipperLiveData.observe(viewLifecycleOwner, {
            // Clipper
            setClipperData()

            // Payment
            viewModel.getSavedCards()
        })

        // The observers are attached after the first requests have started; LiveData delivers its
        // latest value to an observer when it becomes active, so a response that is already set is
        // still handled.
        setSavedCardsObserver()

        if (viewModel.selectedPaymentMethod.get().isNullOrEmpty()) {
            getString(R.string.no_payment_method_for_refil)
        } else {
            getString(R.string.refil)
            viewModel.selectedPaymentMethod.get()
        }
    }

    override fun onResume() {
        super.onResume()
        // Shows the progress overlay and reloads saved cards each time the dialog returns to the
        // foreground, for example after ChoosePaymentMethodActivity closes; the saved-cards
        // observer hides the overlay again on statuses 0, 1, 3 and 4.
        requireView().findViewById<RelativeLayout>(R.id.rltvProgress).visibility = View.VISIBLE
        viewModel.getSavedCards()
        // Runs on every resume; setOnClickListener and setOnCheckedChangeListener replace any
        // earlier listener, so handlers are not stacked.
        setListener()
    }

    /**
     * Reads the cached Auth0 UserProfile from preferences and uses its clipper_id metadata only
     * when that value is a String. A missing profile, a missing key or a non-string value all give
     * an empty id, which hides the Clipper text and clears hasC.
     */
    private fun setClipperData() {
        val profile =
            PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        val clipperId =
            if (profile?.userMetadata?.get("clipper_id") is String) profile?.userMetadata?.get("clipper_id") as String else ""
        when {
            clipperId.isNotEmpty() -> {
                requireView().findViewById<TextView>(R.id.tvClipperCards).text = clipperId
                hasC = true
                requireView().findViewById<TextView>(R.id.tvClipperCards).visibility =
                    View.VISIBLE
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tvClipperCards).text = ""
                hasC = false
                requireView().findViewById<TextView>(R.id.tvClipperCards).visibility = View.GONE
            }
        }
    }

    /**
     * Registers the three response observers. Each maps the status codes to the same reactions:
     * statuses 0, 1, 3 and 4 hide the overlay and loading dialog before showing data, an error or
     * a toast, status 2 shows the loading dialog, and status 5 starts token renewal.
     */
    private fun setSavedCardsObserver() {

        // Response status: 0 error message, 1 success, 2 loading, 3 api error data, 4 no connection, 5 token expired

        // checking refill is required
        viewModel.purseBalance.observe(viewLifecycleOwner, Observer { response ->
            when (response?.status) {
                1 -> {
                    requireView().findViewById<RelativeLayout>(R.id.rltvProgress).visibility =
                        View.GONE
                    loadingDialog?.setLoading(false, activity)

                    // A status-1 response here is expected to carry a ResponsePurseBalance; the
                    // hard cast throws ClassCastException for any other type.
                    val purseBalanceRes = response.data as ResponsePurseBalance
                    // A wallet counts as present only when the response has a purseId; with hasW
                    // false, the confirm click opens TapAndGoDialogConfirmFragment even when
                    // nothing else is missing.
                    hasW = purseBalanceRes.purseId != null
                    walletBal = purseBalanceRes.purseBalance ?: ""
                    isRefillRequired = purseBalanceRes.isReplenishmentRequired ?: false
                    walletRefillAmount =
                        purseBalanceRes.replenishmentForPermitAmount?.toString() ?: "25"

                    // The active black-and-white style needs hasL, hasC and hasP all true, and
                    // hasW plays no part; the saved-cards observer runs the same block, so
                    // whichever response arrives last sets the final look.
                    if (hasL && hasC && hasP) {
                        requireView().findViewById<TextView>(R.id.tvConfirm).setBackgroundColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorBlackBart
                            )
                        )
                        requireView().findViewById<TextView>(R.id.tvConfirm).setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorWhite
                            )
                        )
                    } else {
                        requireView().findViewById<TextView>(R.id.tvConfirm).setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorGrey
                            )
                        )
                        requireView().findViewById<TextView>(R.id.tvConfirm).setBackgroundColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorGrey2
                            )
                        )
                    }
                }
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }
                0 -> {
                    requireView().findViewById<RelativeLayout>(R.id.rltvProgress).visibility =
                        View.GONE
                    loadingDialog?.setLoading(false, activity)
                    activity?.let {
                        it.showErrorAlert(response.errorMessage ?: "")
                    }
                }
                3 -> {
                    requireView().findViewById<RelativeLayout>(R.id.rltvProgress).visibility =
                        View.GONE
                    loadingDialog?.setLoading(false, activity)
                    activity?.let {
                        it.displayApiError((response.data ?: "").toString())
                    }
                }
                // Token expired: registers this fragment for the renewal callbacks and renews with
                // the fixed string "status"; onUpdateSuccess and onUpdateFailure do nothing
                // further here.
                5 -> {
                    if (context != null) {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(activity, false, "status")
                    }
                }
                4 -> {
                    requireView().findViewById<RelativeLayout>(R.id.rltvProgress).visibility =
                        View.GONE
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(
                        context,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        });

        // Handles the result of every updateTapAndGoSubscription call, whether it came from the
        // switch, the confirm button or onConfirm.
        viewModel.tapAndGoSubscription.observe(viewLifecycleOwner, Observer { response ->
            when (response?.status) {
                1 -> {
                    requireView().findViewById<RelativeLayout>(R.id.rltvProgress).visibility =
                        View.GONE
                    loadingDialog?.setLoading(false, activity)

                    // Subscription responses are read as ResponseSavedCards, and only
                    // tapAndGoSubscriberStatus is consulted.
                    val searchSavedCardRes =
                        response.data as ResponseSavedCards


                    // Publishes the requested state app-wide before the server status is checked,
                    // so BartApp.tabNGoSubcription follows subScription rather than
                    // tapAndGoSubscriberStatus.
                    BartApp.tabNGoSubcription = subScription
                    (requireActivity()).runOnUiThread {
                        // LiveData observers already run on the main thread, and runOnUiThread
                        // runs the block immediately when called there, so setValue is called on
                        // the main thread as it requires.
                        BartApp.backLiveData.value = LiveDataModelValue("tapandgo", subScription)
                    }

                    // A "subscribed" status opens the success dialog and leaves this one open; any
                    // other status shows the refund notice in AlertPaymentMethods and closes this
                    // dialog.
                    if (searchSavedCardRes.tapAndGoSubscriberStatus == "subscribed") {
                        val successFragment = SuccessTapAndGoInfoFragment()
                        activity?.supportFragmentManager?.let {
                            successFragment.show(it, SuccessTapAndGoInfoFragment::class.java.name)
                        }

                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.rltvProgress).visibility =
                            View.GONE
                        val bundle =
                            bundleOf("unsubscribe" to getString(R.string.you_have_disabled_the_tap_and_go_feature_to_receive_a_refund_of_your_wallet_balance_please_contact_us))
                        val alert = AlertPaymentMethods()
                        alert.arguments = bundle
                        activity?.supportFragmentManager?.let {
                            alert.show(it, AlertPaymentMethods::class.java.canonicalName)
                        }

                        // The alert was shown on the activity's fragment manager, so it stays
                        // visible after this dialog is dismissed.
                        dismiss()
                    }
                }
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }
                0 -> {
                    requireView().findViewById<RelativeLayout>(R.id.rltvProgress).visibility =
                        View.GONE
                    loadingDialog?.setLoading(false, activity)
                    activity?.let {
                        it.showErrorAlert(response.errorMessage ?: "")
                    }
                }
                3 -> {
                    requireView().findViewById<RelativeLayout>(R.id.rltvProgress).visibility =
                        View.GONE
                    loadingDialog?.setLoading(false, activity)
                    activity?.let {
                        it.displayApiError((response.data ?: "").toString())
                    }
                }
                5 -> {
                    if (context != null) {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(activity, false, "status")
                    }
                }
                4 -> {
                    requireView().findViewById<RelativeLayout>(R.id.rltvProgress).visibility =
                        View.GONE
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(
                        context,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        });

        // Fills the payment and licence sections and recomputes hasP and hasL; this is the
        // response behind every getSavedCards call, from onResume, the launcher result and the
        // app-wide update LiveData.
        viewModel.savedCardsLiveData.observe(viewLifecycleOwner, Observer { response ->
            when (response?.status) {
                1 -> {
                    requireView().findViewById<RelativeLayout>(R.id.rltvProgress).visibility =
                        View.GONE
                    loadingDialog?.setLoading(false, activity)

                    //Purse card
                    val searchSavedCardRes =
                        response.data as? ResponseSavedCards
                    isDataFromApi = true

                    // A null response or an empty token list takes the else branch, which hides
                    // the payment row and clears hasP but leaves listCards and savedCard as they
                    // were.
                    if (!searchSavedCardRes?.paymentTokens.isNullOrEmpty()) {
                        listCards.clear()
                        listCards.addAll(searchSavedCardRes?.paymentTokens!!)
                        // Only a token with isPrimary == true is taken, and with several the first
                        // one wins. With cards but none marked primary, savedCard becomes null and
                        // hasP false, so confirm still reports the missing primary card.
                        savedCard =
                            searchSavedCardRes?.paymentTokens?.firstOrNull { it.isPrimary == true }
                        viewModel.selectedPaymentMethod.set(PaymentProcessFragment.savedCard?.nickname)

                        if (savedCard != null) {
                            hasP = true
                            requireView().findViewById<LinearLayout>(R.id.llPaymentMethods).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tvPaymentMethods).text =
                                savedCard?.nickname
                        } else {
                            hasP = false
                            requireView().findViewById<LinearLayout>(R.id.llPaymentMethods).visibility =
                                View.GONE
                        }
                        setPaymentData()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.llPaymentMethods).visibility =
                            View.GONE
                        hasP = false
                    }
                    //licenceData

                    if (searchSavedCardRes?.licensePlate?.licencePlates.isNullOrEmpty().not()) {
                        val builder = StringBuilder()
                        val countryList =
                            searchSavedCardRes?.licensePlate?.licencePlates ?: return@Observer
                        for ((index, licencePlate) in countryList.withIndex()) {
                            if (index == countryList.size - 1) {
                                builder.append(licencePlate.plateNumber)
                            } else {
                                builder.append(licencePlate.plateNumber)
                                builder.append(", ")
                            }
                        }
                        requireView().findViewById<TextView>(R.id.tvVehicles)?.text =
                            builder.toString()
                        hasL = true
                        requireView().findViewById<TextView>(R.id.tvVehicles).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.tvVehicles)?.text = ""
                        hasL = false
                        requireView().findViewById<TextView>(R.id.tvVehicles).visibility = View.GONE
                    }

                    // Same rule as in the purse-balance observer: all three of hasL, hasC and hasP
                    // must be true for the active style.
                    if (hasL && hasC && hasP) {
                        requireView().findViewById<TextView>(R.id.tvConfirm).setBackgroundColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorBlackBart
                            )
                        )
                        requireView().findViewById<TextView>(R.id.tvConfirm).setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorWhite
                            )
                        )
                    } else {
                        requireView().findViewById<TextView>(R.id.tvConfirm).setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorGrey
                            )
                        )
                        requireView().findViewById<TextView>(R.id.tvConfirm).setBackgroundColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.colorGrey2
                            )
                        )
                    }
                }
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }
                0 -> {
                    requireView().findViewById<RelativeLayout>(R.id.rltvProgress).visibility =
                        View.GONE
                    loadingDialog?.setLoading(false, activity)
                    activity?.let {
                        it.showErrorAlert(response.errorMessage ?: "")
                    }
                }
                3 -> {
                    requireView().findViewById<RelativeLayout>(R.id.rltvProgress).visibility =
                        View.GONE
                    loadingDialog?.setLoading(false, activity)
                    activity?.let {
                        it.displayApiError((response.data ?: "").toString())
                    }
                }
                5 -> {
                    if (context != null) {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        // Here the renewal is given response.data, which must be a String for this
                        // cast to succeed, whereas the other two observers pass the fixed string
                        // "status".
                        UpdateMetaInfo.renewToken(
                            activity,
                            false,
                            response.data as String
                        )
                    }
                }
                4 -> {
                    requireView().findViewById<RelativeLayout>(R.id.rltvProgress).visibility =
                        View.GONE
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(
                        context,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }
                else -> {
                    // Any status outside 0 to 5, including a null response, shows a generic server
                    // error. Only this observer has such a fallback, and it leaves the progress
                    // overlay as it is.
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(
                        context,
                        getString(R.string.server_error),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        })
    }

    /**
     * Shows the message under the "error" key in AlertPaymentMethods, using this fragment's child
     * fragment manager so the alert belongs to this dialog rather than to the activity.
     */
    fun showErrors(message: String) {
        val bundle = Bundle()
        bundle.putString("error", message)
        AlertPaymentMethods().apply {
            arguments = bundle
            show(this@AccountsTapAndGoFragment.childFragmentManager, javaClass.canonicalName)
        }
    }

    /**
     * Binds every click target to onClick, and the toolbar arrow to dismissAllowingStateLoss,
     * which does not throw if the state has already been saved.
     */
    private fun setListener() {
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivVehicleInfo).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivClipperInfo).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivPaymentInfo).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.addLicence).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.addClipper).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.addPayment).setOnClickListener(this)
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { dismissAllowingStateLoss() }
        // Turning the switch off is blocked while an account deletion request is pending: the
        // switch is set back on and a Remote Config message is shown. Otherwise
        // UnsubscribeDialogConfirmFragment asks for confirmation and reports back through
        // onConfirm or onCancel.
        requireView().findViewById<SwitchCompat>(R.id.tapAndGoSwitch).setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                if (PrefsManager.get().getBoolean("PREF_ACCOUNT_DELETION_REQUEST", false)) {
                    requireView().findViewById<SwitchCompat>(R.id.tapAndGoSwitch).isChecked = true
                    val string =
                        FirebaseRemoteConfig.getInstance().getString("delete_account_access_alert")
                    showErrors(string)
                } else {
                    val bundle = Bundle()
                    bundle.putBoolean("TapnGo", true)
                    val unsubscribeDialog = UnsubscribeDialogConfirmFragment(this).apply {
                        arguments = bundle
                    }
                    // If the fragment has no activity, the listener returns without showing the
                    // dialog and the switch stays off.
                    unsubscribeDialog.show(activity?.supportFragmentManager ?: return@setOnCheckedChangeListener,
                        unsubscribeDialog.javaClass.canonicalName)
                }
            } else if (!isDialogCancelled) {
                // Turning the switch on sends the subscribe request straight away, without the
                // readiness or wallet checks the confirm button applies, unless isDialogCancelled
                // is set.
                viewModel.updateTapAndGoSubscription(SubscribeRequest("subscribe"))
            }


        }
    }

    /**
     * Routes clicks: the add buttons open their editors, the three info icons toggle their help
     * text, and confirm validates before it chooses a subscription path.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.addLicence -> {
                val fragment = AddLicenceNumberFragment()
                // The result listener is registered on the same activity fragment manager that
                // shows the editor and bound to viewLifecycleOwner, so it is removed with this
                // view; registering the same key again replaces the earlier listener.
                activity?.supportFragmentManager?.setFragmentResultListener(
                    "addLicenceNumber",
                    viewLifecycleOwner,
                    this
                )
                activity?.supportFragmentManager?.let {
                    fragment.show(it, AddLicenceNumberFragment::class.java.name)
                }
            }
            R.id.addClipper -> {
                val fragment = AddClipperCardsFragment()
                activity?.supportFragmentManager?.setFragmentResultListener(
                    "addClipperCard",
                    viewLifecycleOwner,
                    this
                )
                activity?.supportFragmentManager?.let {
                    fragment.show(it, AddClipperCardsFragment::class.java.name)
                }
            }
            R.id.addPayment -> {
                // Sends the token id from PaymentProcessFragment.savedCard, or an empty string
                // when it is null; the result comes back through the shared launcher, which
                // reloads saved cards.
                val intent = Intent(
                    context,
                    ChoosePaymentMethodActivity::class.java
                )
                    .putExtra("idToken", PaymentProcessFragment.savedCard?.paymentTokenId ?: "")
                    .putExtra("isFromTap", true)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                resultLauncherMonthlyParking.launch(intent)
            }
            R.id.ivVehicleInfo -> {
                // Each info icon flips only its own flag, and updateUI then redraws all three
                // sections from the flags.
                isVehicleSelected = !isVehicleSelected
                updateUI()
            }
            R.id.ivClipperInfo -> {
                isClipperSelected = !isClipperSelected
                updateUI()
            }
            R.id.ivPaymentInfo -> {
                isPaymentSelected = !isPaymentSelected
                updateUI()
            }
            R.id.tvConfirm -> {
                // isValidated returns a bundle whose "error" value is the literal string "null"
                // when nothing is missing; any other value is a user message that is passed
                // unchanged to AlertPaymentMethods.
                val bundle = isValidated()
                if (bundle.getString("error") == "null") {
                    // Three paths: with no wallet, the confirm dialog gets only the refill amount;
                    // with a wallet that needs a refill, it also gets IS_REFILL true; with a
                    // wallet that has enough balance, the subscription is sent directly with the
                    // overlay shown.
                    if (hasW == false) {
                        val fragment = TapAndGoDialogConfirmFragment()
                        val bundle2 = Bundle()
                        bundle2.putString("REFILL_AMT", walletRefillAmount)
                        fragment.arguments = bundle2
                        activity?.supportFragmentManager?.let {
                            fragment.show(it, fragment.javaClass.canonicalName)
                        }

                    } else if (isRefillRequired) {
                        val fragment = TapAndGoDialogConfirmFragment()
                        val bundle2 = Bundle()
                        bundle2.putString("REFILL_AMT", walletRefillAmount)
                        bundle2.putBoolean("IS_REFILL", isRefillRequired)
                        fragment.arguments = bundle2
                        activity?.supportFragmentManager?.let {
                            fragment.show(it, fragment.javaClass.canonicalName)
                        }
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.rltvProgress).visibility =
                            View.VISIBLE
                        viewModel.updateTapAndGoSubscription(SubscribeRequest("subscribe"))
                    }
                } else {
                    val alert = AlertPaymentMethods()
                    alert.arguments = bundle
                    activity?.supportFragmentManager?.let {
                        alert.show(it, AlertPaymentMethods::class.java.canonicalName)
                    }

                }
                // on confirm check if refill required done in on succes of response.
            }
        }
    }

    /**
     * Checks hasL, then hasC, then hasP, and reports only the first one missing; for example, with
     * no plates and no Clipper card the user sees only the licence message.
     */
    private fun isValidated() = Bundle().apply {
        when {
            hasL == false -> {
                putString(
                    "error",
                    getString(R.string.add_license_number_error)
                )
            }
            hasC == false -> {
                putString(
                    "error",
                    getString(R.string.please_add_at_least_one_clipper_card)
                )
            }
            hasP == false -> {
                putString(
                    "error",
                    getString(R.string.please_add_or_select_a_card_as_primary)
                )
            }
            else -> {
                putString(
                    "error",
                    "null"
                )
            }
        }
    }

    /**
     * While its flag is true, each section shows its help text and a drop-down arrow instead of
     * the info icon; the sections are independent, so several can be open at once.
     */
    private fun updateUI() {
        if (isVehicleSelected) {
            requireView().findViewById<TextView>(R.id.textView4).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivVehicleInfo)
                .setImageDrawable(getDrawable(requireContext(), R.drawable.ic_arrow_drop_down_black_24dp))
        } else {
            requireView().findViewById<TextView>(R.id.textView4).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivVehicleInfo)
                .setImageDrawable(getDrawable(requireContext(), R.drawable.ic_info_grey_24dp))
        }

        if (isClipperSelected) {
            requireView().findViewById<TextView>(R.id.textView5).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivClipperInfo)
                .setImageDrawable(getDrawable(requireContext(), R.drawable.ic_arrow_drop_down_black_24dp))
        } else {
            requireView().findViewById<TextView>(R.id.textView5).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivClipperInfo)
                .setImageDrawable(getDrawable(requireContext(), R.drawable.ic_info_grey_24dp))
        }

        if (isPaymentSelected) {
            requireView().findViewById<TextView>(R.id.textView6).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivPaymentInfo)
                .setImageDrawable(getDrawable(requireContext(), R.drawable.ic_arrow_drop_down_black_24dp))
        } else {
            requireView().findViewById<TextView>(R.id.textView6).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivPaymentInfo)
                .setImageDrawable(getDrawable(requireContext(), R.drawable.ic_info_grey_24dp))
        }

    }

    override fun onUpdateSuccess(data: Any?) {
    }

    override fun onUpdateFailure() {
    }

    /**
     * Only the addLicenceNumber key is handled: the plate's plateNumberEndingWith value is stored
     * in the view model and shown after the prefix string.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        if (requestKey == "addLicenceNumber") {
            val licencePlateReq = result.parcelable<LicencePlateRequest>("licence")
            viewModel.selectedLicenceNumber.set(licencePlateReq?.plateNumberEndingWith)
            requireView().findViewById<TextView>(R.id.tvLicenceNumber)?.text =
                getString(R.string.prefix_ending_with_licence_number) + licencePlateReq?.plateNumberEndingWith
        }
    }

    /**
     * Returns null when the key is absent; below API 33 the cast with as? also returns null when
     * the stored value has another type.
     */
    inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelable(key)
        else -> @Suppress("DEPRECATION") getParcelable(key) as? T
    }

    /**
     * subScription is set false before the unsubscribe request, so the success handler publishes
     * the off state.
     */
    override fun onConfirm() {
        subScription = false
        requireView().findViewById<RelativeLayout>(R.id.rltvProgress).visibility =
            View.VISIBLE
        viewModel.updateTapAndGoSubscription(SubscribeRequest("unsubscribe"))
    }

    /**
     * isDialogCancelled is set first because re-checking the switch calls its listener with true,
     * and the flag keeps that call from sending a subscribe request.
     */
    override fun onCancel() {
        isDialogCancelled = true
        requireView().findViewById<SwitchCompat>(R.id.tapAndGoSwitch).isChecked = true
    }

    private fun setPaymentData() {
    }
}
