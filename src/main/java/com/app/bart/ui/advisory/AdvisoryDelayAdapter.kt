/*
 * Shows each advisory item as one bulleted text row. The adapter keeps the list reference it is
 * given rather than a copy, so items the caller appends show up once the caller calls
 * notifyDataSetChanged.
 */
package com.app.bart.ui.advisory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.advisory.BsaItem

class AdvisoryDelayAdapter(private val listAlerts: ArrayList<BsaItem>) :
    RecyclerView.Adapter<AdvisoryDelayAdapter.TrainsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrainsViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_advisory_delay, parent, false)
        return TrainsViewHolder(v)
    }

    override fun onBindViewHolder(holder: TrainsViewHolder, position: Int) {
        holder.bind(listAlerts[position])
    }

    override fun getItemCount() = listAlerts.size

    inner class TrainsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(tripAlert: BsaItem?) {
            // Kotlin string templates print null as "null", so an item, description or CDATA
            // section that is null gives the text "null" after the bullet.
            itemView.findViewById<TextView>(R.id.tvText).text =
                "\u25CF  ${tripAlert?.description?.cdataSection}"
        }
    }
}
