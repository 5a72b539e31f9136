/*
 * Shows a row of page numbers. The selected page is drawn at full opacity and every other page at
 * half opacity. Each addItems call replaces the whole list and rebinds every row.
 */
package com.app.bart.ui.parking.transactionHistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.parking.PaginationItem

class BottomPaginationAdapter : RecyclerView.Adapter<BottomPaginationAdapter.PaginationViewHolder>() {

    private val paginationDataList: ArrayList<PaginationItem> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaginationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_bottom_pagination,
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
     * The adapter keeps its own list. Later adds or removes on the caller's list do not change it,
     * but the items themselves are shared.
     */
    fun addItems(paginationDataList: ArrayList<PaginationItem>) {
        this.paginationDataList.clear()
        this.paginationDataList.addAll(paginationDataList)
        notifyDataSetChanged()
    }

    inner class PaginationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(data: PaginationItem?) {
            itemView.apply {
                // A null item shows the text "null", because Kotlin's toString on null returns
                // "null". A null isSelected counts as not selected, so that row is drawn at 0.5
                // alpha.
                findViewById<TextView>(R.id.tvNumber).text = data?.number.toString()
                if (data?.isSelected == true){
                    findViewById<TextView>(R.id.tvNumber).alpha = 1f
                } else {
                    findViewById<TextView>(R.id.tvNumber).alpha = 0.5f
                }
            }
        }

    }

}
