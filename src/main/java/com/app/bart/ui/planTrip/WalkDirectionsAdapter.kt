/*
 * Shows walking directions as a list, with one row per WalkSeg that displays its manTx text in the
 * shared trip-note layout.
 */
package com.app.bart.ui.planTrip

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.tripPlanner.WalkSeg
import kotlinx.android.synthetic.main.item_trip_note.view.*

class WalkDirectionsAdapter(private val listAlerts :ArrayList<WalkSeg?>) : RecyclerView.Adapter<WalkDirectionsAdapter.TrainsViewHolder>() {



    inner class TrainsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var tripAlert: WalkSeg?=null
        /**
         * A null segment leaves the note text empty.
         */
        fun bind(tripAlert: WalkSeg?) {
            this.tripAlert=tripAlert
            itemView.apply {
                tvNote.text = tripAlert?.manTx
                // The info icon belongs to the shared note layout and is hidden on every bind, so
                // reused rows never show it.
                ivInfo.visibility= GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrainsViewHolder {
                  val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_trip_note, parent, false)
        return TrainsViewHolder(view)
    }

    override fun onBindViewHolder(holder: TrainsViewHolder, position: Int) {
        holder.bind(listAlerts[position])
    }

    override fun getItemCount(): Int {
        // Every entry, null ones included, becomes a row.
        return listAlerts.size
    }


}
