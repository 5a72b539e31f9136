/*
 * Shows details for one station passed in as a Parcelable argument: a loading state, parking,
 * transit, bike and locker text rendered from HTML, the lines serving the station, and a map
 * marker that cannot be moved or tapped. After the view exists, the fragment builds a
 * StationInfoViewModel and observes station data. Each emission fills the text sections and also
 * subscribes to station info, whose result copies coordinates, routes and platforms into the same
 * StationResponse before the line list is built and the map is requested. The closestStation field
 * is the state they share: onMapReady and the link handlers read it, so the map must be requested
 * only after the coordinates are copied in. Link taps open an in-app web view, an email chooser,
 * or another station screen found in station lists saved in preferences.
 */
package com.app.bart.ui.stations.stationDetails

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.routes.RouteItem
import com.app.bart.model.station.NorthPlatforms
import com.app.bart.model.station.NorthRoutes
import com.app.bart.model.station.SouthPlatforms
import com.app.bart.model.station.SouthRoutes
import com.app.bart.model.station.StationResponse
import com.app.bart.model.stationDetails.Root
import com.app.bart.ui.webView.WebViewActivity
import com.app.bart.utils.FileUtils.setLinksClick
import com.app.bart.utils.PrefsManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import me.saket.bettermovementmethod.BetterLinkMovementMethod

/**
 * Also serves as the map callback, so getMapAsync can pass this fragment and have onMapReady draw
 * the station marker.
 */
class StationDetailsFragment : Fragment(), OnMapReadyCallback {

    /**
     * Read from the arguments in onViewCreated, then changed in place by the station info
     * observer, which fills in coordinates, routes and platforms.
     */
    private var closestStation: StationResponse? = null
    /**
     * Stays null when the lookup in onCreateView fails, and every map call uses a safe call, so
     * the map steps are then skipped.
     */
    var mapFragment: SupportMapFragment? = null
    private var rootView: View? = null
    private var mStationInfoViewModel: StationInfoViewModel? = null
    fun getRootView(): View? {
        return rootView
    }

    fun setRootView(rootView: View?) {
        this.rootView = rootView
    }

    companion object {
        private const val ARG_STATION_EXTRA = "ARG_STATION_EXTRA"

        /**
         * A null station is stored as given, and later lookups then fall back to an empty
         * abbreviation.
         */
        fun start(stationData: StationResponse?): Fragment {
            val stationDetailsFragment = StationDetailsFragment()
            val bundle = Bundle()
            bundle.putParcelable(
                ARG_STATION_EXTRA,
                stationData
            )
            stationDetailsFragment.arguments = bundle
            return stationDetailsFragment
        }

    }

    /**
     * On API 33 and up the typed getParcelable is used; older versions use the deprecated call
     * with a safe cast, so a value of another type gives null instead of throwing.
     */
    inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelable(key, T::class.java)
        else -> @Suppress("DEPRECATION") getParcelable(key) as? T
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view: View = inflater.inflate(R.layout.fragment_station_details, container, false)
        rootView = view

        // The map is a child fragment declared in the layout; if it is missing or of another type
        // the cast throws, the error is sent to Crashlytics and mapFragment stays null.
        try {
            mapFragment =
                childFragmentManager.findFragmentById(R.id.ivMapStation) as SupportMapFragment
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Turns off clicks on the map's view so the map stays a static picture.
        mapFragment?.view?.isClickable = false
        closestStation = arguments?.parcelable<StationResponse>(ARG_STATION_EXTRA)


        // Requires the hosting activity to be an AppCompatActivity, because the cast throws on any
        // other context.
        val factory = StationInfoViewModel.Factory(
            (view.context as AppCompatActivity).application,
            StationInfoRepository.getInstance()
        )
        // Scoped to this fragment, so the same ViewModel instance comes back on later calls while
        // the fragment lives.
        mStationInfoViewModel = ViewModelProvider(this, factory)[StationInfoViewModel::class.java]

        setStationDataObserver()
    }

