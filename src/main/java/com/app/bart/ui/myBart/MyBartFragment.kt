/*
 * Shows the signed-in user's account menu as a full-screen dialog, with a time-based greeting, an
 * advisory banner, and rows for profile, rewards, favourites, notifications, settings, payment
 * history, logout and account deletion. On each onResume, wishInit reads the token and profile
 * from PrefsManager into apiToken, profile and userName, and the greeting and row visibility are
 * rebuilt from them, so an empty apiToken means "logged out" everywhere in the class. Row taps go
 * through onClick to activities, child dialogs or NotificationViewModel.deleteAccountApi. The
 * deletion result comes back through the deleteAccount LiveData in observerLogs, and the success
 * alert calls back into alertClickListener to clear the session. Activities opened through
 * resultLauncherLoginEdit refresh the greeting when they return RESULT_OK.
 */
package com.app.bart.ui.myBart

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.CommonModelResponse
import com.app.bart.model.LiveDataModelValue
import com.app.bart.ui.advisory.AdvisoryActivity
import com.app.bart.ui.myBart.favorites.FavoriteActivity
import com.app.bart.ui.myBart.loginSignUp.LoginSignUpActivity
import com.app.bart.ui.myBart.notifications.INotificationPresenter
import com.app.bart.ui.myBart.notifications.NotificationRepository
import com.app.bart.ui.myBart.notifications.NotificationSettingsActivity
import com.app.bart.ui.myBart.notifications.NotificationViewModel
import com.app.bart.ui.myBart.tripRewards.MyBartRewardsActivity
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.transactionHistory.CarpoolWarningsHistoryDialogFragment
import com.app.bart.ui.parking.transactionHistory.TransactionHistoryDialogFragment
import com.app.bart.ui.settings.SettingsActivity
import com.app.bart.utils.PrefsManager
import com.auth0.android.result.UserProfile
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.Calendar

/**
 * Acts in three roles: the click listener for every menu row, the OnDialogClick target handed to
 * the deletion-success alert, and the INotificationPresenter that the view model drives for
 * loading and error UI.
 */
