/*
 * Lists history rows in one of two modes, fixed at construction by isCarpool. In carpool mode a
 * row shows a violation: date and time, type label, station and stall, and status. Otherwise it
 * shows a transaction: date and time, program label, station and dollar amount. Rows alternate
 * white and grey by position. Tapping a row hands its item and the mode to OnClickDetails, which
 * setListener can swap.
 */
package com.app.bart.ui.parking.transactionHistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.parking.HistoryDataItem
import com.app.bart.utils.DateUtils

class CarpoolWarningsHistoryAdapter(private var onClickDetails: OnClickDetails,
                                    private val isCarpool:Boolean) :
    RecyclerView.Adapter<CarpoolWarningsHistoryAdapter.HistoryViewHolder>() {

    /**
     * This is replaced wholesale by addItems and read by index both when binding and when a row is
     * tapped.
     */
    private val historyDataList: ArrayList<HistoryDataItem> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_warning_history,
            parent,
            false
        )
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(
            historyDataList[position]
        )
    }

    override fun getItemCount(): Int {
        return historyDataList.size
    }

    fun addItems(historyDataList: ArrayList<HistoryDataItem>) {
        this.historyDataList.clear()
        this.historyDataList.addAll(historyDataList)
        notifyDataSetChanged()
    }

    // on click listener
    fun setListener(onClickDetails: OnClickDetails) {
        // The click handler reads this field each time a row is tapped, so a new listener also
        // applies to rows that already exist.
        this.onClickDetails = onClickDetails
    }

    inner class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // The listener is set once per holder rather than on each bind. The item is looked up
            // at tap time, so a recycled holder reports the row it currently shows.
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION (-1) during a removal animation, in which case
                // no row is found and the click is ignored.
                historyDataList.getOrNull(adapterPosition)?.let {
                    onClickDetails.onClickHistory(it,isCarpool)
                }
            }
        }

        fun bind(historyData: HistoryDataItem?) {
            itemView.apply {
                // Position 0 is white, position 1 is grey, and so on. setBackColor paints each
                // child view instead of itemView.
                if (adapterPosition % 2 == 0){
                    setBackColor(ContextCompat.getColor(this.context, android.R.color.white))
                } else {
                    setBackColor(ContextCompat.getColor(this.context, R.color.colorGreyTripSteps))
                }
                if (isCarpool) {
                    // A null violationDate is passed on as "". The date and the time are shown on
                    // separate lines.
                    findViewById<TextView>(R.id.tvDate).text =
                        "${DateUtils.getFormattedDatePST(historyData?.violationDate ?: "")}\n${DateUtils.getFormattedTimePST(historyData?.violationDate ?: "")}"
                    findViewById<TextView>(R.id.tvAmount).text =
                        when (historyData?.violationType){
                            "NE" -> {
                                context?.getString(R.string.no_entry)
                            }
                            "LE" ->{
                                context?.getString(R.string.late_entry)
                            }
                            else -> {
                                context?.getString(R.string.cd_warn)
                            }
                        }
                    findViewById<TextView>(R.id.tvStation).text =
                            "${historyData?.stationName}#${historyData?.stallNumber}"
                    findViewById<TextView>(R.id.tvItem).text =
                        if (historyData?.violationStatus == "ACTV"){
                            context?.getString(R.string.active_status_voilation)
                        }else{
                            context?.getString(R.string.wo_voilation)
                        }


                } else {

                findViewById<TextView>(R.id.tvDate).text =
                    "${DateUtils.getFormattedDatePST(historyData?.timestamp ?: "")}\n${DateUtils.getFormattedTimePST(historyData?.timestamp ?: "")}"

                    findViewById<TextView>(R.id.tvItem).text =
                        if (historyData?.transactionProgramType == "CARP") {
                            context.getString(R.string.carpool)
                        } else {
                            context.getString(R.string._5am)
                        }

                findViewById<TextView>(R.id.tvStation).text =
                    historyData?.stationName


                findViewById<TextView>(R.id.tvAmount).text =
                    "$${historyData?.amount}"
            }
            }
        }
        private fun setBackColor(color: Int) {
            itemView.apply {
                findViewById<TextView>(R.id.tvDate).setBackgroundColor(color)
                findViewById<TextView>(R.id.tvItem).setBackgroundColor(color)
                findViewById<TextView>(R.id.tvAmount).setBackgroundColor(color)
                findViewById<TextView>(R.id.tvStation).setBackgroundColor(color)
                findViewById<ImageView>(R.id.ivDetails).setBackgroundColor(color)
            }
        }

    }

    interface OnClickDetails {
        /**
         * isCarpool defaults to false only for Kotlin callers that omit it. This adapter always
         * passes its own flag.
         */
        fun onClickHistory(historyData: HistoryDataItem?, isCarpool: Boolean = false)
    }

}
