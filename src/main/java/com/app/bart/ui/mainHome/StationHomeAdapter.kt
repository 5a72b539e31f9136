/*
 * Shows each station of a possibly null list as a row with its name, and reports a tapped row's
 * station to the listener passed in. Each holder remembers the station it was last bound to, so
 * the single click handler set when the holder is created sends the row's current item even after
 * the view is reused.
 */
package com.app.bart.ui.mainHome

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.bart.R
import com.app.bart.model.station.StationResponse

class StationHomeAdapter(
    private val favList: List<StationResponse?>?,
    private val onFavItemRemove: OnStationListener
) : RecyclerView.Adapter<StationHomeAdapter.FavStationsViewHolder>() {

    interface OnStationListener {
        fun onStationItemSelected(itemStation: StationResponse?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavStationsViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_station_home, parent, false)
        return FavStationsViewHolder(view)
    }

    override fun onBindViewHolder(holder: FavStationsViewHolder, position: Int) {
        holder.bind(favList?.get(position))
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so onBindViewHolder is never asked to index into it.
        return favList?.size ?: 0
    }


    inner class FavStationsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var stationItem: StationResponse? = null

        init {
            itemView.setOnClickListener {
                onFavItemRemove.onStationItemSelected(stationItem)
            }
        }

        fun bind(itemStation: StationResponse?) {
            this.stationItem = itemStation
            itemView.findViewById<TextView>(R.id.tvStationName)?.text = stationItem?.name
        }
    }

}