class MyBartFragment : DialogFragment(), View.OnClickListener, AlertPaymentMethods.OnDialogClick,
    INotificationPresenter {
    /**
     * These values are only returned by getTimeOfDay and matched in getWishText, so only their
     * distinctness matters.
     */
    companion object {
        const val GOOD_MORNING = 0
        const val GOOD_EVENING = 1
        const val GOOD_NOON = 2

        /**
         * Gives the fragment an empty argument bundle, and nothing in this class reads from it.
         */
        fun start(): DialogFragment {
            val fragment = MyBartFragment()
            val arguments = Bundle()
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Assigned in onViewCreated, so the delete flow and observerLogs need the view to have been
     * created first.
     */
    private lateinit var viewModel : NotificationViewModel
    /**
     * These three fields are rewritten by wishInit on every onResume and after login or logout, so
     * they mirror PrefsManager rather than keeping state of their own.
     */
    private var profile: UserProfile? = null
    private var userName = ""
    private var apiToken = ""
    /**
     * Stays true until the first alert that is not "no delay", which forces the advisory list open
     * once; after that, the user's toggle from tvColorTitle is kept.
     */
    private var isFirstTimeAdvisory = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NORMAL with AppTheme makes the dialog take the app's theme instead of a dialog
        // theme, which lets it cover the screen like a page.
        setStyle(STYLE_NORMAL, R.style.AppTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature is requested on the freshly built dialog, before the fragment's view
        // is set as its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog

    }

    /**
     * Called from outside with advisory text, and it needs the view to exist because of
     * requireView. If the text equals the no_delay string, the whole rlMain banner is hidden.
     * Otherwise the banner is shown and tvData is set. The first time, llAdvisory is forced
     * VISIBLE; on later calls it keeps its current visibility.
     */
    fun setAdvisoryServiceAlert(data: String) {
        if (data == getString(R.string.no_delay)) {
            requireView().findViewById<RelativeLayout>(R.id.rlMain)?.visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlMain)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llAdvisory)?.visibility =
                if (isFirstTimeAdvisory)
                    View.VISIBLE
                else
                    requireView().findViewById<LinearLayout>(R.id.llAdvisory)?.visibility
                        ?: View.VISIBLE
            // Only cleared here, so hidden "no delay" updates leave the first-time expansion
            // pending.
            isFirstTimeAdvisory = false
            requireView().findViewById<TextView>(R.id.tvData)?.text = data
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // An event with type "updateLogin3" closes this screen. dismissAllowingStateLoss lets that
        // work even after state has been saved, and the observer is bound to the view lifecycle,
        // so it is removed with the view.
        BartApp.backLiveData.observe(viewLifecycleOwner) {
            if (it.type == "updateLogin3") {
                dismissAllowingStateLoss()
            }
        }
        return inflater.inflate(R.layout.layout_my_bart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment. setPresenter must come before any API call so
        // that loading and error callbacks reach this class, and observerLogs needs viewModel to
        // be assigned already.
        val factory = NotificationViewModel.Factory(NotificationRepository.getInstance())
        viewModel = ViewModelProvider(this, factory).get(NotificationViewModel::class.java)
        viewModel.setPresenter(this)
        observerLogs()
        // showLoading and hideLoading use this, so presenter callbacks assume onViewCreated has
        // run.
        loadingDialog = LoadingDialog(requireContext())
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, for example from login or settings, so greeting and
        // row visibility always reflect the current prefs. Setting the listeners again replaces
        // the earlier ones.
        setWishes()
        setListener()
    }

    /* set proper wish with name*/
    private fun setWishes() {
        // Must run before the next two calls, which both read apiToken and userName from it.
        wishInit()
        setProfileVisibility()
        requireView().findViewById<TextView>(R.id.tvWishes)?.text =
            getWishText(getTimeOfDay())
    }

    private fun wishInit() {
        apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
        profile =
            PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        userName = ""
        // Builds "first last" from Auth0 user metadata, and both values must be strings because of
        // the casts. For example, if first_name is "X" and last_name is absent, the result is "X "
        // with a trailing space; if neither is present, it is a single space.
        if (profile != null) userName =
            (profile!!.userMetadata?.get("first_name") ?: "") as String+" "+
                    (profile!!.userMetadata?.get("last_name") ?: "") as String
    }

    /*check api token and set views visibility as per api token is empty or not*/
    private fun setProfileVisibility() {
        // The argument describes the account rows; setViewsVisibility shows the login row in the
        // opposite state.
        if (apiToken.isEmpty()) setViewsVisibility(View.GONE)
        else setViewsVisibility(View.VISIBLE)
    }

    /*set views visibility as per api token is empty or not
     * @param visibility flag of view visibility */
    private fun setViewsVisibility(visibility: Int) {
        // The profile (login) row is the inverse of the argument. When logged out, GONE is passed,
        // so tvProfile becomes VISIBLE while logout, delete, history and edit rows become GONE.
        requireView().findViewById<TextView>(R.id.tvProfile)?.visibility =
            if (visibility == View.GONE) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.viewProfile)?.visibility =
            if (visibility == View.GONE) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tvLogout)?.visibility = visibility
        requireView().findViewById<TextView>(R.id.tvDeleteAccount)?.visibility = visibility
        requireView().findViewById<View>(R.id.viewDeleteAccount)?.visibility = visibility
        requireView().findViewById<TextView>(R.id.tvPaymentHistory)?.visibility = visibility
        requireView().findViewById<View>(R.id.viewHistory)?.visibility = visibility
        requireView().findViewById<View>(R.id.viewLogout)?.visibility = visibility
        requireView().findViewById<TextView>(R.id.tvEditProfile)?.visibility = visibility
        requireView().findViewById<View>(R.id.viewEditProfile)?.visibility = visibility
        requireView().findViewById<TextView>(R.id.tvParkingWarningsHistory)?.visibility = visibility
        requireView().findViewById<View>(R.id.viewParkingWarningHistory)?.visibility = visibility
        // The rewards row depends only on PREF_SUBSCRIPTION, not on the token; logout removes that
        // key, so it falls back to false and the row is hidden.
        if (PrefsManager.get().getBoolean("PREF_SUBSCRIPTION", false)) {
            requireView().findViewById<TextView>(R.id.tvRewards)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewRewards)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvRewards)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.viewRewards)?.visibility = View.GONE
        }
    }


    /*get wish text by timeOfDay value
    * @param timeOfDay calculated value of current time*/
    private fun getWishText(timeOfDay: Int): CharSequence {
        // getTimeOfDay only returns the three constants, so the else branch just defaults to the
        // evening text.
        return when (timeOfDay) {
            GOOD_MORNING -> getStringWishWithName(getString(R.string.good_morning))
            GOOD_NOON -> getStringWishWithName(getString(R.string.good_noon))
            GOOD_EVENING -> getStringWishWithName(getString(R.string.good_evening))
            else -> getStringWishWithName(getString(R.string.good_evening))
        }
    }

    /*@param wishWithoutName wish only without user name
    * return with api token user name or without name*/
    private fun getStringWishWithName(wishWithoutName: String): String {
        // For example, morning text plus userName "X Y" gives the morning wish followed by a space
        // and "X Y"; when logged out, only the wish is shown.
        return if (apiToken.isEmpty()) wishWithoutName
        else "$wishWithoutName $userName"
    }

    /*set all listener of view*/
    private fun setListener() {
        (requireView().findViewById<TextView>(R.id.tvProfile)!!).setOnClickListener(this)
        (requireView().findViewById<TextView>(R.id.tvEditProfile)!!).setOnClickListener(this)
        (requireView().findViewById<TextView>(R.id.tvRewards)!!).setOnClickListener(this)
        (requireView().findViewById<TextView>(R.id.tvSettings)!!).setOnClickListener(this)
        (requireView().findViewById<TextView>(R.id.tvLogout)!!).setOnClickListener(this)
        (requireView().findViewById<TextView>(R.id.tvFavourites)!!).setOnClickListener(this)
        (requireView().findViewById<TextView>(R.id.tvPaymentHistory)!!).setOnClickListener(this)
        (requireView().findViewById<TextView>(R.id.tvNotSettings)!!).setOnClickListener(this)
        (requireView().findViewById<TextView>(R.id.tvParkingWarningsHistory)!!).setOnClickListener(this)
        (requireView().findViewById<TextView>(R.id.tvDeleteAccount)!!).setOnClickListener(this)
        (requireView().findViewById<Toolbar>(R.id.toolbarProfile)!!)
            .setNavigationOnClickListener {
                // Toolbar back navigation closes the whole menu.
                dismissAllowingStateLoss()
            }
        (requireView().findViewById<TextView>(R.id.tvShowAll))?.setOnClickListener {
            // SINGLE_TOP avoids a second AdvisoryActivity when one is already on top of the stack.
            startActivity(
                Intent(activity, AdvisoryActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
        (requireView().findViewById<TextView>(R.id.tvColorTitle))?.setOnClickListener {
            // Toggles the advisory list, and this is the state that setAdvisoryServiceAlert keeps
            // after its first call.
            requireView().findViewById<LinearLayout>(R.id.llAdvisory)?.visibility =
                if (requireView().findViewById<LinearLayout>(R.id.llAdvisory)?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    /**
     * Ids not listed below, and a null view, do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Profile and edit-profile share one route: login when the token is empty, edit
            // profile otherwise.
            R.id.tvProfile -> openAsPerToken()
            R.id.tvEditProfile -> openAsPerToken()
            R.id.tvDeleteAccount -> {
                // Deletion needs a token. Once a deletion request has been recorded in prefs, a
                // remote-config notice is shown instead of asking again.
                if(PrefsManager.get().getString("PREF_API_TOKEN", "").isEmpty()) return
                if(PrefsManager.get().getBoolean("PREF_ACCOUNT_DELETION_REQUEST", false)){
                    val message = FirebaseRemoteConfig.getInstance().getString("delete_account_access_alert")
                    // The code argument is ignored by showError.
                    showError(0, message)
                }
                else alertForDeleteAccount()
            }
            R.id.tvRewards -> openMyBartRewardsActivityActivityForResult()
            R.id.tvFavourites -> startActivity(
                Intent(activity, FavoriteActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
            R.id.tvNotSettings ->{
                // From API 33, POST_NOTIFICATIONS is a runtime permission. If notifications are
                // disabled, it is requested first and notificationPermission decides where to go
                // next; older versions open the settings screen directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
                        startActivity(
                            Intent(activity, NotificationSettingsActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        )
                    } else notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    startActivity(
                        Intent(activity, NotificationSettingsActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    )
                }
            }
            R.id.tvSettings -> startActivity(
                Intent(activity, SettingsActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
            R.id.tvLogout -> showLogoutDialog()
            R.id.tvPaymentHistory -> {
                val dialog = TransactionHistoryDialogFragment()
                // The `?: return` leaves onClick without showing anything when the fragment has no
                // activity. The class name serves as the fragment tag.
                dialog.show(
                    activity?.supportFragmentManager ?: return,
                    dialog.javaClass.canonicalName
                )
            }
            R.id.tvParkingWarningsHistory -> {
                val dialog = CarpoolWarningsHistoryDialogFragment()
                val bundle = Bundle()
                // The history dialog reads this flag from its arguments.
                bundle.putBoolean("isCarpool",true)
                dialog.arguments=bundle
                dialog.show(
                    activity?.supportFragmentManager ?: return,
                    dialog.javaClass.canonicalName
                )
            }

        }
    }



    fun alertForDeleteAccount() {
        // Reuses the logout dialog layout but replaces its title and message, so the "logout"
        // button here confirms deletion. The dialog is dismissed before the API call, and the
        // outcome arrives through the deleteAccount LiveData handled in observerLogs.
        val dialog = Dialog(ContextThemeWrapper(activity, R.style.Theme_Window_NoMinWidth))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_logout)
       val tvTitle =
           dialog.findViewById<TextView>(R.id.tvTitleDialog)
       val tvMessage =
           dialog.findViewById<TextView>(R.id.tvMessageDialog)
        tvTitle.text = getString(R.string.request_account_deletion)
        tvMessage.text = getString(R.string.delete_account_content)
        dialog.findViewById<TextView>(R.id.tvLogoutDialog).setOnClickListener {
            dialog.dismiss()
            viewModel.deleteAccountApi()
        }
        dialog.findViewById<TextView>(R.id.tvCancelDialog).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /*observe delete account response and show result alert*/
    private fun observerLogs() {
        val observer =
            Observer<CommonModelResponse> { accountDeleteResponseModel ->
                val bundle = Bundle()
                // On success, PREF_ACCOUNT_DELETION_REQUEST is stored so later delete taps show
                // the remote-config notice. The message is passed under "request_sent", while
                // failures use the server detail, or a generic string when detail is null, under
                // "error".
                if (accountDeleteResponseModel.status == "success") {
                    PrefsManager.get().save("PREF_ACCOUNT_DELETION_REQUEST", true)
                    val message= FirebaseRemoteConfig.getInstance()
                        .getString("account_delete_alert_message")
                    bundle.putString("request_sent", message)}
                else {
                    val errorMessage = accountDeleteResponseModel.detail?:getString(R.string.something_went_wrong)
                    bundle.putString("error", errorMessage)
                }
                // On success this is passed as the click callback, so confirming the alert runs
                // alertClickListener, which logs the user out. Error alerts are built without it.
                val alertPaymentMethods =
                    if (accountDeleteResponseModel.status == "success") AlertPaymentMethods(this)
                    else AlertPaymentMethods()
                // Not cancelable, so the user has to press the alert's button; on success, that
                // press is the path into alertClickListener.
                alertPaymentMethods.isCancelable = false
                alertPaymentMethods.arguments = bundle
                alertPaymentMethods.show(
                    childFragmentManager,
                    alertPaymentMethods.javaClass.canonicalName
                )
            }
        // Bound to the view lifecycle, so a newly started observer also receives the latest value
        // already held by deleteAccount.
        viewModel.deleteAccount.observe(viewLifecycleOwner, observer)
    }

    private fun openAsPerToken() {
        if (apiToken.isEmpty()) {
            openLoginActivityForResult()
        } else {
            openEditProfileActivityForResult()
        }
    }

    /**
     * Rewards, login and edit profile all share resultLauncherLoginEdit, so any of them returning
     * RESULT_OK refreshes the greeting.
     */
    fun openMyBartRewardsActivityActivityForResult() {
        val intent = Intent(activity, MyBartRewardsActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        resultLauncherLoginEdit.launch(intent)
    }

    fun openLoginActivityForResult() {
        val intent = Intent(activity, LoginSignUpActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        resultLauncherLoginEdit.launch(intent)
    }

    fun openEditProfileActivityForResult() {
        val intent = Intent(activity, EditProfileActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        resultLauncherLoginEdit.launch(intent)
    }

    /**
     * Registered as a field initializer, which is before the fragment reaches CREATED, as
     * registerForActivityResult requires. Non-OK results change nothing here, though onResume
     * still reloads the greeting on return.
     */
    var resultLauncherLoginEdit = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            setWishes()
        }
    }

    /*show logout confirmation dialog*/
    private fun showLogoutDialog() {
        // Uses the layout's own default title and message, unlike alertForDeleteAccount.
        val dialog = Dialog(ContextThemeWrapper(activity, R.style.Theme_Window_NoMinWidth))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_logout)
        dialog.findViewById<TextView>(R.id.tvLogoutDialog).setOnClickListener {
            // The session is cleared before the dialog closes, so the menu already shows its
            // logged-out state behind it.
            setDataAsLogout()
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tvCancelDialog).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /*clear as pref user login data*/
    private fun setDataAsLogout() {
        // Removes tokens, profile, subscription, expiry, favourites, the deletion flag and the
        // carpool key, then clears the Auth0 credentials manager. setWishes then reads the
        // now-empty token and switches to the logged-out greeting and rows.
        PrefsManager.get().remove("PREF_API_TOKEN")
        PrefsManager.get().remove("PREF_API_ID_TOKEN")
        PrefsManager.get().remove("PREF_API_REFRESH_TOKEN")
        PrefsManager.get().remove("PREF_PROFILE_DATA")
        PrefsManager.get().remove("PREF_SUBSCRIPTION")
        PrefsManager.get().remove("PREF_EXPIRE_AT")
        PrefsManager.get().remove("PREF_FAV_STATIONS")
        PrefsManager.get().remove("PREF_ACCOUNT_DELETION_REQUEST")
        PrefsManager.get().remove("carpoolIdCop")
        BartApp.credentialsManager.clearCredentials()
        BartApp.tabNGoSubcription = false
        userName = ""
        setWishes()
        setProfileVisibility()
        // Tells other observers that login state and favourites changed. The type
        // "updateLoginLogout" is not the "updateLogin3" that closes this screen, so the menu stays
        // open. Assigning .value requires the main thread, which holds for these click handlers.
        BartApp.backLiveData.value = LiveDataModelValue("updateLoginLogout", false)
        BartApp.favUnfavStationsLiveData.value = "favChanged"
    }

    /*return time of day constant for current hour
    * as per time of day return wish as per morning/evening/afternoon/ */
    private fun getTimeOfDay(): Int {
        // Uses the device's local hour: 0–11 is morning, 12–15 is noon, and 16–23 is evening. For
        // example, 15 gives GOOD_NOON and 16 gives GOOD_EVENING.
        val rightNow = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        return if (rightNow in 0..11) {
            GOOD_MORNING
        } else if (rightNow in 12..15) {
            GOOD_NOON
        } else GOOD_EVENING
    }

    /**
     * Assigned in onViewCreated; accessing it earlier throws.
     */
    lateinit var loadingDialog: LoadingDialog

    /**
     * If permission is granted, the notification settings screen opens. If it is denied, the user
     * is sent to this app's system details page to enable notifications by hand.
     */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission())
        { isGranted: Boolean ->
            if (isGranted) {
                startActivity(
                    Intent(activity, NotificationSettingsActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            } else {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", activity?.packageName, null)
                intent.data = uri
                startActivity(intent)
            }
        }

    /**
     * Called by NotificationViewModel through the presenter set in onViewCreated.
     */
    override fun showLoading() {
        loadingDialog.setLoading(true, activity)
    }

    override fun hideLoading() {
        loadingDialog.setLoading(false, activity)
    }

    /**
     * Shows the message under the "error" key in an alert built without a click callback, unlike
     * the deletion-success alert.
     */
    override fun showError(code: Int, message: String) {
        val alertPaymentMethods = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", message)
        alertPaymentMethods.arguments=bundle
        alertPaymentMethods.show(
            childFragmentManager,
            alertPaymentMethods.javaClass.canonicalName
        )
    }

    /**
     * Does nothing, because the deletion success alert is produced by the deleteAccount observer
     * instead.
     */
    override fun showSuccess(title: String, message: String) {
    }

    /**
     * Runs the same cleanup as confirming the logout dialog, including the login-state broadcast.
     */
    override fun alertClickListener() {
        setDataAsLogout()
    }

}
