/*
 * Lists route items in a RecyclerView, each row showing the route name with hyphens turned into
 * arrows and a logo filled with the route's hex color.
 */
package com.app.bart.ui.stations.stationDetails

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.bart.R
import com.app.bart.model.routes.RouteItem

/**
 * A null list shows no rows; null entries are allowed and bind as blank rows.
 */
class StationLinesAdapter(private val favList: List<RouteItem?>?) :
    RecyclerView.Adapter<StationLinesAdapter.StationLinesViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationLinesViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_station_bart_line, parent, false)
        return StationLinesViewHolder(view)
    }

    override fun onBindViewHolder(holder: StationLinesViewHolder, position: Int) {
        // Only called for positions below getItemCount, so favList is non-null here; a null
        // element passes through to bind.
        holder.bind(favList?.get(position))
    }

    override fun getItemCount(): Int {
        return favList?.size ?: 0
    }

    inner class StationLinesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the last bound item; a recycled holder overwrites it on each bind.
         */
        private var stationItem: RouteItem? = null
        fun bind(itemStation: RouteItem?) {
            stationItem = itemStation
            // For example, a name "A-B" becomes "A->B"; a null item or name leaves the text empty.
            val text = itemStation?.name?.replace("-", "->")
            itemView.findViewById<TextView?>(R.id.tvRouteInfo)?.text = text
            // Color.parseColor throws IllegalArgumentException on a malformed hexcolor;
            // a missing hexcolor leaves the logo background transparent.
            itemView.findViewById<ImageView?>(R.id.ivLogo)?.setBackgroundColor(
                stationItem?.hexcolor?.let { Color.parseColor(it) } ?: Color.TRANSPARENT
            )
        }
    }
}
