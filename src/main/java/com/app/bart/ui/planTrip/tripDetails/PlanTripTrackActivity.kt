/*
 * Shows one planned trip on a map, with a horizontal strip of its legs at the top and a bottom
 * sheet of step details, and lets the user send feedback, add the trip to the calendar or share it
 * as text. The trip arrives as a parcelable extra through start(). onCreate reads it and sets up
 * the toll list, the sheet and the buttons. All map work waits for getMapAsync, started in
 * onPostCreate, to call onMapReady. That builds both leg lists, draws each leg's own polyline and
 * markers in pathObserver, then walks the legs one at a time through getLocationsPath using the
 * shared count index, asking the view model for a path for each leg that carries a gisRef
 * reference. Drawn points collect in commonLatLngList for camera framing, and hidden entrance/exit
 * markers collect in entranceExitMarkers so the camera-idle listener can toggle them.
 */
package com.app.bart.ui.planTrip.tripDetails

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.text.SpannableStringBuilder
import android.util.DisplayMetrics
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.tripPlanner.Destination
import com.app.bart.model.tripPlanner.LegItem
import com.app.bart.model.tripPlanner.Origin
import com.app.bart.model.tripPlanner.TripItem
import com.app.bart.ui.myBart.FeedbackActivity
import com.app.bart.ui.planTrip.PlanTripRepository
import com.app.bart.ui.planTrip.PlanTripStep2RouteAdapter
import com.app.bart.ui.planTrip.PlanTripViewModel
import com.app.bart.ui.schedule.scheduleByLine.TollDataAdapter
import com.app.bart.utils.AppConstants
import com.app.bart.utils.GoogleMapUtils
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.Resource
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import kotlinx.android.synthetic.main.plantrip_map_track.*

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Serves as the map-ready callback for mapView and as the click listener handed to
 * PlanTripTrackAdapter, so taps on a step's start or end point move this screen's camera.
 */
class PlanTripTrackActivity : AppCompatActivity(), OnMapReadyCallback, PlanTripTrackAdapter.OnStartLocClickListener {

