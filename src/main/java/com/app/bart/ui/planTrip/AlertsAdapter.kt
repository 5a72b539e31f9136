/*
 * Shows a list of trip messages in a RecyclerView, one row per entry, each row with a heading and
 * a body. onCreateViewHolder inflates the item_trip_alerts row, onBindViewHolder passes the entry
 * at that position to the holder's bind, and the row count is the list size, so null entries still
 * take a row.
 */
package com.app.bart.ui.planTrip

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.tripPlanner.TripMessage
import com.app.bart.utils.FileUtils

class AlertsAdapter(private val listAlerts: ArrayList<TripMessage?>) :
    RecyclerView.Adapter<AlertsAdapter.TrainsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrainsViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_trip_alerts, parent, false)
        return TrainsViewHolder(view)
    }

    override fun onBindViewHolder(holder: TrainsViewHolder, position: Int) {
        holder.bind(listAlerts[position])
    }

    override fun getItemCount(): Int {
        return listAlerts.size
    }

    inner class TrainsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var tripAlert: TripMessage? =
            null

        fun bind(tripAlert: TripMessage?) {
            this.tripAlert = tripAlert
            itemView.apply {
                findViewById<TextView>(R.id.tvHead).text = tripAlert?.head
                // The body goes through Html.fromHtml and then toString, so markup is dropped and
                // only plain text reaches the view; link handling is applied only after that text
                // is set.
                findViewById<TextView>(R.id.tvText).text =
                    Html.fromHtml(tripAlert?.text).toString()

                FileUtils.setLinksClick(itemView.findViewById(R.id.tvText))
            }
        }
    }
}
