/*
 * The caller has to hand over the shared view model through setViewModel before the view is
 * created, because onViewCreated wires the adapter and observers to whatever model is set at that
 * moment. showTab either reloads the transit list or swaps a child page into flTripModes.
 * loadTransitTrips asks the view model for one page of trips. The scroll field tells the response
 * handler whether to replace the rows, prepend them or append them. A ViewFlipper switches between
 * loading (child 0), no trips (child 1) and the list (child 2).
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.customViews.NoDataFoundView
import com.app.bart.model.tripPlanner.TripItem
import com.app.bart.model.tripPlanner.TripOptions
import com.app.bart.model.tripPlanner.TripResponse
import com.app.bart.ui.myBart.FeedbackActivity
import com.app.bart.utils.AppConstants
import com.google.android.material.tabs.TabLayout

/**
 * Results of a plan-trip search. The first tab lists the transit trips itself; the walk, bike and
 * car tabs each show a PlanTripStep2Fragment, which borrows this fragment's view model through its
 * class-name tag. Leaving the results (the fragment is popped) posts "requestPlanTrip" back to
 * PlanTripMainFragment.
 */
class PlanTripTransitFragment : Fragment() {

    /**
     * When this stays null, loadTransitTrips returns without requesting anything and no observers
     * are attached.
     */
    private var mPlanTripViewModel: PlanTripViewModel? = null
    val viewModel: PlanTripViewModel?
        get() = mPlanTripViewModel

    private var tripOptions = TripOptions()
    private var planTripAdapter: PlanTripStep2Adapter? = null
    /** 0 while an earlier page is pending, 1 for a later page, -1 for a first load. */
    private var scroll = -1
    /**
     * Paging tokens come from the last response's scrB and scrF. An empty token hides the matching
     * Earlier or Later button.
     */
    private var scrollBack = ""
    private var scrollForward = ""

    fun setViewModel(viewModel: PlanTripViewModel) {
        mPlanTripViewModel = viewModel
    }

    /** A new search: the options are kept and the selected tab loads again. */
    fun updateViews(tripOptions: TripOptions? = null) {
        // Passing null keeps the previous options.
        this.tripOptions = tripOptions ?: this.tripOptions
        // Before the view exists, only the options are stored. onViewCreated then replaces them
        // with the "tripOptions" argument when that argument is set.
        if (view != null) showTab(view?.findViewById<TabLayout>(R.id.tabLayoutTransit)?.selectedTabPosition ?: 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_plan_trip_transit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tripOptions = arguments?.getParcelable("tripOptions") ?: tripOptions
        // The adapter keeps the model that is current now, so a later setViewModel call does not
        // reach it.
        planTripAdapter = PlanTripStep2Adapter("TRANSIT", mPlanTripViewModel)
        view.findViewById<RecyclerView>(R.id.rvPlanTrip)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = planTripAdapter
        }
        view.findViewById<TextView>(R.id.tvEarlier)?.setOnClickListener {
            // An earlier page sends only the back token, and a later page sends only the forward
            // token.
            scroll = 0
            loadTransitTrips("", scrollBack)
        }
        view.findViewById<TextView>(R.id.tvLater)?.setOnClickListener {
            scroll = 1
            loadTransitTrips(scrollForward, "")
        }
        view.findViewById<TextView>(R.id.tvSendFeedback)?.setOnClickListener {
            startActivity(
                Intent(requireContext(), FeedbackActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("type", AppConstants.FeedbackType.TYPE_PLAN_TRIP)
                    .putExtra("start", mPlanTripViewModel?.selectedOriginName?.value ?: "")
                    .putExtra("end", mPlanTripViewModel?.selectedDestName?.value ?: "")
                    .putExtra("date", mPlanTripViewModel?.selectedDate?.value ?: "")
                    .putExtra("time", mPlanTripViewModel?.selectedTime?.value ?: "")
                    .putExtra("isArrival", mPlanTripViewModel?.selectedIsArrival?.value ?: 0)
            )
        }
        mPlanTripViewModel?.loadingEvent?.observe(viewLifecycleOwner) {
            if (it == true) flipper()?.displayedChild = 0
        }
        mPlanTripViewModel?.errorEvent?.observe(viewLifecycleOwner) {
            // An error with no rows shows the no-trips page, while an error with rows already
            // shown leaves the list visible.
            if ((planTripAdapter?.itemCount ?: 0) == 0) showNoTrips() else flipper()?.displayedChild = 2
        }
        val tabs = view.findViewById<TabLayout>(R.id.tabLayoutTransit)
        // The order here fixes the positions showTab relies on: 0 transport, 1 walk, 2 bike, 3
        // car.
        listOf(R.string.transport, R.string.walk, R.string.bike, R.string.car).forEach {
            tabs.addTab(tabs.newTab().setText(it))
        }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The listener is added after the tabs, so selecting the first tab automatically fires no
        // callback. The first load is therefore started here.
        showTab(0)
    }

    /** Tab 0 is the transit list here; tabs 1 to 3 are the WALK, BIKE and CAR pages. */
    private fun showTab(position: Int) {
        val root = view ?: return
        root.findViewById<View>(R.id.includeTransit)?.visibility = if (position == 0) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.flTripModes)?.visibility = if (position == 0) View.GONE else View.VISIBLE
        if (position == 0) {
            // Resetting to a first load with an empty list makes the next response replace the
            // rows and set both tokens.
            scroll = -1
            planTripAdapter?.addTrips(arrayListOf())
            loadTransitTrips("", "")
        } else {
            val page = PlanTripStep2Fragment()
            page.arguments = Bundle().apply {
                // position 1 maps to "WALK", 2 to "BIKE" and 3 to "CAR".
                putString("type", listOf("WALK", "BIKE", "CAR")[position - 1])
                putParcelable("tripOptions", tripOptions)
            }
            // commitAllowingStateLoss lets updateViews swap the page even after the state is
            // saved, where a plain commit would throw.
            childFragmentManager.beginTransaction().replace(R.id.flTripModes, page).commitAllowingStateLoss()
        }
    }