    companion object {

        private const val IE_TRIP_DATA = "IE_TRIP_DATA"

        /**
         * The search inputs travel with the trip. start, end, date, time and isArrival are read
         * back here only by the feedback button, which forwards them to FeedbackActivity. A null
         * type is stored as "WALK", and CLEAR_TOP removes any activities above an existing
         * instance of this screen.
         */
        fun start(
            context: Context,
            tripItem: TripItem?,
            type: String?,
            origin: String,
            dest: String,
            date: String,
            time: String,
            isArrival: Int
        ) {
            val intent = Intent(context, PlanTripTrackActivity::class.java).apply {
                putExtra(IE_TRIP_DATA, tripItem)
                putExtra("type", type ?: "WALK")
                putExtra("start", origin)
                putExtra("end", dest)
                putExtra("date", date)
                putExtra("time", time)
                putExtra("isArrival", isArrival)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Set once in onCreate from the intent and read by every other step. When the extra is missing
     * it stays null, so the route strip gets empty lists and nothing is drawn on the map.
     */
    var tripItem: TripItem? = null
    /**
     * Stays null until onMapReady runs, so location clicks that arrive earlier do nothing.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Index of the leg that the getLocationsPath chain is working on. It starts at 0 and moves
     * forward one leg per step.
     */
    var count: Int = 0
    /**
     * Turned off, together with a rebuild of the step list, when the chain reaches the last leg
     * without a path request.
     */
    var loadingDialog: LoadingDialog? = null
    private lateinit var mPlanTripViewModel: PlanTripViewModel
    /**
     * Every polyline point drawn in pathObserver is added here before the list is passed to
     * GoogleMapUtils.setZoom.
     */
    private val commonLatLngList = arrayListOf<LatLng>()
    /**
     * Filled with markers that pathObserver adds hidden. The idle listener shows them at zoom
     * strictly above 16 and hides them again at 16 or below.
     */
    private val entranceExitMarkers = arrayListOf<Marker?>()

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.plantrip_map_track)

        loadingDialog = LoadingDialog(this)
        mPlanTripViewModel = ViewModelProvider(
            this,
            PlanTripViewModel.Factory(
                application,
                PlanTripRepository.getInstance()
            )
        ).get(PlanTripViewModel::class.java)

        // Read only here. The map and both leg lists are built later, in onMapReady, from this
        // value.
        tripItem = intent?.getParcelableExtra(IE_TRIP_DATA)

        // Only a fare set named exactly "Toll" turns the toll section on. When none is found, the
        // section keeps its layout visibility. A null fare list is shown as an empty list.
        tripItem?.tariffResult?.fareSetItem?.find { it?.name == "Toll" }?.let {
            llTollData.visibility = View.VISIBLE
            rvTollData.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            rvTollData.adapter = TollDataAdapter(it.fareItem ?: arrayListOf())
            // Tapping the header toggles only the list below it, so the header itself stays
            // visible.
            llTollData.setOnClickListener {
                rvTollData.visibility = if (rvTollData.visibility == View.VISIBLE) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }

        toolbar?.setNavigationOnClickListener {
            onBackPressed()
        }

        val sheetBehaviour = BottomSheetBehavior.from(bottom_sheet)
        // The sheet cannot be hidden, so the peek height set below is the smallest it gets.
        sheetBehaviour.isHideable = false
        if (bottom_sheet != null) {
            // Half the screen height left after removing the padding twice. For example, a 2000 px
            // screen with 100 px padding gives (2000 - 200) / 2 = 900 px.
            val mapHeight =
                (Resources.getSystem().displayMetrics.heightPixels - (resources.getDimensionPixelOffset(
                    R.dimen.padding_home_map_bottom
                ) * 2)) / 2
            BottomSheetBehavior.from(bottom_sheet).peekHeight = mapHeight
            val set =
                CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                    CoordinatorLayout.LayoutParams.WRAP_CONTENT
                )
            // The top panel gets a bottom margin equal to the peek height, so it sits above the
            // collapsed sheet.
            set.setMargins(0, 0, 0, mapHeight)
            rlMainTopPlan?.layoutParams = set
        }

        // Forwards the search values that start() put into the intent, using empty strings and 0
        // when they are absent.
        tvSendFeedback?.setOnClickListener {
            startActivity(
                Intent(this, FeedbackActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("type", AppConstants.FeedbackType.TYPE_PLAN_TRIP)
                    .putExtra(
                        "start",
                        intent?.getStringExtra("start") ?: ""
                    )
                    .putExtra(
                        "end",
                        intent?.getStringExtra("end") ?: ""
                    )
                    .putExtra(
                        "date",
                        intent?.getStringExtra("date") ?: ""
                    )
                    .putExtra(
                        "time",
                        intent?.getStringExtra("time") ?: ""
                    )
                    .putExtra("isArrival", intent?.getIntExtra("isArrival", 0) ?: 0))
        }

        // Both buttons build the same trip text. false opens a calendar insert screen, and true
        // sends the text with ACTION_SEND.
        btnAddtoCal.setOnClickListener {
            saveToGoogleCalender(false)
        }
        btnShare.setOnClickListener {
            saveToGoogleCalender(true)
        }

    }


    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The map view needs onCreate with the saved state before getMapAsync. The resulting
        // onMapReady is where all map drawing and both leg adapters start.
        mapView?.onCreate(savedInstanceState)
        mapView?.getMapAsync(this)
    }

    /**
     * Runs from onMapReady and again when the path chain ends, so the step list gets a fresh
     * adapter each time.
     */
    fun setBottomStepDetailsAdapter() {
        rvRoutesTrack?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvRoutesTrack?.adapter = PlanTripTrackAdapter(tripItem, this)
        rvRoutesTrack?.isNestedScrollingEnabled = false
    }

    private fun setTopStepsAdapter() {
        // The header shows the total in getTime's form, for example "1h 30m".
        tvTime?.text = getTime(tripItem?.duration)

        rvRoute?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val width = resources.getDimensionPixelOffset(R.dimen.dimen_view_trip_width)
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Screen width minus a fixed inset. The tile width is chosen against this value.
        val availableWidth = displayMetrics.widthPixels - resources.getDimensionPixelOffset(R.dimen.trip_extra_2)

        // dummyLeg, when present and non-empty, takes priority over leg. The fit check uses the
        // raw count, taken before collecteLegs removes repeated walks.
        if (tripItem?.legList?.dummyLeg?.isNotEmpty() == true) {
            val totlaLegs = tripItem?.legList?.dummyLeg?.size ?: 1
            val neededLegs = width * totlaLegs
            // With a 200 px tile and 1000 px available: 3 legs need 600, fit, and get 200 each; 2
            // legs need 400 and get 1000 - 150 = 850; 6 legs need 1200, do not fit, and keep 200
            // so the strip scrolls.
            val widthHei = if (neededLegs > availableWidth) {
                resources.getDimensionPixelOffset(R.dimen.dimen_view_trip_width)
            } else {
                if ((tripItem?.legList?.dummyLeg?.size ?: 0) <= 2) {
                    availableWidth - 150
                } else {
                    resources.getDimensionPixelOffset(R.dimen.dimen_view_trip_width)
                }
            }
            rvRoute?.adapter = PlanTripStep2RouteAdapter(
                this, collecteLegs(tripItem?.legList?.dummyLeg ?: arrayListOf()), widthHei
            )
        } else {
            val legsSize = tripItem?.legList?.leg?.size ?: 0
            // This branch has no overflow check. One or two legs are stretched to the available
            // width minus 150, and more legs get the fixed tile width.
            val widthHei = if (legsSize <= 2) {
                availableWidth - 150
            } else {
                resources.getDimensionPixelOffset(R.dimen.dimen_view_trip_width)
            }
            rvRoute?.adapter = PlanTripStep2RouteAdapter(
                this, collecteLegs(tripItem?.legList?.leg ?: arrayListOf()), widthHei
            )
        }

        rvRoute?.isNestedScrollingEnabled = false
    }

    // Keeps the first leg and drops a walk leg that directly follows another walk leg
    private fun collecteLegs(legList: List<LegItem?>): ArrayList<LegItem?> {

        val newLegs = arrayListOf<LegItem?>()
        var isLastWLk = false
        // isLastWLk is only updated from the second leg on. With types WALK, WALK, JNY, WALK, WALK
        // the kept list is WALK, WALK, JNY, WALK, and only the fifth leg is dropped.
        legList.forEachIndexed { index, legItem ->
            if (index == 0) {
                newLegs.add(legItem)
            } else {
                if (!(legItem?.type == "WALK" && isLastWLk)) {
                    newLegs.add(legItem)
                }
                isLastWLk = legItem?.type == "WALK"
            }
        }

        return newLegs
    }

    private fun getTime(duration: String?): String {
        // Skips the first two characters, then reads the hours before "H" and the minutes between
        // "H" and the last character. "PT1H30M" gives "1h 30m", "PT45M" gives "45m" and "PT2H"
        // gives "2h". Any exception, such as a string shorter than two characters, returns an
        // empty string.
        try {
            if (duration?.substring(2)?.contains("M") == true
                && duration.substring(2).contains("H")
            ) {
                val hrs = duration.substring(2, duration.indexOf("H"))
                // Stopping at length - 1 drops the trailing "M".
                val mins = duration.substring(duration.indexOf("H") + 1, duration.length - 1)
                return "$hrs" + "h " + "$mins" + "m"
            } else if (duration?.substring(2)?.contains("M") == true) {
                val mins = duration.substring(2, duration.length - 1)
                return "$mins" + "m"
            } else {
                val hrs = duration?.substring(2, duration.length - 1)
                return "$hrs" + "h"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Converts a 24-hour time with seconds to 12-hour form, so "14:05:00" becomes "02:05 PM". A
     * time that does not parse, including one without seconds, is returned as given, and null ends
     * as an empty string. English locale keeps the AM/PM text fixed.
     */
    private fun get12HourTimeShare(time: String?): String {
        val format12Hours = "hh:mm a"
        val currentHour = "HH:mm:ss"
        return try {
            val sdf = SimpleDateFormat(currentHour, Locale.ENGLISH)
            val sdf12Hours = SimpleDateFormat(format12Hours, Locale.ENGLISH)
            val date = sdf.parse(time)
            sdf12Hours.format(date)
        } catch (e: Exception) {
            time
        } ?: ""
    }

    fun saveToGoogleCalender(isShared: Boolean) {

        // The event starts at the first leg's origin and ends at the last leg's destination. Each
        // is joined as "date time" and parsed with the pattern below in the device time zone, and
        // the calendar receives epoch milliseconds.
        val tripStartDate = tripItem?.legList?.leg?.get(0)?.origin?.date
        val tripStartTime = tripItem?.legList?.leg?.get(0)?.origin?.time
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        val eventStartDate = dateFormat.parse("$tripStartDate $tripStartTime")

        // size - 1 picks the last leg, so for a one-leg trip the start and end come from the same
        // leg.
        val endTripLegs = tripItem?.legList?.leg?.get((tripItem?.legList?.leg?.size ?: 1) - 1)

        val tripEndDate = endTripLegs?.destination?.date
        val tripEndTime = endTripLegs?.destination?.time
        val eventEndDate = dateFormat.parse("$tripEndDate $tripEndTime")

        // The title names the final destination first and the first origin after it.
        val title = "Trip to  " + endTripLegs?.destination?.name + " || Start : " + tripItem?.legList?.leg?.get(0)?.origin?.name


        val timeZone = TimeZone.getDefault()

        val message = SpannableStringBuilder()
        // Only the shared text starts with the title and the start and end times in 12-hour form.
        // The calendar event carries the title and times in its own extras.
        if (isShared) {
            message.append("\n")
            val tripStartTime = get12HourTimeShare(tripStartTime ?: "")
            val tripEndTime = get12HourTimeShare(tripEndTime ?: "")
            message.append(title)
                .append("\n")
                .append("Start At : $tripStartDate $tripStartTime")
                .append("\n")
                .append("End At :   $tripEndDate $tripEndTime")
                .append("\n")
                .append("\n")
        }
        if (tripItem?.legList?.leg?.isNotEmpty() == true) {
            message.append("Your connections:")
            message.append("\n")
            message.append("\n")
            val sizeTrip = tripItem?.legList?.leg?.size ?: 0
            // Every leg but the last is followed by a blank line, and the last gets a single line
            // break.
            tripItem?.legList?.leg?.forEachIndexed { index, it ->
                if (index < sizeTrip - 1) {
                    message.append(getLegText(it))
                    message.append("\n")
                } else {
                    message.append(getLegText(it))
                }
                message.append("\n")
            }
        }
        // The base address comes from the remote config key share_event_base_url. The trip's
        // ctxRecon value is URL-encoded into its ctxRecon query parameter.
        val eventBaseUrl = FirebaseRemoteConfig.getInstance().getString("share_event_base_url")
        message.append("\n")
            .append("\n")
            .append(eventBaseUrl + "?ctxRecon=" + URLEncoder.encode(tripItem?.ctxRecon, "UTF-8"))
            .append("\n")
            .append("\n")
            .append("Total duration : ${getTime(tripItem?.duration)}")

        if (isShared) {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, message.toString())
            shareIntent.type = "text/plain"
            startActivity(shareIntent)
        } else {
            // The insert screen receives start and end in milliseconds, the default time zone id
            // and HAS_ALARM set to 1.
            val calIntent = Intent(Intent.ACTION_INSERT)
                .setData(Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, eventStartDate?.time)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, eventEndDate?.time)
                .putExtra(Events.TITLE, title)
                .putExtra(Events.DESCRIPTION, message.toString())
                .putExtra(Events.EVENT_TIMEZONE, timeZone.id)
                .putExtra(Events.HAS_ALARM, 1)
            startActivity(calIntent)
        }
    }

    /**
     * Builds one text block per leg, chosen by type. BIKE and KISS share one sentence. A null leg,
     * a null type or any type not listed yields an empty string. Times go through
     * get12HourTimeShare and durations through getTime.
     */
    fun getLegText(legItem: LegItem?): String {


        val message = SpannableStringBuilder()
        when {
            legItem == null || legItem.type == null -> {
            }

            legItem.type.equals("SCOOTER") -> {
                message.append(get12HourTimeShare(legItem.origin?.time))
                    .append(" - ")
                    .append(" drive with ")
                    .append(legItem.origin?.name)
                    .append(" to ")
                    .append(legItem.origin?.name)
                    .append(" duration ")
                    .append(getTime(legItem.duration))
            }

            // A journey leg spans two lines: the departure time and origin, then an optional
            // direction, the arrival time and the destination.
            legItem.type.equals("JNY") -> {
                message.append(get12HourTimeShare(legItem.origin?.time))
                    .append(" - ")
                    .append(" departure ")
                message.append(legItem.origin?.name)
                    .append("\n")
                if (!legItem.direction.isNullOrEmpty()) {
                    message.append(" with ")
                        .append(legItem.direction)
                        .append(" ")
                }
                message.append(
                    get12HourTimeShare(legItem.destination?.time)
                )
                    .append(" - ")
                    .append(" arrival ")
                    .append(legItem.destination?.name)

            }

            legItem.type.equals("PARK") -> {
                message.append(get12HourTimeShare(legItem.origin?.time))
                    .append(" - ")
                    .append(" Park at ")
                    .append(legItem.origin?.name)
            }

            legItem.type.equals("WALK") -> {
                message.append(get12HourTimeShare(legItem.origin?.time))
                    .append(" - ")
                    .append(" walk to ")
                    .append(legItem.destination?.name)
                    .append(" duration ")
                    .append(getTime(legItem.duration))

            }

            legItem.type.equals("BIKE") || legItem.type.equals("KISS") -> {
                message.append(get12HourTimeShare(legItem.origin?.time))
                    .append(" - ")
                    .append(" drive from ")
                    .append(legItem.origin?.name)
                    .append(" to ")
                    .append(legItem.destination?.name)
                    .append(" duration ")
                    .append(getTime(legItem.duration))
            }
        }
        return message.toString()
    }

    override fun onResume() {
        // The map view must receive the activity's lifecycle calls itself. Resume, low memory and
        // destroy are passed on in these overrides.
        mapView?.onResume()
        super.onResume()
    }

    @SuppressLint("MissingPermission")
    override fun onMapReady(p0: GoogleMap) {

        try {
            googleMap = p0
            // Both leg lists are built only once the map exists. pathObserver then draws the legs'
            // own polylines and starts the per-leg path chain.
            setTopStepsAdapter()
            setBottomStepDetailsAdapter()
            pathObserver(p0)
            // Entrance/exit markers are only shown when zoomed in closely
            p0.setOnCameraIdleListener {
                val cameraPosition = p0.cameraPosition
                // A null camera position counts as zoom 0, which keeps the markers hidden.
                val showMarkers = (cameraPosition?.zoom ?: 0f) > 16f
                entranceExitMarkers.forEach { marker ->
                    marker?.isVisible = showMarkers
                }
            }

        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    private fun pathObserver(map: GoogleMap) {
        // The top padding equals the bottom bar height, and the left inset is reused for the right
        // and bottom, so routes and framing stay clear of them.
        map.setPadding(
            resources.getDimensionPixelOffset(R.dimen.padding_map_left),
            resources.getDimensionPixelOffset(R.dimen.height_bottom_bar),
            resources.getDimensionPixelOffset(R.dimen.padding_map_left),
            resources.getDimensionPixelOffset(R.dimen.padding_map_left)
        )


        val legsSize = tripItem?.legList?.leg?.size ?: 0

        // Each leg may add hidden entrance/exit markers where its origin or destination has a note
        // with key "EP", a scooter marker, and a coloured polyline from its own polyLineGroup.
        tripItem?.legList?.leg?.forEach { legItem ->

            val originalNote =
                legItem?.origin?.notes?.note?.find { it?.key == "EP" }

            val destNote =
                legItem?.destination?.notes?.note?.find { it?.key == "EP" }

            // Grey is the fallback for categories not listed below. CML takes its colour from the
            // first product's trimmed lineId through setBartColor.
            var lineColor: Int = ContextCompat.getColor(this, R.color.colorGrey)
            when (legItem?.category) {
                "CBL" -> {
                    lineColor =
                        ContextCompat.getColor(this, R.color.color_cable_car)
                }
                "LRA" -> {
                    lineColor =
                        ContextCompat.getColor(this, R.color.color_tram)
                }
                "PBL" -> {
                    lineColor =
                        ContextCompat.getColor(this, R.color.color_bus)
                }
                "RRL" -> {
                    lineColor =
                        ContextCompat.getColor(this, R.color.color_regional_train)
                }

                "CML" -> {
                    lineColor =
                        ContextCompat.getColor(this, setBartColor(legItem?.product?.get(0)?.lineId?.trim()))
                }

                "WTR" -> {
                    lineColor = ContextCompat.getColor(this, R.color.color_ferry)
                }
            }

            if (originalNote != null) {
                // Missing coordinates fall back to 0.0, here and in the markers below.
                val lat = legItem?.origin?.lat ?: 0.0
                val lng = legItem?.origin?.lon ?: 0.0
                val pickupLatLngStart = LatLng(lat, lng)
                val entranceExitMarker =
                    map.addMarker(
                        MarkerOptions().icon(
                            BitmapDescriptorFactory.fromResource(R.mipmap.ic_enter_exit_2)
                        ).position(
                            pickupLatLngStart
                        )
                    )
                // Markers start hidden, and the camera-idle listener decides when they show.
                entranceExitMarker?.isVisible = false
                entranceExitMarkers.add(entranceExitMarker)
            }

            if (destNote != null) {
                val lat = legItem?.destination?.lat ?: 0.0
                val lng = legItem?.destination?.lon ?: 0.0
                val pickupLatLngStart = LatLng(lat, lng)
                val entranceExitMarker =
                    map.addMarker(
                        MarkerOptions().icon(
                            BitmapDescriptorFactory.fromResource(R.mipmap.ic_enter_exit_2)
                        ).position(
                            pickupLatLngStart
                        )
                    )
                entranceExitMarker?.isVisible = false
                entranceExitMarkers.add(entranceExitMarker)
            }

            // Only the first product's icon is checked. The scooter bitmap is scaled to 60 by 60
            // px before it is used as the marker.
            if (legItem?.product?.get(0)?.productIcon?.resIcon == "prod_scooter") {
                val latOrg = legItem?.origin?.lat ?: 0.0
                val lonOrg = legItem?.origin?.lon ?: 0.0
                val pickupLatLngStart = LatLng(latOrg, lonOrg)

                val shape = ContextCompat.getDrawable(this, R.mipmap.ic_scooter_black) as BitmapDrawable
                val b = shape.bitmap
                val icon = Bitmap.createScaledBitmap(b, 60, 60, false)

                map.addMarker(
                    MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(icon)).position(
                        pickupLatLngStart
                    )
                )
            }


            val pickupLatLngListPath = arrayListOf<LatLng>()
            if (legItem?.polyLineGroup != null) {
                // Flat coordinate list: groups of three for park legs, pairs otherwise
                legItem?.polyLineGroup?.polyLineDesc?.get(0)?.latlng?.let {
                    // Only the first polyLineDesc is read. In each group the second value is the
                    // latitude and the first the longitude, so the pair -122.4, 37.8 becomes
                    // LatLng(37.8, -122.4). A park triple -122.4, 37.8, 5.0 gives the same point,
                    // and its third value is unused.
                    it.forEachIndexed { index, s ->
                        if (legItem?.type == "PARK") {
                            if ((index + 1) % 3 == 0) {
                                pickupLatLngListPath.add(LatLng(it[index - 1], it[index - 2]))
                            }
                        } else {
                            if (index % 2 != 0) {
                                pickupLatLngListPath.add(LatLng(s, it[index - 1]))
                            }
                        }
                    }
                }

                // Points join the shared list before drawing so that the framing below covers
                // every leg.
                commonLatLngList.addAll(pickupLatLngListPath)
                GoogleMapUtils.drawRouteOnMapWithColoredLine(
                    this,
                    map,
                    pickupLatLngListPath,
                    lineColor
                )
            }

        }
        try {
            // Frames all drawn points. A failure here is reported to Crashlytics and the remaining
            // drawing still runs.
            GoogleMapUtils.setZoom(map, this, commonLatLngList)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }


        // Start and end markers use zIndex 999 so they draw above the leg markers. The camera is
        // then framed again on just these two points.
        if (legsSize > 0) {
            val firstLeg = tripItem?.legList?.leg?.get(0)
            val fl = LatLng(
                firstLeg?.origin?.lat ?: 0.0,
                firstLeg?.origin?.lon ?: 0.0
            )

            val lastLeg = tripItem?.legList?.leg?.get(legsSize - 1)
            val sl = LatLng(
                lastLeg?.destination?.lat ?: 0.0,
                lastLeg?.destination?.lon ?: 0.0
            )

            map.addMarker(
                MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start_marker))
                    .position(fl)
                    .snippet(firstLeg?.origin?.name)
                    .title(firstLeg?.origin?.name)
                    .zIndex(999f)
            )

            map.addMarker(
                MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_end_marker))
                    .position(sl)
                    .snippet(lastLeg?.destination?.name)
                    .title(lastLeg?.destination?.name)
                    .zIndex(999f)
            )
            val list = arrayListOf(fl, sl)
            GoogleMapUtils.setZoom(map, this, list)
        }

