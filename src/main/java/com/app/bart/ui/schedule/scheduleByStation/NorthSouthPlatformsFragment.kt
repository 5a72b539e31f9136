/*
 * Shows one direction of a station's schedule. The "page" argument chooses the north items when it
 * is 0 and the south items otherwise, both taken from the "stationRoutes" Station argument.
 * onViewCreated gives the list its layout manager first, then setDisplayChild switches the flipper
 * to child 0 for an empty list or child 1 for a filled one.
 */
package com.app.bart.ui.schedule.scheduleByStation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.bart.R
import com.app.bart.model.scheduleStation.ItemItem
import com.app.bart.model.scheduleStation.Station

class NorthSouthPlatformsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_north_south_platforms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rvStationLines)?.layoutManager = LinearLayoutManager(activity)
        val page = arguments?.getInt("page")
        val stationDetail = arguments?.getParcelable<Station>("stationRoutes")
        // A missing "page" argument gives null, which is not 0, so the south list is shown in that
        // case.
        if (page == 0) {
            setDisplayChild(stationDetail?.itemNorth)
        } else {
            setDisplayChild(stationDetail?.itemSouth)
        }
    }

    private fun setDisplayChild(listItem: List<ItemItem>?) {
        // Null and empty lists are handled alike: only the flipper changes, and neither the title
        // nor the adapter is set.
        if (listItem.isNullOrEmpty()) {
            requireView().findViewById<ViewFlipper>(R.id.viewFlipperRoutes)?.displayedChild = 0
        } else {
            requireView().findViewById<TextView>(R.id.tvPlatforms).text = arguments?.getString("title")
            // Child 1 holds the list, so the adapter is attached only when there is at least one
            // item to show.
            requireView().findViewById<ViewFlipper>(R.id.viewFlipperRoutes)?.displayedChild = 1
            requireView().findViewById<RecyclerView>(R.id.rvStationLines)?.adapter =
                ScheduleByStationRoutesAdapter(listItem)
        }
    }
}
