/*
 * Binds a list of fare items to item_fare rows, showing each name and a dollar amount. The
 * isHalfWay flag decides whether the amount is shown as given or doubled.
 */
package com.app.bart.ui.fareCalculator

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.fare.FareItem
import kotlinx.android.synthetic.main.item_fare.view.*
import java.util.Locale

class FareAdapter(
    private val fareList: List<FareItem?>?,
    private val isHalfWay: Boolean
) : RecyclerView.Adapter<FareAdapter.FareCalculatorViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FareCalculatorViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return FareCalculatorViewHolder(layoutInflater.inflate(R.layout.item_fare, parent, false))
    }

    override fun onBindViewHolder(holder: FareCalculatorViewHolder, position: Int) {
        // A null list never reaches here, because getItemCount reports zero for it.
        holder.bind(fareList?.get(position))
    }

    inner class FareCalculatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(itemFare: FareItem?) {
            if (isHalfWay) {
                itemView.tvFare.text = "$" + itemFare?.amount
                itemView.tvFareName.text = itemFare?.name
            } else {
                // Doubles the parsed amount and formats it with two decimals in US locale. An
                // amount of 2.10 shows as "$4.20", and a missing amount shows as "$0.00".
                itemView.tvFare.text =
                    "$" + String.format(Locale.US, "%.2f", (itemFare?.amount?.toDouble() ?: 0.0) * 2)
                itemView.tvFareName.text = itemFare?.name
            }
        }
    }

    override fun getItemCount(): Int {
        return fareList?.size ?: 0
    }
}
