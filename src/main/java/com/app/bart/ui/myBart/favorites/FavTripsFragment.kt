/*
 * Shows favourite trips read from the JSON list in preferences under "PREF_FAV_TRIPS", marking
 * each as a favourite before showing it through RecentTripsAdapter. setData fills arrayList once
 * and setAdapter picks the list or the empty view of the ViewFlipper. A star tap removes the
 * matching trip from arrayList, rebuilds the adapter and signals the change through
 * BartApp.favUnfavTripsLiveData. Only the star callback of the adapter does anything here.
 */
package com.app.bart.ui.myBart.favorites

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
import com.app.bart.ui.planTrip.RecentTripsAdapter
import com.app.bart.utils.PrefsManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class FavTripsFragment : Fragment(), RecentTripsAdapter.OnClickItem {

    /**
     * The adapter gets this exact list, not a copy, so removals here are what it shows after
     * setAdapter.
     */
    private val arrayList = arrayListOf<TripSaved?>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_fav_trips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.rvFavTrips)?.apply {
            layoutManager = LinearLayoutManager(view.context)
        }
        setData()
    }

    private fun setData() {
        val savedTrips = PrefsManager.get()
            .getString("PREF_FAV_TRIPS", "")
        // An empty string means nothing is saved, so parsing is skipped and the empty view is
        // shown.
        if (savedTrips.isNotEmpty()) {
            val type = object : TypeToken<ArrayList<TripSaved?>?>() {}.type
            Gson().fromJson<ArrayList<TripSaved?>>(savedTrips, type)?.run {
                forEach {
                    // Marks every loaded trip as a favourite before display; null entries are
                    // skipped by the safe call but still added.
                    it?.isFav = true
                }
                arrayList.addAll(this)
            }
        }
        setAdapter()
    }

    private fun setAdapter() {
        if (arrayList.isNotEmpty()) {
            requireView().findViewById<ViewFlipper>(R.id.viewFlipperRecentTrips)?.displayedChild = 2
            requireView().findViewById<RecyclerView>(R.id.rvFavTrips)?.apply {
                // A new adapter is built on every call, so the list is redrawn in full after each
                // removal.
                adapter = RecentTripsAdapter(
                    arrayList,
                    this@FavTripsFragment,
                    requireActivity()
                )
            }
        } else {
            requireView().findViewById<ViewFlipper>(R.id.viewFlipperRecentTrips)?.displayedChild = 1
        }
    }

    override fun onClick(tripItem: TripSaved?) {

    }

    override fun onClickSourceOrDest(isSource: Boolean, isOrigin: Boolean, tripItem: TripSaved?) {

    }

    override fun onClickStar(tripItem: TripSaved?) {
        // Trips match on origin and destination together, and only the first match is removed.
        arrayList.find {
            tripItem?.origin == it?.origin && tripItem?.destination == it?.destination
        }?.run {
            arrayList.remove(this)
        }
        setAdapter()
        BartApp.favUnfavTripsLiveData.value = "tripsChanged"
    }
}