        // Starts the per-leg path chain from the leg at count, which is 0 on first load.
        getLineFromGoogle(map)
    }

    /**
     * Returns a colour resource id, not a colour, so callers pass it to ContextCompat.getColor.
     * Most groups accept the number with and without a leading zero, so "02(BART)" and "2(BART)"
     * both give color_bart_line_01. Null or any other value gives color_bart_line_19.
     */
    private fun setBartColor(line: String?): Int {
        when (line) {
            "1(BART)", "01(BART)", "02(BART)", "2(BART)" -> {
                return R.color.color_bart_line_01
            }

            "3(BART)", "03(BART)", "04(BART)", "4(BART)" -> {
                return R.color.color_bart_line_03
            }

            "5(BART)", "05(BART)", "06(BART)", "6(BART)" -> {
                return R.color.color_bart_line_05
            }

            "9(BART)", "09(BART)", "11(BART)", "10(BART)", "12(BART)" -> {
                return R.color.color_bart_line_11
            }


            "13(BART)", "14(BART)" -> {
                return R.color.color_bart_line_10
            }

            "7(BART)", "07(BART)", "8(BART)", "08(BART)" -> {
                return R.color.color_bart_line_07
            }


            else -> {
                return R.color.color_bart_line_19
            }
        }
    }

    /**
     * Does nothing for a trip with no legs. Otherwise it hands the leg at count to
     * getLocationsPath.
     */
    private fun getLineFromGoogle(googleMap: GoogleMap) {
        val legsSize = tripItem?.legList?.leg?.size ?: 0
        if (legsSize > 0) {
            val gis = tripItem?.legList?.leg?.get(count)
            getLocationsPath(gis, googleMap)
        }
    }

    /**
     * Handles one leg of the chain. A leg with a gisRef reference has its path requested from the
     * view model, and the resulting live data is observed. A leg without one is skipped: the next
     * leg is handled at once, or, at the last index, the loading dialog is turned off and the step
     * list is rebuilt.
     */
    fun getLocationsPath(gis: LegItem?, map: GoogleMap) {
        if (gis?.gisRef?.ref != null) {
            val liveData = mPlanTripViewModel.getLocationsPathFromGis(gis.gisRef?.ref ?: "")

            // Moves on to the next leg, or finishes once the last leg is handled
            fun syncWithFirstPRint() {
                if (count != (tripItem?.legList?.leg?.size ?: 1) - 1) {
                    count += 1
                    tripItem?.legList?.leg?.get(count)?.let {
                        getLocationsPath(it, map)
                    }
                } else {
                    count = 0
                    loadingDialog?.setLoading(false, this@PlanTripTrackActivity)
                    setBottomStepDetailsAdapter()
                }
            }

            fun locationsPathFunction(gis: LegItem): (Resource<String>?) -> Unit = {
                when (it?.status) {
                    Resource.LOADING -> {
                        loadingDialog?.setLoading(true, this@PlanTripTrackActivity)
                    }

                    Resource.SUCCESS -> {

                        val latLngList = arrayListOf<LatLng>()

                        if (gis.type == "SCOOTER") {
                            latLngList.add(
                                LatLng(
                                    gis.origin?.lat ?: 0.0,
                                    gis.origin?.lon ?: 0.0
                                )
                            )
                            latLngList.add(
                                LatLng(
                                    gis.destination?.lat ?: 0.0,
                                    gis.destination?.lon ?: 0.0
                                )
                            )
                        } else {
                            // The path starts at the origin's lat/lon. The
                            // data is read as space-separated "x,y" pairs. A point equal to the
                            // one before it is skipped, so "1,2 1,2 3,4" adds only "3,4" after the
                            // start, assuming the start is "1,2".
                            var startX = gis.origin?.lat ?: 0.0
                            var startY = gis.origin?.lon ?: 0.0
                            latLngList.add(LatLng(startX, startY))
                            it.data?.split(" ")?.forEach { coordinates ->
                                val split = coordinates.split(",")
                                val xCoord = split[0].toDoubleOrNull() ?: 0.0
                                val yCoord = split[1].toDoubleOrNull() ?: 0.0
                                if (startX != xCoord || startY != yCoord) {
                                    latLngList.add(LatLng(xCoord, yCoord))
                                    startX = xCoord
                                    startY = yCoord
                                }
                            }
                        }

                        commonLatLngList.addAll(latLngList)

                        GoogleMapUtils.drawRouteOnMapWithColoredLine(
                            this@PlanTripTrackActivity,
                            map,
                            latLngList,
                            when (gis.category) {
                                "CBL" -> {
                                    ContextCompat.getColor(
                                        this@PlanTripTrackActivity,
                                        R.color.color_cable_car
                                    )
                                }
                                "LRA" -> {
                                    ContextCompat.getColor(
                                        this@PlanTripTrackActivity,
                                        R.color.color_tram
                                    )
                                }
                                "PBL" -> {
                                    ContextCompat.getColor(
                                        this@PlanTripTrackActivity,
                                        R.color.color_bus
                                    )
                                }
                                "RRL" -> {
                                    ContextCompat.getColor(
                                        this@PlanTripTrackActivity,
                                        R.color.color_regional_train
                                    )
                                }

                                "CML" -> {
                                    ContextCompat.getColor(
                                        this@PlanTripTrackActivity,
                                        setBartColor(gis.product?.get(0)?.lineId?.trim())
                                    )
                                }
                                "WTR" -> {
                                    ContextCompat.getColor(
                                        this@PlanTripTrackActivity,
                                        R.color.color_ferry
                                    )
                                }
                                else -> {
                                    ContextCompat.getColor(
                                        this@PlanTripTrackActivity,
                                        R.color.colorGrey
                                    )
                                }
                            }
                        )

                        syncWithFirstPRint()


                    }
                    Resource.ERROR -> {
                        syncWithFirstPRint()
                    }
                    else -> {
                    }
                }
            }
            // The observer is tied to this activity's lifecycle and is removed when it is
            // destroyed. The path answer is a TripResponse: LocationsPathCallback
            // draws the leg and moves on to the next one.
            liveData.observe(this, Observer { LocationsPathCallback(map, gis, this).invoke(it) })
        } else {
            // For three legs with no reference, count goes 0, 1, 2, and the third call finishes
            // the chain. A null leg list counts as size 1, so it finishes at count 0.
            if (count == (tripItem?.legList?.leg?.size ?: 1) - 1) {
                loadingDialog?.setLoading(false, this)
                setBottomStepDetailsAdapter()
            } else {
                // count is advanced before the recursive call, so the next call reads the
                // following leg.
                count++
                val gis = tripItem?.legList?.leg?.get(count)
                getLocationsPath(gis, map)
            }
        }


        // Runs after either branch on every call, so each step of the chain frames the camera on
        // the trip's first origin and last destination with 12 px padding. Exceptions from the
        // camera update are caught and dropped.
        tripItem?.legList?.leg?.let { legsItems ->

            val fl = LatLng(
                legsItems[0]?.origin?.lat ?: 0.0,
                legsItems[0]?.origin?.lon ?: 0.0
            )

            val sl = LatLng(
                legsItems[legsItems.size - 1]?.destination?.lat ?: 0.0,
                legsItems[legsItems.size - 1]?.destination?.lon ?: 0.0
            )

            val list = arrayListOf<LatLng>(fl, sl)

            val builder = LatLngBounds.Builder()
            for (item in list) {
                builder.include(item)
            }
            try {
                map.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                        builder.build(),
                        12
                    )
                )
            } catch (e: Exception) {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with the saved language code, or "en" when none is stored, before
        // any resources are loaded.
        super.attachBaseContext(
            LocaleHelper.onAttach(
                newBase,
                PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
            )
        )
    }

    /**
     * Called from PlanTripTrackAdapter with a step's origin. It zooms to level 16 there, or does
     * nothing if the map is not ready or a coordinate is missing.
     */
    override fun onStartLocClick(origin: Origin?) {
        val lat = origin?.lat
        val lon = origin?.lon

        if (lat != null && lon != null) {
            googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), 16F))
        }
    }

    /**
     * Same as onStartLocClick, but for a step's destination.
     */
    override fun onEndLocClick(dest: Destination?) {
        val lat = dest?.lat
        val lon = dest?.lon

        if (lat != null && lon != null) {
            googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), 16F))
        }
    }
}
