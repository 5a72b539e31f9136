/*
 * Shows a list of time strings as checkable rows, with at most one row, the one at
 * selectedPosition, marked. Clicking another row moves selectedPosition, reports that row's time
 * through OnTimeSelected and rebinds all rows, so the old mark clears and the new one appears.
 */
package com.app.bart.ui.schedule.scheduleByLine

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R

class TimingsAdapter(
    private var selectedPosition: Int = 0, private val timingsList: List<String>,
    private val onTimeSelected: OnTimeSelected
) : RecyclerView.Adapter<TimingsAdapter.TimingViewHolder>() {

    interface OnTimeSelected {
        fun onTimeChanged(time: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimingViewHolder = TimingViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_timing, parent, false)
    )

    override fun onBindViewHolder(holder: TimingViewHolder, position: Int) {
        val timing = timingsList[position]
        holder.bind(timing)
    }

    override fun getItemCount(): Int = timingsList.size

    inner class TimingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Holds the string last bound to this holder so the click listener can report it; before
         * any bind, an empty string is reported.
         */
        private var timing: String? = null

        init {
            itemView.setOnClickListener {
                // Clicking the row that is already selected does nothing, so the callback fires
                // only when the choice really changes.
                if (selectedPosition != adapterPosition) {
                    selectedPosition = adapterPosition
                    onTimeSelected.onTimeChanged(timing ?: "")
                    notifyDataSetChanged()
                }
            }
        }

        fun bind(itemStation: String) {
            timing = itemStation
            itemView.findViewById<CheckedTextView>(R.id.ctvTiming).text = itemStation
            // The checked state and the underline view both follow selectedPosition, so a recycled
            // holder is reset on every bind.
            itemView.findViewById<CheckedTextView>(R.id.ctvTiming).isChecked = adapterPosition == selectedPosition
            if (adapterPosition == selectedPosition) {
                itemView.findViewById<View>(R.id.viewLineTiming).visibility = View.VISIBLE
            } else {
                itemView.findViewById<View>(R.id.viewLineTiming).visibility = View.GONE
            }
        }

    }

}
