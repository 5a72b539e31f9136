/*
 * Main screen of the app: it hosts four tab fragments inside a drawer layout with a bottom bar,
 * and keeps the toolbar, status bar, back arrow and checked tab in step with whichever fragment is
 * shown. At start it builds the route and station lists in a fixed chain. Cached or bundled routes
 * load first, then bundled stations, then stations from the network, then routes from the network,
 * and each list is cached in PrefsManager. It also sends notification intents to the matching
 * screens and polls advisories on a timer. It schedules one remote config refresh, asks for
 * location permission and streams location results to a listener, to preferences and to the shared
 * BartApp.backLiveData. Much of the state is shared through the companion flag isResumedHome,
 * BartApp fields and the bottom bar's checked item, and setDarkToolbar must run after
 * isResumedHome is set so the right top margin is applied.
 */
package com.app.bart.ui.mainHome

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.model.InnerModelValue
import com.app.bart.model.LiveDataModelValue
import com.app.bart.model.advisory.RootAdvisory
import com.app.bart.model.routes.RouteItem
import com.app.bart.model.routes.RoutesResponse
import com.app.bart.model.station.NorthPlatforms
import com.app.bart.model.station.NorthRoutes
import com.app.bart.model.station.SouthPlatforms
import com.app.bart.model.station.SouthRoutes
import com.app.bart.model.station.StationResponse
import com.app.bart.model.stationDetails.StationNew
import com.app.bart.network.RetrofitClient
import com.app.bart.ui.MapImageView
import com.app.bart.ui.advisory.AdvisoryActivity
import com.app.bart.ui.advisory.AdvisoryRepository
import com.app.bart.ui.advisory.AdvisoryViewModel
import com.app.bart.ui.base.LocationListenerInterface
import com.app.bart.ui.fareCalculator.FareCalculatorActivity
import com.app.bart.ui.myBart.FeedbackActivity
import com.app.bart.ui.myBart.MyBartFragment
import com.app.bart.ui.parking.parkingMain.ParkingFragment
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.paymentMethods.SavedCardsViewModel
import com.app.bart.ui.planTrip.PlanTripMainFragment
import com.app.bart.ui.reportIssue.ReportIssueMainActivity
import com.app.bart.ui.schedule.ScheduleActivity
import com.app.bart.ui.stations.StationFragment
import com.app.bart.ui.stations.stationDetails.StationInfoActivity
import com.app.bart.ui.webView.WebViewActivity
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.AppConstants
import com.app.bart.utils.FileUtils
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.hideKeyboard
import com.app.bart.utils.isInteractive
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import java.net.UnknownHostException
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity acts as the home fragment's advisory and favourite callback and the trip planner's
 * step callback. Its onClick serves every drawer header entry and the profile icon registered in
 * setSideMenuItemClick and setClickListener.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener,
    HomeFragment.OnAdvisoryAndFavChanged, PlanTripMainFragment.OnStepChanged {

    /**
     * Assigned to supportFragmentManager in onCreate before startApp runs. setCurrentFragment
     * reaches the manager only through this field with safe calls, so a call made before that
     * assignment adds nothing.
     */
    var framentManager: FragmentManager? = null
    /**
     * Receives every location result built in locationCallBackPeriodic. While it is null, results
     * are only cached in preferences and broadcast on backLiveData.
     */
    var mOnEventListener: LocationListenerInterface? = null

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    fun setOnEventListener(listener: LocationListenerInterface?) {
        this.mOnEventListener = listener
    }

    /**
     * Called when the trip planner changes step; it only hides the menu logo icon.
     */
    override fun onStepChange() {
        setLogoOrBack(false)
    }


    override fun onRestart() {
        super.onRestart()
        println("--------  RESTART")
    }

    override fun onStop() {
        super.onStop()
        println("--------  onStop")

    }
    /**
     * Set true at the start of onBackPressed and cleared by the back stack listener when a tab
     * fragment ends up last; otherwise it is only logged.
     */
    var backClicked = false

    /**
     * The activity receives a new intent here instead of being created again. A TapnGoSubscribed
     * extra that is present and true switches to the home tab and reloads tap-and-go instead of
     * routing a notification. The default of true in getBooleanExtra never matters, because
     * hasExtra is checked first.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.hasExtra("TapnGoSubscribed") == true
            && intent.getBooleanExtra("TapnGoSubscribed", true)
        ) {
            // setDarkToolbar reads this flag and then gives the light home toolbar a 160 top
            // margin.
            BartApp.tabNGoSubcription = true
            // Setting selectedItemId fires the listener from setupBottomTab, which shows the home
            // fragment.
            findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId =
                R.id.homeFragment
            firstFragment.loadTapAndGo()
        } else {
            doRedirectionAsPerNotification(intent)
        }

    }

    /**
     * Routes an intent by its notification_type extra. The body extra carries a station
     * abbreviation for departures or a page address for news. A missing type becomes an empty
     * string and falls to the else branch, which only reacts to the SHOW_ADVISORY action.
     */
    private fun doRedirectionAsPerNotification(intent: Intent?) {
        if (intent == null) return
        val type = intent.extras?.getString("notification_type") ?: ""
        val data = intent.extras?.getString("body") ?: ""

        when (type) {
            "ServiceAdvisory" -> {
                // Page 0 opens the advisory screen on its first page; the elevator status case
                // uses page 1. SINGLE_TOP reuses an advisory screen that is already on top.
                startActivity(
                    Intent(
                        this,
                        AdvisoryActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("page", 0)
                )
            }

            "StationDepartures" -> {
                // Gson needs the TypeToken to keep the element type of the generic list at
                // runtime.
                val listType = object : TypeToken<ArrayList<StationResponse>>() {}.type
                // With the empty default, Gson returns null, so list can be null and the lookup
                // below then yields no item.
                val list = Gson().fromJson<List<StationResponse?>>(
                    PrefsManager.get().getString("PREF_STATIONS", ""),
                    listType
                )
                // Example: a body of "ABC" picks the first cached station whose abbr equals "ABC".
                // No match leaves item null.
                val item = list?.firstOrNull {
                    it?.abbr == data
                }

                // Favourites are only consulted when some were saved. A value that fails to parse
                // falls back to an empty list, which marks the station as not a favourite.
                if (PrefsManager.get().getString("PREF_FAV_STATIONS", "").isNotEmpty()
                ) {
                    val list = try {
                        Gson().fromJson<ArrayList<StationResponse?>>(
                            PrefsManager.get().getString("PREF_FAV_STATIONS", ""),
                            listType
                        )
                    } catch (e: Exception) {
                        ArrayList<StationResponse?>()
                    }
                    // The station is a favourite when it is found in the saved favourites
                    item?.is_fav = list.indexOfFirst { it?.abbr == item?.abbr } != -1
                }
                // Without a matching cached station the notification opens nothing.
                if (item != null)
                    startActivity(
                        Intent(
                            this,
                            StationInfoActivity::class.java
                        ).putExtra("closest_station", item)
                    )
            }
            "StationElevatorStatus" -> {
                startActivity(
                    Intent(
                        this,
                        AdvisoryActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("page", 1)
                )
            }
            "StationParkingAvailability" -> {
            }
            "News" -> {
                val title = getString(R.string.news)
                // The notification body is used directly as the page address, with the localized
                // news title.
                WebViewActivity.start(this, data, title)
            }
            else -> {
                // Launches without a known notification type still honour the SHOW_ADVISORY
                // action; any other action is ignored.
                when (intent.action) {
                    "SHOW_ADVISORY" -> {
                        startActivity(Intent(this, AdvisoryActivity::class.java))
                    }
                }
            }
        }
    }

    /**
     * Removes any success listener set earlier, then asks UpdateMetaInfo to refresh after the
     * favourites change.
     */
    override fun onFavChanged() {
        UpdateMetaInfo.setUpdateSuccessListener(null)
        UpdateMetaInfo.updateMetaInfo(this)
    }


    /**
     * Switches between the dark header used on the stations, plan trip and parking tabs and the
     * light, transparent header of the home tab. Dark sets a black status bar and clears the
     * light-status-bar flag so the status icons draw light; light does the reverse. Each branch
     * also updates BartApp.marginToolBar, which setMarginToMain applies last.
     */
    private fun setDarkToolbar(isDark: Boolean) {


        if (isDark) {
            val ts = findViewById<Toolbar>(R.id.toolbar)
            ts.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlackBart))

            findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
            window.statusBarColor = ContextCompat.getColor(this, R.color.black)
            // A bitwise and with the inverted flag clears only that flag and keeps every other
            // system UI bit.
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            // Reset to 0 here so the dark header never carries the extra top offset.
            BartApp.marginToolBar = 0
            findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_menu_white_24dp)
        } else {

            // The margin is raised only when subscribed; otherwise it keeps whatever value it last
            // had.
            if (BartApp.tabNGoSubcription) BartApp.marginToolBar = 160
            findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_menu_black_24dp)
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorWhite)
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            val ts = findViewById<Toolbar>(R.id.toolbar)
            ts.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))

        }
        // Must run after marginToolBar is updated above, because it reads that value.
        setMarginToMain()

    }

    /**
     * Uses BartApp.marginToolBar as the toolbar's top margin only while isResumedHome is true, and
     * 0 otherwise. Example: subscribed and on home gives a 160 px top margin, while any other tab
     * gives 0. The left, right and bottom margins are kept, and the cast requires the toolbar's
     * parent to be a RelativeLayout.
     */
    fun setMarginToMain() {
        val margin = if (isResumedHome) BartApp.marginToolBar else 0
        val layoutParams = findViewById<Toolbar>(R.id.toolbar).layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(layoutParams.leftMargin, margin, layoutParams.rightMargin, layoutParams.bottomMargin)
        findViewById<Toolbar>(R.id.toolbar).layoutParams = layoutParams
        // requestLayout makes the new margin take effect on the next layout pass.
        findViewById<Toolbar>(R.id.toolbar).requestLayout()
    }

    /**
     * Swaps the menu logo for the back arrow or back again, and records the choice in
     * isBackNeeded. The plan trip tab reads that flag to restore the arrow when it is selected
     * again.
     */
    private fun setBack(isBack: Boolean) {

        if (isBack) {
            isBackNeeded = true
            findViewById<ImageView>(R.id.ivLogo)?.visibility = View.GONE
            findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE

        } else {
            findViewById<ImageView>(R.id.ivLogo)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivBack)?.visibility = View.GONE
            isBackNeeded = false
        }
    }

    /**
     * Set by selectStation and cleared by onItemSelectedStation. While it is true, selecting the
     * stations tab returns false, so the bottom bar does not mark that item.
     */
    var isFromSearch = false
    /**
     * Holds the last station passed to onItemSelectedStation.
     */
    var itemStation: StationResponse? = null

    companion object {
        /**
         * Request code passed to startResolutionForResult when the device location settings need
         * the user to change them.
         */
        const val REQUEST_CHECK_SETTINGS = 2
        /**
         * Lives in the companion, so every instance shares it. The tab handlers, onResume and the
         * station-pick methods set it, and setMarginToMain reads it.
         */
        var isResumedHome = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.layout_new_drawer)

        // When the system recreates the activity with saved state, it finishes itself and starts a
        // fresh instance instead of restoring its fragments. The rest of onCreate still runs on
        // this instance before it goes away.
        if (savedInstanceState != null) {
            finish()
            startActivity(Intent(this, MainActivity::class.java))
        }

        val factory = InjectorUtils.provideSavedCardsViewModelFactory()

        // Seeds the activity-scoped SavedCardsViewModel with the daily permit and program types
        // before any tab is shown.
        val viewModel = ViewModelProvider(this, factory).get(SavedCardsViewModel::class.java)
        viewModel.selectedPermitTypeType.value = "DAILY"
        viewModel.selectedProgramType.value = "DLY"


        // Created before permissionCheck, because the grant path ends in requestLocationUpdates on
        // this client.
        fusedLocationClient =
            LocationServices.getFusedLocationProviderClient(this)
        permissionCheck()
        // Must be set before startApp, because setViewPager adds the home fragment through this
        // field.
        framentManager = supportFragmentManager
        // Starts with the light home header.
        setDarkToolbar(false)

        // Handles shared LiveData events by type. broadCastGotoParking marks the parking item at
        // index 3. loginParking with true restores the logo and reruns onResume to refresh the
        // profile icon. The three update-login types restore the logo when value is true and
        // otherwise rerun onResume; an inner backClick with value false then shows the back arrow.
        // onbackVisibility with true shows the back arrow.
        BartApp.backLiveData.observe(this) {
            if (it.type == "broadCastGotoParking") {
                findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(3).isChecked =
                true
            } else if (it.type == "loginParking" && it.value == true) {
                setBack(false)
                // Calling onResume directly reruns setProfileIcon and the home and back-arrow
                // checks without a lifecycle change.
                onResume()
            } else if (it.type == "updateLogin" || it.type=="updateLoginDialog" || it.type=="updateLoginLogout") {
                if (it.value == true) setBack(false) else onResume()
                if (it.innerData != null) {
                    if(it.innerData!!.type=="backClick" && it.innerData!!.value==false){
                        setBack(true)
                    }
                }

            } else if (it.type == "onbackVisibility" && it.value == true) {
                setBack(true)
            }
        }

        // Schedules a single remote config refresh one hour after start.
        startFirebaseFetcher()
        // Runs the click setup, toolbar, drawer header, first fragment with its back stack
        // listener and timer, and tab listener, in that order. Last comes the data chain, which
        // blocks this thread while it reads the cached or bundled lists.
        startApp()
        // The toolbar back arrow goes through the same onBackPressed logic as the system back key.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        // Handles a notification that launched the activity; later notifications arrive through
        // onNewIntent.
        doRedirectionAsPerNotification(intent)
    }

    /**
     * Main-looper handler kept in a field so onDestroy can remove the pending fetch.
     */
    private var handlerFirebase: Handler? = null
    /**
     * Assigned in startFirebaseFetcher, which onCreate always calls, so onDestroy can read it.
     */
    private lateinit var taskFirebaseRemote: Runnable

    private fun startFirebaseFetcher() {

        // Create the Runnable
        taskFirebaseRemote = Runnable {
            // fetch(3600) accepts cached values up to one hour old. Only on success is
            // fetchAndActivate called, so the fetched values become active.
            BartApp.firebaseRemoteInstance.fetch(3600).addOnCompleteListener {
                if (it.isSuccessful) {
                    BartApp.firebaseRemoteInstance.fetchAndActivate()
                }
            }

        }

        // Run the fetch once, one hour from now
        handlerFirebase = Handler(Looper.getMainLooper())
        // 3600000 ms is one hour. The runnable never reposts itself, so this runs at most once per
        // activity instance.
        handlerFirebase?.postDelayed(taskFirebaseRemote, 3600000L)

    }

    private fun startApp() {
        setClickListener()
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        setSideMenuItemClick()
        setViewPager()
        setupBottomTab()
        getAllRoutes()
    }

    /**
     * Set true in onPause and false in onResume.
     */
    var activityPaused = false
    override fun onPause() {
        super.onPause()
        activityPaused = true
    }

    /**
     * Also invoked directly by the backLiveData observer. Each call refreshes the profile icon,
     * sets the shared isResumedHome flag when the home item (index 0) is checked, and hides the
     * back arrow when the back stack is empty.
     */
    override fun onResume() {
        super.onResume()
        activityPaused = false
        setProfileIcon()
        val menu = findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
        if (menu.getItem(0).isChecked) isResumedHome = true
        if (supportFragmentManager.backStackEntryCount == 0) {
            setBack(false)
        }
    }

    /**
     * Decides whether to show the in-app rating prompt, and only for signed-in users (non-empty
     * PREF_API_TOKEN). The first call just stores the current time and returns. Later calls
     * compare the ms elapsed since then with a limit that depends on the selected tab and on
     * PREF_IS_RATING_SHOW_FIRST.
     */
    private fun checkAndShowInAppRating() {
        if (PrefsManager.get().getString("PREF_API_TOKEN", "").isNotEmpty()) {
            val millis = PrefsManager.get().getLong("PREF_TIME_MILLIS_RATING", 0);
            val isRatingShowFirst =
                PrefsManager.get().getBoolean("PREF_IS_RATING_SHOW_FIRST", false);
            when {
                millis == 0L -> {
                    PrefsManager.get().save(
                        "PREF_TIME_MILLIS_RATING", Calendar.getInstance()
                            .timeInMillis
                    )
                    return
                }
            }
            val ratingTime = ApiConstants.RATING_TIME
            val ratingTimeHome = ApiConstants.RATING_TIME_HOME
            val ratingTimeTripPlan = ApiConstants.RATING_TIME_TRIP_PLAN
            val calendarInstance = Calendar.getInstance().timeInMillis
            val isShowRating = when (findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId) {
                // When PREF_IS_RATING_SHOW_FIRST is set, the limit is 60 × RATING_TIME × 30 days
                // in ms; otherwise it is a number of minutes. Example: RATING_TIME_HOME = 5 gives
                // 300000 ms. The home tab also needs IS_RATING_ON_HOME, the stations tab uses the
                // trip plan minutes and IS_RATING_ON_TRIP_PLAN, and any other tab never shows the
                // prompt. The leading 60L makes the long product use Long arithmetic.
                R.id.homeFragment -> (calendarInstance - millis > if (isRatingShowFirst) 60L * ratingTime * 30 * 24 * 60 * 1000 else ratingTimeHome * 60 * 1000) && ApiConstants.IS_RATING_ON_HOME
                R.id.stationFragment -> (calendarInstance - millis > if (isRatingShowFirst) 60L * ratingTime * 30 * 24 * 60 * 1000 else ratingTimeTripPlan * 60 * 1000) && ApiConstants.IS_RATING_ON_TRIP_PLAN
                else -> false
            }

            if (isShowRating) {
                val manager = (BartApp.managerReviewFlow)
                // The request yields the info object that launchReviewFlow needs; a failed request
                // only prints its exception.
                val request = manager.requestReviewFlow()
                request.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val reviewInfo = task.result
                        val flow = manager.launchReviewFlow(this, reviewInfo)
                        flow.addOnCompleteListener { }
                    } else {
                        task.exception?.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Reads the token on a new thread, then sets the profile image on the UI thread. A non-empty
     * token gives the signed-in icon and an empty one the logged-out icon. The safe call skips the
     * update if the view is absent.
     */
    private fun setProfileIcon() = thread {
        val token = PrefsManager.get().getString("PREF_API_TOKEN", "")
        runOnUiThread {
            if (token.isNotEmpty()) {
                findViewById<AppCompatImageView>(R.id.ivProfile)?.apply {
                    setImageResource(R.drawable.ic_profile_new)
                }
            } else {
                findViewById<AppCompatImageView>(R.id.ivProfile)?.apply {
                    setImageResource(R.drawable.ic_profile_logout)
                }
            }
        }

    }

    /**
     * Polling timer created in initTimer and cancelled in onDestroy.
     */
    private var timer: Timer? = null
    private var runnable: TimerTask? = null
    /**
     * Runs getAdvisoryData on the timer's own background thread, first after 10 s and then every
     * 15 s. Fixed rate times each run from the first start, and polling continues until onDestroy
     * cancels the timer.
     */
    private fun initTimer() {
        timer = Timer()
        runnable = object : TimerTask() {
            override fun run() {
                Executors.newSingleThreadExecutor()
                print("----------Executer service")
                getAdvisoryData()
            }
        }

        timer?.scheduleAtFixedRate(runnable, 10000L, 15000L)
    }

    /**
     * Kept in a field so each poll can detach the previous observers before observing the new
     * LiveData.
     */
    private var advisoryData: LiveData<RootAdvisory>? = null

    /**
     * Runs on the timer thread. ViewModelProvider with this activity returns the same
     * AdvisoryViewModel on every tick. The work is posted to the main looper, because LiveData
     * observers must be added there. It only runs when isInteractive(this) is true, and every
     * RootAdvisory received is handed to MainActivityAdvisoryDataAction.
     */
    private fun getAdvisoryData() {
        val repository = AdvisoryRepository.getInstance()
        val factory = AdvisoryViewModel.Factory(application, repository)
        val viewModel = ViewModelProvider(this, factory)
            .get(AdvisoryViewModel::class.java)

        val handler = Handler(Looper.getMainLooper())
        handler.post {
            if (isInteractive(this)) {
                // Each tick runs through this again while the activity is interactive, so the
                // earlier observer is removed before another is added on the same lifecycle.
                advisoryData?.removeObservers(this)
                advisoryData = viewModel.getAdvisoryData("bsa")
                advisoryData?.observe(this) {
                    MainActivityAdvisoryDataAction(this).invoke(it)
                }
            }
        }
    }

    /**
     * Shows an advisory message in the banner unless it equals the no_delay text, in which case
     * the banner keeps its last text. The first message that differs clears isFirstTimeAdvisory.
     */
    fun notifyFragments(msg: String) {
        if (msg != getString(R.string.no_delay)) {
            findViewById<TextView>(R.id.tvData)?.text = msg
            isFirstTimeAdvisory = false
        }
        if (!findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(1).isChecked) {
            findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(3).isChecked
        }

    }

    /**
     * Starts true and becomes false after the first message in notifyFragments that differs from
     * the no_delay text.
     */
    private var isFirstTimeAdvisory = true

    /**
     * Drives the second banner from ApiConstants. A non-empty ADV_MSG_INFO shows the banner
     * expanded with its title and text; the title toggles the details, and show-all opens
     * ADV_MSG_URL_INFO in the web view with an empty title. An empty message hides the whole
     * banner.
     */
    private fun showWarningAdv() {
        if (ApiConstants.ADV_MSG_INFO.isNotEmpty()) {
            findViewById<RelativeLayout>(R.id.rlMain2)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvColorTitle2)?.text = ApiConstants.ADV_TITLE
            findViewById<TextView>(R.id.tvData2)?.text = ApiConstants.ADV_MSG_INFO
            findViewById<TextView>(R.id.tvShowAll2)?.setOnClickListener {
                WebViewActivity.start(
                    this,
                    ApiConstants.ADV_MSG_URL_INFO,
                    ""
                )
            }
            findViewById<TextView>(R.id.tvColorTitle2)?.setOnClickListener {
                // Each tap flips the details between visible and gone.
                findViewById<LinearLayout>(R.id.llAdvisory2)?.visibility =
                    if (findViewById<LinearLayout>(R.id.llAdvisory2)?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            findViewById<LinearLayout>(R.id.llAdvisory2)?.visibility =
                View.VISIBLE
        } else
            findViewById<RelativeLayout>(R.id.rlMain2)?.visibility =
                View.GONE
    }

    /**
     * The four tab fragments are created once with the activity and reused, and setCurrentFragment
     * pops back to one that is already added rather than adding it again. Their bottom bar
     * indexes, as the back stack listener uses them, are 0 home, 1 stations, 2 plan trip and 3
     * parking.
     */
    val firstFragment = HomeFragment()
    val secondFragment = StationFragment()
    val thirdFragment = PlanTripMainFragment()
    val fourthFragment = ParkingFragment()

    /**
     * Each tab hides the keyboard and the back arrow, shows its fragment, sets the title and picks
     * the light (home) or dark header. Returning true marks the item as selected; returning false
     * leaves the previous selection.
     */
    private fun setupBottomTab() {
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnItemSelectedListener { menuItem ->
            hideKeyboard(this)

            findViewById<ImageView>(R.id.ivBack)?.visibility = View.GONE
            when (menuItem.itemId) {
                R.id.homeFragment -> {
                    // Set before setDarkToolbar, so setMarginToMain applies the home margin.
                    isResumedHome = true

                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_menu_black_24dp)
                    // setViewPager already put home on the back stack, so this pops every entry
                    // above it.
                    setCurrentFragment(firstFragment)
                    showWarningAdv()
                    findViewById<TextView>(R.id.tvTitle)?.text =
                        getString(R.string.bart_rapid_area_transit_title)
                    setLogoOrBack(true)
                    setDarkToolbar(false)
                    true
                }

                R.id.parkingFragment -> {
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_menu_white_24dp)
                    setCurrentFragment(fourthFragment)
                    showWarningAdv()
                    setDarkToolbar(true)
                    findViewById<TextView>(R.id.tvTitle)?.text =
                        getString(R.string.parking_bart)
                    setLogoOrBack(true)
                    isResumedHome = false
                    true
                }

                R.id.stationFragment -> {
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_menu_white_24dp)
                    setCurrentFragment(secondFragment)
                    findViewById<TextView>(R.id.tvTitle)?.text =
                        getString(R.string.stations_title)
                    setLogoOrBack(true)
                    setDarkToolbar(true)
                    isResumedHome = false
                    // Returns false while isFromSearch is set, so the bar does not mark the
                    // stations item during a pick started by selectStation.
                    !isFromSearch
                }

                R.id.planTripFragment -> {
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_menu_white_24dp)
                    setCurrentFragment(thirdFragment)
                    findViewById<TextView>(R.id.tvTitle)?.text =
                        getString(R.string.plan_trip_title)
                    setLogoOrBack(true)
                    isResumedHome = false
                    setDarkToolbar(true)
                    // If a trip planner step had shown the back arrow, the arrow comes back
                    // instead of the logo when this tab is selected again.
                    if (isBackNeeded) {
                        findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.ivLogo)?.visibility = View.GONE
                    }
                    true
                }
                else -> {
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_menu_white_24dp)
                    setDarkToolbar(true)
                    false
                }
            }
        }
    }

    /**
     * Only toggles the logo; the back arrow's visibility is handled by setBack.
     */
    private fun setLogoOrBack(isLogo: Boolean) {
        if (isLogo) {
            findViewById<ImageView>(R.id.ivLogo).visibility = View.VISIBLE
        } else findViewById<ImageView>(R.id.ivLogo).visibility = View.GONE
    }

    /**
     * Built from the bundled file on a joined worker thread, then extended on the main thread from
     * the network reply. It is saved under PREF_STATIONS after each step.
     */
    private val listStations: ArrayList<StationResponse> = ArrayList()
    override fun onAdvisoryChanged(isVisible: Boolean) {
    }

    /**
     * Holds routes from the cache or the bundled file, replaced by the network result in getRoutes
     * and saved under PREF_ROUTES.
     */
    private val listRoutes = ArrayList<RouteItem>()

    /**
     * First link of the data chain. It fills listRoutes from PREF_ROUTES, or, when nothing is
     * cached, from the bundled route_info.json (root.routes.route) and caches that. join() blocks
     * the caller until the thread ends, so getAllByStations starts only after the routes are
     * ready.
     */
    private fun getAllRoutes() {
        thread {
            listRoutes.clear()
            val type = object : TypeToken<ArrayList<RouteItem>>() {}.type
            // Gson returns null for the empty default, which selects the bundled-file path.
            val list =
                Gson().fromJson<List<RouteItem>>(
                    PrefsManager.get().getString("PREF_ROUTES", ""),
                    type
                )
            if (list == null) {
                val file = "route_info.json"
                val jsonFileString =
                    FileUtils.loadContentFromFile(this@MainActivity, file)
                // getJSONObject, getJSONArray and getString throw JSONException on an absent key,
                // and nothing in this thread catches it.
                val obj = JSONObject(jsonFileString)
                val arrayList = obj.getJSONObject("root").getJSONObject("routes").getJSONArray("route")
                Log.e("json", "${arrayList}")
                val stationObjects = (0 until arrayList.length()).map { arrayList.getJSONObject(it) }
                stationObjects.forEach {
                    val name = it.getString("name")
                    val abbr = it.getString("abbr")
                    val routeID = it.getString("routeID")
                    val hexcolor = it.getString("hexcolor")
                    val number = it.getString("number")
                    val path = it.getString("path")
                    val gtfs_latitude = it.getString("gtfs_latitude")
                    val gtfs_longitude = it.getString("gtfs_longitude")
                    // Nine values come from the file; the fourth constructor argument is passed as
                    // null.
                    listRoutes.add(
                        RouteItem(
                            number,
                            routeID,
                            hexcolor,
                            null,
                            name,
                            abbr,
                            path,
                            gtfs_latitude,
                            gtfs_longitude
                        )
                    )


                }
                Log.e("json", "$listRoutes")

                // Once cached, later starts read PREF_ROUTES and skip the file.
                PrefsManager.get().save("PREF_ROUTES", Gson().toJson(listRoutes))
            } else {
                listRoutes.addAll(list)
            }
        }.join()
        getAllByStations()
    }

    /**
     * Becomes true once the routes request ends either way or the stations request fails.
     * setCurrentFragment then hides the home progress bar immediately.
     */
    private var routeHits = false
    /**
     * Last link of the chain, started only from getStations on success. A successful body replaces
     * listRoutes (with an empty list if any level is absent), sorts it by number and caches it.
     * Either outcome sets routeHits and hides the home progress bar if the home item is checked.
     */
    private fun getRoutes() {
        val call = RetrofitClient.getApi("bart_base_url").getRoutes(
            ApiConstants.KEY_BART_HEADER_ACCESS_KEY,
            ApiConstants.KEY_BART_API, "routes", "y"
        )

        // Retrofit delivers enqueue callbacks on the Android main thread, so the views are touched
        // directly.
        call.enqueue(object : Callback<RoutesResponse> {
            override fun onFailure(call: Call<RoutesResponse>, t: Throwable) {
                t.printStackTrace()
                routeHits = true
                if (findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(0).isChecked)
                    firstFragment.hideProgressBar()
            }

            override fun onResponse(
                call: Call<RoutesResponse>,
                response: Response<RoutesResponse>
            ) {
                if (response.isSuccessful) {
                    val value = response.body()
                    val latestList = value?.root?.routes?.route ?: arrayListOf()

                    listRoutes.clear()
                    listRoutes.addAll(latestList)
                    if (listRoutes.size > 1)
                        listRoutes.sortBy { it.number }
                    PrefsManager.get()
                        .save("PREF_ROUTES", Gson().toJson(listRoutes))

                }
                routeHits = true
                if (findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(0).isChecked)
                    firstFragment.hideProgressBar()
            }
        })
    }

    /**
     * Requests the station list after the bundled stations are loaded. On success, only stations
     * whose abbr is not already in listStations are appended. The list is then sorted by name and
     * cached, and getRoutes runs. Example: 50 bundled stations and a reply of 51 with one new abbr
     * leave 51 entries. An unsuccessful response does nothing more, so getRoutes is not called.
     */
    private fun getStations() {
        val call = RetrofitClient.getApi("bart_base_url").getStations(
            ApiConstants.KEY_BART_HEADER_ACCESS_KEY,
            ApiConstants.KEY_BART_API, "stns", "y"
        )

        call.enqueue(object : Callback<StationNew> {
            override fun onFailure(call: Call<StationNew>, t: Throwable) {
                t.printStackTrace()
                routeHits = true
                // Host lookup failures (UnknownHostException) show no dialog. Other failures show
                // the server error unless the activity is finishing.
                if (!(t is UnknownHostException)) {
                    if (!isFinishing)
                        showErrorAlert(getString(R.string.server_error))
                }

            }

            override fun onResponse(
                call: Call<StationNew>,
                response: Response<StationNew>
            ) {
                if (response.isSuccessful) {
                    val value = response.body()
                    val stations = value?.root?.stations?.station

                    // Compared against the bundled list loaded just before, so stations already
                    // known by abbr are skipped.
                    val latestList =
                        stations?.filter { listStations.none { sl -> sl.abbr == it?.abbr } }
                    if (!latestList.isNullOrEmpty())
                        for (it in latestList) {
                            // Each new entry gets its own empty route and platform lists, and
                            // empty image, extId and map_url values.
                            var south_routes = SouthRoutes()
                            var south_platforms = SouthPlatforms()
                            var list = ArrayList<String>()
                            var route_list = ArrayList<String>()

                            south_routes.route = list
                            south_platforms.platform = route_list

                            var north_routes = NorthRoutes()
                            var north_platforms = NorthPlatforms()
                            var list2 = ArrayList<String>()
                            var route_list2 = ArrayList<String>()

                            north_routes.route = list2
                            north_platforms.platform = route_list2
                            // station_code falls back to 0 when the station is null.
                            var item = StationResponse(
                                station_code = it?.station_code ?: 0,
                                address = it?.address,
                                city = it?.city,
                                north_platforms = north_platforms,
                                county = it?.county,
                                zipcode = it?.zipcode,
                                south_routes = south_routes,
                                gtfs_latitude = it?.gtfs_latitude,
                                name = it?.name,
                                gtfs_longitude = it?.gtfs_longitude,
                                state = it?.state,
                                south_platforms = south_platforms,
                                abbr = it?.abbr,
                                north_routes = north_routes,
                                image = "",
                                extId = "",
                                map_url = ""
                            )
                            listStations.add(item)
                        }
                    if (listStations.size > 1)
                        listStations.sortBy { it.name }
                    PrefsManager.get().save("PREF_STATIONS", Gson().toJson(listStations))


                    getRoutes()


                }

            }
        })
    }

    /**
     * Second link of the chain. On a worker thread it rebuilds listStations from the bundled
     * stations_list_with_routes.json (root.stations.station) and caches it under PREF_STATIONS;
     * after join() it calls getStations. Unlike routes, there is no cache check, so the file is
     * parsed on every start.
     */
    private fun getAllByStations() {
        thread {
            listStations.clear()
            var file = "stations_list_with_routes.json"
            val jsonFileString =
                FileUtils.loadContentFromFile(this@MainActivity, file)
            val obj = JSONObject(jsonFileString)
            val arrayList =
                obj.getJSONObject("root").getJSONObject("stations").getJSONArray("station")

            Log.e("json", "${arrayList}")
            val stationObjects = (0 until arrayList.length()).map { arrayList.getJSONObject(it) }
            stationObjects.forEach {
                // Route and platform values may be an object holding an array or some other JSON
                // value. Only a JSONObject is read; anything else leaves that list empty.
                val north_routes = it.get("north_routes")
                // as? yields null when map_url is not a string, such as a JSON null.
                val map_url = it.get("map_url") as? String
                val north_platforms = it.get("north_platforms")
                var north_routes1 = NorthRoutes()
                val north_platforms1 = NorthPlatforms()
                val list = ArrayList<String>()
                val platformlist = ArrayList<String>()

                if (north_routes is JSONObject) {
                    val jArry = north_routes.getJSONArray("route")
                    // For an empty array, IntRange(0, -1) is empty, so nothing is added; each
                    // element is turned into text with toString.
                    var entries = IntRange(0, jArry.length() - 1).map { jArry.get(it).toString() }
                    list.addAll(entries)
                }

                if (north_platforms is JSONObject) {
                    val jArry = north_platforms.getJSONArray("platform")
                    var entries = IntRange(0, jArry.length() - 1).map { jArry.get(it).toString() }
                    platformlist.addAll(entries)
                }

                north_routes1.route = list
                north_platforms1.platform = platformlist

                val south_routes = it.get("south_routes")
                val south_platforms = it.get("south_platforms")
                var south_routes1 = SouthRoutes()
                var south_platforms1 = SouthPlatforms()

                val slist = ArrayList<String>()
                val splatformlist = ArrayList<String>()

                if (south_routes is JSONObject) {
                    val jArry = south_routes.getJSONArray("route")
                    var entries = IntRange(0, jArry.length() - 1).map { jArry.get(it).toString() }
                    slist.addAll(entries)
                }

                if (south_platforms is JSONObject) {
                    val jArry = south_platforms.getJSONArray("platform")
                    var entries = IntRange(0, jArry.length() - 1).map { jArry.get(it).toString() }
                    splatformlist.addAll(entries)
                }
                south_routes1.route = slist
                south_platforms1.platform = splatformlist

                // Every entry must contain these keys, because getString throws JSONException
                // otherwise.
                val name = it.getString("name")
                val abbr = it.getString("abbr")
                val gtfs_latitude = it.getString("gtfs_latitude")
                val gtfs_longitude = it.getString("gtfs_longitude")
                val address = it.getString("address")
                val city = it.getString("city")
                val county = it.getString("county")
                val state = it.getString("state")
                val zipcode = it.getString("zipcode")
                val image = it.getString("image")
                val extId = it.getString("extId")

                listStations.add(
                    StationResponse(
                        address = address,
                        city = city,
                        north_platforms = north_platforms1,
                        county = county,
                        zipcode = zipcode,
                        south_routes = south_routes1,
                        gtfs_latitude = gtfs_latitude,
                        name = name,
                        gtfs_longitude = gtfs_longitude,
                        state = state,
                        south_platforms = south_platforms1,
                        abbr = abbr,
                        north_routes = north_routes1,
                        map_url = map_url,
                        image = image,
                        extId = extId
                    )
                )
            }

            Log.e("json", "${listStations}")
            PrefsManager.get().save("PREF_STATIONS", Gson().toJson(listStations))

        }.join()
        getStations()
    }

    /**
     * Shows AlertPaymentMethods with the message only while the activity is RESUMED; in any other
     * state the error is dropped.
     */
    private fun showErrorAlert(error: String) {
        if (lifecycle.currentState == Lifecycle.State.RESUMED) {
            AlertPaymentMethods().apply {
                arguments = Bundle().apply {
                    putString("error", error)
                }
            }.show(
                supportFragmentManager,
                AlertPaymentMethods::class.java.name
            )
        }
    }

    /**
     * Wires the drawer header: the clickable footer text, the version label, every menu entry to
     * onClick, the advisory dot to the advisory screen, and the banner title to toggle its
     * details.
     */
    private fun setSideMenuItemClick() {
        val header = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        setSpan(header)
        header.findViewById<TextView>(R.id.tvVersion).text = "Version 1.25.4"
        header.findViewById<TextView>(R.id.tvServiceAdvisories).setOnClickListener(this)
        header.findViewById<TextView>(R.id.tvFareCalculator).setOnClickListener(this)
        header.findViewById<TextView>(R.id.tvGiveFeedback).setOnClickListener(this)
        header.findViewById<TextView>(R.id.tvBartScheduleTimeTable).setOnClickListener(this)
        header.findViewById<TextView>(R.id.tvNews).setOnClickListener(this)
        header.findViewById<TextView>(R.id.tvHotCarLink).setOnClickListener(this)
        header.findViewById<TextView>(R.id.tvLostAndFound).setOnClickListener(this)
        header.findViewById<TextView>(R.id.tvReportIssue).setOnClickListener(this)
        header.findViewById<ImageView>(R.id.tvBarTable).setOnClickListener(this)
        header.findViewById<ImageView>(R.id.tvBarWatch).setOnClickListener(this)
        header.findViewById<TextView>(R.id.tvBartMap).setOnClickListener(this)
        header.findViewById<TextView>(R.id.tvFrequentlyAsked).setOnClickListener(this)
        header.findViewById<ImageView>(R.id.imageView).setOnClickListener(this)

        // SINGLE_TOP reuses an advisory screen that is already on top.
        findViewById<ImageButton>(R.id.tvDot)?.setOnClickListener {

            startActivity(
                Intent(
                    this,
                    AdvisoryActivity::class.java
                ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
        findViewById<TextView>(R.id.tvColorTitle)?.setOnClickListener {
            findViewById<LinearLayout>(R.id.llAdvisory)?.visibility =
                if (findViewById<LinearLayout>(R.id.llAdvisory)?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    /**
     * Turns the footer message into a span with three clickable parts. LinkMovementMethod is set
     * because ClickableSpan receives no clicks without it. The text is trimmed first, so the
     * offsets match what is displayed.
     */
    private fun setSpan(header: View) {
        val textMessage = header.findViewById<TextView>(R.id.tvMessageBottom).text.toString().trim()
        val span = SpannableStringBuilder(textMessage)

        setPrivacyPolicyClickable(span, textMessage)
        setNumberClickable(span, textMessage)
        setEmergencyNumberClickable(span, textMessage)
        header.findViewById<TextView>(R.id.tvMessageBottom).text = span
        header.findViewById<TextView>(R.id.tvMessageBottom).movementMethod =
            LinkMovementMethod()
    }

    /**
     * Makes the emergency number tappable. ACTION_DIAL opens the dialer with the number filled in
     * but places no call. If the number is not in the text, indexOf gives -1 and setSpan throws;
     * the catch prints it and the other links stay.
     */
    private fun setEmergencyNumberClickable(span: SpannableStringBuilder, textMessage: String) {
        try {
            val phoneText = "911"

            val linkStart = textMessage.indexOf(phoneText)
            val linkLength = phoneText.length

            span.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val dialIntent = Intent(Intent.ACTION_DIAL)
                    dialIntent.data = Uri.parse("tel:911")
                    startActivity(dialIntent)
                }

                // Removes the underline and the background so the link looks like the surrounding
                // text.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.bgColor = ContextCompat.getColor(this@MainActivity, android.R.color.transparent)
                }
            }, linkStart, linkStart + linkLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Makes the final characters of the message clickable, as many as the privacy_policy string
     * has, which relies on the message ending with that label. Example: a 120-character message
     * and a 14-character label give the span 106 to 120. A label longer than the message makes the
     * start negative; setSpan then throws and the text stays plain.
     */
    private fun setPrivacyPolicyClickable(span: SpannableStringBuilder, textMessage: String) {
        try {


            span.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The address is read from remote config at tap time, so a newly activated
                    // value applies without rebuilding the span.
                    WebViewActivity.start(
                        this@MainActivity,
                        FirebaseRemoteConfig.getInstance().getString("privacy_policy_url"),
                        this@MainActivity.getString(R.string.privacy_policy)
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.bgColor = ContextCompat.getColor(this@MainActivity, android.R.color.transparent)
                }
            }, textMessage.length - getString(R.string.privacy_policy).length, textMessage.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Works like the emergency link, for the phone number. The displayed text contains an en dash,
     * so it must match the message exactly, while the dial URI uses digits only.
     */
    private fun setNumberClickable(span: SpannableStringBuilder, textMessage: String) {
        try {
            val phoneText = "(510) 464–7000"

            val linkStart = textMessage.indexOf(phoneText)
            val linkLength = phoneText.length

            span.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val dialIntent = Intent(Intent.ACTION_DIAL)
                    dialIntent.data = Uri.parse("tel:5104647000")
                    startActivity(dialIntent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.bgColor = ContextCompat.getColor(this@MainActivity, android.R.color.transparent)
                }
            }, linkStart, linkStart + linkLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds the home fragment and installs the back stack listener, then starts the advisory timer.
     * The listener maps the last fragment's class to the bottom bar index, title and icon, and
     * restores the light header for home. Any other fragment hides the bottom bar.
     */
    private fun setViewPager() {
        try {
            setCurrentFragment(firstFragment)
            supportFragmentManager.addOnBackStackChangedListener {

                // fragments.last() is the most recently added fragment; an empty list would throw
                // NoSuchElementException inside the listener.
                val data =
                    supportFragmentManager.fragments.last().javaClass.canonicalName
                if (data == StationFragment::class.java.canonicalName) {
                    findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility =
                        View.VISIBLE
                    setBack(false)
                    backClicked = false
                    findViewById<TextView>(R.id.tvTitle)?.text =
                        getString(R.string.stations_title)
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_menu_white_24dp)
                    findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(1).isChecked =
                        true

                } else if (data == PlanTripMainFragment::class.java.canonicalName) {
                    findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility =
                        View.VISIBLE
                    setBack(false)
                    backClicked = false

                    findViewById<TextView>(R.id.tvTitle)?.text =
                        getString(R.string.plan_trip_title)
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_menu_white_24dp)
                    findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(2).isChecked =
                        true

                } else if (data == ParkingFragment::class.java.canonicalName) {
                    findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility =
                        View.VISIBLE
                    setBack(false)
                    backClicked = false
                    findViewById<TextView>(R.id.tvTitle)?.text =
                        getString(R.string.parking_bart)
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_menu_white_24dp)
                    findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(3).isChecked =
                        true

                } else if (data == HomeFragment::class.java.canonicalName || data == "com.google.android.gms.common.api.internal.zzd") {
                    findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility =
                        View.VISIBLE
                    setBack(false)
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_menu_black_24dp)
                    backClicked = false
                    findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(0).isChecked =
                        true
                    setLogoOrBack(true)
                    setDarkToolbar(false)
                } else {
                    findViewById<ImageView>(R.id.ivLogo).setImageResource(R.drawable.ic_menu_white_24dp)
                    findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility =
                        View.GONE
                }
                println("FRAGMENT_COUNT-->> " + backClicked + "   " + supportFragmentManager.fragments.last().javaClass.canonicalName)


            }

            // Started inside the try, so the timer never starts if anything above throws.
            initTimer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a tab fragment through the back stack. If the fragment is already added or tagged by
     * its canonical name, popBackStack(name, 0) removes every entry above its own and leaves it on
     * top. Otherwise it is added to host_fragment with that tag and back stack name, and
     * executePendingTransactions applies the change at once. Example: with home, stations and plan
     * trip on the stack, choosing stations pops only plan trip.
     */
    fun setCurrentFragment(fragment: Fragment) {
        println("--------FRAGMENT_SIZE------- " + framentManager?.fragments?.size)
        if (framentManager?.fragments?.contains(fragment) == true || framentManager?.findFragmentByTag(
                fragment.javaClass.canonicalName
            ) != null
        ) framentManager?.popBackStack(fragment.javaClass.canonicalName, 0)
        else
            try {
                val transaction = framentManager?.beginTransaction()
                if (fragment.isAdded.not()) {
                    transaction?.add(
                        R.id.host_fragment,
                        fragment,
                        fragment.javaClass.canonicalName
                    )
                    transaction?.addToBackStack(fragment.javaClass.canonicalName)
                    transaction?.commit()
                    framentManager?.executePendingTransactions()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        // For home, this also reloads tap-and-go, and hides the loader straight away once
        // routeHits is set, since that request's callback has already run.
        if (fragment is HomeFragment) {
            fragment.loadTapAndGo()
            if (routeHits) fragment.hideProgressBar()

        }
    }


    /**
     * The logo doubles as the drawer toggle; the profile icon goes through onClick.
     */
    private fun setClickListener() {
        findViewById<ImageView>(R.id.ivLogo).setOnClickListener {
            hideKeyboard(this)
            toggleDrawer()
        }

        findViewById<AppCompatImageView>(R.id.ivProfile).setOnClickListener(this)

    }

    /**
     * Opens or closes the start drawer depending on its current state.
     */
    private fun toggleDrawer() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        } else {
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
        }
    }

    /**
     * Dispatches drawer header and profile clicks by view id. Activity targets use SINGLE_TOP. Web
     * pages take their address from remote config keys at tap time and a localized title.
     */
    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.tvServiceAdvisories -> {
                startActivity(
                    Intent(
                        this,
                        AdvisoryActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }

            R.id.tvFareCalculator -> {
                startActivity(
                    Intent(
                        this,
                        FareCalculatorActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }

            R.id.tvGiveFeedback -> {
                // The cast to Serializable makes putExtra pick its Serializable overload.
                startActivity(
                    Intent(
                        this,
                        FeedbackActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("type", AppConstants.FeedbackType.TYPE_APP_FEEDBACK as Serializable)
                )
            }

            R.id.tvBartScheduleTimeTable -> {
                ScheduleActivity.start(this, null)
            }

            R.id.tvNews -> {
                WebViewActivity.start(
                    this,
                    FirebaseRemoteConfig.getInstance().getString("news_url"),
                    getString(R.string.news)
                )
            }
            R.id.tvLostAndFound -> {
                WebViewActivity.start(
                    this,
                    FirebaseRemoteConfig.getInstance().getString("lost_and_found_url"),
                    getString(R.string.lost_and_found)
                )
            }

            R.id.tvHotCarLink -> {

                WebViewActivity.start(
                    this,
                    FirebaseRemoteConfig.getInstance().getString("report_hot_car"),
                    getString(R.string.hot_car_link)
                )
            }

            R.id.tvReportIssue -> {
                startActivity(
                    Intent(
                        this,
                        ReportIssueMainActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }

            R.id.tvBartMap -> {
                startActivity(
                    Intent(
                        this,
                        MapImageView::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }

            R.id.tvFrequentlyAsked -> {
                WebViewActivity.start(
                    this,
                    FirebaseRemoteConfig.getInstance().getString("rider_faq_url"),
                    getString(R.string.faq)
                )
            }
            R.id.tvBarTable -> {
                WebViewActivity.start(
                    this,
                    FirebaseRemoteConfig.getInstance().getString("bartable_url"),
                    getString(R.string.bart_table)
                )
            }
            R.id.tvBarWatch -> {

                // Launches the companion app if it is installed; otherwise opens its store listing
                // through a market URI.
                val launchIntent: Intent? =
                    packageManager.getLaunchIntentForPackage("com.elerts.bart")
                startActivity(
                    (launchIntent ?: Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.elerts.bart")
                    ))
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )


            }

            R.id.imageView -> {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            }
            // MyBartFragment.start() returns a dialog fragment, shown with its canonical name as
            // tag.
            R.id.ivProfile -> MyBartFragment.start()
                .show(supportFragmentManager, MyBartFragment::class.java.canonicalName)
        }
    }

    // Fused Location Provider
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Built by locationCallBackPeriodic only after a location permission is held or granted. That
     * is why onDestroy checks isInitialized before removing it.
     */
    private lateinit var locationCallBack: LocationCallback
    /**
     * Assigned at the start of startLocationUpdates; getLastLocation reads it only after the
     * settings check completes.
     */
    private lateinit var mLocationRequest: LocationRequest

    /**
     * Starts continuous updates on the current thread's looper and returns early when there is no
     * looper. It also returns without action if neither location permission is held, which is why
     * the lint check is suppressed.
     */
    @SuppressLint("MissingPermission")
    private fun getLastLocation() {
        if (Looper.myLooper() != null) {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            fusedLocationClient?.requestLocationUpdates(
                mLocationRequest,
                locationCallBack,
                Looper.myLooper()
            )
        }
    }

    /**
     * Each result forwards the latest position to mOnEventListener, caches it as floats under
     * PREF_CURRENT_LAT and PREF_CURRENT_LNG, and posts a location event on backLiveData. A null
     * lastLocation gives 0.0, 0.0. Float storage keeps about seven significant digits, so
     * 37.804412 may come back as 37.80441.
     */
    private fun locationCallBackPeriodic() {
        locationCallBack = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                println(" CURRUNT LOC " + locationResult.lastLocation?.latitude)

                val van = LatLng(
                    locationResult.lastLocation?.latitude ?: 0.0,
                    locationResult.lastLocation?.longitude ?: 0.0
                )
                mOnEventListener?.onLocationChanged(van)
                PrefsManager.get()
                    .save(
                        "PREF_CURRENT_LAT",
                        (locationResult.lastLocation?.latitude ?: 0.0).toFloat()
                    )
                PrefsManager.get()
                    .save(
                        "PREF_CURRENT_LNG",
                        (locationResult.lastLocation?.longitude ?: 0.0).toFloat()
                    )
                // Setting value needs the main thread. Results arrive on the looper passed in
                // getLastLocation, which is the main looper because the settings task listener
                // runs on the main thread.
                BartApp.backLiveData.value = LiveDataModelValue("location", false)
            }
        }
    }

    /**
     * Builds a high-accuracy request every 10 s that allows results as little as 100 ms apart and
     * delays batches by at most 100 ms, then checks the device location settings. If they satisfy
     * the request, updates start in getLastLocation. RESOLUTION_REQUIRED shows the system dialog
     * with REQUEST_CHECK_SETTINGS, and every other status code is ignored.
     */
    private fun startLocationUpdates() {
        mLocationRequest = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            10000
        ).setWaitForAccurateLocation(false)
            .setMinUpdateIntervalMillis(100).setMaxUpdateDelayMillis(100).build()

        val builder: LocationSettingsRequest.Builder =
            LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest)
        // Marks location as required, which changes the wording of the settings dialog.
        builder.setAlwaysShow(true)

        val settingsClient = LocationServices.getSettingsClient(this)
        settingsClient.checkLocationSettings(builder.build())
        val task: Task<LocationSettingsResponse>? =
            LocationServices.getSettingsClient(this)
                .checkLocationSettings(builder.build())
        task?.addOnCompleteListener { task ->
            try {
                println("***********SSSSSSSS")
                // getResult rethrows a failed check as ApiException, moving control to the catch.
                task.getResult(ApiException::class.java)
                getLastLocation()
            } catch (exception: ApiException) {
                println("***********FFFFFFFFFFFFFF")
                when (exception.statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                        val resolvable: ResolvableApiException =
                            exception as ResolvableApiException
                        resolvable.startResolutionForResult(
                            this,
                            REQUEST_CHECK_SETTINGS
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        e.printStackTrace()
                    } catch (e: ClassCastException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * On Android 13 and later it always launches the permission request, adding POST_NOTIFICATIONS
     * when notifications are disabled. Permissions already held come back granted without a
     * prompt, and the callback then starts location. Below 13 it starts location at once if both
     * permissions are held; otherwise it requests them and marks the home item.
     */
    fun permissionCheck() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                requestPermissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                )
            } else {
                requestPermissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            }

        } else {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                locationCallBackPeriodic()
                startLocationUpdates()
            } else {
                requestPermissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
                findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(0).isChecked =
                    true
            }
        }
    }

    /**
     * Registered as a property initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. Fine or coarse access alone is enough to start updates.
     * If both are denied, nothing starts and no message appears.
     */
    val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { isGranted ->
            when {
                isGranted[Manifest.permission.ACCESS_FINE_LOCATION] ?: false -> {
                    locationCallBackPeriodic()
                    startLocationUpdates()
                }
                isGranted[Manifest.permission.ACCESS_COARSE_LOCATION] ?: false -> {
                    // Only approximate location access granted.
                    locationCallBackPeriodic()
                    startLocationUpdates()
                }
            }
        }

    /**
     * Set by setBack and read when the plan trip tab is selected again.
     */
    private var isBackNeeded = false
    /**
     * On the plan trip tab with its fragment present, the press is only posted as a backClick
     * event on backLiveData. Otherwise an open drawer closes first. With one back stack entry
     * (home alone) the activity finishes; with two, home is selected, which pops to it; deeper
     * stacks use the default pop.
     */
    override fun onBackPressed() {
        backClicked = true
        val plantrip = findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.getItem(2);
        if (plantrip.isChecked &&
            supportFragmentManager.findFragmentByTag(PlanTripMainFragment::class.java.canonicalName) != null
        )
            BartApp.backLiveData.value =
                LiveDataModelValue("location", false, InnerModelValue("backClick", true))
        else {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            } else
                when (supportFragmentManager.backStackEntryCount) {
                    1 -> finish()
                    2 -> {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId =
                            R.id.homeFragment
                        firstFragment.loadTapAndGo()
                    }

                    else -> super.onBackPressed()
                }
        }
    }

    /**
     * Clears the cached service alert, stops polling, drops the pending remote config fetch and
     * stops location updates if they were started.
     */
    override fun onDestroy() {
        super.onDestroy()
        PrefsManager.get().save("PREF_SERVICE_ALERT", "")

        timer?.cancel()
        runnable = null
        handlerFirebase?.removeCallbacks(taskFirebaseRemote)
        handlerFirebase = null
        if (::locationCallBack.isInitialized) {
            fusedLocationClient?.removeLocationUpdates(locationCallBack)
        }
        println("--------  onDestroy")
    }

    /**
     * Wraps the base context in the saved language (default "en") before the activity loads any
     * resources, so its strings use that locale.
     */
    override fun attachBaseContext(newBase: Context) {
        val lang = PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
        super.attachBaseContext(LocaleHelper.onAttach(newBase, lang))
    }

    /**
     * Entry point for a station pick from the home screen. It sets isFromSearch and shows the
     * stations fragment with the dark header, bypassing the bottom bar listener.
     */
    fun selectStation() {
        isFromSearch = true
        setCurrentFragment(secondFragment)
        findViewById<TextView>(R.id.tvTitle)?.text =
            getString(R.string.stations_title)
        setLogoOrBack(true)
        setDarkToolbar(true)
        isResumedHome = false
    }

    /**
     * Ends a station pick: it returns to home and restores the banner and title. isResumedHome is
     * set before setDarkToolbar so the home margin applies. The station, which may be null, is
     * then passed to the home fragment.
     */
    fun onItemSelectedStation(itemStation: StationResponse?) {
        isFromSearch = false
        this.itemStation = itemStation
        setCurrentFragment(firstFragment)
        showWarningAdv()
        findViewById<TextView>(R.id.tvTitle)?.text =
            getString(R.string.bart_rapid_area_transit_title)
        setLogoOrBack(true)
        isResumedHome = true
        firstFragment.selectStation(itemStation)
        setDarkToolbar(false)
    }
}
