/*
 * Shows escalator or elevator outage rows in a RecyclerView, built from a list of EscalatorItem
 * that the adapter owns. addItems replaces that list and redraws it. Each bind fills one row with
 * the name, the location plus reason, and the estimated return time, and stripes the background by
 * position.
 */
package com.app.bart.ui.advisory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.escalatorInfo.EscalatorItem

class EscalatorAdapter: RecyclerView.Adapter<EscalatorAdapter.EscalatorViewHolder>() {

    private val escalatorList = ArrayList<EscalatorItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EscalatorViewHolder {
        return EscalatorViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_escalator,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: EscalatorViewHolder, position: Int) {
        holder.bind(escalatorList[position])
    }

    override fun getItemCount(): Int {
        return escalatorList.size
    }

    inner class EscalatorViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView) {

        /**
         * Null fields fall back to empty text for the name and return time. By position, row 0
         * gets the grey background, row 1 white, and row 2 grey again.
         */
        fun bind(escalator: EscalatorItem?) {
            // Alternate row background; the position is only known once the holder is bound
            if (adapterPosition % 2 != 0) {
                itemView.findViewById<LinearLayout>(R.id.llEscalatorHeadings).setBackgroundColor(ContextCompat.getColor(itemView.context, android.R.color.white))
            } else {
                itemView.findViewById<LinearLayout>(R.id.llEscalatorHeadings).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorGreyTripSteps))
            }
            itemView.findViewById<TextView>(R.id.tvStation).text = escalator?.name ?:""
            itemView.findViewById<TextView>(R.id.tvLocation).text = "${escalator?.location?.cdataSection}\n${escalator?.reason}"
            itemView.findViewById<TextView>(R.id.tvReturnTime).text = escalator?.estuptime?:""

        }
    }


    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not shown until the next call. The whole list is redrawn because no per-item change is
     * reported.
     */
    fun addItems(escalatorList: ArrayList<EscalatorItem>) {
        this.escalatorList.clear()
        this.escalatorList.addAll(escalatorList)
        notifyDataSetChanged()
    }

}
