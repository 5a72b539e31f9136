/*
 * Hosts the first plan-trip page: it fills a RecyclerView with a fresh PlanTripStep1Adapter and
 * rebuilds that adapter whenever the app-wide favourite-change LiveData emits, so recent trips and
 * their stars are reloaded from preferences. Trip clicks from the nested list are passed on to the
 * parent fragment through OnItemSelected.
 */
package com.app.bart.ui.planTrip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.model.tripPlanner.TripSaved
import com.app.bart.utils.hideKeyboard

class PlanTripStep1Fragment : Fragment(), RecentTripsAdapter.OnClickItem {

    private lateinit var onItemSelected: OnItemSelected

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_plan_trip_viewpager_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setAdapter()
        // Observing with the view lifecycle owner stops updates once the view is destroyed; each
        // emission builds a new adapter, and so new holders that reread preferences.
        BartApp.favUnfavTripsLiveData.observe(viewLifecycleOwner) {
            setAdapter()
        }
        // The parent must be a PlanTripMainFragment or this cast throws; it has to be set before a
        // click reaches the forwarding methods below.
        onItemSelected = parentFragment as PlanTripMainFragment
    }

    fun setAdapter() {
        requireView().findViewById<ViewFlipper?>(R.id.viewFlipperPlanTrip)?.displayedChild = 2
        requireView().findViewById<RecyclerView?>(R.id.rvPlanTrip)?.layoutManager = LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.rvPlanTrip).context)
        requireView().findViewById<RecyclerView?>(R.id.rvPlanTrip)?.isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView?>(R.id.rvPlanTrip)?.adapter = PlanTripStep1Adapter(this, requireActivity())
    }

    override fun onClickSourceOrDest(isSource: Boolean, isOrigin: Boolean, tripItem: TripSaved?) {
        onItemSelected.onClickSourceOrDest(isSource, isOrigin, tripItem)
    }

    override fun onClickStar(tripItem: TripSaved?) {

    }

    override fun onClick(tripItem: TripSaved?) {
        // The keyboard is hidden only while the fragment has a context; the click is forwarded
        // either way.
        context?.let {
            it.hideKeyboard()
        }
        onItemSelected.onClick(tripItem)
    }

    interface OnItemSelected {
        fun onClickSourceOrDest(isSource: Boolean, isOrigin: Boolean, tripItem: TripSaved?)
        fun onClick(tripItem: TripSaved?)
    }
}
