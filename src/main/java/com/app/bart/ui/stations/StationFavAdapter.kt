/*
 * Shows favorite stations and lets a row remove its station from the favorites kept as a JSON list
 * under "PREF_FAV_STATIONS". Each holder remembers the station it was last bound to. Row taps
 * report that station through onFavItemSelected, and the star controls rewrite the stored list and
 * then call onFavRemove, leaving the host to update favList and refresh. The layout depends on the
 * host context. Inside FavoriteActivity the forward icon becomes the removing star, the separate
 * star is hidden and the last row drops its bottom divider; elsewhere a chevron and the separate
 * star are shown.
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
import com.app.bart.ui.myBart.favorites.FavoriteActivity
import com.app.bart.utils.PrefsManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class StationFavAdapter(private val favList: List<StationResponse?>?,
    private val onFavItemRemove: OnFavItemRemove) : RecyclerView.Adapter<StationFavAdapter.FavStationsViewHolder>() {

    inner class FavStationsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Stays null until the first bind; the click listeners set in init read it at click time,
         * so a recycled holder acts on its current station.
         */
        private var stationItem: StationResponse? = null

        init {
            itemView.setOnClickListener {
                onFavItemRemove.onFavItemSelected(stationItem)
            }
            itemView.findViewById<ImageView>(R.id.ivFavOption).setOnClickListener {
                removeFromFav()
            }
            itemView.findViewById<ImageView>(R.id.ivForward).setOnClickListener {
                // Only in FavoriteActivity does this icon remove the station; elsewhere the tap
                // does nothing.
                if (it.context is FavoriteActivity) {
                    removeFromFav()
                }
            }
        }

        /**
         * Parses the stored list, drops the first entry whose name matches the bound station,
         * saves the rest and notifies the host. For example, stored [A, B, A] with A bound becomes
         * [B, A].
         */
        private fun removeFromFav() {
            val type =
                object : TypeToken<List<StationResponse>>() {}.type
            // The flag is cleared on the bound object itself, so the matching entry in favList
            // already shows the removal before the host refreshes.
            stationItem?.is_fav = false
            val list =
                Gson().fromJson<List<StationResponse>>(
                    PrefsManager.get().getString("PREF_FAV_STATIONS", ""),
                    type) as ArrayList<StationResponse?>
            list.remove(list.find { it?.name == stationItem?.name })
            PrefsManager.get().save("PREF_FAV_STATIONS", Gson().toJson(list))
            onFavItemRemove.onFavRemove(stationItem)
        }

        fun bind(itemStation: StationResponse?) {
            stationItem = itemStation
            itemView.findViewById<TextView>(R.id.tvStationName)?.text = stationItem?.name
            itemView.findViewById<ImageView>(R.id.ivFavOption)?.setImageResource(R.drawable.ic_star_black_24dp)
            if (itemView.context is FavoriteActivity) {
                // Hides the divider only on the last row; with three favorites, position 2 loses
                // it and positions 0 and 1 keep it.
                if (adapterPosition == (favList?.size ?: 1) - 1) {
                    itemView.findViewById<View>(R.id.viewBottomStation)?.visibility = View.GONE
                } else {
                    itemView.findViewById<View>(R.id.viewBottomStation)?.visibility = View.VISIBLE
                }
                itemView.findViewById<ImageView>(R.id.ivForward)?.setImageResource(R.drawable.ic_star_black_24dp)
                itemView.findViewById<ImageView>(R.id.ivForward)?.contentDescription =
                    itemView.context.getString(R.string.fav_station_button)
                itemView.findViewById<ImageView>(R.id.ivFavOption)?.visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.ivForward)?.setImageResource(R.drawable.ic_chevron_right_blue_24dp)
                // The chevron starts no action in this context, so it gets an empty description.
                itemView.findViewById<ImageView>(R.id.ivForward)?.contentDescription = ""
                itemView.findViewById<ImageView>(R.id.ivFavOption)?.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavStationsViewHolder {
        return FavStationsViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_station, parent, false)
        )
    }

    override fun onBindViewHolder(holder: FavStationsViewHolder, position: Int) {
        // favList cannot be null here, because a null list gives a count of zero and no binds.
        holder.bind(favList?.get(position))
    }

    override fun getItemCount() = favList?.size ?: 0

    interface OnFavItemRemove {
        fun onFavRemove(itemStation: StationResponse?)
        fun onFavItemSelected(itemStation: StationResponse?)
    }
}
