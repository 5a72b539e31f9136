/*
 * Shows one page of planned trips for the mode in the "type" argument (CAR, BIKE or WALK), using
 * the view model of the PlanTripTransitFragment found in the activity. Each
 * set…TransitTripObserver call sets the route flags, asks the view model for trips with back and
 * forward scroll tokens, filters the response by leg type and passes it to a paging method. That
 * method fills the adapter and picks the ViewFlipper child: 0 loading, 1 no data, 2 list. A bike
 * request always chains into a scooter request, and the two results are merged. Earlier and Later
 * set `scroll` to 0 or 1, which the paging methods read to prepend or append and then reset to -1.
 */
package com.app.bart.ui.planTrip

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.customViews.NoDataFoundView
import com.app.bart.model.tripPlanner.TripItem
import com.app.bart.model.tripPlanner.TripOptions
import com.app.bart.model.tripPlanner.TripResponse
import com.app.bart.ui.myBart.FeedbackActivity
import com.app.bart.utils.AppConstants
import com.app.bart.utils.DateUtils

/**
 * The "type" and "tripOptions" arguments must be set before the view is created; the view model
 * comes from the activity, so it is shared with the other pages.
 */
class PlanTripStep2Fragment() : Fragment() {

    private var planTripStep2Adapter: PlanTripStep2Adapter? = null
    private var mPlanTripViewModel: PlanTripViewModel? = null
    /**
     * The direction of the pending page: 0 for Earlier (prepend), 1 for Later (append), -1 for
     * none or a first load.
     */
    private var scroll = -1
    /**
     * Tokens from the last response, passed back to the view model to fetch the next earlier or
     * later page; "" means none is stored.
     */
    private var scrollBack = ""
    private var scrollForward = ""
    private var scrollScooterBack = ""
    private var scrollScooterForward = ""
    /**
     * The last filtered bike and scooter responses, or null after an error; the bike-and-scooter
     * paging method merges them.
     */
    private var tripResponseBike: TripResponse? = null
    private var tripResponseScooter: TripResponse? = null
    private var tripsSortedScooterBike: TripResponse? = null
    /** Counts bike requests, so only the newest one's error observer asks for scooter trips. */
    private var cycleRequest = 0
    /** Removes the observers this page puts on the shared view model, with its view. */
    private val removals = ArrayList<() -> Unit>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_plan_trip_viewpager_item, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val type: String? = arguments?.getString("type")
        val tripOptions = arguments?.getParcelable<TripOptions>("tripOptions") ?: TripOptions()
        // If no fragment with that tag is attached, the cast fails and this throws, so the results
        // page can only live beside PlanTripTransitFragment.
        mPlanTripViewModel = (activity?.supportFragmentManager?.findFragmentByTag(PlanTripTransitFragment::class.java.name) as PlanTripTransitFragment).viewModel
        // This must run after the view model is assigned, because the adapter receives it.
        setAdapter()
        // Earlier sends only the back tokens, with empty forward tokens, and marks the request as
        // a prepend.
        view.findViewById<TextView>(R.id.tvEarlier)?.setOnClickListener {
            scroll = 0
            when (type) {
                "CAR" -> {
                    setCarTransitTripObserver(tripOptions, scrollBack, "")
                }
                "BIKE" -> {
                    setCycleTransitTripObserver(tripOptions, scrollBack, "", "", scrollScooterBack)
                }
                "WALK" -> {
                    setWalkTransitTripObserver(tripOptions, scrollBack, "")
                }
            }
        }
        // Later sends only the forward tokens, with empty back tokens, and marks the request as an
        // append.
        view.findViewById<TextView>(R.id.tvLater)?.setOnClickListener {
            scroll = 1
            when (type) {
                "CAR" -> {
                    setCarTransitTripObserver(tripOptions, "", scrollForward)
                }
                "BIKE" -> {
                    setCycleTransitTripObserver(tripOptions, "", scrollForward, scrollScooterForward, "")
                }
                "WALK" -> {
                    setWalkTransitTripObserver(tripOptions, "", scrollForward)
                }
            }
        }
        // The first load uses empty tokens in both directions; any other type loads nothing and
        // leaves the flipper as the layout set it.
        when (type) {
            "CAR" -> {
                setCarTransitTripObserver(tripOptions, "", "")
            }
            "BIKE" -> {
                setCycleTransitTripObserver(tripOptions, "", "", "", "")
            }
            "WALK" -> {
                setWalkTransitTripObserver(tripOptions, "", "")
            }
        }
        // Values that are not yet selected are sent as "" (or 0 for isArrival), so
        // FeedbackActivity always gets every extra.
        view.findViewById<TextView>(R.id.tvSendFeedback)?.setOnClickListener {
            val intent = Intent(requireContext(), FeedbackActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("type", AppConstants.FeedbackType.TYPE_PLAN_TRIP)
                .putExtra("start", mPlanTripViewModel?.selectedOriginName?.value ?:"")
                .putExtra("end", mPlanTripViewModel?.selectedDestName?.value ?:"")
                .putExtra("date", mPlanTripViewModel?.selectedDate?.value?:"")
                .putExtra("time", mPlanTripViewModel?.selectedTime?.value ?: "")
                .putExtra("isArrival", mPlanTripViewModel?.selectedIsArrival?.value ?: 0)
            startActivity(intent)
        }

    }