    /** Transit trips: the walk flag alone, as PlanTripMainFragment's first search sets them (OEV). */
    private fun loadTransitTrips(scrollF: String, scrollB: String) {
        val vm = mPlanTripViewModel ?: return
        // These flags are written into the shared view model before every transit request.
        vm.isWalkRoute.value = "1"
        vm.isBicycleRoute.value = "0"
        vm.isDrivingRoute.value = "0"
        vm.getTrips(tripOptions, scrollF, scrollB).observe(viewLifecycleOwner) { response: TripResponse? ->
            val trips = ArrayList<TripItem?>(response?.trip ?: emptyList())
            when {
                // No trips and no rows shows the no-trips page. No trips while rows remain keeps
                // the existing list.
                trips.isEmpty() && (planTripAdapter?.itemCount ?: 0) == 0 -> showNoTrips()
                trips.isEmpty() -> flipper()?.displayedChild = 2
                else -> {
                    when (scroll) {
                        0 -> planTripAdapter?.addTripsBack(trips)
                        1 -> planTripAdapter?.addTripsFrwd(trips)
                        else -> planTripAdapter?.addTrips(trips)
                    }
                    // For example, an earlier page (scroll 0) updates only scrollBack, a later
                    // page (1) updates only scrollForward, and a first load (-1) updates both.
                    if (scroll != 1) scrollBack = response?.scrB ?: ""
                    if (scroll != 0) scrollForward = response?.scrF ?: ""
                    view?.findViewById<TextView>(R.id.tvEarlier)?.visibility =
                        if (scrollBack.isEmpty()) View.GONE else View.VISIBLE
                    view?.findViewById<TextView>(R.id.tvLater)?.visibility =
                        if (scrollForward.isEmpty()) View.GONE else View.VISIBLE
                    view?.findViewById<RelativeLayout>(R.id.rlScroll)?.visibility =
                        if (scrollBack.isEmpty() && scrollForward.isEmpty()) View.GONE else View.VISIBLE
                    view?.findViewById<TextView>(R.id.tvSendFeedback)?.visibility = View.VISIBLE
                    flipper()?.displayedChild = 2
                }
            }
            // The reset runs after every answer, so a response that follows no button press
            // replaces the rows instead of paging.
            scroll = -1
        }
    }

    /** The included flipper carries the include's id, includeTransit, in place of its own. */
    private fun flipper() = view?.findViewById<ViewFlipper>(R.id.includeTransit)

    private fun showNoTrips() {
        flipper()?.displayedChild = 1
        view?.findViewById<NoDataFoundView>(R.id.noDataView)?.setMessage(getString(R.string.message_no_trips_found))
    }

    /**
     * isRemoving is false when only the view is torn down, so the result is posted only when the
     * fragment itself leaves.
     */
    override fun onDestroyView() {
        // Popped off the back stack: the search form clears its start and end.
        if (isRemoving) parentFragmentManager.setFragmentResult("requestPlanTrip", Bundle())
        super.onDestroyView()
    }
}
