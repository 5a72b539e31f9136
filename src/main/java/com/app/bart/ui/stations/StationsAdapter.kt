/*
 * Lists stations in the shared item_station row and marks favorites. Each holder keeps the station
 * it was last bound to and reports row taps through onItemSelectedStation. bind picks the icons
 * from is_fav: a station that is explicitly not a favorite shows the BART icon, and any other
 * station shows a filled star in its place.
 */
package com.app.bart.ui.stations

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.bart.R
import com.app.bart.model.station.StationResponse

class StationsAdapter(private val stationList: List<StationResponse?>?,
    private val onFavItemChanged: OnFavItemChanged) : RecyclerView.Adapter<StationsAdapter.StationViewHolder>() {

    inner class StationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var stationItem: StationResponse? = null

        init {
            // Set once per holder; the station is read at click time, so it matches whichever item
            // was last bound.
            itemView.setOnClickListener {
                onFavItemChanged.onItemSelectedStation(stationItem)
            }
        }

        fun bind(itemStation: StationResponse?) {
            stationItem = itemStation
            itemView.findViewById<TextView>(R.id.tvStationName).text = stationItem?.name
            // Only an explicit false takes this branch; a null station or a null flag falls to the
            // else branch and shows the filled star.
            if (stationItem?.is_fav == false) {
                itemView.findViewById<ImageView>(R.id.ivFavOption).setImageResource(R.drawable.ic_star_border_black_24dp)
                itemView.findViewById<ImageView>(R.id.ivFavOption).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivBartIcon).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.ivFavOption).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivBartIcon).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivFavOption).setImageResource(R.drawable.ic_star_black_24dp)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder {
        return StationViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_station, parent, false)
        )
    }

    override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
        // stationList is non-null whenever the count is above zero, so get is reached only for
        // valid positions.
        holder.bind(stationList?.get(position))
    }

    override fun getItemCount() = stationList?.size ?: 0

    /**
     * The host implements these callbacks; the station passed may be null if a tap comes before
     * any bind.
     */
    interface OnFavItemChanged {
        fun onFavChanged(itemStation: StationResponse?, isAdd: Boolean)
        fun onItemSelectedStation(itemStation: StationResponse?)
    }
}
