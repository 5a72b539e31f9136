/*
 * Lists fare entries, each showing a name and a dollar price, reusing the line schedule row
 * layout.
 */
package com.app.bart.ui.schedule.scheduleByLine

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.tripPlanner.FareSetItemItem

class TollDataAdapter(private val fareSetItem: List<FareSetItemItem?>) :
    RecyclerView.Adapter<TollDataAdapter.LineScheduleViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineScheduleViewHolder = LineScheduleViewHolder(
        LayoutInflater.from(
            parent.context
        ).inflate(
            R.layout.item_line_schedule, parent, false
        )
    )

    override fun onBindViewHolder(holder: LineScheduleViewHolder, position: Int) {
        holder.bind(fareSetItem[position])
    }

    override fun getItemCount(): Int = fareSetItem.size

    inner class LineScheduleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // The route line and icon are part of the schedule row layout; they are hidden once
            // when each holder is created, since no fare row uses them.
            itemView.findViewById<View>(R.id.viewLine).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.ivRoute).visibility = View.GONE
        }

        fun bind(itemStation: FareSetItemItem?) {
            // A null entry or name sets null text, which TextView shows as empty.
            itemView.findViewById<TextView>(R.id.tvRouteName).text = itemStation?.name
            // Price is stored in cents
            itemView.findViewById<TextView>(R.id.tvRouteTime).text = "$" + String.format("%.2f", itemStation?.price?.div(100))
        }

    }

}
