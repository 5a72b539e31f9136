package com.app.bart.ui.mainHome

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.LiveDataModelValue
import com.app.bart.model.parking.ResponseParkingStatus
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.model.parking.SavedCard
import com.app.bart.model.realTimeEstimate.RealTimeEstimateResponse
import com.app.bart.model.realTimeEstimate.StationItem
import com.app.bart.model.station.StationResponse
import com.app.bart.model.tapAndGo.PurchaseRequest
import com.app.bart.model.tapAndGo.PurchaseResponse
import com.app.bart.model.tripPlanner.SavedStation
import com.app.bart.network.RetrofitClient
import com.app.bart.ui.base.LocationListenerInterface
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryViewModel
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.paymentMethods.ChoosePaymentMethodActivity
import com.app.bart.ui.parking.paymentMethods.SavedCardsViewModel
import com.app.bart.ui.stations.stationDetails.StationInfoActivity
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.DateUtils
import com.app.bart.utils.FileUtils
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.displayApiError
import com.app.bart.utils.isInteractive
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.maxHeight
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The host must implement OnAdvisoryAndFavChanged, because onAttach casts to it, and must be a
 * MainActivity, because several handlers cast getActivity() to that type.
 */
class HomeFragment : Fragment(), OnMapReadyCallback,
    HomeAdapter.OnItemClick , AdapterView.OnItemSelectedListener, UpdateMetaInfo.OnUpdateSuccessListener,
    StationHomeAdapter.OnStationListener, LocationListenerInterface {
    /**
     * Stays null until onMapReady and is null again after onDestroyView; every use goes through ?.
     * so map calls made outside that window do nothing.
     */
    private var map: GoogleMap? = null
    private var adapter: HomeAdapter? = null
    private var mapFragment: SupportMapFragment? = null
    /**
     * Set in onAttach by casting the context; favourite changes are reported to the host through
     * it.
     */
    private lateinit var onAdvisoryAndFavChanged: OnAdvisoryAndFavChanged
    private var isSelectStationClicked = false
    private var isShowResolvePopup = false
    /**
     * Station the user picked from search, the station list or an activity result; it drives
     * markers, estimates and the list head while isStationChanged is true.
     */
    private var changedStation: StationResponse? = null
    private var selectedStation: StationResponse? = null
    /**
     * Nearest station to the last location fix, or the "12TH" entry from the cached list when
     * there is no fix yet.
     */
    private var closestStation: StationResponse? = null
    /**
     * Last location that moved the closest station; it stays null until the first
     * onLocationChanged, and many map paths branch on that null.
     */
    private var currentLatLng: LatLng? = null
    /**
     * When true, the chosen changedStation replaces closestStation for requests, marker labels and
     * the head of the list.
     */
    private var isStationChanged = false
    private var isButtonLocationClick = false
    /**
     * True while a main estimate request or a favourite chain is running; the timer skips its tick
     * while this is set. Completion, failure and onResume clear it.
     */
    var apiIsInProgressConnection = false
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Polling timer created by setTimer; setViewPager cancels it and makes a new one, and
     * onDestroyView cancels it.
     */
    private var timer: Timer? = null
    private var runnable: TimerTask? = null
    private lateinit var viewModelT: TransactionSummaryViewModel
    private var savedCard: SavedCard? = null
    private var isClosedParking = false
    /**
     * Purse balance and id are copied from each successful parking-status response.
     */
    private var walletBal: String? = ""
    private var purseId: String? = ""
    /**
     * Replaced in onViewCreated by ApiConstants.MIN_THRESHOLD converted to Int.
     */
    private var minBalReq = 5
    /**
     * Scales marginToolBar before it is taken from heightOfBottomSheet; for example a margin of
     * 160 removes 176 px from the sheet's maximum height.
     */
    private val multiplyValue = 1.1
    var setClosetLoc = false
    var isTapAndGoParkingSubscriber = false
    /**
     * Holds the result of isAdded from the last loadTapAndGo; onViewCreated reloads Tap and Go
     * only while this is false.
     */
    var isAddedToAct = false
    /**
     * Set when the saved-cards response reports a wallet refill error; while it or isPaid is set,
     * setUpClosestStationOnTapnGo leaves the label alone.
     */
    var isAutoLoadFailed = false
    /**
     * Launcher for StationInfoActivity, registered in onViewCreated and again lazily in
     * onStationInfoClick if it is still null.
     */
    var resultLauncherLoginEdit: ActivityResultLauncher<Intent>? = null
    private val viewModel: SavedCardsViewModel by activityViewModels()
    /**
     * Stations returned by viewModel.getStations, in the same order as the spinner entries, so a
     * spinner position indexes this list directly.
     */
    var dailyStations: ArrayList<StationResponse>? = null
    /**
     * Only spinner selections that follow a tap on the selected-station label are applied; it is
     * cleared after each new adapter so the selection fired by setting the adapter is ignored.
     */
    var spinerClicked = false
    var isPaid = false
    private var selectedPos = 1
    /**
     * Screen height in pixels minus 400, set in onViewCreated; it is the base for the bottom
     * sheet's maximum height.
     */
    var heightOfBottomSheet = 0
    private var behavior: BottomSheetBehavior<View>? = null
    private var showStations = false
    /**
     * Every station parsed from the PREF_STATIONS JSON in onMapReady; nearest-station searches and
     * the search list use it.
     */
    private var listStations = ArrayList<StationResponse?>()
    private var listNearestStation: List<StationItem> = ArrayList()
    /**
     * Favourites parsed from PREF_FAV_STATIONS; the favourite chain writes realTime and messages
     * into it by the count index.
     */
    private var listFavItems = ArrayList<StationResponse?>()
    /**
     * Items currently held by the adapter; setAdapter(list) reads them to carry selection flags
     * over to the next list.
     */
    private var listItems = ArrayList<StationResponse?>()
    /**
     * Parking station picked automatically by distance or as the first daily station;
     * onLocationChanged re-picks only while it is null or still equal to selectedStation.
     */
    private var closetTapnGoStation: StationResponse? = null
    /**
     * Set by selectStation so that the next setViewPager in chosen mode skips the favourite chain
     * once and shows the list right away.
     */
    var userSearched = false
    var rootView: View? = null
    /**
     * Most recent main estimate call; getRealTimeEstimates cancels it before enqueuing the next
     * one.
     */
    var call: Call<RealTimeEstimateResponse>? = null
    /**
     * Holds the index of the favourite whose request is in flight; it is reset to 0 whenever a
     * chain starts.
     */
    private var count = 0 // to calculate fav station index (current index)

    /**
     * Acts only while isBlink is set, which means a station was chosen. It leaves chosen mode and
     * hides the reset button. Without a location fix it falls back to the "12TH" station;
     * otherwise it redraws the map for the current location.
     */
    private fun resetToMyLoc() {
        if (isBlink) {
            isStationChanged = false
            isBlink = false
            requireView().findViewById<ImageView>(R.id.ivResetToMyLocation).visibility = View.GONE
            if (currentLatLng == null) {
                val closest = listStations.firstOrNull { it?.abbr.equals("12TH") }
                closestStation = closest
                map?.clear()
                // createMarker draws nothing unless this gate is true, so it is opened before each
                // call.
                isCreateMarker = true
                // Missing coordinates default to 0.0.
                createMarker(LatLng(closestStation?.gtfs_latitude?.toDouble() ?: 0.0,closestStation?.gtfs_longitude?.toDouble() ?: 0.0),closestStation)
                getRealTimeEstimates(false)
            } else {
                setMapMarkers(currentLatLng)
            }
        }
    }

    override fun onRefreshDepartures(trainItem: StationResponse?) {
        // Refreshes only the station whose row asked for it; a null item passes an empty
        // abbreviation.
        refreshStationEstimates(trainItem?.abbr ?: "")
    }

    override fun onStationInfoClick(trainItem: StationResponse?) {
        // Passes the station under the "closest_station" extra; a RESULT_OK from this activity
        // sends the screen back to closest-station mode through the launcher callback.
        val intent =
            Intent(activity, StationInfoActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(INTENT_EXTRA, trainItem)
        if(resultLauncherLoginEdit==null){
            registerRegInfo()
        }
        resultLauncherLoginEdit?.launch(intent)
    }

    override fun onStationNameClicked() {
    }

    override fun onFavChange(trainItem: StationResponse?) {
        // Removes the station from the local favourite list, and only when it is present, then
        // lets the host react.
        if (listFavItems.contains(trainItem))
            listFavItems.remove(trainItem)
        onAdvisoryAndFavChanged.onFavChanged()
    }

    /**
     * On RESULT_OK, leaves chosen mode and rebuilds the list for the closest station, which
     * reloads favourites from prefs.
     */
    fun registerRegInfo(){
        resultLauncherLoginEdit = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                isStationChanged = false
                setViewPager(false)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.new_home_fragment2, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For example, a 2400 px tall screen gives 2400 - 400 = 2000 px; a missing context gives 0
        // - 400.
        heightOfBottomSheet = context?.resources?.displayMetrics?.heightPixels?:0
        heightOfBottomSheet -= 400
        // Registers the launcher before any click can need it.
        registerRegInfo()
        minBalReq = ApiConstants.MIN_THRESHOLD.toInt()
        try {
            loadingDialog = LoadingDialog(requireContext())
            val factory = InjectorUtils.provideTransactionSummaryViewModelFactory()
            viewModelT = ViewModelProvider(this, factory).get(TransactionSummaryViewModel::class.java)
            // The map loads asynchronously; most of the remaining setup waits for onMapReady.
            mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
            mapFragment?.getMapAsync(this)

            // Observers are attached before loadTapAndGo so its results reach them.
            savedCardsObserver()
            if(!isAddedToAct){
                loadTapAndGo()
            }
        }catch (e :Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Attaches every LiveData observer for the view's lifetime. Status codes follow the inline
     * notes: 1 success, 2 loading, 3 API error, 4 no connection, 5 token expired. The renewal tag
     * passed with status 5 picks the retry in onUpdateSuccess.
     */
    private fun savedCardsObserver() {
        BartApp.backLiveData.observe(viewLifecycleOwner) {
            // Login, logout and Tap and Go events reset all parking state first. A reload happens
            // only when the value is true and the home screen is resumed; otherwise the banner is
            // hidden and the sheet gets its full height back.
            when (it.type) {
                "tapandgo", "updateLogin", "updateLoginLogout", "updateLoginDialog" -> {
                    isPaid = false
                    isAutoLoadFailed = false
                    selectedStation = null
                    closetTapnGoStation = null
                    requireView().findViewById<TextView>(R.id.tvSelectedStation).text = null
                    if (it.value == true && MainActivity.isResumedHome) {
                        loadTapAndGo()
                    } else {
                        BartApp.marginToolBar = 0
                        if (activity != null) (activity as MainActivity).setMarginToMain()
                        requireView().findViewById<RelativeLayout>(R.id.llTapAndGo).visibility = View.GONE
                        // With marginToolBar set to 0 this is simply heightOfBottomSheet, for
                        // example 2000 px.
                        val t= (heightOfBottomSheet - (BartApp.marginToolBar*multiplyValue)).toInt()
                        behavior?.maxHeight=t
                    }
                }

                "autoload" -> {
                    // A true value reloads the station list, whose success handler also reloads
                    // cards; saved cards are requested in either case.
                    if(it?.value==true)
                        viewModel.getStations()
                    viewModel.getSavedCards()
                }
            }
        }
        // Status parking
        viewModel.parkingStatusLiveData?.observe(viewLifecycleOwner) {
            when (it?.status) {
                1 -> { // success
                    loadingDialog.setLoading(false, activity)
                    val data = it.data as? ResponseParkingStatus
                    // Only daily ("DLY") parking status is matched.
                    matchStatusAndDo(data, "DLY")
                }
                4 -> { // no connection
                    loadingDialog.setLoading(false, activity)
                    Toast.makeText(
                        context,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
                5 -> { // token expired
                    if (context != null) {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        // onUpdateSuccess has no branch for the "status" tag, so after renewal it
                        // only dismisses the loading dialog.
                        UpdateMetaInfo.renewToken(activity,false,"status")
                    }
                }
            }
        }

        /* saved cards */
        viewModel.savedCardsLiveData.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> { // loading
                }
                5 -> { // token expired
                    UpdateMetaInfo.setUpdateSuccessListener(this)
                    if (context != null) {
                        // Tag 104 makes onUpdateSuccess request saved cards again.
                        UpdateMetaInfo.renewToken(activity,false,104)
                    }
                }
                4 -> { // no connection
                    Toast.makeText(
                        getContext(),
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
                1 -> { // success
                    val card = it?.data as? ResponseSavedCards
                    // The primary card is the first token flagged isPrimary and is shared through
                    // PaymentProcessFragment.savedCard; a user counts as a subscriber only when
                    // the status string equals "subscribed".
                    savedCard = card?.paymentTokens?.find { it?.isPrimary == true }
                    PaymentProcessFragment.savedCard=savedCard
                    isTapAndGoParkingSubscriber = card?.tapAndGoSubscriberStatus.equals("subscribed")
                    if(isTapAndGoParkingSubscriber) {
                        // The banner flag is on unless the last parking status said parking is
                        // closed.
                        BartApp.tabNGoSubcription=!isClosedParking
                        showHideTapNGoBanner()
                        // The first daily station is filled in only when the label is still empty,
                        // so a station the user already picked is kept.
                        if(!(dailyStations == null || dailyStations?.isEmpty() == true)&&requireView().findViewById<TextView>(R.id.tvSelectedStation).text.toString().isEmpty()){
                            selectedStation=dailyStations?.get(0)
                            closetTapnGoStation=dailyStations?.get(0)
                            requireView().findViewById<TextView>(R.id.textView2).text=getString(R.string.price_per_day_tap_n_go,dailyStations?.get(0)?.daily_fee?:0.0)
                            requireView().findViewById<TextView>(R.id.tvSelectedStation).text=dailyStations?.get(0)?.name
                        }
                        isPaid = false
                        isAutoLoadFailed = false
                        // A non-null walletRefillError switches the banner to the autoload-failed
                        // state in the else branch.
                        val isWalletNotFailed=card?.tapAndGoParking?.walletRefillError==null
                        if(isWalletNotFailed) {
                            requireView().findViewById<ImageView>(R.id.btAutoload).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tvSelectedStation).textSize = 16f
                            // A payment record means the user already paid: the label is disabled,
                            // Pay Now is hidden, and the label shows the paid station in the
                            // line-05 colour with the payment time.
                            if (card?.tapAndGoParking?.payment != null) {
                                // paid
                                isPaid = true
                                requireView().findViewById<TextView>(R.id.tvSelectedStation)?.isEnabled =false
                                requireView().findViewById<Button>(R.id.btnPayNow).visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.tvSelectedStation).text =
                                    getString(
                                        R.string.paid_to_,
                                        card?.tapAndGoParking?.payment?.station_name
                                    )
                                requireView().findViewById<TextView>(R.id.tvSelectedStation)
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                        0, 0, 0, 0
                                    )
                                requireView().findViewById<TextView>(R.id.tvSelectedStation)
                                    .requestLayout()
                                requireView().findViewById<TextView>(R.id.tvSelectedStation)
                                    .setTextColor(
                                        ContextCompat.getColor(
                                            requireContext(),
                                            R.color.color_bart_line_05
                                        )
                                    )
                                requireView().findViewById<TextView>(R.id.textView2).text =
                                    getString(
                                        R.string.tap_n_go_parking,
                                        DateUtils.getFormattedTimeForTap(
                                            card?.tapAndGoParking?.payment?.payment_date
                                        )
                                    )
                            } else {
                                // unpaid show pay button
                                requireView().findViewById<Button>(R.id.btnPayNow).visibility = View.VISIBLE
                                // Unpaid state: the label shows a drop-down arrow and is enabled,
                                // so tapping it opens the spinner.
                                setClosetLoc=true
                                requireView().findViewById<TextView>(R.id.tvSelectedStation)
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                        0, 0,
                                        R.drawable.ic_arrow_drop_down_black_24dp, 0
                                    )
                                requireView().findViewById<TextView>(R.id.tvSelectedStation)
                                    .requestLayout()
                                requireView().findViewById<TextView>(R.id.tvSelectedStation)?.isEnabled =true
                                requireView().findViewById<TextView>(R.id.tvSelectedStation)
                                    .setTextColor(
                                        ContextCompat.getColor(
                                            requireContext(),
                                            R.color.colorBlackBart
                                        )
                                    )
                            }
                        }else {
                            // In this state btAutoload is visible, and that visibility is what
                            // setListeners and the banner click use to open the refill screen
                            // instead of the spinner.
                            isAutoLoadFailed = true
                            requireView().findViewById<TextView>(R.id.tvSelectedStation)?.isEnabled =true
                            requireView().findViewById<Button>(R.id.btnPayNow).visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.btAutoload).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tvSelectedStation).text =
                                getString(R.string.autoload_failed)
                            requireView().findViewById<TextView>(R.id.tvSelectedStation).textSize = 14f
                            requireView().findViewById<TextView>(R.id.textView2).text =
                                getString(R.string.tap_and_go_parking)
                            requireView().findViewById<TextView>(R.id.tvSelectedStation)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.bt_error_red
                                    )
                                )
                            requireView().findViewById<TextView>(R.id.tvSelectedStation).compoundDrawablePadding = 10
                            if(activity!=null)
                                requireView().findViewById<TextView>(R.id.tvSelectedStation).setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(requireContext(),
                                    R.drawable.ic_baseline_warning_24), null, null, null)
                            requireView().findViewById<TextView>(R.id.tvSelectedStation).requestLayout()
                        }
                    }else{
                        BartApp.tabNGoSubcription=false
                        showHideTapNGoBanner()
                    }
                    // Parking status is checked after every successful cards load; its result can
                    // hide the banner through matchStatusAndDo.
                    viewModel.checkParkingStatus()
                }
                else -> {
                    // Status 3 or a null status turns the subscription flag off and hides the
                    // banner.
                    BartApp.tabNGoSubcription = false
                    requireView().findViewById<RelativeLayout>(R.id.llTapAndGo).visibility = View.GONE
                    val t= (heightOfBottomSheet - (BartApp.marginToolBar*multiplyValue)).toInt()
                    behavior?.maxHeight=t
                }
            }
        }
        // A second observer on the same LiveData keeps the purse balance and id from each success.
        viewModel.parkingStatusLiveData?.observe(viewLifecycleOwner) {
            when (it?.status) {
                1 -> { // success
                    val res = it?.data as? ResponseParkingStatus
                    walletBal = res?.userData?.purseBalance
                    purseId = res?.userData?.purseId
                }
            }
        }
        /*refill if autoload failed*/
        viewModel.refill?.observe(viewLifecycleOwner){
            when (it?.status) {
                1 -> {
                    /*refill success*/
                    if(selectedStation!=null)
                          viewModel.purchaseTap(PurchaseRequest(selectedStation?.station_code))
                }
            }
        }
        /*purchase tap*/
        viewModel.purchaseTap?.observe(viewLifecycleOwner){
            when (it?.status) {
                2 -> { // loading
                    loadingDialog.setLoading(true, activity)
                }
                // Tag 101 makes onUpdateSuccess click Pay Now again, which retries the purchase.
                5 -> {
                    // refresh user info
                    UpdateMetaInfo.setUpdateSuccessListener(this)
                    if (context != null) {
                        UpdateMetaInfo.renewToken(activity,false,101)
                    }
                }
                4 -> { // no connection
                    loadingDialog.setLoading(false, activity)
                    Toast.makeText(
                        getContext(),
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
                // The loading dialog stays up after a purchase succeeds; the email request that
                // follows dismisses it.
                1 -> {
                    val resp = it.data as PurchaseResponse
                    // purchase successful
                    viewModelT.sendEmail(resp.order_id)
                }
                3 -> { // api error
                    loadingDialog.setLoading(false, activity)
                    activity?.displayApiError(it.data as String)
                }
                else -> {
                    loadingDialog.setLoading(false, activity)
                }
            }
        }

        /*Email data*/
        viewModelT.sendEmailMutableLiveData.observe(viewLifecycleOwner){
            when (it?.status) {
                2 -> { // loading
                }
                4 -> { // no connection
                    loadingDialog.setLoading(false, activity)
                    Toast.makeText(
                        getContext(),
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
                // Also tagged 101, so a successful renewal here clicks Pay Now again.
                5 -> {
                    // refresh user info
                    UpdateMetaInfo.setUpdateSuccessListener(this)
                    if (context != null) {
                        UpdateMetaInfo.renewToken(activity,false,101)
                    }
                }
                1 -> { // success
                    loadingDialog.setLoading(false, activity)
                    viewModel.getSavedCards()
                }
                3 -> { // api error
                    loadingDialog.setLoading(false, activity)
                    activity?.displayApiError(it.data as String)
                }
                else -> {
                    loadingDialog.setLoading(false, activity)
                }
            }
        }
        viewModel.stationsMutableLiveData?.observe(viewLifecycleOwner){
            when (it?.status) {
                2 -> { // loading
                    loadingDialog.setLoading(true, activity)
                }
                1 -> { // success
                    loadingDialog.setLoading(false, activity)
                    // Spinner entries are built from dailyStations in order, which keeps spinner
                    // positions equal to list indexes.
                    dailyStations = it.data as ArrayList<StationResponse>
                    val stationList = ArrayList<String?>()
                    dailyStations?.forEach { stationResponse ->
                        stationList.add(stationResponse?.name)
                    }

                    val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, stationList)
                    requireView().findViewById<Spinner>(R.id.stationSpinner).adapter = adapter
                    requireView().findViewById<Spinner>(R.id.stationSpinner).onItemSelectedListener = this
                    // Setting a new adapter can fire a selection; clearing the flag makes
                    // onItemSelected ignore it.
                    spinerClicked=false
                    // Saved cards load after the stations, so the subscriber branch can fill in
                    // the first daily station.
                    viewModel.getSavedCards()

                }
                5 -> {
                    // refresh user info
                    UpdateMetaInfo.setUpdateSuccessListener(this)
                    if (context != null) {
                        // Tag 102 makes onUpdateSuccess request the station list again.
                        UpdateMetaInfo.renewToken(activity,false,102)
                    }
                }
                4 -> { // no connection
                    loadingDialog.setLoading(false, activity)
                    Toast.makeText(
                        getContext(),
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
                else -> {
                    loadingDialog.setLoading(false, activity)
                }

            }
        }
    }

    /**
     * Only the "DLY" key is handled, and a missing daily status counts as "Closed". When parking
     * is closed, the banner is hidden only if Pay Now is showing (unpaid); paid or autoload-failed
     * banners keep the flag on. "Opens" clears the closed flag, and any other value leaves it
     * unchanged.
     */
    private fun matchStatusAndDo(response: ResponseParkingStatus?, daily: String) {
        when (daily) {
            "DLY" -> {
                when (response?.dailyParking?.status
                    ?: "Closed") {
                    "Closed" -> {
                        isClosedParking = true
                        val btnPayNow=requireView().findViewById<Button>(R.id.btnPayNow)
                        if(btnPayNow.visibility==View.VISIBLE){
                            BartApp.tabNGoSubcription=false
                            showHideTapNGoBanner()
                        }else {
                            BartApp.tabNGoSubcription=true
                        }
                    }
                    "Opens" -> {
                        isClosedParking=false
                    }
                }
            }
        }
    }

    fun hideProgressBar(){
        // Guarded by view, so a call after the view is destroyed does nothing.
        if(view!=null)
            requireView().findViewById<RelativeLayout>(R.id.progressHome).visibility=View.GONE
    }

    override fun onResume() {
        super.onResume()
        try {
            // Clears the in-progress flag so a request left unfinished while paused cannot stop
            // the timer from polling.
            apiIsInProgressConnection = false
        }catch (e :Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Called from onMapReady once the map exists. A favourites change rebuilds the list in
     * closest-station mode and notifies the host, then the listeners and the empty adapter are set
     * up.
     */
    private fun init() {
        BartApp.favUnfavStationsLiveData.observe(viewLifecycleOwner) {
            println("stationFavLiveData - $it")
            Handler(Looper.getMainLooper()).run {
                setViewPager(false)
                onAdvisoryAndFavChanged.onFavChanged()
            }
        }
        setListeners()
        setAdapter()
    }

    /**
     * Runs every DELAY_UPDATE (15 s) after a DELAY_TIMER (10 s) start, on the Timer's own thread.
     * A tick requests estimates only when a station is known, the home screen is resumed and no
     * request is in flight, and it passes the current isStationChanged value.
     */
    fun setTimer(){
         timer = Timer()
         runnable = object : TimerTask() {
            override fun run() {
                val executorService: ExecutorService = Executors.newSingleThreadExecutor()
                println("---------Timer----------"+ MainActivity.isResumedHome+ "  "+ apiIsInProgressConnection)
                if ((closestStation != null || changedStation != null) && MainActivity.isResumedHome && !apiIsInProgressConnection) {
                    getRealTimeEstimates(isStationChanged)
                }
            }
        }
// "scheduling" the task at interval
        timer?.scheduleAtFixedRate(runnable!!, DELAY_TIMER, DELAY_UPDATE)
    }

    private fun setListeners() {
        // In chosen mode with a known location, zooms to fit the user and the closest station.
        // Without a location, it only records that the button was pressed.
        requireView().findViewById<ImageButton>(R.id.ivMyLocation).setOnClickListener {
            if (isStationChanged) {
                if (currentLatLng == null) {
                    isButtonLocationClick = true
                } else {
                    val source = LatLng(
                        currentLatLng?.latitude ?: 0.0,
                        currentLatLng?.longitude ?: 0.0
                    )

                    val destination = LatLng(
                        closestStation?.gtfs_latitude?.toDouble() ?: 0.0,
                        closestStation?.gtfs_longitude?.toDouble() ?: 0.0
                    )
                    setZoom(source, destination)
                }
            } else if (currentLatLng == null) {
                isButtonLocationClick = true
            }
        }

        requireView().findViewById<TextView>(R.id.tvSelectedStation).setOnClickListener {
            // A visible btAutoload means autoload failed: unless an account deletion is pending,
            // the label opens the payment-method chooser in refill mode. Otherwise it opens the
            // station spinner.
            if(requireView().findViewById<ImageView>(R.id.btAutoload).visibility== View.VISIBLE){
                if (PrefsManager.get().getBoolean("PREF_ACCOUNT_DELETION_REQUEST", false)) {
                    val error = FirebaseRemoteConfig.getInstance().getString("delete_account_access_alert")
                    showErrors(error)
                } else {
                    val intent = Intent(
                        context,
                        ChoosePaymentMethodActivity::class.java
                    ).putExtra("idToken", PaymentProcessFragment.savedCard?.paymentTokenId ?: "").putExtra("isFromTap", true).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    ).putExtra("isFromAutoload",true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // The refill amount comes from the fragment's arguments and defaults to
                    // "25.00".
                    startActivity(
                        intent.putExtra(
                            "REFILL_AMT",
                            arguments?.getString("REFILL_AMT", "25.00")
                        ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    )
                }
            }else {
                if (dailyStations == null || dailyStations?.isEmpty() == true) {
                    showErrors(getString(R.string.content_desc_no_stations))
                } else {
                    // Set before performClick so that onItemSelected accepts the pick that
                    // follows.
                    spinerClicked = true
                    requireView().findViewById<Spinner>(R.id.stationSpinner).performClick()
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.ivResetToMyLocation).setOnClickListener {
            resetToMyLoc()
        }
        // Toggles the station search list; showStations tracks whether it is open.
        requireView().findViewById<TextView>(R.id.btnSearch).setOnClickListener {
            isSelectStationClicked = true
            requireView().findViewById<Spinner>(R.id.stationSpr).performClick()
            if (!showStations) {
                requireView().findViewById<RecyclerView>(R.id.rvStations).visibility = View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(R.id.rvStations).visibility = View.GONE
            }
            showStations = !showStations
        }
    }

    /**
     * Rebuilds the bottom-sheet list. The head is the shown station, flagged as closest and as a
     * favourite if its name is in the saved favourites. The rest are the saved favourites. When
     * favourites exist, the list is built only after getFavouriteEstimatesInTurn has fetched each one.
     */
    private fun setViewPager(isStationChanged: Boolean) {
        val listAdapterItems = ArrayList<StationResponse?>()

        if (isStationChanged) {
            // Keeps the old favourite objects so their already fetched realTime can be copied by
            // name onto the freshly parsed ones.
            var tItems = listFavItems
            listFavItems = try {
                // Favourites are stored as JSON; an empty preference or a parse error gives an
                // empty list.
                if (PrefsManager.get().getString("PREF_FAV_STATIONS", "").isNotEmpty()) {
                    val type: Type = object : TypeToken<ArrayList<StationResponse?>?>() {}.type
                    Gson().fromJson(
                        PrefsManager.get().getString("PREF_FAV_STATIONS", ""), type
                    )

                } else {
                    ArrayList()
                }
            } catch (e: java.lang.Exception) {
                ArrayList()
            }
            listFavItems.forEach {
                it?.is_closest = false
            }
            tItems.forEach { a ->
                val station = listFavItems.find { it?.name.equals(a?.name) }
                station?.realTime = a?.realTime
            }
            tItems = listFavItems

            // The chosen station always heads the list and is flagged favourite when a favourite
            // has the same name.
            val station = tItems.find { it?.name.equals(changedStation?.name) }
            if (station != null) {
                changedStation?.is_fav = true
                changedStation?.is_closest = true
                listAdapterItems.add(changedStation)
            } else {
                changedStation?.is_fav = false
                changedStation?.is_closest = true
                listAdapterItems.add(changedStation)
            }

            // Favourites other than the head follow it.
            val favList = tItems.filter { changedStation?.name != it?.name }

            favList.forEach {
                it?.is_fav = true
                it?.is_closest = false
                listAdapterItems.add(it)
            }

            println("----- Normal Success $apiIsInProgressConnection")
            // With favourites, the list is built after the chain finishes, unless the user just
            // searched. A search shows the list at once with the estimates carried over, and
            // userSearched is cleared so only one rebuild skips the chain.
            if (listFavItems.isNotEmpty() && !userSearched) {
                count = 0
                getFavouriteEstimatesInTurn(listFavItems[0]?.abbr?:"")
            } else {
                userSearched=false
                apiIsInProgressConnection=false
                // Cancelling and restarting puts the next poll 10 s after this rebuild.
                timer?.cancel()
                setTimer()
                setAdapter(listAdapterItems)
            }
        } else {

            // Closest-station mode always reloads favourites from prefs and drops any estimates
            // they held.
            listFavItems = try {
                if (PrefsManager.get().getString("PREF_FAV_STATIONS", "").isNotEmpty()) {
                    val type: Type =
                        object : TypeToken<ArrayList<StationResponse?>?>() {}.type
                    Gson().fromJson(
                        PrefsManager.get().getString("PREF_FAV_STATIONS", ""), type
                    )

                } else {
                    ArrayList()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                ArrayList()
            }
            listFavItems.forEach {
                it?.is_closest = false
            }
            // Without favourites, the closest station alone is shown right away and the
            // in-progress flag is cleared.
            if (listFavItems.isNotEmpty()) {
                count = 0
                getFavouriteEstimatesInTurn(listFavItems[0]?.abbr ?: "")
            } else {
                closestStation?.is_fav = false
                closestStation?.is_closest = true
                listAdapterItems.add(closestStation)
                apiIsInProgressConnection=false
                setAdapter(listAdapterItems)
            }
        }

        val favList = ArrayList<SavedStation>()
        listFavItems.forEach {
            it?.let {
                favList.add(SavedStation(it.name ?: "", it.abbr ?: ""))
            }
        }

    }

    /**
     * Sets up the bottom sheet once the view exists: the peek height is half the screen, for
     * example 1200 px on a 2400 px display, and the sheet cannot be hidden. The adapter starts
     * with listItems, and item animations are turned off.
     */
    private fun setAdapter() {
        behavior = BottomSheetBehavior.from(requireView().findViewById<RelativeLayout>(R.id.rlBottom))
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        val screenHeight = metrics.heightPixels
        behavior?.peekHeight = (screenHeight * .5).toInt()
        behavior?.isHideable = false
        requireView().findViewById<RecyclerView>(R.id.bottom_sheet)?.let {
            it.layoutManager =
                LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.bottom_sheet).context)
        }
        adapter = HomeAdapter(this as HomeAdapter.OnItemClick ,requireActivity() as Activity)
        adapter!!.addItems(listItems)
        requireView().findViewById<RecyclerView>(R.id.bottom_sheet)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.bottom_sheet)?.itemAnimator = null
        // The maximum height is the full-height base minus 1.1 times the current toolbar margin.
        val t= (heightOfBottomSheet - (BartApp.marginToolBar*multiplyValue)).toInt()
        behavior?.maxHeight=t
    }

    /**
     * Replaces the adapter contents. Each old item passes its is_selected value to the new item
     * with the same abbr, except the old first item, which is cleared first. The new head is
     * always selected. For example, old [A, B(selected)] and new [C, B] give C and B both
     * selected.
     */
    private fun setAdapter(listAdapterItems: ArrayList<StationResponse?>) {
        listItems.forEachIndexed { i, it ->
            if (i == 0) {
                listItems[0]?.is_selected = false
            }
            val stationItem = listAdapterItems.find { fItem ->
                fItem?.abbr == it?.abbr
            }
            stationItem?.is_selected = it?.is_selected ?: false
        }
        if (listAdapterItems.size > 0) {
            listAdapterItems[0]?.is_selected = true
        }
        listItems.clear()
        listItems.addAll(listAdapterItems)
        adapter?.addItems(listItems)
    }

    /**
     * The station requested is picked by the field this.isStationChanged, while the parameter
     * decides which station object receives the result and which path setViewPager takes. Nothing
     * happens unless context.isInteractive() is true.
     */
    private fun getRealTimeEstimates(isStationChanged: Boolean) {
        if (context.isInteractive()) {
            apiIsInProgressConnection=true
            // The previous call is cancelled so that only one main estimate request is live.
            this.call?.cancel()
            println("------------ ${changedStation?.abbr} --------")
            println("-----/////////////   ${closestStation?.abbr} ///////////")
            val call: Call<RealTimeEstimateResponse>? = if (this.isStationChanged) {
                RetrofitClient.getApi("bart_base_url").getRealTimeEstimate(
                    ApiConstants.KEY_BART_API, "etd", changedStation?.abbr ?: "", "y",
                    ApiConstants.KEY_BART_HEADER_ACCESS_KEY
                )
            } else {
                RetrofitClient.getApi("bart_base_url").getRealTimeEstimate(
                    ApiConstants.KEY_BART_API, "etd", closestStation?.abbr ?: "", "y",
                    ApiConstants.KEY_BART_HEADER_ACCESS_KEY
                )
            }
            this.call = call
            call?.enqueue(object : Callback<RealTimeEstimateResponse?> {
                override fun onFailure(call: Call<RealTimeEstimateResponse?>?, t: Throwable) {
                    t.printStackTrace()
                    apiIsInProgressConnection=false
                    println("------ failed 1 -----")
                }

                override fun onResponse(
                    call: Call<RealTimeEstimateResponse?>?,
                    response: Response<RealTimeEstimateResponse?>
                ) {
                    // The response is applied only while the activity is attached and its state is
                    // not saved, so no fragment UI work happens after onSaveInstanceState.
                    if (getActivity() != null && getActivity()?.supportFragmentManager != null && activity?.supportFragmentManager!=null && !activity?.supportFragmentManager!!.isStateSaved()) {
                        var msgToShow: String? = ""
                        if (response.isSuccessful) {
                            // A successful response counts as empty when the root, the station
                            // list, the first station or its etd list is missing or empty; the
                            // station then carries the no-departures message.
                            val isEmpty =
                                response.body()?.root == null || response.body()?.root?.station == null || response.body()?.root?.station?.get(
                                    0
                                ) == null || response.body()?.root?.station?.get(0)?.etd.isNullOrEmpty()
                            if (isEmpty) {
                                msgToShow = getContext()?.getString(R.string.no_departures)
                            }
                        } else {
                            msgToShow =
                                getActivity()?.displayApiError(response.errorBody()?.string()?:"")
                        }
                        listNearestStation =
                            response.body()?.root?.station ?: ArrayList()
                        // The estimates are stored on the station object, the list is rebuilt
                        // through setViewPager, and the map is fitted to the user and that
                        // station.
                        if (isStationChanged) {
                            changedStation?.msgToShow = msgToShow
                            changedStation?.realTime = response.body()
                            setTrainsAdapter(isStationChanged)
                            getShortestPath(currentLatLng, changedStation)

                        } else {
                            closestStation?.msgToShow = msgToShow
                            closestStation?.realTime = response.body()
                            setTrainsAdapter(isStationChanged)
                            getShortestPath(currentLatLng, closestStation)
                        }
                    }
                    println("------  Success 1 -----")
                    // The loading dialog is dismissed after every response while the activity is
                    // alive.
                    if (activity != null && !(activity?.isFinishing == true) && view?.context != null)
                        loadingDialog.setLoading(false, activity)

                }
            })
        }

    }

    /**
     * Fetches favourite estimates one after another: each response stores its result at index
     * count and starts the next request. With three favourites, the chain requests index 0, then
     * 1, then 2; at count == size - 1 the in-progress flag clears. The list is rebuilt after every
     * response, so rows fill in progressively. A failure ends the chain and stores the error text
     * on the current item.
     */
    private fun getFavouriteEstimatesInTurn(orig: String) {
        val call = RetrofitClient.getApi("bart_base_url").getRealTimeEstimate2(
            ApiConstants.KEY_BART_API, "etd", orig, "y",
            ApiConstants.KEY_BART_HEADER_ACCESS_KEY
        )
        call.enqueue(object : Callback<RealTimeEstimateResponse?> {
            override fun onFailure(call: Call<RealTimeEstimateResponse?>?, t: Throwable) {
                apiIsInProgressConnection=false
                println("------failed 2 ------")
                val msgToShow = t.message
                t.printStackTrace()
                if (view?.context != null)
                    loadingDialog.setLoading(false, requireActivity())
                val size = listFavItems.size
                // Only an index still inside the list receives the failure message.
                if (listFavItems.isNotEmpty() && size >= count-1&&count<size) {

                    listFavItems[count]?.msgToShow = msgToShow
                }
            }

            override fun onResponse(
                call: Call<RealTimeEstimateResponse?>?,
                response: Response<RealTimeEstimateResponse?>
            ) {
                if (getActivity() != null && getActivity()?.supportFragmentManager != null && activity?.supportFragmentManager!=null &&
                    !activity?.supportFragmentManager!!.isStateSaved()
                ) {
                    var msgToShow: String? = ""
                    if (response.isSuccessful) {
                        val isEmpty =
                            response.body()?.root == null || response.body()?.root?.station == null || response.body()?.root?.station?.get(
                                0
                            ) == null || response.body()?.root?.station?.get(0)?.etd.isNullOrEmpty()
                        // A successful response with departures gets an empty message, which
                        // replaces any earlier no-departures text.
                        msgToShow = if (isEmpty) {
                            getContext()?.getString(R.string.no_departures)
                        } else {
                            ""
                        }
                    } else {
                        msgToShow = getActivity()?.displayApiError(response.errorBody()?.string() ?: "")
                    }
                    val listAdapterItems = ArrayList<StationResponse?>()
                    val size = listFavItems.size

                    // count is checked against the current size because listFavItems can be
                    // cleared while a request is in flight, for example by
                    // setMapMarkersForStationChange.
                    if (listFavItems.isNotEmpty() && size >= count-1) {
                        if(count<size){
                            listFavItems[count]?.is_closest = false
                            listFavItems[count]?.realTime = response.body()
                            listFavItems[count]?.msgToShow = msgToShow
                        }
                        // The last favourite ends the chain; otherwise count advances and the next
                        // favourite is requested.
                        if (count==size-1||listFavItems.isEmpty())/*Last item */{
                            if (view?.context != null)
                                loadingDialog.setLoading(false, activity)
                            apiIsInProgressConnection=false
                        }
                        else {
                            count++
                            if(count<listFavItems.size)
                                getFavouriteEstimatesInTurn(listFavItems[count]?.abbr ?: "")
                        }
                        println("---------  Success 2----- $count")
                        // In chosen mode the head is changedStation, and isStationChanged is
                        // forced back to true.
                        if (isBlink) {
                            isStationChanged = true

                            val station = listFavItems.find { it?.name.equals(changedStation?.name) }
                            if (station != null) {
                                changedStation?.is_fav = true
                                changedStation?.is_closest = true
                                if (changedStation != null)
                                    listAdapterItems.add(changedStation)
                            } else {
                                changedStation?.is_fav = false
                                changedStation?.is_closest = true
                                if (changedStation != null)
                                    listAdapterItems.add(changedStation)
                            }
                        } else {
                            // In closest mode the head is closestStation, flagged favourite when a
                            // favourite with the same name exists.
                            if (listFavItems.contains(
                                    listFavItems.find {
                                        closestStation?.name.equals(
                                            it?.name
                                        )
                                    }
                                )
                            ) {
                                closestStation?.is_fav = true
                                closestStation?.is_closest = true
                                listAdapterItems.add(closestStation)
                            } else {
                                closestStation?.is_fav = false
                                closestStation?.is_closest = true
                                listAdapterItems.add(closestStation)
                            }
                        }

                        val favList = ArrayList<StationResponse?>()
                        // Each favourite is appended once for every head item with a different
                        // abbr; with the single head built above, every favourite other than the
                        // head follows it.
                        listFavItems.forEachIndexed { i, it ->
                            listAdapterItems.forEach { item ->

                                if (it?.abbr != item?.abbr)
                                    favList.add(it!!)
                            }
                        }
                        listAdapterItems.addAll(favList)
                        setAdapter(listAdapterItems)

                    }

                }
                // Dismisses the dialog after every response, including ones ignored because the
                // state was saved.
                if (view?.context != null)
                    loadingDialog.setLoading(false, requireActivity())

            }
        })
    }

    /**
     * Refreshes one station at the request of a row, without touching apiIsInProgressConnection.
     * The result goes to the head station when its abbr matches the changed or closest station,
     * and otherwise to the matching favourite. Because setViewPager restarts the favourite chain
     * when favourites exist, a refresh also re-requests every favourite.
     */
    private fun refreshStationEstimates(orig: String) {
        val call = RetrofitClient.getApi("bart_base_url").getRealTimeEstimate(
            ApiConstants.KEY_BART_API, "etd", orig, "y",
            ApiConstants.KEY_BART_HEADER_ACCESS_KEY
        )
        call.enqueue(object : Callback<RealTimeEstimateResponse?> {
            override fun onFailure(call: Call<RealTimeEstimateResponse?>?, t: Throwable) {
            if (getActivity() != null)
                loadingDialog.setLoading(false, requireActivity())
                t.printStackTrace()
            }

            override fun onResponse(
                call: Call<RealTimeEstimateResponse?>?,
                response: Response<RealTimeEstimateResponse?>
            ) {
                if (getActivity() != null && getActivity()?.supportFragmentManager != null  && activity?.supportFragmentManager!=null &&
                    !activity?.supportFragmentManager!!.isStateSaved()
                ) {
                    var msgToShow: String? = ""
                    if (response.isSuccessful) {
                        val isEmpty =
                            response.body()?.root == null || response.body()?.root?.station == null || response.body()?.root?.station?.get(
                                0
                            ) == null || response.body()?.root?.station?.get(0)?.etd.isNullOrEmpty()
                        if (isEmpty) {
                            msgToShow = getContext()?.getString(R.string.no_departures)
                        }
                    } else {
                        msgToShow = getActivity()?.displayApiError(response.errorBody()?.string()?:"")
                    }
                    listNearestStation =
                        response.body()?.root?.station ?: ArrayList()

                    if (changedStation?.abbr == orig || closestStation?.abbr == orig) {
                        if (isStationChanged) {

                            changedStation?.msgToShow = msgToShow
                            changedStation?.realTime = response.body()
                            setTrainsAdapter(isStationChanged)
                        } else {
                            closestStation?.msgToShow = msgToShow
                            closestStation?.realTime = response.body()
                            setTrainsAdapter(isStationChanged)
                        }
                    } else {
                        val s = listFavItems.find { it?.abbr == orig }
                        if (s != null) {
                            s.msgToShow = msgToShow
                            s.realTime = response.body()
                            setTrainsAdapter(isStationChanged)
                        }
                    }
                }
              if (getActivity() != null)
                  loadingDialog.setLoading(false,requireActivity() )
            }
        })
    }

    fun setUpClosestStationOnTapnGo(){
        // Leaves the parking station alone once it is paid or autoload has failed, and picks by
        // distance only outside chosen mode.
        if (!isPaid&&!isAutoLoadFailed) {
            if (isStationChanged.not()) {
                // With a location fix, picks the daily station nearest to it by
                // Location.distanceTo in metres; without one, picks the first daily station.
                if (dailyStations?.isEmpty() == false && currentLatLng != null) {
                    val l1 = Location("pointA")
                    val l2 = Location("pointB")
                    l2.latitude = currentLatLng?.latitude ?: 0.0
                    l2.longitude = currentLatLng?.longitude ?: 0.0
                    var min = -1f
                    dailyStations?.forEach {
                        l1.latitude = it?.gtfs_latitude?.toDouble() ?: 0.0
                        l1.longitude = it?.gtfs_longitude?.toDouble() ?: 0.0
                        val d = l1.distanceTo(l2)
                        // -1 marks "no distance yet", so the first station is always taken; on a
                        // tie the earlier station wins.
                        if (min == -1f || d < min) {
                            min = d
                            closetTapnGoStation = it
                            selectedStation = closetTapnGoStation
                        }
                    }
                } else if (!(dailyStations?.isEmpty() ?: true)) {
                    closetTapnGoStation = dailyStations?.get(0)
                    selectedStation = dailyStations?.get(0)
                }
            }

            println("--------CCCCCCCC  ${closetTapnGoStation?.name}")
            if (view != null) {
                // Shows the picked station and its daily fee, using 0.0 when the fee is missing.
                requireView().findViewById<TextView>(R.id.tvSelectedStation).text =
                    closetTapnGoStation?.name ?: null
                requireView().findViewById<TextView>(R.id.textView2).text =
                    getString(
                        R.string.price_per_day_tap_n_go,
                        closetTapnGoStation?.daily_fee ?: 0.0
                    )
            }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        requireView().findViewById<MapView>(R.id.mapView)?.onLowMemory()
    }

    /**
     * Acts only once a location fix exists, although the parameter supplies the position.
     * getClosestStation updates closestStation and also requests its estimates; the result is
     * saved to prefs, markers are redrawn, and the camera fits the user and the station. Without a
     * fix, the camera centres on closestStation at zoom 10.
     */
    private fun setMapMarkers(latLngCurrent: LatLng?) {
        currentLatLng?.let {
            val cStation = getClosestStation(latLngCurrent)
            PrefsManager.get().save("PREF_CLOSEST_STATION", cStation)
            try {
                map?.clear()
                latLngCurrent?.let {
                    map?.addMarker(
                        MarkerOptions().position(it).icon(
                            BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location)
                        )
                    )
                }

                // createMarker clears the map again and re-adds the location marker itself before
                // drawing the station marker.
                isCreateMarker = true
                    map?.clear()
                    val cStationCurrent = cStation
                    createMarker(
                        LatLng(
                            cStationCurrent?.gtfs_latitude?.toDouble() ?: 0.0,
                            cStationCurrent?.gtfs_longitude?.toDouble() ?: 0.0
                        ), cStationCurrent

                    )
            }catch (e:Exception){
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            getShortestPath(latLngCurrent, cStation)
        }
        if (currentLatLng == null) {
            val builder = CameraPosition.Builder().target(
                LatLng(
                    closestStation?.gtfs_latitude?.toDouble() ?: 0.0,
                    closestStation?.gtfs_longitude?.toDouble() ?: 0.0
                )
            ).zoom(10f).build()
            try{
            map?.animateCamera(CameraUpdateFactory.newCameraPosition(builder))}
            catch (e : Exception){
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    private fun setMapMarkersForStationChange(itemStation: StationResponse?) {
        // Enters chosen mode: isBlink shows the reset button, and favourites are cleared so the
        // next setViewPager reloads them. Estimates are then requested for the chosen station.
        isStationChanged = true
        isBlink = true
        requireView().findViewById<ImageView>(R.id.ivResetToMyLocation).visibility = View.VISIBLE
        changedStation = itemStation

        val lng = LatLng(
            changedStation?.gtfs_latitude?.toDouble() ?: 0.0,
            changedStation?.gtfs_longitude?.toDouble() ?: 0.0
        )
        map?.clear()
        isCreateMarker=true
        listFavItems.clear()
        createMarker(lng, changedStation)
        getRealTimeEstimates(true)
    }

    private fun setInitialMarkers(itemStation: StationResponse?) {
        // Runs only without a location fix. The given station becomes changedStation, and the
        // result is stored there. In onMapReady the argument is also closestStation, so the
        // station requested (chosen by the field) and the station updated are the same object.
        if (currentLatLng == null) {
            val closest = itemStation
            changedStation = closest
            val lng = LatLng(
                changedStation?.gtfs_latitude?.toDouble() ?: 0.0,
                changedStation?.gtfs_longitude?.toDouble() ?: 0.0
            )
            PrefsManager.get().save("PREF_CLOSEST_STATION", closest)
            isCreateMarker = true
            createMarker(lng, changedStation)
            getRealTimeEstimates(true)
        }
    }

    /**
     * No route is computed: it only zooms to fit the two points, and only when a location fix
     * exists.
     */
    private fun getShortestPath(latLngCurrent: LatLng?, itemClosest: StationResponse?) {
        currentLatLng?.let {
            val source = LatLng(latLngCurrent?.latitude ?: 0.0, latLngCurrent?.longitude ?: 0.0)
            val destination = LatLng(
                itemClosest?.gtfs_latitude?.toDouble() ?: 0.0,
                itemClosest?.gtfs_longitude?.toDouble() ?: 0.0
            )
            setZoom(source, destination)
        }
    }

    /**
     * The bounds include both points with zero padding. The camera animation waits for
     * setOnMapLoadedCallback, and a later call replaces an earlier pending callback.
     */
    private fun setZoom(source: LatLng, destination: LatLng) {
        val builder = LatLngBounds.Builder()
        builder.include(source)
        builder.include(destination)
        try{
        map?.setOnMapLoadedCallback {
            map?.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0))
        }}
        catch (e: Exception){FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Changes closestStation as a side effect; an empty station list keeps the previous value.
     * Estimates for the closest station are always requested, then that station is returned.
     */
    private fun getClosestStation(latLngCurrent: LatLng?): StationResponse? {
        if (listStations.isNotEmpty()) {
            val l1 = Location("pointA")
            val l2 = Location("pointB")
            l2.latitude = latLngCurrent?.latitude ?: 0.0
            l2.longitude = latLngCurrent?.longitude ?: 0.0
            var min = -1f
            listStations.forEach {
                l1.latitude = it?.gtfs_latitude?.toDouble() ?: 0.0
                l1.longitude = it?.gtfs_longitude?.toDouble() ?: 0.0
                val d = l1.distanceTo(l2)
                if (min == -1f || d < min) {
                    min = d
                    closestStation = it
                }
            }
        }
        getRealTimeEstimates(false)
        return closestStation
    }

    /**
     * Same nearest-station search, but it changes no fields and returns null when the station list
     * is empty.
     */
    private fun getClosestStationForStationChange(latLngCurrent: LatLng?): StationResponse? {
        if (listStations.isNotEmpty()) {
            val l1 = Location("pointA")
            val l2 = Location("pointB")
            l2.latitude = latLngCurrent?.latitude ?: 0.0
            l2.longitude = latLngCurrent?.longitude ?: 0.0
            var min = -1f
            var station: StationResponse? = null
            listStations.forEach {
                l1.latitude = it?.gtfs_latitude?.toDouble() ?: 0.0
                l1.longitude = it?.gtfs_longitude?.toDouble() ?: 0.0
                val d = l1.distanceTo(l2)
                if (min == -1f || d < min) {
                    min = d
                    station = it

                }
            }
            return station
        }

        return null
    }

    /**
     * One-shot gate: callers set it to true before createMarker, and createMarker sets it back to
     * false on entry.
     */
    private var isCreateMarker = true

    /**
     * Clears the map, re-adds the location marker, and draws the station marker from the
     * custom_marker layout. The label shows changedStation or closestStation depending on the
     * mode, not the station argument. The station's abbr is stored as the snippet, which the
     * marker click handler in onMapReady checks.
     */
    private fun createMarker(point: LatLng?, station: StationResponse?) : MarkerOptions{
        val op = MarkerOptions()
        if (isCreateMarker&& getActivity()!=null) {
            try {
                isCreateMarker = false
                map?.clear()
                if (currentLatLng != null) {
                    map?.addMarker(
                        MarkerOptions().position(currentLatLng!!).icon(
                            BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location)
                        )
                    )
                }
                selectedPos = 0
                // A null point returns right after the map has been cleared, so only the location
                // marker remains.
                op.position(point ?: return op)
                op.snippet(station?.abbr)
                val inflater =
                    getActivity()?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
                val marker = inflater?.inflate(R.layout.custom_marker, null)
                marker?.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                if (isStationChanged) {

                    marker?.findViewById<TextView>(R.id.tvStationName)?.text = changedStation?.name ?:""
                }
                else {
                    marker?.findViewById<TextView>(R.id.tvStationName)?.text =
                        closestStation?.name?:""
                }

                // No marker is added when the view cannot be turned into a bitmap.
                val markerBitmap =
                    FileUtils.createDrawableFromView((getActivity() ?: return op) as Activity, marker)
                markerBitmap?.let {
                    op.icon(BitmapDescriptorFactory.fromBitmap(it))
                    map?.addMarker(op)
                }
            }catch (e:Exception){
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        return op
    }

    private fun setTrainsAdapter(isStationChanged: Boolean) {
        setViewPager(isStationChanged)
    }

    /**
     * Setup waits for the map: the map is configured first, then init wires the listeners and the
     * adapter, the cached stations are read, the click handlers are set, the default station is
     * drawn, and polling starts.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        map?.clear()
        map?.uiSettings?.isZoomControlsEnabled = false
        map?.setPadding(
            resources.getDimensionPixelOffset(R.dimen.padding_home_map_bottom), 0,
            resources.getDimensionPixelOffset(R.dimen.padding_home_map_bottom),
            resources.getDimensionPixelOffset(R.dimen.trip_extra_2)
        )
        init()
        val type: Type = object : TypeToken<ArrayList<StationResponse?>?>() {}.type
        // Stations are read from cached prefs JSON. Gson returns null for an empty string, so
        // without a cached list an empty list is used.
        listStations = Gson().fromJson<ArrayList<StationResponse?>>(PrefsManager.get().getString("PREF_STATIONS", ""), type) ?: ArrayList()
        val stationList = ArrayList<String?>()
        listStations.forEach {
            stationList.add(it?.name)
        }
        // The search list uses every cached station and reports picks through
        // onStationItemSelected.
        requireView().findViewById<RecyclerView>(R.id.rvStations).adapter = StationHomeAdapter(listStations,this)
        // Also the target of performClick after a token renewal tagged 101, which retries the
        // purchase for selectedStation.
        requireView().findViewById<Button>(R.id.btnPayNow).setOnClickListener{
            if (PrefsManager.get().getBoolean("PREF_ACCOUNT_DELETION_REQUEST", false)) {
                val error = FirebaseRemoteConfig.getInstance().getString("delete_account_access_alert")
                showErrors(error)
            } else {
                if(selectedStation!=null)
                    viewModel.purchaseTap(PurchaseRequest(selectedStation?.station_code))
            }
        }
        // The banner repeats the label's refill action, but only in the autoload-failed state.
        requireView().findViewById<RelativeLayout>(R.id.llTapAndGo).setOnClickListener {
            if(requireView().findViewById<ImageView>(R.id.btAutoload).visibility== View.VISIBLE){
                if (PrefsManager.get().getBoolean("PREF_ACCOUNT_DELETION_REQUEST", false)) {
                    val error = FirebaseRemoteConfig.getInstance().getString("delete_account_access_alert")
                    showErrors(error)
                } else {
                    val intent = Intent(
                        context,
                        ChoosePaymentMethodActivity::class.java
                    ).putExtra("idToken", PaymentProcessFragment.savedCard?.paymentTokenId ?: "").putExtra("isFromTap", true).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    ).putExtra("isFromAutoload",true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(
                        intent.putExtra(
                            "REFILL_AMT",
                            arguments?.getString("REFILL_AMT", "25.00")
                        ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    )
                }
            }
        }
        // Opens station selection in the host and hides the parking banner, giving the sheet its
        // full height back.
        requireView().findViewById<TextView>(R.id.tvSearch).setOnClickListener {

            val orig= (getActivity()as MainActivity)
            orig.selectStation()
            requireView().findViewById<RelativeLayout>(R.id.llTapAndGo).visibility = View.GONE
            BartApp.marginToolBar = 0
            val t= (heightOfBottomSheet - (BartApp.marginToolBar * multiplyValue)).toInt()
            behavior?.maxHeight=t
        }
        // Before any location fix, the "12TH" station is the default shown.
        if (currentLatLng == null){
            closestStation = listStations.firstOrNull { it?.abbr.equals("12TH") }
            setInitialMarkers(closestStation)
        }
        map?.setOnMarkerClickListener {
            // Station markers carry a snippet and open station info; the location marker has none,
            // so the map's default click handling applies to it.
            if (!it?.snippet.isNullOrEmpty()) {
                if (isStationChanged)
                    onStationInfoClick(changedStation)
                else
                    onStationInfoClick(closestStation)
                return@setOnMarkerClickListener true
            }
            return@setOnMarkerClickListener false
        }

        setTimer()

            (getActivity() as MainActivity).setOnEventListener(this)
    }

    /**
     * Shows the message in an AlertPaymentMethods bottom sheet under the "error" argument, using
     * the child fragment manager.
     */
    fun showErrors(message: String){
        val bottomSheet = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", message)
        bottomSheet.arguments = bundle
        bottomSheet.show(childFragmentManager, bottomSheet.javaClass.canonicalName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result for request 2 refreshes the closest station's estimates. An OK result
        // for request 101 switches to the station in the "stationSelected" extra.
        when {
            resultCode == Activity.RESULT_CANCELED && requestCode == 2 -> {
                getRealTimeEstimates(false)
            }
            requestCode == 101 && resultCode == Activity.RESULT_OK -> {
                val s = data?.getParcelableExtra<StationResponse>("stationSelected")
                setMapMarkersForStationChange(s)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        try{
            mapFragment?.onPause()}catch (e:Exception){FirebaseCrashlytics.getInstance().recordException(e)}
    }

    /**
     * Cancelling the timer stops its background task from firing after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mapFragment?.onDestroy()
        map = null
        timer?.cancel()
        runnable = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement OnAdvisoryAndFavChanged.
        onAdvisoryAndFavChanged = context as OnAdvisoryAndFavChanged
    }

    interface OnAdvisoryAndFavChanged {
        fun onAdvisoryChanged(isVisible: Boolean)
        fun onFavChanged()
    }

    /**
     * Ignored unless the user opened the spinner through the label. The position indexes
     * dailyStations directly, because the spinner was built from that list in order.
     */
    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, i: Int, p3: Long) {
        if (spinerClicked&&i!=-1){
            selectedStation=dailyStations?.get(i)
            requireView().findViewById<TextView>(R.id.tvSelectedStation).text=selectedStation?.name
            requireView().findViewById<TextView>(R.id.textView2).text=getString(R.string.price_per_day_tap_n_go,selectedStation?.daily_fee?:0.0)
            spinerClicked=false
        }
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {
        spinerClicked=false
    }

    companion object {
        /**
         * Kept in the companion, so chosen mode survives view recreation and is shared with any
         * other instance.
         */
        var isBlink = false
        private const val INTENT_EXTRA = "closest_station"
        const val UPDATE_INTERVAL = (1000 * 10).toLong()
        private const val FASTEST_INTERVAL: Long = 5000

        /**
         * The polling timer starts after 10 s and then repeats every 15 s.
         */
        const val DELAY_TIMER = (1000 * 10).toLong()
        const val DELAY_UPDATE = (1000 * 15).toLong()
    }

    /**
     * Retries on the UI thread according to the renewal tag: 104 reloads saved cards, 101 clicks
     * Pay Now again, and 102 reloads stations. Any other tag only dismisses the loading dialog.
     */
    override fun onUpdateSuccess(data: Any?) {
        if(activity!=null){
            activity?.let { act ->
                act.runOnUiThread {
                    loadingDialog.setLoading(false, act)
                    if(data==104)
                        viewModel.getSavedCards()
                    else if(data==101)
                        requireView().findViewById<Button>(R.id.btnPayNow).performClick()
                    else if(data== 102)
                        viewModel.getStations()
                }
            }
        }
    }

    /**
     * Dismisses the dialog and removes this fragment as the renewal listener.
     */
    override fun onUpdateFailure() {
        if (activity!= null){
            activity?.let { act ->
                act.runOnUiThread {
                    loadingDialog.setLoading(false, act)
                    UpdateMetaInfo.setUpdateSuccessListener(null)
                }
            }
        }
    }

    /**
     * With a stored API token, loads the station list first if it is not loaded yet, since its
     * success handler then loads cards; otherwise it loads cards directly. Without a token, it
     * only refreshes the banner.
     */
    fun loadTapAndGo(){
        isAddedToAct=isAdded
        if(PrefsManager.get().getString("PREF_API_TOKEN","").length>0){
                if(dailyStations==null||dailyStations?.isEmpty() == true) {
                    viewModel.getStations()
                }else {
                    viewModel.getSavedCards()
                }
        }else{
            showHideTapNGoBanner()
        }
    }

    /**
     * Always hides the station search list. The banner is shown only when the subscription flag is
     * on, the banner is hidden and a token exists. It is hidden, with the paid and autoload-failed
     * flags reset, when the flag is off and the banner is visible. Either way the sheet height is
     * recomputed; a margin of 160 gives, for example, 2000 - 176 = 1824 px.
     */
    fun showHideTapNGoBanner(){

         if(view?.findViewById<RecyclerView>(R.id.rvStations)!=null)
            view?.findViewById<RecyclerView>(R.id.rvStations)?.visibility=View.GONE
        val token= PrefsManager.get().getString("PREF_API_TOKEN","")
        if(BartApp.tabNGoSubcription && view?.findViewById<RelativeLayout>(R.id.llTapAndGo)?.let { it.visibility != View.VISIBLE } == true) {
            // The margin is set before the token check and set back to 0 when there is no token.
            BartApp.marginToolBar = 160
            if (token.isEmpty()){
                BartApp.marginToolBar = 0
                if (activity != null) (activity as MainActivity).setMarginToMain()
                if(view?.findViewById<RelativeLayout>(R.id.llTapAndGo)!=null)
                    view?.findViewById<RelativeLayout>(R.id.llTapAndGo)?.visibility =
                        View.GONE
            }else {
                if (activity != null) (activity as MainActivity).setMarginToMain()
                if(view?.findViewById<RelativeLayout>(R.id.llTapAndGo)!=null)
                    view?.findViewById<RelativeLayout>(R.id.llTapAndGo)?.visibility =
                    View.VISIBLE
            }
        }
        else if (!BartApp.tabNGoSubcription &&view?.findViewById<RelativeLayout>(R.id.llTapAndGo)?.visibility == View.VISIBLE){
                BartApp.marginToolBar=0
                if (activity != null) (activity as MainActivity).setMarginToMain()
                if (view?.findViewById<RelativeLayout>(R.id.llTapAndGo) != null)
                    view?.findViewById<RelativeLayout>(R.id.llTapAndGo)?.visibility = View.GONE
            isPaid=false
            isAutoLoadFailed=false

        }
        val t = (heightOfBottomSheet - (BartApp.marginToolBar * multiplyValue)).toInt()
        behavior?.maxHeight = t
    }

    fun selectStation(itemStation: StationResponse?)
    {
        // Only a station found in listStations by equality is accepted; userSearched lets the next
        // rebuild skip the favourite chain.
        var obj = listStations.find { itemStation==it }
        if(obj!=null){
            userSearched=true
            setMapMarkersForStationChange(obj)
        }
    }

    override fun onStationItemSelected(itemStation: StationResponse?) {
        selectStation(itemStation)
        requireView().findViewById<RecyclerView>(R.id.rvStations).visibility=View.GONE
    }

    override fun onLocationChanged(latLng: LatLng) {

        isButtonLocationClick = false

        // LiveData.setValue must be called on the main thread, so this callback is expected to
        // arrive there.
        BartApp.backLiveData.value= LiveDataModelValue("location", false)

        // Finds the nearest station without changing any fields.
        val stationChanged = getClosestStationForStationChange(latLng)
        if (isStationChanged) {
            // In chosen mode the chosen marker is redrawn, with the new location marker, only when
            // the nearest station differs from the chosen one.
            if (stationChanged?.name != changedStation?.name) {
                val lng = LatLng(
                    changedStation?.gtfs_latitude?.toDouble() ?: 0.0,
                    changedStation?.gtfs_longitude?.toDouble() ?: 0.0
                )
                isCreateMarker=true
                createMarker(lng, changedStation)
                isBlink = true
            }
        } else {
            // The parking station follows the user's location only while the user has not picked a
            // different one.
            if(BartApp.tabNGoSubcription && (closetTapnGoStation==null|| (closetTapnGoStation==selectedStation))){
                setUpClosestStationOnTapnGo()
            }
            // The map and estimates are rebuilt only on the first fix or when the nearest station
            // changes. The fields are updated first because setMapMarkers reads currentLatLng.
            if (currentLatLng==null|| closestStation?.name!=
                stationChanged?.name) {
                currentLatLng=latLng
                closestStation=stationChanged

                setMapMarkers(latLng)

            }
        }
    }
}
