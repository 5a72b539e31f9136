/*
 * Shows a list of History entries in a RecyclerView, one layout_reward_history row per entry. The
 * caller supplies the whole list through addItems, which replaces the adapter's own copy and
 * redraws every row. Each ViewHolder then fills its date, entry time, memo and points views from
 * one entry and shades rows alternately by position.
 */
package com.app.bart.ui.myBart.tripRewards.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.bartRewards.history.History
import com.app.bart.utils.DateUtils

class RewardsTripHistoryAdapter : RecyclerView.Adapter<RewardsTripHistoryAdapter.TripHistoryViewHolder>() {

    private val history = ArrayList<History>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripHistoryViewHolder {
        return TripHistoryViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_reward_history, parent, false)
        )
    }

    override fun onBindViewHolder(holder: TripHistoryViewHolder, position: Int) {
        holder.bind(history[position])
    }

    override fun getItemCount(): Int {
        return history.size
    }

    /**
     * adding trip history items
     */
    fun addItems(history: ArrayList<History>) {
        // Clears first so each call replaces the shown list rather than appending; an empty list
        // empties the view.
        this.history.clear()
        this.history.addAll(history)
        notifyDataSetChanged()
    }

    inner class TripHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(history: History?) {
            with(itemView) {
                // Odd positions get white and even ones grey, e.g. positions 0, 1, 2 show grey,
                // white, grey; both branches set a colour because recycled views keep the last
                // one.
                if ((adapterPosition % 2) != 0) {
                    findViewById<LinearLayout>(R.id.llTripHistory).setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            android.R.color.white
                        )
                    )
                } else {
                    findViewById<LinearLayout>(R.id.llTripHistory).setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorGreyTripSteps
                        )
                    )
                }

                // A missing entry or timestamp passes an empty string to DateUtils, and the same
                // timestamp feeds both the date and time views.
                findViewById<TextView>(R.id.tvDate).text =
                    DateUtils.getFormattedTimeForRewardsFromBack(
                        history?.timestamp ?: ""
                    )
                findViewById<TextView>(R.id.tvStationEntryTime).text =
                    DateUtils.getFormattedTimeForHistoryFromBack(
                        history?.timestamp ?: ""
                    )
                findViewById<TextView>(R.id.tvMemo).text = history?.description ?: ""
                findViewById<TextView>(R.id.tvPoints).text = history?.points?.toString()
            }
        }

    }
}
