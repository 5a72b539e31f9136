/*
 * Adapts a possibly null list of schedule items into rows. Each row shows the route name, the
 * departure time and a colour strip for the line. The last row has no bottom divider, and the row
 * backgrounds alternate between two colours.
 */
package com.app.bart.ui.schedule.scheduleByStation

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.app.bart.R
import com.app.bart.model.scheduleStation.ItemItem

class ScheduleByStationRoutesAdapter(private val stopList: List<ItemItem>?) :
	RecyclerView.Adapter<ScheduleByStationRoutesAdapter.StationRoutesViewHolder>() {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationRoutesViewHolder =
		StationRoutesViewHolder(
			LayoutInflater.from(parent.context)
				.inflate(R.layout.item_schedule_by_staiton_route, parent, false)
		)

	override fun onBindViewHolder(holder: StationRoutesViewHolder, position: Int) {
		holder.bind(stopList?.get(position))
	}

	/**
	 * A null list counts as zero rows, so onBindViewHolder is never asked for an item from it.
	 */
	override fun getItemCount() = stopList?.size ?: 0

	inner class StationRoutesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		fun bind(itemStation: ItemItem?) {
			itemView.findViewById<TextView>(R.id.tvRouteInfo).text = itemStation?.routeName ?: ""
			itemView.findViewById<TextView>(R.id.tvTime).text = itemStation?.origTime ?: ""
			// A missing hexColor falls back to a fixed colour. Color.parseColor throws on a string
			// it cannot read.
			itemView.findViewById<ImageView>(R.id.viewLine).setBackgroundColor(Color.parseColor(itemStation?.hexColor ?: "#008ab7"))
			// Only the last position hides the divider. For example, with 3 items, position 2
			// hides it and positions 0 and 1 show it.
			itemView.findViewById<View>(R.id.viewBottom).visibility = if (adapterPosition == (stopList?.size ?: 0) - 1) View.GONE else View.VISIBLE
			// Both branches set the colour explicitly because recycled rows keep their old
			// background. Position 0 gets colorBorder, position 1 gets white, and so on.
			if ((adapterPosition % 2 != 0)) {
				itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, android.R.color.white))
			} else {
				itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorBorder))
			}
		}
	}
}
