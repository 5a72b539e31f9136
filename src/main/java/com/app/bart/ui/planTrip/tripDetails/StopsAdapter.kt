/*
 * Shows the stops of a trip leg in a RecyclerView, one row per StopItem with its departure time
 * and name, each holder filling its row from the StopItem at its position.
 */
package com.app.bart.ui.planTrip.tripDetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.tripPlanner.StopItem
import com.app.bart.utils.DateUtils
import com.app.bart.utils.FileUtils

class StopsAdapter(
    private val listAlerts: ArrayList<StopItem>,
    private val selectedDotColor: Int
) :
    RecyclerView.Adapter<StopsAdapter.TrainsViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrainsViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return TrainsViewHolder(inflater.inflate(R.layout.item_station_stop, parent, false))
    }

    override fun onBindViewHolder(holder: TrainsViewHolder, position: Int) {
        holder.bind(listAlerts[position])
    }

    override fun getItemCount(): Int {
        // Reports one row fewer than the list holds, so the last StopItem is never bound; four
        // stops give three rows.
        return listAlerts.size - 1
    }

    inner class TrainsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var tripAlert: StopItem? = null

        fun bind(tripAlert: StopItem) {
            this.tripAlert = tripAlert
            // depTime is split into a formatted time and its symbol, which FileUtils.spannedText
            // joins; a null depTime is passed on as an empty string.
            itemView.findViewById<TextView>(R.id.tvTimeDestination).text =
                FileUtils.spannedText(
                    DateUtils.getFormattedTime(tripAlert.depTime ?: ""),
                    DateUtils.getFormattedTimeSymbol(tripAlert.depTime ?: "")
                )
            itemView.findViewById<TextView>(R.id.tvDestLocation).text = tripAlert.name
        }
    }
}
