/*
 * Lists months, each row showing the item's dateIn3 text. Tapping a row passes its MonthsModel to
 * callBack.onMonthSelected with apiCall set to true. callBack is a public var, so the receiver can
 * be swapped after construction. addItems replaces the whole list and rebinds every row.
 */
package com.app.bart.ui.parking.transactionHistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.MonthsModel

class MonthsAdapter(var callBack: monthSelectorInterface) : RecyclerView.Adapter<MonthsAdapter.PaginationViewHolder>() {

    private val paginationDataList: ArrayList<MonthsModel> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaginationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_months_adapter,
            parent,
            false
        )
        return PaginationViewHolder(view)
    }

    override fun onBindViewHolder(holder: PaginationViewHolder, position: Int) {
        holder.bind(
            paginationDataList[position]
        )
    }

    override fun getItemCount(): Int {
        return paginationDataList.size
    }

    /**
     * The adapter keeps its own list, so later adds or removes on the caller's list do not change
     * it, though the items themselves are shared.
     */
    fun addItems(paginationDataList: ArrayList<MonthsModel>) {
        this.paginationDataList.clear()
        this.paginationDataList.addAll(paginationDataList)
        notifyDataSetChanged()
    }

    inner class PaginationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // The click is wired once per holder, and the month is read by adapterPosition at tap
            // time, so recycled rows report the month they currently show.
            itemView.setOnClickListener {
                // adapterPosition is -1 while a row is being removed; such taps are ignored.
                paginationDataList.getOrNull(adapterPosition)?.let {
                    callBack.onMonthSelected(it,true)
                }
            }
        }

        fun bind(data: MonthsModel) {
            itemView.apply {
                findViewById<TextView>(R.id.tvMonthName).text = data.dateIn3
            }
        }


    }

    interface monthSelectorInterface {
        /**
         * The apiCall flag lets callers other than this adapter pass false. This adapter always
         * passes true.
         */
        fun onMonthSelected(month: MonthsModel, apiCall: Boolean)

    }

}
