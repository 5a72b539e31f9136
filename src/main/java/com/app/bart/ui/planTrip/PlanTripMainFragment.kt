/*
 * Drives a trip-planning form: an origin field and a destination field with autocomplete, a date
 * and time picker, transit options, swap and favourite controls, and a search that hands the
 * chosen ends to PlanTripViewModel and shows PlanTripTransitFragment. Station data is a JSON list
 * kept in PrefsManager; it is loaded in onViewCreated and turned into suggestion items, and typed
 * text is debounced through main-looper Handlers before going to the view model's location search.
 * Each way of picking an end (suggestion tap, station picker, search activity, saved trip, swap)
 * sets startItem or stopItem and then the view model's selectedOrigin and selectedDest values,
 * where an empty type becomes "S" with extId as the id. Once both ends are set the pair is written
 * to the recent-trips preference, and the star toggles it in the favourites preference.
 * BartApp.backLiveData carries back and reset signals that switch the screen between the form and
 * the results header.
 */
package com.app.bart.ui.planTrip

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.ViewModelProvider
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.model.InnerModelValue
import com.app.bart.model.LiveDataModelValue
import com.app.bart.model.station.StationResponse
import com.app.bart.model.tripLocationSearch.StopLocation
import com.app.bart.model.tripLocationSearch.StopLocationOrCoordLocationItem
import com.app.bart.model.tripPlanner.SavedTripData
import com.app.bart.model.tripPlanner.TripOptions
import com.app.bart.model.tripPlanner.TripSaved
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.planTrip.autoCompleteLocationSearch.AutoSuggestAdapter
import com.app.bart.ui.planTrip.locationSearch.LocationsSearchActivity
import com.app.bart.ui.webView.WebViewActivity
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.DateUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.StationPickerUtils
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.hideKeyboard
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import java.util.Calendar
import kotlin.concurrent.thread

/**
 * Hosts the form and listens for four kinds of callbacks: rows from the recent and favourite list,
 * date and time picks, view clicks and station picker picks, plus fragment results keyed
 * "requestCalender", "optionsDialog" and "requestPlanTrip".
 */
