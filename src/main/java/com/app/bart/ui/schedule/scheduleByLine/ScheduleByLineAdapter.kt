/*
 * Shows a route's stops as a vertical list, one row per StopItem with its route name and time
 * beside a connector line and a ring marker. Every row is tinted with the same color string given
 * to the adapter.
 */
package com.app.bart.ui.schedule.scheduleByLine

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.bart.R
import com.app.bart.model.scheduleRoute.StopItem

/**
 * color is passed to Color.parseColor, so it must be a form that call accepts, such as "#FF0000".
 * An empty string keeps the layout's own colors.
 */
class ScheduleByLineAdapter(private val color:String,private val stopList:List<StopItem>): RecyclerView.Adapter<ScheduleByLineAdapter.LineScheduleViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineScheduleViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_line_schedule, parent, false)
        return LineScheduleViewHolder(view)
    }
    override fun onBindViewHolder(holder: LineScheduleViewHolder, position: Int) {
        holder.bind(stopList.get(position))
    }

    override fun getItemCount(): Int {
        return stopList.size
    }

    inner class LineScheduleViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        fun bind(itemStation: StopItem?) {
            // The last row hides its connector so the line ends at the final stop. The else branch
            // is needed because a recycled row may still be GONE from an earlier last-position
            // bind.
            if (adapterPosition == stopList.size - 1) {
                itemView.findViewById<View>(R.id.viewLine).visibility = View.GONE
            }else{
                itemView.findViewById<View>(R.id.viewLine).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.tvRouteName).setText(itemStation?.routeName)
            itemView.findViewById<TextView>(R.id.tvRouteTime).setText(itemStation?.origTime)
            if (color.isNotEmpty()){
                itemView.findViewById<View>(R.id.viewLine).setBackgroundColor(Color.parseColor(color))
                // The cast only works if ivRoute's background is a GradientDrawable. setStroke
                // then draws an 8-pixel ring in the line color.
                val drawable: GradientDrawable = itemView.findViewById<ImageView>(R.id.ivRoute)
                    .background as GradientDrawable
                drawable.setStroke(8, Color.parseColor(color)); // set stroke width and stroke color
                itemView.findViewById<ImageView>(R.id.ivRoute)
                    .setBackground(drawable)
                drawable.invalidateSelf();

            }


        }
    }
}