    private fun setStationDataObserver() {
        // Child 0 of the flipper shows loading. Any value other than true, including null,
        // switches to the content child. The observer is tied to the view lifecycle, so it is
        // removed with the view and its requireView calls never outlive it.
        mStationInfoViewModel?.loadingEvent?.observe(viewLifecycleOwner) {
            if (it == true) {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperClosestStation)?.displayedChild =
                    0
            } else requireView().findViewById<ViewFlipper>(R.id.viewFlipperClosestStation)?.displayedChild =
                1

        }
        // A null station requests data with an empty abbreviation. This observer and the station
        // info one below also go with the view.
        mStationInfoViewModel?.getStationData(
            closestStation?.abbr ?: ""
        )?.observe(viewLifecycleOwner) {
            if (rootView != null) {
                rootView?.findViewById<ProgressBar>(R.id.progressStationDetails)?.isVisible =
                    false
            }
            // Each station data emission calls setStationData again, and each call registers
            // another station info observer on the view lifecycle.
            setStationData(it, closestStation)
        }
    }

    /**
     * Fills every section from rootData (the station data), and starts a separate station info
     * request for coordinates, routes and platforms. A null rootData leaves the HTML sections
     * untouched, while the flags fall back to their "0" answers.
     */
    private fun setStationData(rootData: Root?, closestStation: StationResponse?) {
        mStationInfoViewModel?.getStationInfo(
            closestStation?.abbr ?: ""
        )?.observe(viewLifecycleOwner) {
            // A value whose data is not a Root makes this cast throw. Missing coordinates are
            // written as null, and the map then falls back to 0.0.
            val rootInfo: Root? = it?.data as Root?

            closestStation?.gtfs_latitude = rootInfo?.stations?.station?.gtfs_latitude
            closestStation?.gtfs_longitude = rootInfo?.stations?.station?.gtfs_longitude
            // Called only after the coordinates are copied, because onMapReady reads them from
            // closestStation. Each emission asks again, and onMapReady clears the map before it
            // adds its marker.
            mapFragment?.getMapAsync(this@StationDetailsFragment)


            // Gson leaves the nested routes as a LinkedTreeMap whose "route" key holds a list of
            // strings. If the field is null or of another type, the cast throws and the empty
            // catch keeps the earlier value.
            try {
                closestStation?.north_routes = NorthRoutes(
                    (rootInfo?.stations?.station?.northRoutes as LinkedTreeMap<String, List<String>>).get(
                        "route"
                    )
                )
            } catch (ex: Exception) {
            }
            try {
                closestStation?.south_routes = SouthRoutes(
                    (rootInfo?.stations?.station?.southRoutes as LinkedTreeMap<String, List<String>>).get(
                        "route"
                    )
                )
            } catch (ex: Exception) {
            }

            // Platforms work like routes but use the "platform" key. A failure here leaves only
            // this one field unchanged.
            try {
                closestStation?.north_platforms = NorthPlatforms(
                    (rootInfo?.stations?.station?.northPlatforms as LinkedTreeMap<String, List<String>>).get(
                        "platform"
                    )
                )
            } catch (ex: Exception) {
            }

            try {
                closestStation?.south_platforms = SouthPlatforms(
                    (rootInfo?.stations?.station?.southPlatforms as LinkedTreeMap<String, List<String>>).get(
                        "platform"
                    )
                )
            } catch (ex: Exception) {
            }

            // Runs after all four assignments, because the line list is built from north_routes
            // and south_routes.
            setLinesAdapter(closestStation)

        }


        if (rootData != null) {
            val tvParkData = requireView().findViewById<TextView>(R.id.tvParkData)
            if (tvParkData != null) {
                tvParkData.text =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(
                            rootData.stations?.station?.parking?.cdataSection,
                            Html.FROM_HTML_MODE_LEGACY
                        )
                    } else {
                        Html.fromHtml(rootData.stations?.station?.parking?.cdataSection)
                    }
            }
        }
        val tvIsParking = requireView().findViewById<TextView>(R.id.tvIsParking)
        if (tvIsParking != null) {
            // A missing flag counts as "0". Any other value, for example "1" or "2", shows the yes
            // string.
            tvIsParking.text =
                if (rootData?.stations?.station?.parkingFlag ?: "0" != "0") getContext()?.getString(
                    R.string.parking_yes
                ) else getContext()?.getString(R.string.parking_no)
        }
        // With no parking (flag "0" or missing), a tap in the parking text is routed by what the
        // text contains. Otherwise every link just opens in the web view.
        if (rootData?.stations?.station?.parkingFlag ?: "0" == "0") {
            val tvParkData = requireView().findViewById<TextView>(R.id.tvParkData)
            if (tvParkData != null) {
                // linkifyHtml makes the anchors in the text clickable, and a listener that returns
                // true handles the tap itself.
                BetterLinkMovementMethod.linkifyHtml(tvParkData)
                    .setOnLinkClickListener { view, url ->
                        try {
                            // The check looks at the whole parking text, not at the tapped URL, so
                            // while that text holds the address, every link in it opens the web
                            // view.
                            val tvParkData = requireView().findViewById<TextView>(R.id.tvParkData)
                            val text = tvParkData.text.toString()
                            if (text.contains("https://www.vta.org/projects/bart-sv/phase-i/parking")) {
                                WebViewActivity.start(view.context, url)
                            } else {
                                // Take the station abbreviation from the station page URL
                                var slug = if (url.contains("https://www.bart.gov/stations/")) {
                                    // Example: the prefix followed by "abcd/" gives "abcd/", which
                                    // the trim below turns into "abcd".
                                    url.substring("https://www.bart.gov/stations/".length)
                                } else {
                                    // The same number of characters is cut from the start even
                                    // when the URL does not contain this shorter prefix. A URL
                                    // shorter than the prefix throws, and the catch below logs it.
                                    url.substring("https://www.bart.gov/stations".length)
                                }
                                slug = slug.removePrefix("/").removeSuffix("/")
                                startStationDetails(slug)
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Returning true marks the tap as handled, including when the catch ran.
                        true
                    }
            }
        } else {
            val tvParkData = requireView().findViewById<TextView>(R.id.tvParkData)
            if (tvParkData != null) {
                BetterLinkMovementMethod.linkifyHtml(tvParkData)
                    .setOnLinkClickListener { view, url ->
                        WebViewActivity.start(view.context, url)
                        true
                    }
            }
        }

        if (rootData != null) {
            val tvTransitData = requireView().findViewById<TextView>(R.id.tvTransitData)
            if (tvTransitData != null) {
                tvTransitData.text =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(
                            rootData.stations?.station?.transitInfo?.cdataSection,
                            Html.FROM_HTML_MODE_LEGACY
                        )
                    } else {
                        Html.fromHtml(rootData.stations?.station?.transitInfo?.cdataSection)
                    }
            }

        }
        if (requireView().findViewById<TextView>(R.id.tvTransitData) != null) {
            requireView().findViewById<TextView>(R.id.tvTransitData)
                .setLinksClick()
        }

        // Only the opening tag is built here; it fills the %s of the string resource. A null
        // station puts "null" into the link path through string concatenation.
        val urlAdvisory =
            "<a href=\"https://m.bart.gov/stations/" + closestStation?.abbr + "/accessible\"> "
        // Is null when the fragment has no context, and Html.fromHtml then gets null.
        var html = getContext()?.getString(
            R.string.learn_more_about_the_s_accessible_path_a_for_this_station,
            urlAdvisory
        )
        val tvAdvisory = requireView().findViewById<TextView>(R.id.tvAdvisory)
        if (tvAdvisory != null) {
            tvAdvisory.text =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(html)
                }
        }

        if (requireView().findViewById<TextView>(R.id.tvAdvisory) != null) {
            requireView().findViewById<TextView>(R.id.tvAdvisory)
                .setLinksClick()
        }
        val url =
            "<a href=\"http://m.bart.gov/guide/bikes/bikeRules\">"
        html = getContext()?.getString(
            R.string.bike_racks_are_available_at_most_bart_stations_please_review_the_s_bart_bike_rules_a,
            url
        )
        val bikeExtraInfo1 = requireView().findViewById<TextView>(R.id.tvBikeExtraInfo1)
        if (bikeExtraInfo1 != null) {
            bikeExtraInfo1.text =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(html)
                }
        }
        if (requireView().findViewById<TextView>(R.id.tvBikeExtraInfo1) != null) {
            requireView().findViewById<TextView>(R.id.tvBikeExtraInfo1)
                .setLinksClick()
        }


        // A null bikeStationText becomes the text "null" through toString. The newline is plain
        // whitespace to the HTML parser, so it does not break the line.
        if (rootData != null) {
            val bikeurl =
                "<a href=\"http://m.bart.gov/guide/bikes\">"
            var html1 =
                rootData.stations?.station?.bikeStationText?.cdataSection.toString() + "\n" + getContext()?.getString(
                    R.string.free_secure_bike_parking_is_available_at_several_bart_stations_visit_the_s_bike_section_a_for_more_bike_station_information,
                    bikeurl
                )
            val bikeExtraInfo2 = requireView().findViewById<TextView>(R.id.tvBikeExtraInfo2)
            if (bikeExtraInfo2 != null) {
                bikeExtraInfo2.text =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(html1, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        Html.fromHtml(html1)
                    }
            }
            requireView().findViewById<TextView>(R.id.tvBikeExtraInfo2)?.setLinksClick()
        }

        val tvBikeData = requireView().findViewById<TextView>(R.id.tvBikeData)
        if (tvBikeData != null) {
            // Only exactly "1" shows yes, unlike the parking flag, where any value but "0" counts.
            // So "2" shows no here but yes for parking.
            tvBikeData.text =
                if (rootData?.stations?.station?.bikeFlag ?: "0" == "1") getContext()?.getString(
                    R.string.yes
                ) else getContext()?.getString(R.string.no)
        }

        val tvBikeStationData =
            requireView().findViewById<TextView>(R.id.tvBikeStationData)
        if (tvBikeStationData != null) {
            tvBikeStationData.text =
                if (rootData?.stations?.station?.bikeStationFlag
                        ?: "0" == "1"
                ) getContext()?.getString(
                    R.string.yes
                ) else getContext()?.getString(R.string.no)
        }
        // The locker row is made visible only when the locker HTML is non-empty; otherwise its
        // visibility keeps its layout value. Compact mode puts less space between blocks than
        // legacy mode.
        if (rootData?.stations?.station?.lockers?.cdataSection?.length ?: 0 > 0) {
            val llLockerData = requireView().findViewById<LinearLayout>(R.id.llLockerData)
            if (llLockerData != null) {
                llLockerData.visibility = View.VISIBLE
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val tvBikeLockersData =
                    requireView().findViewById<TextView>(R.id.tvBikeLockersData)
                if (tvBikeLockersData != null) {
                    tvBikeLockersData.text = Html.fromHtml(
                        rootData?.stations?.station?.lockers?.cdataSection,
                        Html.FROM_HTML_MODE_COMPACT
                    )
                }
            } else {
                val tvBikeLockersData =
                    requireView().findViewById<TextView>(R.id.tvBikeLockersData)
                if (tvBikeLockersData != null) {
                    tvBikeLockersData.text =
                        Html.fromHtml(rootData?.stations?.station?.lockers?.cdataSection)
                }
            }
        }

        // The link listener is attached even when no locker text was set.
        val tvBikeLockersData = requireView().findViewById<TextView>(R.id.tvBikeLockersData)
        if (tvBikeLockersData != null) {
            BetterLinkMovementMethod.linkifyHtml(tvBikeLockersData)
                .setOnLinkClickListener { view, url ->
                    when {
                        // Order matters: the bike-link domain is checked before "@", so an address
                        // with both opens in the web view.
                        url.contains("bikelink.org") -> {
                            WebViewActivity.start(view.context, url)

                        }
                        // Any link containing "@" is taken as an email address and passed on as
                        // given.
                        url.contains("@") -> {
                            startEmailClient(url)
                        }
                        else -> {
                            // The other links open the original URL, unchanged, in the web view.
                            val finalurl = url.replace("www", "m")
                            WebViewActivity.start(view.context, url)

                        }
                    }
                    true
                }
        }


        // A null station or null field appears as "null" in this text through string
        // concatenation.
        val name =
            closestStation?.address + ", " + closestStation?.city + ", " + closestStation?.state + " " + closestStation?.zipcode
        val tvName = requireView().findViewById<TextView>(R.id.tvName)
        if (tvName != null) {
            tvName.text = name
        }
    }

    /**
     * Puts the tapped link text in the recipient list of a send intent and asks the user to pick
     * an app through a chooser with an empty title.
     */
    private fun startEmailClient(url: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "plain/text"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(url))
        startActivity(Intent.createChooser(intent, ""))
    }

    /**
     * Finds the station whose abbreviation matches the slug and opens it in StationInfoActivity
     * under the "closest_station" extra. Saved favorites are searched first, then the full saved
     * station list.
     */
    private fun startStationDetails(slug: String) {
        var data: StationResponse? = null

        val listType = object : TypeToken<List<StationResponse>>() {}.type
        var tempList: MutableList<StationResponse>? = null
        // Malformed favorites JSON is replaced by an empty list, so the search goes on to the full
        // station list.
        try {
            tempList = Gson().fromJson<MutableList<StationResponse>>(
                PrefsManager.get().getString("PREF_FAV_STATIONS", ""),
                listType
            )

        } catch (e: Exception) {
            tempList = ArrayList<StationResponse>()
        }
        // The match ignores case, so a slug "abcd" finds a station with abbreviation "ABCD". The
        // first match wins.
        data = tempList?.find {
            it?.abbr.equals(
                slug,
                ignoreCase = true
            )
        }
        if (data == null) {
            // Unlike the favorites read, this parse has no try, so malformed saved stations JSON
            // throws here.
            tempList = Gson().fromJson<MutableList<StationResponse>>(
                PrefsManager.get().getString("PREF_STATIONS", ""),
                listType
            )
            data = tempList?.find {
                it?.abbr.equals(
                    slug,
                    ignoreCase = true
                )
            }
        }

        // When neither list matches, data is still null and the activity starts with a null extra.
        startActivity(
            Intent(context, StationInfoActivity::class.java)
                .putExtra("closest_station", data)
        )

    }

    /**
     * Takes the route ids of the station, north first, then south, and for each one appends every
     * saved RouteItem with that routeID. The list keeps that order, and a route listed in both
     * directions appears twice.
     */
    fun setLinesAdapter(closestStation: StationResponse?) {
        val listType = object : TypeToken<List<RouteItem>>() {}.type
        // Reads all routes from preferences on each call; no network request is made here.
        val allRoutes = Gson().fromJson<MutableList<RouteItem>>(
            PrefsManager.get().getString("PREF_ROUTES", ""),
            listType
        )
        val stationRoutes = ArrayList<RouteItem>()
        closestStation?.north_routes?.route?.forEach {
            stationRoutes += allRoutes.filter { data ->
                data?.routeID == it
            }
        }
        closestStation?.south_routes?.route?.forEach {
            stationRoutes += allRoutes.filter { data ->
                data?.routeID == it
            }
        }
        val rvLines = requireView().findViewById<RecyclerView>(R.id.rvLines)
        if (rvLines != null) {
            // A layout manager must be set before the RecyclerView can lay out the adapter's
            // items.
            rvLines.layoutManager =
                LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.rvLines).context)
        }
        val rvLines1 = requireView().findViewById<RecyclerView>(R.id.rvLines)
        if (rvLines1 != null) {
            rvLines1.adapter = StationLinesAdapter(stationRoutes)
        }
        val rvLines2 = requireView().findViewById<RecyclerView?>(R.id.rvLines)
        if (rvLines2 != null) {
            // With nested scrolling off, the list scrolls with its outer scroll container rather
            // than taking the scroll gesture itself.
            rvLines2.isNestedScrollingEnabled = false
        }
    }


    /**
     * Passes the resume on to the map fragment. A failure is sent to Crashlytics instead of
     * crashing the screen.
     */
    override fun onResume() {
        super.onResume()
        try {
            mapFragment?.onResume()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }

    /**
     * Passes the pause on to the map fragment, with the same error reporting as onResume.
     */
    override fun onPause() {
        super.onPause()
        try {
            mapFragment?.onPause()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tells the map fragment to release its resources when this fragment's view is destroyed.
        // Unlike resume and pause, this call has no try.
        mapFragment?.onDestroy()
    }

    /**
     * Called after getMapAsync in the station info observer, so the coordinates are already in
     * closestStation. Missing coordinates put the marker at 0.0, 0.0.
     */
    override fun onMapReady(googleMap: GoogleMap) {

        googleMap.run {
            // Clearing first keeps a single marker when repeated emissions request the map again.
            clear()
            uiSettings.setAllGesturesEnabled(false)
            val markerPosition = LatLng(
                this@StationDetailsFragment.closestStation?.gtfs_latitude?.toDouble() ?: 0.0,
                this@StationDetailsFragment.closestStation?.gtfs_longitude?.toDouble() ?: 0.0
            )
            addMarker(
                MarkerOptions().position(markerPosition)
                    .snippet(this@StationDetailsFragment.closestStation?.name ?: "")
            )
            // Centers on the marker at zoom level 12 with no animation.
            moveCamera(CameraUpdateFactory.newLatLngZoom(markerPosition, 12.0f))
        }
    }
}