    fun setCarTransitTripObserver(
        tripOptions: TripOptions,
        sB: String,
        sF: String
    ) {
        // 2 sets only isDrivingRoute to "1".
        setValuesForTransitOptions(2)
        // Each call here registers one more observer: every Earlier or Later click adds another
        // set, all of them removed with the view.
        mPlanTripViewModel?.loadingEventTripCar?.observeWhileViewed { aBoolean ->
            if (aBoolean == true) {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperPlanTrip)?.displayedChild = 0
            }
        }
        mPlanTripViewModel?.errorEventCar?.observeWhileViewed {
            requireView().findViewById<ViewFlipper>(R.id.viewFlipperPlanTrip)?.displayedChild = 1
            requireView().findViewById<NoDataFoundView>(R.id.noDataView)
                ?.setMessage(getString(R.string.message_no_trips_found))

        }
        // The view model takes the forward token before the back token, the reverse of this
        // method's parameters.
        mPlanTripViewModel?.getCarTrips(tripOptions, sF, sB)
            ?.observeWhileViewed { response: TripResponse? ->
                // Only trips with a kiss-and-ride or park-and-ride leg are kept
                val KISS_PARK = response?.trip?.firstOrNull {
                    it?.legList?.leg?.any { leg ->
                        leg?.type == "KISS" || leg?.type == "PARK"
                    } == true
                }

                // The filter replaces the list inside the response object itself. For example,
                // five trips of which two have a PARK leg leave a list of two.
                response?.trip = response?.trip?.filter {
                    it?.legList?.leg?.any { leg ->
                        leg?.type == "KISS" || leg?.type == "PARK"
                    } == true
                }

                // When nothing matches and no trips are shown yet, the no-data page is shown and
                // the scroll bar and feedback button are hidden.
                if (response != null && (KISS_PARK != null || (planTripStep2Adapter?.itemCount ?: 0) > 0)) {
                    // With no match but trips already listed, the empty list still goes to
                    // setTripsByPaging, which updates the buttons and keeps the list. A null
                    // response always goes to the no-data branch, even when trips are listed.
                    setTripsByPaging(response, sF, sB)
                } else {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPlanTrip)?.displayedChild =
                        1
                    requireView().findViewById<RelativeLayout>(R.id.rlScroll)?.visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tvSendFeedback)?.visibility =
                        View.GONE
                    requireView().findViewById<NoDataFoundView>(R.id.noDataView)?.setMessage(
                        getString(R.string.message_no_trips_found)
                    )
                }
            }

    }

    fun setScooterTransitTripObserver(
        tripOptions: TripOptions,
        sB: String,
        sF: String
    ) {
        // 3 leaves all three route flags at "0".
        setValuesForTransitOptions(3)
        // A scooter error clears only the scooter result and merges whatever bike result is held.
        mPlanTripViewModel?.errorEventScooter?.observeWhileViewed {
            tripResponseScooter = null
            setTripsByPagingForBikeAndScooter()
        }

        mPlanTripViewModel?.getScooterTrips(tripOptions, sF, sB)
            ?.observeWhileViewed { response: TripResponse? ->
                // Only trips with a "BIKE" leg are kept. The response is cached even when none
                // matched, so an earlier page's scooter trips are not merged again.
                response?.trip = response?.trip?.filter {
                    it?.legList?.leg?.any { leg ->
                        leg?.type == "BIKE"
                    } == true
                }

                // setTripsByPagingForBikeAndScooter runs only from here and the error observer
                // above, so bike trips reach the list only after the scooter request answers or
                // fails.
                tripResponseScooter = response
                setTripsByPagingForBikeAndScooter()
            }

    }

    fun setCycleTransitTripObserver(
        tripOptions: TripOptions,
        sB: String,
        sF: String,
        sFScooter: String,
        sBScooter: String
    ) {
        // 1 sets only isBicycleRoute to "1". The scooter step called next sets it back to "0".
        setValuesForTransitOptions(1)
        // Only the bike loading event switches to the loading page; the scooter request has no
        // loading observer here.
        mPlanTripViewModel?.loadingEvent?.observeWhileViewed { aBoolean ->
            if (aBoolean == true) {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperPlanTrip)?.displayedChild = 0
            }
        }
        // For example, after the first load and one Later click, the error observers hold requests
        // 1 and 2. Both receive a shared error, but only request 2 (the latest) acts, so scooter
        // trips are asked for once.
        val request = ++cycleRequest
        mPlanTripViewModel?.errorEvent?.observeWhileViewed { aError ->
            if (request == cycleRequest) {
                tripResponseBike = null
                setScooterTransitTripObserver(tripOptions, sBScooter, sFScooter)
            }
        }
        // As for cars, the forward token is passed before the back token.
        mPlanTripViewModel?.getTrips(tripOptions, sF, sB)
            ?.observeWhileViewed { response: TripResponse? ->
                response?.trip = response?.trip?.filter {
                    it?.legList?.leg?.any { leg ->
                        leg?.type == "BIKE"
                    } == true
                }

                // The bike result is stored before the scooter request, so the merge after the
                // scooter answer sees this page's bike trips.
                tripResponseBike = response
                setScooterTransitTripObserver(tripOptions, sBScooter, sFScooter)
            }
    }
    fun setWalkTransitTripObserver(
        tripOptions: TripOptions,
        sB: String,
        sF: String
    ) {
        // 0 sets only isWalkRoute to "1".
        setValuesForTransitOptions(0)
        mPlanTripViewModel?.loadingEventTripWalk?.observeWhileViewed { aBoolean ->
            if (aBoolean == true) {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperPlanTrip)?.displayedChild = 0
            }
        }
        mPlanTripViewModel?.errorEventWalk?.observeWhileViewed {
            requireView().findViewById<ViewFlipper>(R.id.viewFlipperPlanTrip)?.displayedChild = 1
            requireView().findViewById<NoDataFoundView>(R.id.noDataView)
                ?.setMessage(getString(R.string.message_no_trips_found))
        }
        mPlanTripViewModel?.getWalkTrips(tripOptions, sF, sB)
            ?.observeWhileViewed { response: TripResponse? ->
                if (response != null) {
                    setTripsByPaging(response, sF, sB)
                }
            }
    }

    private fun setTripsByPaging(
        it: TripResponse,
        sF: String?,
        sB: String?
    ) {
        // A null or empty trip list takes the else branch.
        if (!it.trip.isNullOrEmpty()) {
            // An empty adapter means a first load, whatever `scroll` holds; only a first load
            // stores both tokens directly.
            if (planTripStep2Adapter?.itemCount == 0) {
                planTripStep2Adapter?.addTrips(it.trip as ArrayList<TripItem?>)
                scrollBack = it.scrB ?: ""
                scrollForward = it.scrF ?: ""
                setScrollButtonVisibility(it, sF, sB)
            } else {
                // -1 matches neither case, so with trips already listed a call outside an Earlier
                // or Later request adds nothing but still shows the list.
                when (scroll) {
                    0 -> {
                        planTripStep2Adapter?.addTripsBack(it.trip as ArrayList<TripItem?>)
                        setScrollButtonVisibility(it, sF, sB)
                    }
                    1 -> {
                        planTripStep2Adapter?.addTripsFrwd(it.trip as ArrayList<TripItem?>)
                        setScrollButtonVisibility(it, sF, sB)
                    }
                }
            }
            requireView().findViewById<ViewFlipper>(R.id.viewFlipperPlanTrip)?.displayedChild = 2
        } else {
            // With nothing returned and nothing listed, the no-data page is shown and the scroll
            // bar and feedback button are hidden.
            if (planTripStep2Adapter?.itemCount == 0) {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperPlanTrip)?.displayedChild = 1
                requireView().findViewById<RelativeLayout>(R.id.rlScroll)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvSendFeedback)?.visibility = View.GONE
                requireView().findViewById<NoDataFoundView>(R.id.noDataView)?.setMessage(
                    getString(R.string.message_no_trips_found)
                )
            } else {
                // With trips already listed, an empty page only updates the buttons; for example,
                // an empty back token hides Earlier.
                setScrollButtonVisibility(it, sF, sB)
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperPlanTrip)?.displayedChild = 2
            }
        }
        // Resetting here means a later call before the next click adds no trips, since -1 matches
        // neither branch.
        scroll = -1
    }

    private fun setTripsByPagingForBikeAndScooter() {
        // `!= true` counts a null result, a null list and an empty list all as empty.
        if (tripResponseBike?.trip?.isNotEmpty() != true &&
            tripResponseScooter?.trip?.isNotEmpty() != true) {
                if (planTripStep2Adapter?.itemCount == 0) {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPlanTrip)?.displayedChild =
                        1
                    requireView().findViewById<RelativeLayout>(R.id.rlScroll)?.visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tvSendFeedback)?.visibility =
                        View.GONE
                    requireView().findViewById<NoDataFoundView>(R.id.noDataView)?.setMessage(
                        getString(R.string.message_no_trips_found)
                    )
                } else {
                    setScrollButtonVisibilityForBikeAndScooter()
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPlanTrip)?.displayedChild = 2
                }
        }
        else {
            // A first load merges bike and scooter trips, sorts them and stores all four tokens.
            if (planTripStep2Adapter?.itemCount == 0) {
                val combinedData = ArrayList<TripItem?>().apply {
                    addAll(tripResponseBike?.trip ?: emptyList())
                    addAll(tripResponseScooter?.trip ?: emptyList())
                }

                // Bike and scooter trips are merged and ordered by departure date and time
                val sortedData =
                    combinedData.sortedWith(compareBy { DateUtils.getFormattedTimeDateFormat((it?.legList?.leg?.get(0)?.origin?.date ?: "") +" "+it?.legList?.leg?.get(0)?.origin?.time) })

                planTripStep2Adapter?.addTrips(ArrayList(sortedData))
                // After a bike error the bike tokens become "", and only the scooter tokens can
                // page further.
                scrollBack = tripResponseBike?.scrB ?: ""
                scrollForward = tripResponseBike?.scrF ?: ""

                scrollScooterBack = tripResponseScooter?.scrB ?: ""
                scrollScooterForward = tripResponseScooter?.scrF ?: ""
                setScrollButtonVisibilityForBikeAndScooter()
            } else {
                // Pages are merged bike first, then scooter, without sorting, and prepended or
                // appended as a block.
                when (scroll) {
                    0 -> {
                        val combinedData = ArrayList<TripItem?>().apply {
                            addAll(tripResponseBike?.trip ?: emptyList())
                            addAll(tripResponseScooter?.trip ?: emptyList())
                        }
                        planTripStep2Adapter?.addTripsBack(combinedData)
                        setScrollButtonVisibilityForBikeAndScooter()
                    }
                    1 -> {
                        val combinedData = ArrayList<TripItem?>().apply {
                            addAll(tripResponseBike?.trip ?: emptyList())
                            addAll(tripResponseScooter?.trip ?: emptyList())
                        }
                        planTripStep2Adapter?.addTripsFrwd(combinedData)
                        setScrollButtonVisibilityForBikeAndScooter()
                    }
                }
            }
            requireView().findViewById<ViewFlipper>(R.id.viewFlipperPlanTrip)?.displayedChild = 2
        }

        // As in setTripsByPaging, -1 stops later calls from adding the same page again.
        scroll = -1
    }

    private fun setScrollButtonVisibility(
        it: TripResponse,
        sF: String?,
        sB: String?
    ) {
        // On a first load `scroll` is -1, so only the bar and feedback button are shown, and
        // Earlier and Later keep their current visibility.
        requireView().findViewById<RelativeLayout>(R.id.rlScroll)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvSendFeedback)?.visibility = View.VISIBLE
        if (scroll == 0) {
            if (!it.scrB.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvEarlier)?.visibility = View.VISIBLE
                // The new back token is stored only when this request used one. A first load has
                // already stored both tokens in setTripsByPaging.
                if (!sB.isNullOrEmpty()) {
                    scrollBack = it.scrB ?: ""
                }
            } else {
                // An empty back token clears the stored one and hides Earlier; the forward token
                // is left untouched.
                scrollBack = ""
                requireView().findViewById<TextView>(R.id.tvEarlier)?.visibility = View.GONE
            }
        }
        if (scroll == 1) {
            if (!it.scrF.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvLater)?.visibility = View.VISIBLE
                if (!sF.isNullOrEmpty()) {
                    scrollForward = it.scrF ?: ""
                }
            } else {
                scrollForward = ""
                requireView().findViewById<TextView>(R.id.tvLater)?.visibility = View.GONE
            }
        }
        // The bar is hidden only when both tokens are empty strings; a null token does not count.
        if (it.scrB?.isEmpty() == true && it.scrF?.isEmpty() == true) {
            requireView().findViewById<RelativeLayout>(R.id.rlScroll)?.visibility = View.GONE
        }
    }

    private fun setScrollButtonVisibilityForBikeAndScooter() {
        requireView().findViewById<RelativeLayout>(R.id.rlScroll)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvSendFeedback)?.visibility = View.VISIBLE

        // Here a null response or null token counts as no token, unlike in
        // setScrollButtonVisibility.
        val bikeScrB = tripResponseBike?.scrB?.isNotEmpty() ?: false
        val scooterScrB = tripResponseScooter?.scrB?.isNotEmpty() ?: false

        val bikeScrF = tripResponseBike?.scrF?.isNotEmpty() ?: false
        val scooterScrF = tripResponseScooter?.scrF?.isNotEmpty() ?: false

        if (scroll == 0) {
            // Earlier stays visible while either mode has an earlier page; each stored token
            // changes only when its own mode returned a new one.
            if (bikeScrB || scooterScrB) {
                requireView().findViewById<TextView>(R.id.tvEarlier)?.visibility = View.VISIBLE
                if(bikeScrB) scrollBack = tripResponseBike?.scrB ?: ""
                if(scooterScrB) scrollScooterBack = tripResponseScooter?.scrB ?: ""
            } else {
                scrollBack = ""
                scrollScooterBack = ""
                requireView().findViewById<TextView>(R.id.tvEarlier)?.visibility = View.GONE
            }
        }

        if (scroll == 1) {
            if (bikeScrF || scooterScrF) {
                requireView().findViewById<TextView>(R.id.tvLater)?.visibility = View.VISIBLE
                if(bikeScrF) scrollForward = tripResponseBike?.scrF ?: ""
                if(scooterScrF) scrollScooterForward = tripResponseScooter?.scrF ?: ""
            } else {
                scrollForward = ""
                requireView().findViewById<TextView>(R.id.tvLater)?.visibility = View.GONE
            }
        }

        // The bar is hidden only when neither mode has a token in either direction.
        if (!bikeScrB && !scooterScrB && !bikeScrF && !scooterScrF) {
            requireView().findViewById<RelativeLayout>(R.id.rlScroll)?.visibility = View.GONE
        }
    }

    private fun setValuesForTransitOptions(position: Int) {
        // All flags are reset to "0" first, so at most one is "1" afterwards.
        mPlanTripViewModel?.isWalkRoute?.value = "0"
        mPlanTripViewModel?.isBicycleRoute?.value = "0"
        mPlanTripViewModel?.isDrivingRoute?.value = "0"
        when (position) {
            0 -> mPlanTripViewModel?.isWalkRoute?.value = "1"
            1 -> mPlanTripViewModel?.isBicycleRoute?.value = "1"
            2 -> mPlanTripViewModel?.isDrivingRoute?.value = "1"
            3 -> mPlanTripViewModel?.isBicycleRoute?.value = "0"
        }
    }

    private fun setAdapter() {
        planTripStep2Adapter =
            PlanTripStep2Adapter(
                arguments?.getString("type"),
                mPlanTripViewModel
            )
        // The RecyclerView is looked up three times; each lookup returns null if it is missing,
        // and the setup is then skipped.
        requireView().findViewById<RecyclerView>(R.id.rvPlanTrip)?.apply {
            layoutManager = LinearLayoutManager(context)
        }
        requireView().findViewById<RecyclerView>(R.id.rvPlanTrip)?.isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvPlanTrip)?.adapter = planTripStep2Adapter
    }

    /**
     * observeForever (SingleLiveEvent's observe would hand each event to one observer only) until
     * the view is destroyed: the results replace this page at each tab change, the view model
     * outlives it.
     */
    private fun <T> LiveData<T>.observeWhileViewed(observer: Observer<in T>) {
        observeForever(observer)
        // The removal closes over this observer instance, so onDestroyView removes exactly what
        // was added.
        removals.add { removeObserver(observer) }
    }

    override fun onDestroyView() {
        // Observers are removed before super.onDestroyView(), and the list is cleared so a new
        // view starts with no stale removals.
        removals.forEach { it() }
        removals.clear()
        super.onDestroyView()
    }

    fun getAdapterItemCount(): Int {
        // Returns 0 before setAdapter has run.
        return planTripStep2Adapter?.itemCount ?: 0
    }
}
