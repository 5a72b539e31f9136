/*
 * Binds a list of stations into rows showing name, permit fee, an availability icon and an
 * optional forward arrow. Each row's click reports the station it currently shows through
 * OnFavItemChanged. A null list shows no rows.
 */
package com.app.bart.ui.parking.parkingFillDetails.monthlyPermit

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.station.StationResponse

/**
 * isSelection only controls the forward arrow on each row.
 */
class MonthlyPermitStationsAdapter(
    private val stationList: List<StationResponse>?,
    private val onFavItemChanged: OnFavItemChanged,
    private val isSelection: Boolean = false
) : RecyclerView.Adapter<MonthlyPermitStationsAdapter.StationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder {
        return StationViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_permit_station, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
        holder.bind(stationList?.get(position))
    }

    override fun getItemCount(): Int {
        // A null list counts as zero items, so onBindViewHolder is never called on it.
        return stationList?.size ?: 0
    }


    inner class StationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Replaced on every bind, so a recycled holder's click reports the station now on screen.
         */
        private var stationItem: StationResponse? = null

        init {
            // The listener is set once per holder and reads stationItem when clicked, not when
            // created.
            itemView.setOnClickListener { onFavItemChanged.onItemSelectedStation(stationItem) }
        }

        fun bind(itemStation: StationResponse?) {
            stationItem = itemStation
            itemView.findViewById<TextView>(R.id.tvStationName).text = stationItem?.name
            itemView.findViewById<TextView>(R.id.tvStationCost).text =
                "$" + stationItem?.permit_fee

            // has_waitlist true gives a red cross on a red dot, while false or null gives a check
            // on green fill.
            itemView.findViewById<ImageView>(R.id.ivIconAvailable)
                .setImageResource(if (stationItem?.has_waitlist == true) R.drawable.ic_cross_red else R.drawable.ic_check_white_24dp)

            itemView.findViewById<ImageView>(R.id.ivIconAvailable).background =
                if (stationItem?.has_waitlist == true) ContextCompat.getDrawable(itemView.context, R.drawable.back_dot_red) else ContextCompat.getDrawable(
                    itemView.context, R.drawable.rounded_fill_green
                )

            // Shown only when the adapter is in selection mode.
            itemView.findViewById<ImageView>(R.id.ivForwardStation).isVisible = isSelection

        }
    }

    interface OnFavItemChanged {
        fun onItemSelectedStation(itemStation: StationResponse?)
    }
}
