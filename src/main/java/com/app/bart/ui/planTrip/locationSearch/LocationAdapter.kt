/*
 * Shows location items as item_station rows in a RecyclerView and passes a tapped row's item to
 * the OnFavItemChanged callback. addItem replaces the list, and each holder keeps its bound item
 * for its click listener.
 */
package com.app.bart.ui.planTrip.locationSearch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.tripLocationSearch.StopLocationOrCoordLocationItem

class LocationAdapter constructor(
  private val onFavItemChanged: OnFavItemChanged

) : RecyclerView.Adapter<LocationAdapter.TrainsViewHolder>() {

  private var stationList:ArrayList<StopLocationOrCoordLocationItem> = ArrayList()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrainsViewHolder {
    return TrainsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_station, parent, false))
  }

  override fun onBindViewHolder(
    holder: TrainsViewHolder,
    position: Int
  ) {
    holder.bind(stationList[position])
  }

  override fun getItemCount() = stationList.size

  /**
   * Clears and refills the list, then redraws every row.
   */
  fun addItem(items: List<StopLocationOrCoordLocationItem>) {
    stationList.clear()
    stationList.addAll(items)
    notifyDataSetChanged()
  }

  inner class TrainsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The click listener, set once in init, reads this at click time, so a recycled holder reports
     * its current item.
     */
    private var stationItem:StopLocationOrCoordLocationItem? = null
    init {
      itemView.setOnClickListener {
        onFavItemChanged.onItemSelectedStation(stationItem)
      }
    }

    fun bind(itemStation: StopLocationOrCoordLocationItem?) {
      this.stationItem = itemStation
      itemView.findViewById<ImageView>(R.id.ivFavOption).visibility = View.GONE
      val locationName = itemView.findViewById<TextView>(R.id.tvStationName)
      // Uses the coordinate location's name whenever that object exists, even if the name is null.
      locationName.text = if(this.stationItem?.coordLocation!=null)
        this.stationItem?.coordLocation?.name else this.stationItem?.stopLocation?.name
      itemView.findViewById<ImageView>(R.id.ivForward).setImageResource(R.drawable.ic_chevron_right_blue_24dp)
    }
  }


  interface OnFavItemChanged {
    fun onItemSelectedStation(
      itemStation: StopLocationOrCoordLocationItem?
    )
  }


}