class PlanTripMainFragment : Fragment(), PlanTripStep1Fragment.OnItemSelected,
    DateUtils.OnDateSelectedListener, View.OnClickListener,
    StationPickerUtils.OnStationSelectedListener, FragmentResultListener {

    /**
     * Created once in onViewCreated and reused; the tvDate branch checks isAdded so a second tap
     * while it is open does not show it twice.
     */
    private lateinit var planTripCalendarDialogFragment: PlanTripCalendarDialogFragment
    /**
     * Null until the first search creates it; later searches only call setViewModel and
     * updateViews on it, and a reset sets it back to null so the next search builds a new one.
     */
    private var planTripTransitFragment: PlanTripTransitFragment? = null

    /**
     * Suggestions shown when a field is empty: every stored station with " BART" added to its
     * name, and, when the location rule in getStationStops holds, a current-location item at index
     * 0.
     */
    private var listStationStopItems = ArrayList<StopLocationOrCoordLocationItem>()
    /**
     * Stored stations sorted by name; passed to both AutoSuggestAdapters and to the station
     * picker.
     */
    private var listStationItems: MutableList<StationResponse?>? = null
    /**
     * Set to true on a back signal so that the delayed showDropDown runnables stay quiet; any
     * touch, click or popup dismissal on either field sets it back to false.
     */
    var isFragResumed = false
    /**
     * Current origin; positional StopLocation arguments in this class are name, longitude, id,
     * extId, latitude, type and a flag, as the station and trip mappings below show.
     */
    private var startItem: StopLocation? = null
    private var stopItem: StopLocation? = null
    /**
     * Last current-location item built from the stored coordinates, rebuilt by getStationStops,
     * getInitialLocation, getInitialLocationItem and setClearStartEnd.
     */
    private var locationItem: StopLocationOrCoordLocationItem? = null
    /**
     * Chooses the arrive or depart label and the 1 or 0 sent as selectedIsArrival; only the
     * calendar result changes it.
     */
    private var isArrival = false
    /**
     * Set by a touch and cleared when the popup is dismissed, so the focus listener opens the
     * dropdown only for focus the user gave, not for focus moved by code.
     */
    private var isLocationTouched = false
    private var isSearchTouched = false
    /**
     * Guard so the destination TextWatcher is added on the first touch only; without it each touch
     * would stack another watcher and fire one search per watcher.
     */
    private var isEndLocTextChangeSet = false
    private var isMyLocTextChangeSet = false
    private var autoSuggestAdapter: AutoSuggestAdapter? = null
    private var autoSuggestAdapterDest: AutoSuggestAdapter? = null
    lateinit var mPlanTripViewModel: PlanTripViewModel
    /**
     * "A" makes onStationSelected fill the origin; any other value fills the destination.
     */
    private var selectionFor: String = "A"
    /**
     * Null stands for "now"; otherwise the calendar the user picked, passed back to the calendar
     * dialog as its "date" argument.
     */
    private var dateCalendarSelected: Calendar? = null
    /**
     * Options last applied; matchTripOptions compares incoming options against it by hash code and
     * replaces it when they differ.
     */
    private var tripOptions = TripOptions()
    /**
     * Debounce handler for the origin field; afterTextChanged replaces its pending message each
     * time, so a search runs only after typing pauses.
     */
    private var originSearchHandler: Handler? = null
    private var destinationSearchHandler: Handler? = null
    /**
     * Becomes true after any calendar pick or reset and stays true; searchForResult then keeps the
     * chosen date and time instead of resetting them to the current moment.
     */
    private var isCalendarOpen = false
    private lateinit var optionsDialogFragment: OptionsDialogFragment
    /**
     * Whether the current origin and destination pair is a saved favourite; it decides the star
     * icon and is passed into saveFav as the trip's current state.
     */
    private var isFav = false
    /**
     * Posts runnableStart 100 ms after the origin text is cleared so the station list drops down;
     * removed in onDestroyView.
     */
    private var handlerShowStart: Handler? = null
    private lateinit var runnableStart: Runnable
    private var handlerShowEnd: Handler? = null
    private lateinit var runnableEnd: Runnable
    /**
     * Root view kept from onViewCreated for outside access.
     */
    var mainView : View? = null

    companion object {
        /**
         * Message code used by both debounce handlers; removeMessages clears only pending messages
         * with this code.
         */
        private const val TRIGGER_AUTO_COMPLETE = 100
        /**
         * Debounce wait: typing "Em" with 100 ms between keys sends one search for "Em" 300 ms
         * after the second key.
         */
        private const val AUTO_COMPLETE_DELAY = 300L // Delay in milliseconds
        /**
         * Request codes for LocationsSearchActivity; onActivityResult matches them to decide which
         * end the returned place fills.
         */
        private const val REQUEST_START = 101
        private const val REQUEST_END = 102
    }

    override fun onStationSelected(stationItem: StationResponse?) {
        if (selectionFor == "A") {
            startItem =
                StopLocation(
                    stationItem?.name,
                    stationItem?.gtfs_longitude?.toDouble(),
                    null,
                    stationItem?.extId,
                    stationItem?.gtfs_latitude?.toDouble(),
                    null,
                    false
                )
            setSource(startItem)

        } else {
            stopItem = StopLocation(
                stationItem?.name,
                stationItem?.gtfs_longitude?.toDouble(),
                null,
                stationItem?.extId,
                stationItem?.gtfs_latitude?.toDouble(),
                null,
                false
            )
            setDestination(stopItem)
        }
    }


    /**
     * Fills one field from one end of a saved trip: isOrigin picks which end of the trip is read
     * and isSource picks which field it goes to, so all four combinations are possible, such as a
     * trip's origin going into the destination field.
     */
    override fun onClickSourceOrDest(isSource: Boolean, isOrigin: Boolean, tripItem: TripSaved?) {
        if (isOrigin) {
            if (isSource) {
                // The saved id and type are kept here, so setSource keeps the saved type when it
                // is not empty rather than falling back to "S".
                startItem =
                    StopLocation(
                        tripItem?.origin?.name,
                        tripItem?.origin?.long?.toDouble(),
                        tripItem?.origin?.id,
                        tripItem?.origin?.extId,
                        tripItem?.origin?.lat?.toDouble(),
                        tripItem?.origin?.type,
                        false
                    )
                setSource(startItem)
            } else {
                stopItem =
                    StopLocation(
                        tripItem?.origin?.name,
                        tripItem?.origin?.long?.toDouble(),
                        tripItem?.origin?.id,
                        tripItem?.origin?.extId,
                        tripItem?.origin?.lat?.toDouble(),
                        tripItem?.origin?.type,
                        false
                    )
                setDestination(stopItem)
            }
        } else {
            if (isSource) {
                startItem =
                    StopLocation(
                        tripItem?.destination?.name,
                        tripItem?.destination?.long?.toDouble(),
                        tripItem?.destination?.id,
                        tripItem?.destination?.extId,
                        tripItem?.destination?.lat?.toDouble(),
                        tripItem?.destination?.type,
                        false
                    )
                setSource(startItem)
            } else {
                stopItem =
                    StopLocation(
                        tripItem?.destination?.name,
                        tripItem?.destination?.long?.toDouble(),
                        tripItem?.destination?.id,
                        tripItem?.destination?.extId,
                        tripItem?.destination?.lat?.toDouble(),
                        tripItem?.destination?.type,
                        false
                    )
                setDestination(stopItem)
            }
        }
    }

    /**
     * Shows the advisory banner when ApiConstants.ADV_MSG_INFO has text, and hides it otherwise;
     * requireView throws if the view is gone.
     */
    private fun showWarningAdv() {
        if (ApiConstants.ADV_MSG_INFO.isNotEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.rlMain2).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvColorTitle2).text = ApiConstants.ADV_TITLE
            requireView().findViewById<TextView>(R.id.tvData2).text = ApiConstants.ADV_MSG_INFO

            // "Show all" opens the advisory URL in WebViewActivity with an empty title argument.
            requireView().findViewById<TextView>(R.id.tvShowAll2).setOnClickListener {
                WebViewActivity.start(
                    requireContext(),
                    ApiConstants.ADV_MSG_URL_INFO,
                    ""
                )
            }

            // Tapping the title flips the detail section between shown and gone; each tap reads
            // the current visibility before choosing the opposite one.
            requireView().findViewById<TextView>(R.id.tvColorTitle2)?.setOnClickListener {
                requireView().findViewById<LinearLayout>(R.id.llAdvisory2)?.visibility =
                    if (requireView().findViewById<LinearLayout>(R.id.llAdvisory2)?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlMain2).visibility = View.GONE
        }
    }

    /**
     * Re-reads the advisory from ApiConstants and redraws the banner.
     */
    fun setAdvisoryServiceAlert(data: String) {
        showWarningAdv()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_plan_trip_main, container, false)
    }

    /**
     * Order here matters: the view model must exist before setInitialDateTime writes to it, and
     * the station lists must be filled before the adapters are built.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainView = view
        // Bound to the view's lifecycle, so the observer is removed when the view is destroyed;
        // only messages typed "location" are handled.
        BartApp.backLiveData.observe(viewLifecycleOwner) {
            if (it.type == "location") {
                if (it.innerData != null) {
                    // "extend" with true returns to the form, tells listeners "updateLogin" is
                    // false, clears both ends and drops the transit fragment so the next search
                    // builds a fresh one.
                    if (it.innerData?.type == "extend")
                    {
                        if (it.innerData?.value == true) {
                            setLayoutForResults(false)
                            BartApp.backLiveData.value = LiveDataModelValue("updateLogin", false)
                            setClearStartEnd()
                            planTripTransitFragment = null
                        }
                    }
                    else  if (it.innerData?.type == "backClick") {
                        if (it.innerData?.value == true) {
                            isFragResumed = true
                            if (requireView().findViewById<AppBarLayout>(R.id.appbar)?.visibility == View.VISIBLE) {
                                setClearStartEnd()
                                planTripTransitFragment = null
                                BartApp.backLiveData.value =
                                    LiveDataModelValue("updateLogin", false)
                                activity?.supportFragmentManager?.popBackStack()
                            }
                            setLayoutForResults(false)
                        }
                    }
                    else getInitialLocation()
                } else getInitialLocation()
            }
        }
        // The repository singleton is destroyed in onDestroyView, so a recreated view asks
        // getInstance again here.
        val factory = PlanTripViewModel.Factory(
            (view.context as AppCompatActivity).application, PlanTripRepository.getInstance()
        )
        mPlanTripViewModel = ViewModelProvider(this, factory).get(PlanTripViewModel::class.java)
        planTripCalendarDialogFragment = PlanTripCalendarDialogFragment()
        // thread followed by join runs the parsing on a worker thread but blocks the main thread
        // until it ends, so the lists are complete before the lines below read them.
        thread {
            // TypeToken keeps the generic list type so Gson builds StationResponse objects rather
            // than maps.
            val stationsType = object : TypeToken<MutableList<StationResponse?>?>() {}.type
            val stationList: List<StationResponse?>? =
                Gson().fromJson(PrefsManager.get().getString("PREF_STATIONS", ""), stationsType)
            listStationItems =
                stationList?.sortedBy { it?.name }?.toMutableList()
            // A null parse result gives an empty list, leaving both fields with no station
            // suggestions.
            listStationStopItems = ArrayList(
                listStationItems?.map { station ->
                    StopLocationOrCoordLocationItem(
                        stopLocation = StopLocation(
                            name = station?.name + " BART",
                            lat = station?.gtfs_latitude?.toDouble(),
                            lon = station?.gtfs_longitude?.toDouble(),
                            extId = station?.extId,
                        )
                    )
                } ?: mutableListOf()
            )
        }.join()
        // Starts as "depart now" with walking on and bicycle and driving off.
        setInitialDateTime(null, true)
        setListeners()
        getInitialLocation()
        setStartLocAutoCompleteView()
        setEndLocAutoCompleteView()
        // Recent and favourite trips show below the form until a search replaces them.
        if (childFragmentManager.fragments.none { it is PlanTripStep1Fragment })
            childFragmentManager.beginTransaction()
                .replace(R.id.flMainPlanTrip, PlanTripStep1Fragment()).commit()
    }

    /**
     * Puts the current-location item at index 0 of the shared suggestion list and returns that
     * same list object, which every caller then passes to an adapter.
     */
    private fun getStationStops(): ArrayList<StopLocationOrCoordLocationItem> {
        thread {
            val lat = PrefsManager.get().getFloat("PREF_CURRENT_LAT", 0f)
            val viewContext = view?.context
            // Kotlin binds && tighter than ||, so this reads as (known latitude and no origin) or
            // (origin is "my location" and no destination); a stored latitude of 0 counts as no
            // known position.
            if (lat != 0f && startItem == null || viewContext != null && startItem?.name == viewContext.getString(R.string.my_location) && stopItem == null) {
                val lng = PrefsManager.get().getFloat("PREF_CURRENT_LNG", 0f)
                val stopLocation = StopLocation(
                    getString(R.string.my_location),
                    lng.toDouble(),
                    "",
                    "",
                    lat.toDouble(),
                    "ADR",
                    false
                )
                locationItem = StopLocationOrCoordLocationItem(stopLocation)
                // Removing any item with the same name first keeps one current-location item;
                // without it each call would add another row at the top.
                val rr = listStationStopItems.find { it?.stopLocation?.name == stopLocation.name }
                if (rr != null) listStationStopItems.remove(rr)
                if (locationItem != null) listStationStopItems.add(0, locationItem!!)
            }
        }.join()
        return listStationStopItems
    }

    /**
     * Builds the origin autocomplete: adapter, popup style, item picks, debounce handler and the
     * rules for when the dropdown may open.
     */
    private fun setStartLocAutoCompleteView() {
        // Wraps the context in the PopupMenu style so the dropdown rows use that theme.
        val contextThemeWrapper: Context =
            ContextThemeWrapper(context, R.style.PopupMenu)
        autoSuggestAdapter =
            AutoSuggestAdapter(contextThemeWrapper, android.R.layout.simple_dropdown_item_1line)
        autoSuggestAdapter?.setStationList(listStationItems)
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)
            ?.setAdapter(autoSuggestAdapter)
        
        // With a threshold of 1 the view filters after one typed character; anchoring to flSource
        // aligns the popup with the whole source row.
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)?.threshold = 1
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)?.dropDownAnchor =
            R.id.flSource
        autoSuggestAdapter?.setData(getStationStops())
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)
            ?.setDropDownBackgroundDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.back_arrive_unselected
                )
            )
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)
            ?.setOnItemClickListener { _, _, position, _ ->
                val selected = autoSuggestAdapter?.getObject(position)
                // A coordinate result is preferred; a station or stop result is used when
                // coordLocation is null.
                startItem =
                    selected?.coordLocation ?: selected?.stopLocation
                setSource(startItem)
                context?.let {
                    hideKeyboard(it)
                }
            }
        // Runs 100 ms after the origin text becomes empty; it shows the station list only while
        // the fragment is visible, its activity is not finishing and no back signal is pending.
        runnableStart = Runnable {
            System.out.println("---------isFragResumed----------    " + isFragResumed)
            if (activity != null && isVisible && activity?.isFinishing?.not() == true && !isFragResumed)
                requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)
                    ?.showDropDown()
        }
        handlerShowStart = Handler(Looper.getMainLooper())
        // Handles the debounced message: non-empty text starts a remote search, empty text
        // restores station suggestions. Returning false passes the message on to
        // Handler.handleMessage, which does nothing for a plain Handler; exceptions such as
        // requireView after the view is gone are swallowed.
        originSearchHandler = Handler(Looper.getMainLooper(), Handler.Callback {
            try {
                if (it.what == TRIGGER_AUTO_COMPLETE) {
                    if (!TextUtils.isEmpty(requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)?.text)) {
                        getLocationData(requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)?.text.toString(), true)
                    } else {
                        autoSuggestAdapter?.clear()
                        autoSuggestAdapter?.setData(getStationStops())
                    }
                }
                return@Callback false
            } catch (e: Exception) {
                return@Callback false
            }
        })

        // A tap opens the dropdown after 400 ms when it is not already showing; handler is null
        // while the view is detached, and then nothing is posted.
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)
            ?.setOnClickListener {
                isFragResumed = false
                try {
                    if (requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)?.isPopupShowing?.not() == true && isVisible && activity?.isFinishing?.not() == true) {
                        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)?.handler?.postDelayed({
                            requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)
                                ?.showDropDown()
                        }, 400)
                    }
                } catch (e: Exception) {
                }
            }
        // Focus alone does not open the list; it needs a prior touch and no pending back signal.
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)
            ?.setOnFocusChangeListener { _, p1 ->
                try {
                    if (p1 && isLocationTouched && isVisible && activity != null && activity?.isFinishing?.not() == true && !isFragResumed) {
                        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)?.handler?.postDelayed({
                            requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)
                                ?.showDropDown()
                        }, 400)
                    }
                } catch (e: Exception) {
                }
            }
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)
            ?.setOnDismissListener {
                isLocationTouched = false
                isFragResumed = false
            }
        // Adds the text watcher on the first touch only, so text set by code before the user
        // touches the field starts no search; returning false lets the view still take focus and
        // place the cursor.
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)
            .setOnTouchListener { _, _ ->
                isLocationTouched = true
                isFragResumed = false
                if (!isMyLocTextChangeSet) {
                    isMyLocTextChangeSet = true
                    setTextChangeMyLoc()
                }
                false
            }

    }

    /**
     * Debounced search for the origin field: every change cancels the pending message and
     * schedules a new one, so only the last text after a 300 ms pause is searched.
     */
    private fun setTextChangeMyLoc() {
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)?.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(p0: Editable) {
                    try {
                        originSearchHandler?.removeMessages(TRIGGER_AUTO_COMPLETE)
                        if (p0.isNotEmpty()) {
                            // Start the delay before triggering the AutoComplete
                            originSearchHandler?.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, AUTO_COMPLETE_DELAY)
                        } else {
                            autoSuggestAdapter?.clear()
                            autoSuggestAdapter?.setData(getStationStops())
                            handlerShowStart?.postDelayed(runnableStart, 100)
                        }
                        // The clear icon appears only while there is text to clear.
                        if (p0.isNotEmpty())
                            requireView().findViewById<ImageView>(R.id.ivDeleteStartAddress)?.visibility =
                                View.VISIBLE
                        else
                            requireView().findViewById<ImageView>(R.id.ivDeleteStartAddress)?.visibility =
                                View.GONE
                    } catch (e : Exception) {

                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })
    }

    /**
     * Mirror of the origin setup for the destination field, with its own adapter, handlers, touch
     * flag and watcher guard.
     */
    private fun setEndLocAutoCompleteView() {
        setAdapterEndLocation()
        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)
            ?.setOnItemClickListener { _, _, position, _ ->
                val selected = autoSuggestAdapterDest?.getObject(position)
                stopItem =
                    selected?.coordLocation ?: selected?.stopLocation
                setDestination(stopItem)
                context?.let {
                    hideKeyboard(it)
                }
            }
        handlerShowEnd = Handler(Looper.getMainLooper())
        // Same conditions as runnableStart, for the destination dropdown.
        runnableEnd = Runnable {
            if (isVisible && activity != null && activity?.isFinishing?.not() == true && !isFragResumed) requireView().findViewById<AutoCompleteTextView>(
                R.id.tvSearch
            )?.showDropDown()
        }
        // Same debounce handling as the origin handler, calling getLocationData with isSource
        // false.
        destinationSearchHandler = Handler(Looper.getMainLooper(), Handler.Callback {
            try {
                if (it.what == TRIGGER_AUTO_COMPLETE) {
                    if (!TextUtils.isEmpty(requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)?.text)) {
                        getLocationData(requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)?.text.toString(), false)
                    } else {
                        autoSuggestAdapterDest?.clear()
                        autoSuggestAdapterDest?.setData(getStationStops())
                    }
                }
                return@Callback false
            } catch (e: Exception) {
                return@Callback false
            }
        })
        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)?.setOnClickListener {
            isFragResumed = false
            try {
                if (requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)?.isPopupShowing?.not() == true && isVisible && activity?.isFinishing?.not() == true) {
                    requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)?.handler?.postDelayed(
                        {
                            requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)
                                ?.showDropDown()
                        }, 400
                    )
                }
            } catch (e: Exception) {
            }
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)
            ?.setOnFocusChangeListener { _, p1 ->
                try {
                    if (p1 && isSearchTouched && isVisible && activity != null && activity?.isFinishing?.not() == true && !isFragResumed) {
                        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)?.handler?.postDelayed(
                            {
                                requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)
                                    ?.showDropDown()
                            }, 400
                        )
                    }
                } catch (e: Exception) {
                }
            }
        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)
            ?.setOnDismissListener {
                isSearchTouched = false
                isFragResumed = false
            }
        // Same lazy watcher install as the origin field: the destination watcher is added on the
        // first touch.
        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)
            ?.setOnTouchListener { _, _ ->
                isSearchTouched = true
                isFragResumed = false
                if (!isEndLocTextChangeSet) {
                    isEndLocTextChangeSet = true
                    setTextChangeEndLoc()
                }
                false
            }
    }

    /**
     * Debounced destination search; besides the clear icon it toggles the swap icon, which ends up
     * visible both when text is present and when it is cleared.
     */
    private fun setTextChangeEndLoc() {
        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)?.addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(p0: Editable) {
                try {
                    destinationSearchHandler?.removeMessages(TRIGGER_AUTO_COMPLETE)
                if (p0.isNotEmpty()) {
                    destinationSearchHandler?.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, AUTO_COMPLETE_DELAY)
                } else {
                    autoSuggestAdapterDest?.clear()
                    autoSuggestAdapterDest?.setData(getStationStops())
                    handlerShowEnd?.postDelayed(runnableEnd, 100)
                }
                if (p0.isNotEmpty()) {
                    requireView().findViewById<ImageView>(R.id.ivDeleteEndAddress)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.ivSwap)?.visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.ivDeleteEndAddress)?.visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.ivSwap)?.visibility =
                        View.VISIBLE
                }
                } catch (e : Exception) {

                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Creates the destination adapter with the same style, threshold and station list as the
     * origin one, anchored to flDest.
     */
    private fun setAdapterEndLocation() {
        val contextThemeWrapper: Context =
            ContextThemeWrapper(context, R.style.PopupMenu)
        autoSuggestAdapterDest =
            AutoSuggestAdapter(contextThemeWrapper, android.R.layout.simple_dropdown_item_1line)
        autoSuggestAdapterDest?.setStationList(listStationItems)
        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)
            ?.setAdapter(autoSuggestAdapterDest)
        
        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)?.threshold = 1
        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)?.dropDownAnchor =
            R.id.flDest
        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)
            ?.setDropDownBackgroundDrawable(
                ContextCompat.getDrawable(
                requireContext(),
                R.drawable.back_arrive_unselected
            ))
        autoSuggestAdapterDest?.setData(getStationStops())
    }

    /**
     * Each call observes the LiveData that getLocationsData returns, for the view's lifetime;
     * isSource decides which adapter gets the results.
     */
    private fun getLocationData(newText: String, isSource: Boolean) {
        mPlanTripViewModel.getLocationsData(newText)
            .observe(viewLifecycleOwner) { locationResponse ->
                if (isSource) {
                    // The field is checked again when results arrive, since the user may have
                    // cleared it during the request; then station suggestions are shown instead.
                    if (requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)?.text?.isNotEmpty() == true) {
                        val list = locationResponse?.stopLocationOrCoordLocation
                        if (list?.isNotEmpty() == true) {
                            // The current-location item is added to the same list object that is
                            // handed to setData, and only when the search found at least one place
                            // and getInitialLocationItem's rule holds.
                            getInitialLocationItem()?.let { list.add(0, it) }
                        }
                        autoSuggestAdapter?.setData(
                            locationResponse?.stopLocationOrCoordLocation ?: ArrayList()
                        )
                    } else {
                        autoSuggestAdapter?.clear()
                        autoSuggestAdapter?.setData(getStationStops())
                    }
                } else {
                    if (requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)?.text?.isNotEmpty() == true) {
                        val list = locationResponse?.stopLocationOrCoordLocation
                        if (list?.isNotEmpty() == true) {
                            getInitialLocationItem()?.let { list.add(0, it) }
                        }
                        autoSuggestAdapterDest?.setData(
                            locationResponse?.stopLocationOrCoordLocation ?: ArrayList()
                        )
                    } else {
                        autoSuggestAdapterDest?.clear()
                        autoSuggestAdapterDest?.setData(getStationStops())
                    }
                }
            }
    }

    /**
     * Refreshes the current-location suggestion like getStationStops, then wires the two clear
     * icons; clearing text through them triggers the field's watcher if it is installed.
     */
    private fun getInitialLocation() {
        thread {
            val lat = PrefsManager.get().getFloat("PREF_CURRENT_LAT", 0f)
            // Same precedence as in getStationStops: (known latitude and no origin) or (origin is
            // "my location" and no destination).
            if (lat != 0f && startItem == null || startItem?.name == getString(R.string.my_location) && stopItem == null) {
                val lng = PrefsManager.get().getFloat("PREF_CURRENT_LNG", 0f)
                val stopLocation = StopLocation(
                    getString(R.string.my_location),
                    lng.toDouble(),
                    "",
                    "",
                    lat.toDouble(),
                    "ADR",
                    false
                )
                locationItem = StopLocationOrCoordLocationItem(stopLocation)
                val rr = listStationStopItems.find { it?.stopLocation?.name == stopLocation.name }
                if (rr != null)
                    listStationStopItems.remove(rr)
                locationItem?.let { listStationStopItems.add(0, it) }
            }
        }.join()
        requireView().findViewById<ImageView>(R.id.ivDeleteStartAddress).setOnClickListener {
            requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation).text.clear()
            requireView().findViewById<ImageView>(R.id.ivDeleteStartAddress).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.ivDeleteEndAddress)?.setOnClickListener {
            requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)?.text?.clear()
            requireView().findViewById<ImageView>(R.id.ivDeleteEndAddress)?.visibility = View.GONE
        }
    }


    /**
     * Returns a new current-location item under the same rule, or null, without touching the
     * suggestion list; the item is also kept in locationItem.
     */
    private fun getInitialLocationItem(): StopLocationOrCoordLocationItem? {
        val lat = PrefsManager.get().getFloat("PREF_CURRENT_LAT", 0f)
        if (lat != 0f && startItem == null || startItem?.name == getString(R.string.my_location) && stopItem == null) {
            val lng = PrefsManager.get().getFloat("PREF_CURRENT_LNG", 0f)
            val stopLocation = StopLocation(
                getString(R.string.my_location),
                lng.toDouble(),
                "",
                "",
                lat.toDouble(),
                "ADR",
                false
            )
            locationItem = StopLocationOrCoordLocationItem(stopLocation)
            return locationItem
        } else return null
    }


    /**
     * A null dateCal means "now"; walk is set to "1" and bicycle and driving to "0" on each call.
     */
    private fun setInitialDateTime(dateCal: Calendar?, isToday: Boolean) {
        dateCalendarSelected = dateCal
        val calNow = dateCal ?: Calendar.getInstance()
        mPlanTripViewModel.selectedDate.value = DateUtils.getFormattedDateForTripApi(calNow)
        mPlanTripViewModel.selectedTime.value = DateUtils.getFormattedTime(calNow)
        mPlanTripViewModel.selectedIsArrival.value = if (isArrival) 1 else 0
        mPlanTripViewModel.isWalkRoute.value = "1"
        mPlanTripViewModel.isBicycleRoute.value = "0"
        mPlanTripViewModel.isDrivingRoute.value = "0"
        // Label is the arrive or depart word plus the "now" word when isToday, otherwise the
        // calendar date and time, for example depart, then date, then time after a calendar pick.
        requireView().findViewById<TextView>(R.id.tvDate)?.text =
            (if (isArrival) getString(R.string.arrive) else getString(R.string.depart)) +
                    " " + (if (isToday) getString(R.string.now) else DateUtils.getFormattedDateForCalendar(
                calNow
            ) + " " +
                    DateUtils.getFormattedTimeForTrip(calNow))
    }

    /**
     * Routes taps on the date, leaving, options, station picker and swap views to onClick; the
     * star and the search button get their own lambdas.
     */
    private fun setListeners() {
        requireView().findViewById<TextView>(R.id.tvDate)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvLeaving)?.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTransitOptions)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivSelectStationB)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivSelectStationA)?.setOnClickListener(this)
        // The star looks up the current pair by origin and destination names in the recent trips;
        // with no match nothing happens. The item gets the current isFav so saveFav knows whether
        // to add or remove it.
        requireView().findViewById<ImageView>(R.id.ivFavMark)?.setOnClickListener {
            val tripsSavedJson = PrefsManager.get().getString("PREF_RECENT_TRIPS", "")
            val type = object : TypeToken<ArrayList<TripSaved?>?>() {}.type
            val listRecentItems: ArrayList<TripSaved?>? =
                Gson().fromJson<ArrayList<TripSaved?>?>(tripsSavedJson, type)
            val tripItem = listRecentItems?.find {
                startItem?.name == it?.origin?.name && stopItem?.name == it?.destination?.name
            }
            if (tripItem != null) {
                tripItem.isFav = isFav
                saveFav(tripItem)
            }
        }
        requireView().findViewById<ImageView>(R.id.ivSwap)?.setOnClickListener(this)
        // Only this button passes buttonClicked as true, which showTripResults needs before it
        // searches.
        requireView().findViewById<AppCompatButton>(R.id.btnSearchh)?.setOnClickListener {
            showTripResults(buttonClicked = true)
        }
    }

    /**
     * A tap on a recent or favourite trip fills both fields from it.
     */
    override fun onClick(tripItem: TripSaved?) {
        setStartEndFromTrip(tripItem)
    }


    /**
     * Sets both ends and writes their values straight into the view model, then shows the names
     * with dropdowns closed; it does not call setSource or setDestination, so no recent-trip entry
     * is written here.
     */
    private fun setStartEndFromTrip(tripItem: TripSaved?) {
        startItem =
            StopLocation(
                tripItem?.origin?.name,
                tripItem?.origin?.long?.toDouble(),
                tripItem?.origin?.id,
                tripItem?.origin?.extId,
                tripItem?.origin?.lat?.toDouble(),
                tripItem?.origin?.type,
            )
        stopItem =
            StopLocation(
                tripItem?.destination?.name,
                tripItem?.destination?.long?.toDouble(),
                tripItem?.destination?.id,
                tripItem?.destination?.extId,
                tripItem?.destination?.lat?.toDouble(),
                tripItem?.destination?.type,
            )
        // A saved "my location" end holds the coordinates from when it was saved; this swaps in
        // the current stored ones before the view model is filled.
        setCurrentLatLngInMyLocation()

        mPlanTripViewModel.selectedOriginLat.value = startItem?.lat?.toString() ?: ""
        mPlanTripViewModel.selectedOriginLng.value = startItem?.lon?.toString() ?: ""
        mPlanTripViewModel.selectedOriginId.value = startItem?.id ?: ""
        mPlanTripViewModel.selectedOriginType.value = startItem?.type ?: ""
        mPlanTripViewModel.selectedOriginName.value = startItem?.name ?: ""
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)
            ?.setText(startItem?.name)
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)
            ?.dismissDropDown()

        mPlanTripViewModel.selectedDestLat.value = stopItem?.lat?.toString() ?: ""
        mPlanTripViewModel.selectedDestLng.value = stopItem?.lon?.toString() ?: ""
        mPlanTripViewModel.selectedDestId.value = stopItem?.id ?: ""
        mPlanTripViewModel.selectedDestType.value = stopItem?.type ?: ""
        mPlanTripViewModel.selectedDestName.value = stopItem?.name ?: ""

        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)?.setText(stopItem?.name)
        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)?.dismissDropDown()
    }

    /**
     * On API 33 and later the typed getter is used; older versions use the untyped call, and as?
     * turns a wrong type into null instead of throwing.
     */
    inline fun <reified T : Serializable> Bundle.serialableBundel(key: String): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSerializable(key, T::class.java)
        } else {
            @Suppress("DEPRECATION") getSerializable(key) as? T
        }

    inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelable(key, T::class.java)
        } else {
            @Suppress("DEPRECATION") getParcelable(key) as? T
        }


    /**
     * Dispatches the clicks wired in setListeners; ids with no branch are ignored.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            // Opens the location search with a start title; the result comes back to
            // onActivityResult under REQUEST_START.
            R.id.tvLeaving -> {
                startActivityForResult(
                    Intent(
                        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation).context,
                        LocationsSearchActivity::class.java
                    ).putExtra(
                        "title", getString(R.string.title_start_point)
                    ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), REQUEST_START
                )
            }

            R.id.tvSearch -> {
                startActivityForResult(
                    Intent(
                        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation).context,
                        LocationsSearchActivity::class.java
                    ).putExtra(
                        "title", getString(R.string.title_end_point)
                    ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), REQUEST_END
                )
            }

            // Listens on the activity's fragment manager for "requestCalender" while the view
            // lives, and passes the chosen calendar, or the current time, as "date".
            R.id.tvDate -> {
                if (!planTripCalendarDialogFragment.isAdded) {
                    activity?.supportFragmentManager?.setFragmentResultListener(
                        "requestCalender", viewLifecycleOwner, this
                    )
                    activity?.supportFragmentManager?.let { it1 ->
                        planTripCalendarDialogFragment.arguments = Bundle().apply {
                            if (dateCalendarSelected != null) putSerializable(
                                "date", dateCalendarSelected
                            )
                            else putSerializable("date", Calendar.getInstance())
                        }
                        planTripCalendarDialogFragment.show(
                            it1, PlanTripCalendarDialogFragment::class.java.name
                        )
                    }
                }
            }

            // A new options dialog is built on each tap with the current options; its result
            // arrives under "optionsDialog".
            R.id.tvTransitOptions -> {
                optionsDialogFragment = OptionsDialogFragment()
                val bundle = Bundle()
                bundle.putParcelable("tripOptions", tripOptions)
                optionsDialogFragment.arguments = bundle
                activity?.supportFragmentManager?.setFragmentResultListener(
                    "optionsDialog", viewLifecycleOwner, this
                )
                activity?.supportFragmentManager?.let { it1 ->
                    optionsDialogFragment.show(
                        it1, OptionsDialogFragment::class.java.name
                    )
                }
            }

            R.id.ivSwap -> {
                exchangeValues()
            }

            // Remembers that the picker fills the origin, then opens it over flSource with the
            // sorted stations; the pick comes back through onStationSelected.
            R.id.ivSelectStationA -> {
                selectionFor = "A"
                StationPickerUtils.openStationPicker(
                    requireView().findViewById<FrameLayout>(R.id.flSource),
                    requireView().findViewById<FrameLayout>(R.id.flSource).context,
                    this,
                    listStationItems
                )
            }

            // Same as the origin picker but marks the destination and anchors to flDest.
            R.id.ivSelectStationB -> {
                selectionFor = "B"
                StationPickerUtils.openStationPicker(
                    requireView().findViewById<FrameLayout>(R.id.flDest),
                    requireView().findViewById<FrameLayout>(R.id.flDest).context,
                    this,
                    listStationItems
                )
            }
        }
    }

    /**
     * LocationsSearchActivity returns the picked station or place under "data": it fills the start
     * or the destination, as a pick from the suggestions does.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without an extra named "data", or when it is not a StopLocationOrCoordLocationItem,
        // nothing changes.
        val selected = data?.extras?.parcelable<StopLocationOrCoordLocationItem>("data") ?: return
        if (requestCode == REQUEST_START) {
            startItem = selected.coordLocation ?: selected.stopLocation
            setSource(startItem)
        } else if (requestCode == REQUEST_END) {
            stopItem = selected.coordLocation ?: selected.stopLocation
            setDestination(stopItem)
        }
    }

    /**
     * Swaps the ends: with both set they trade places, with one set it moves to the other side and
     * its old side becomes null, and with none set only the dropdowns are closed and refilled; new
     * StopLocation copies are built from the fields.
     */
    private fun exchangeValues() {
        if (stopItem != null && startItem != null) {
            val tempAddress = StopLocation(
                startItem?.name,
                startItem?.lon,
                startItem?.id,
                startItem?.extId,
                startItem?.lat,
                startItem?.type,
            )
            startItem = StopLocation(
                stopItem?.name, stopItem?.lon, stopItem?.id, stopItem?.extId, stopItem?.lat, stopItem?.type
            )
            stopItem = tempAddress
            // The view model's type and id are refreshed after the swap; the texts follow in
            // setTopViews.
            checkStartStopForType()
            setTopViews()
        } else if (stopItem != null) {
            startItem = StopLocation(
                stopItem?.name,
                stopItem?.lon,
                stopItem?.id,
                stopItem?.extId,
                stopItem?.lat,
                stopItem?.type
            )
            stopItem = null
            checkStartStopForType()
            setTopViews()
        } else if (startItem != null) {
            stopItem =
                StopLocation(
                    startItem?.name,
                    startItem?.lon,
                    startItem?.id,
                    startItem?.extId,
                    startItem?.lat,
                    startItem?.type,
                )
            startItem = null
            checkStartStopForType()
            setTopViews()
        }
        // Setting texts in setTopViews may fire the watchers, so both popups are closed and the
        // lists reset to station suggestions afterwards.
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation).dismissDropDown()
        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch).dismissDropDown()
        autoSuggestAdapterDest?.clear()
        autoSuggestAdapter?.clear()
        autoSuggestAdapter?.setData(getStationStops())
        autoSuggestAdapterDest?.setData(getStationStops())
    }

    /**
     * Shows both names and refreshes coordinates for any end named "my location".
     */
    private fun setTopViews() {
        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)?.setText(stopItem?.name)
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)
            ?.setText(startItem?.name)
        setCurrentLatLngInMyLocation()
    }

    /**
     * Applies the type rule to both ends: an empty or null type sends "S" with extId as the id,
     * otherwise the stored type and id; a null end sends "S" with an empty id.
     */
    private fun checkStartStopForType() {
        if (startItem?.type.isNullOrEmpty()) {
            mPlanTripViewModel.selectedOriginType.value = "S"
            mPlanTripViewModel.selectedOriginId.value = startItem?.extId ?: ""
        } else {
            mPlanTripViewModel.selectedOriginType.value = startItem?.type ?: ""
            mPlanTripViewModel.selectedOriginId.value = startItem?.id ?: ""
        }
        if (stopItem?.type.isNullOrEmpty()) {
            mPlanTripViewModel.selectedDestType.value = "S"
            mPlanTripViewModel.selectedDestId.value = stopItem?.extId ?: ""
        } else {
            mPlanTripViewModel.selectedDestType.value = stopItem?.type ?: ""
            mPlanTripViewModel.selectedDestId.value = stopItem?.id ?: ""
        }
    }

    /**
     * An end counts as the current location when its name equals the my_location string; its
     * StopLocation is changed in place and the view model gets the Float values as text.
     */
    private fun setCurrentLatLngInMyLocation() {
        val lat = PrefsManager.get().getFloat("PREF_CURRENT_LAT", 0f)
        val lng = PrefsManager.get().getFloat("PREF_CURRENT_LNG", 0f)
        if (startItem?.name == getString(R.string.my_location)) {
            startItem?.lat = lat.toDouble()
            startItem?.lon = lng.toDouble()
            mPlanTripViewModel.selectedOriginLat.value = lat.toString()
            mPlanTripViewModel.selectedOriginLng.value = lng.toString()
        }
        if (stopItem?.name == getString(R.string.my_location)) {
            stopItem?.lat = lat.toDouble()
            stopItem?.lon = lng.toDouble()
            mPlanTripViewModel.selectedDestLat.value = lat.toString()
            mPlanTripViewModel.selectedDestLng.value = lng.toString()
        }
    }


    /**
     * Set in onAttach from the host activity.
     */
    private var onStepChanged: OnStepChanged? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement OnStepChanged; the cast throws ClassCastException
        // otherwise.
        onStepChanged = context as OnStepChanged
    }

    /**
     * Updates only the date; time, dateCalendarSelected and isArrival keep their values.
     */
    override fun dateTimeSelected(dateCal: Calendar) {
        isCalendarOpen = true
        val selectedBDate = DateUtils.getFormattedDateForTripApi(dateCal)
        mPlanTripViewModel.selectedDate.value = selectedBDate
        requireView().findViewById<TextView>(R.id.tvDate)?.text =
            DateUtils.getFormattedDateForPlanTrip(
                dateCal
            )
    }

    /**
     * Stores the full calendar, so the next calendar dialog opens on it, and sends both date and
     * time.
     */
    override fun timeSelected(dateCal: Calendar) {
        isCalendarOpen = true
        dateCalendarSelected = dateCal
        val formattedDate = DateUtils.getFormattedDateForTripApi(dateCal)
        mPlanTripViewModel.selectedDate.value = formattedDate
        val formattedTime = DateUtils.getFormattedTime(dateCal)
        mPlanTripViewModel.selectedTime.value = formattedTime
        requireView().findViewById<TextView>(R.id.tvDate)?.text =
            DateUtils.getFormattedDateForPlanTrip(
                dateCal
            )
    }

    /**
     * Shows the error dialog on this fragment's child manager, under "error".
     */
    fun showErrors(errorMsg: String) {
        val alertPaymentMethods = AlertPaymentMethods()
        val args = Bundle()
        args.putString("error", errorMsg)
        alertPaymentMethods.arguments = args
        alertPaymentMethods.show(childFragmentManager, alertPaymentMethods.javaClass.canonicalName)
    }

    /**
     * Checks the ends in order: both missing gives one combined message, then the origin alone,
     * then the destination alone, for example an origin with no destination shows
     * enter_location_b.
     */
    fun showTripResults(
        options: TripOptions? = null,
        isExchanged: Boolean = false,
        buttonClicked: Boolean = false
    ) {
        if (startItem == null && stopItem == null) {
            val error = getString(R.string.enter_location_a_and_b)
            showErrors(error)
            return
        }
        if (startItem == null) {
            val error = getString(R.string.enter_location_a)
            showErrors(error)
            return
        }
        if (stopItem == null) {
            val error = getString(R.string.enter_location_b)
            showErrors(error)
            return
        }
        // Logics to check favMark
        if (buttonClicked) {
            val tripsSavedJson = PrefsManager.get().getString("PREF_FAV_TRIPS", "")
            val type = object : TypeToken<ArrayList<TripSaved?>?>() {}.type
            var listFavItems: ArrayList<TripSaved?>
            // A parse failure of the favourites preference falls back to an empty list, so the
            // star shows as not a favourite.
            try {
                listFavItems = Gson().fromJson<ArrayList<TripSaved?>>(tripsSavedJson, type)
            } catch (e: Exception) {
                e.printStackTrace()
                listFavItems = ArrayList<TripSaved?>()
            }
            val tripItem = listFavItems.find {
                startItem?.name == it?.origin?.name && stopItem?.name == it?.destination?.name
            }
            isFav = tripItem != null
            // With isExchanged true and no favourite match the pair is also written to recent
            // trips.
            if (tripItem == null && isExchanged) {
                saveTrip()
            }
            if (isFav) requireView().findViewById<ImageView>(R.id.ivFavMark)
                ?.setImageResource(R.drawable.ic_baseline_star_24)
            else requireView().findViewById<ImageView>(R.id.ivFavMark)
                ?.setImageResource(R.drawable.ic_star_border_black_24dp)
            searchForResult(options)
        }
    }

    /**
     * Signals "updateLogin" true with a "backClick" false inner value, switches to the results
     * header and sends the current end types before the search view updates.
     */
    fun searchForResult(options: TripOptions? = null) {
        BartApp.backLiveData.value =
            LiveDataModelValue("updateLogin", true, InnerModelValue("backClick", false))
        setLayoutForResults(true)

        checkStartStopForType()
        // Without any calendar use the search is for the moment it runs, not for when the form
        // opened.
        if (!isCalendarOpen) {
            mPlanTripViewModel.selectedDate.value =
                DateUtils.getFormattedDateForTripApi(Calendar.getInstance())
            mPlanTripViewModel.selectedTime.value =
                DateUtils.getFormattedTime(Calendar.getInstance())
        }
        try {
            // options null: the first search builds the transit fragment, later ones update it;
            // non-null options update an existing fragment and do nothing if none exists yet.
            if (options == null) {
                if (planTripTransitFragment != null) {
                    planTripTransitFragment?.setViewModel(mPlanTripViewModel)
                    planTripTransitFragment?.updateViews(tripOptions = tripOptions)
                } else {
                    val planTripTransitFr = Bundle()
                    planTripTransitFr.putParcelable("tripOptions", tripOptions)
                    planTripTransitFragment = PlanTripTransitFragment()
                    planTripTransitFragment?.arguments = planTripTransitFr
                    // The "requestPlanTrip" result, handled in onFragmentResult, clears the form
                    // when the transit screen reports back.
                    activity?.supportFragmentManager?.setFragmentResultListener(
                        "requestPlanTrip", viewLifecycleOwner, this
                    )
                    planTripTransitFragment?.setViewModel(mPlanTripViewModel)
                    // Replaces flMainPlanTrip through the activity's manager and adds to the back
                    // stack; commitAllowingStateLoss avoids the exception a commit throws after
                    // state is saved.
                    activity?.supportFragmentManager?.beginTransaction()
                        ?.replace(
                            R.id.flMainPlanTrip,
                            planTripTransitFragment as Fragment,
                            PlanTripTransitFragment::class.java.name
                        )?.addToBackStack(null)?.commitAllowingStateLoss()
                }
            } else {
                planTripTransitFragment?.setViewModel(mPlanTripViewModel)
                planTripTransitFragment?.updateViews(tripOptions = tripOptions)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles the three keys registered on the activity's fragment manager.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        when (requestKey) {
            "requestPlanTrip" -> {
                setClearStartEnd()
                BartApp.backLiveData.value = LiveDataModelValue("updateLogin", false)
            }

            "optionsDialog" -> {
                // A missing or mismatched parcel gives default TripOptions, which still goes
                // through the hash comparison.
                val varTripOptions: TripOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    result.getParcelable("tripOptions", TripOptions::class.java) ?: TripOptions()
                } else {
                    result.getParcelable<Parcelable>("tripOptions") as? TripOptions ?: TripOptions()
                }
                val isEqual = matchTripOptions(varTripOptions)
                // Only changed options are stored and passed on.
                if (!isEqual) showTripResults(options = varTripOptions)
            }

            "requestCalender" -> {
                // Any calendar result, reset included, marks the date as chosen so searches keep
                // it.
                isCalendarOpen = true
                // A reset returns to departing now; otherwise "time" and "isArrival" are read, and
                // a missing time leaves the label and date as they were while isArrival still
                // changes.
                if (result.containsKey("isReset")) {
                    isArrival = false
                    setInitialDateTime(null, true)
                } else {
                    val time: Calendar? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        result.getSerializable("time", Calendar::class.java)
                    } else {
                        result.getSerializable("time") as? Calendar
                    }
                    isArrival = result.getBoolean("isArrival", false)
                    time?.let { setInitialDateTime(it, false) }
                }
            }
        }
    }

    /**
     * Results header and form app bar are shown one at a time; showing results also copies both
     * names into the header.
     */
    private fun setLayoutForResults(isVisible: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.rlMain3)?.visibility =
            if (isVisible) View.VISIBLE else View.GONE
        requireView().findViewById<AppBarLayout>(R.id.appbar)?.visibility =
            if (isVisible) View.GONE else View.VISIBLE
        if (isVisible) {
            requireView().findViewById<TextView>(R.id.tvSearchText)?.text = stopItem?.name
            requireView().findViewById<TextView>(R.id.tvMyLocation1)?.text = startItem?.name
        }
    }

    /**
     * Toggles the pair in the favourites preference: a trip marked isFav is removed, otherwise it
     * is added if fewer than 7 are stored; removal depends on TripSaved equality matching the
     * parsed entry.
     */
    private fun saveFav(tripItem: TripSaved?) {
        var listFavItems: ArrayList<TripSaved?>
        val tripsSavedJson = PrefsManager.get().getString("PREF_FAV_TRIPS", "")
        val type = object : TypeToken<ArrayList<TripSaved?>?>() {}.type
        try {
            listFavItems = Gson().fromJson<ArrayList<TripSaved?>>(tripsSavedJson, type)
        } catch (e: Exception) {
            e.printStackTrace()
            listFavItems = ArrayList<TripSaved?>()
        }
        if (tripItem?.isFav == true) {
            isFav = false
            requireView().findViewById<ImageView>(R.id.ivFavMark)
                ?.setImageResource(R.drawable.ic_star_border_black_24dp)
            listFavItems.remove(tripItem)
            setDataAndUpdate(tripItem, listFavItems)
        } else {
            // With 7 favourites stored the add is refused and the not_more_than_seven_trips
            // message is shown; 6 stored lets the seventh in.
            if (listFavItems.size < 7) {
                isFav = true
                requireView().findViewById<ImageView>(R.id.ivFavMark)
                    ?.setImageResource(R.drawable.ic_baseline_star_24)
                listFavItems.add(tripItem)
                setDataAndUpdate(tripItem, listFavItems)
            } else {
                isFav = false
                tripItem?.isFav = false
                val errorMsg = getString(R.string.not_more_than_seven_trips)
                showErrorMessage(errorMsg)
            }
        }

    }

    fun showErrorMessage(error: String) {
        val alertPaymentMethods = AlertPaymentMethods()
        val args = Bundle()
        args.putString("error", error)
        alertPaymentMethods.arguments = args
        activity?.supportFragmentManager?.let {
            alertPaymentMethods.show(
                it, "com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods"
            )
        }
    }


    /**
     * Flips isFav before serialising, so an added trip, which came in with false, is stored with
     * true; then refreshes meta info and the recent and favourite list.
     */
    private fun setDataAndUpdate(
        tripItem: TripSaved?, listFavItems: java.util.ArrayList<TripSaved?>
    ) {
        if (tripItem != null) tripItem.isFav = !tripItem.isFav
        PrefsManager.get().save("PREF_FAV_TRIPS", Gson().toJson(listFavItems))
        UpdateMetaInfo.setUpdateSuccessListener(null)
        UpdateMetaInfo.updateMetaInfo(this@PlanTripMainFragment.activity)
        val fragment1 = childFragmentManager.fragments.find { it is PlanTripStep1Fragment }
        if (fragment1 != null) (fragment1 as PlanTripStep1Fragment).setAdapter()
    }

    /**
     * Empties both ends and both fields, rebuilds the current-location item from the stored
     * coordinates, returns to the form and refreshes the trip list.
     */
    private fun setClearStartEnd() {
        isFav = false
        val fragment1 = childFragmentManager.fragments.find { it is PlanTripStep1Fragment }
        stopItem = null
        startItem = null
        val lat = PrefsManager.get().getFloat("PREF_CURRENT_LAT", 0f)
        if (lat != 0f) {
            val lng = PrefsManager.get().getFloat("PREF_CURRENT_LNG", 0f)
            val stopLocation = StopLocation(
                getString(R.string.my_location),
                lng.toDouble(),
                "",
                "",
                lat.toDouble(),
                "ADR",
                false
            )
            locationItem = StopLocationOrCoordLocationItem(stopLocation)
        } else locationItem = null
        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)?.text?.clear()
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)?.text?.clear()
        setLayoutForResults(false)
        isLocationTouched = false
        // Dismissing is posted rather than done right away, so it runs after the popups that
        // clearing the text may have opened; by then Back may have popped the tab and its view.
        Handler(Looper.getMainLooper()).postDelayed({
            view?.findViewById<AutoCompleteTextView>(R.id.tvSearch)?.dismissDropDown()
            view?.findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)
                ?.dismissDropDown()
        }, 0)
        if (fragment1 != null) (fragment1 as PlanTripStep1Fragment).setAdapter()
    }

    /**
     * Treats equal hash codes as equal options; when they differ the new options become the stored
     * ones before false is returned.
     */
    private fun matchTripOptions(tripOptions: TripOptions): Boolean {
        return if (tripOptions.hashCode() == this.tripOptions.hashCode()) true
        else {
            this.tripOptions = tripOptions
            false
        }
    }


    /**
     * Must be implemented by the host activity; onAttach casts to it.
     */
    interface OnStepChanged {
        fun onStepChange()
    }

    /**
     * Pushes the origin into the view model and the field; once a destination is also set, the
     * pair is written to recent trips.
     */
    private fun setSource(address: StopLocation?) {
        mPlanTripViewModel.selectedOriginLat.value = address?.lat?.toString() ?: ""
        mPlanTripViewModel.selectedOriginLng.value = address?.lon?.toString() ?: ""
        // The type rule: a station with no type is sent as "S" with extId as the id.
        if (address?.type.isNullOrEmpty()) {
            mPlanTripViewModel.selectedOriginType.value = "S"
            mPlanTripViewModel.selectedOriginId.value = address?.extId ?: ""
        } else {
            mPlanTripViewModel.selectedOriginType.value = address?.type ?: ""
            mPlanTripViewModel.selectedOriginId.value = address?.id ?: ""
        }
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)
            ?.setText(address?.name)
        mPlanTripViewModel.selectedOriginName.value = address?.name
        // Closing the popup here hides suggestions that setText may have opened.
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.tvMyLocation)
            ?.dismissDropDown()
        if (stopItem != null) {
            saveTrip()
        }
    }

    /**
     * Destination counterpart of setSource; the pair is saved once an origin is also set.
     */
    private fun setDestination(address: StopLocation?) {
        mPlanTripViewModel.selectedDestLat.value = address?.lat?.toString() ?: ""
        mPlanTripViewModel.selectedDestLng.value = address?.lon?.toString() ?: ""
        if (address?.type.isNullOrEmpty()) {
            mPlanTripViewModel.selectedDestType.value = "S"
            mPlanTripViewModel.selectedDestId.value = address?.extId ?: ""
        } else {
            mPlanTripViewModel.selectedDestType.value = address?.type ?: ""
            mPlanTripViewModel.selectedDestId.value = address?.id ?: ""
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)?.setText(address?.name)
        mPlanTripViewModel.selectedDestName.value = address?.name
        requireView().findViewById<AutoCompleteTextView>(R.id.tvSearch)?.dismissDropDown()
        if (startItem != null) {
            saveTrip()
        }
    }

    /**
     * Writes the current pair to the recent-trips preference; join blocks the caller until the
     * write is done.
     */
    private fun saveTrip() {
        thread {
            // Fills an empty type with "S" and the id with extId on the items themselves, so later
            // reads see the same values the view model got.
            if (startItem?.type.isNullOrEmpty()) {
                startItem?.type = "S"
                startItem?.id = startItem?.extId
            }
            if (stopItem?.type.isNullOrEmpty()) {
                stopItem?.type = "S"
                stopItem?.id = stopItem?.extId
            }

            var listRecentItems: ArrayList<TripSaved?>?
            listRecentItems = ArrayList<TripSaved?>()
            val tripsSavedJson = PrefsManager.get().getString("PREF_RECENT_TRIPS", "")
            // Missing coordinates become 0.0; LatLng also clamps latitude to the range -90 to 90
            // before the values are stored as text.
            val startLatLng = LatLng(
                startItem?.lat ?: 0.0, startItem?.lon ?: 0.0
            )
            val stopLatLng = LatLng(stopItem?.lat ?: 0.0, stopItem?.lon ?: 0.0)
            val tripTemp = TripSaved(
                SavedTripData(
                    startItem?.name ?: "",
                    startItem?.id ?: "",
                    startItem?.extId ?: "",
                    startItem?.type ?: "",
                    startLatLng.latitude.toString(),
                    startLatLng.longitude.toString(),
                ), SavedTripData(
                    stopItem?.name ?: "",
                    stopItem?.id ?: "",
                    stopItem?.extId ?: "",
                    stopItem?.type ?: "",
                    stopLatLng.latitude.toString(),
                    stopLatLng.longitude.toString(),
                )
            )
            // With an empty preference the list holds only this trip.
            if (tripsSavedJson.isNotEmpty()) {
                val type = object : TypeToken<ArrayList<TripSaved?>?>() {}.type
                val listRecentItemsTemp: ArrayList<TripSaved?>? =
                    Gson().fromJson<ArrayList<TripSaved?>?>(tripsSavedJson, type)
                if (listRecentItemsTemp != null) {
                    // A pair already present, matched by both names, is left where it is; a new
                    // pair goes to the front.
                    if (listRecentItemsTemp.find { startItem?.name == it?.origin?.name && stopItem?.name == it?.destination?.name } == null) listRecentItemsTemp.add(
                        0, tripTemp
                    )
                    listRecentItems.addAll(listRecentItemsTemp)
                }
            } else {
                listRecentItems.add(0, tripTemp)
            }
            PrefsManager.get().save("PREF_RECENT_TRIPS", Gson().toJson(listRecentItems))
        }.join()
    }

    /**
     * Stops the delayed dropdown runnables and drops the handlers so posted work does not outlive
     * the view, then destroys the repository singleton.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        originSearchHandler?.removeCallbacks(Runnable { })
        destinationSearchHandler?.removeCallbacks(Runnable { })
        handlerShowStart?.removeCallbacks(runnableStart)
        handlerShowEnd?.removeCallbacks(runnableEnd)
        handlerShowEnd = null
        handlerShowStart = null
        destinationSearchHandler = null
        originSearchHandler = null
        PlanTripRepository.destroyInstance()
    }


}
