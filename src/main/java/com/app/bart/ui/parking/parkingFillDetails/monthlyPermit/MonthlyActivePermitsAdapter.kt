/*
 * Lists a user's monthly parking permits in a RecyclerView and diffs submitted lists with
 * MonthlyActivePermitsDifferenceCallback. Each row is bound through data binding and then adjusted
 * by hand: the formatted start date, the primary and secondary payment nicknames, and a cancel
 * control whose text and visibility depend on status. One click listener per row routes the cancel
 * and edit-payment views to the OnItemClickListener. Permits with status "Canceled" are dimmed and
 * ignore both clicks.
 */
package com.app.bart.ui.parking.parkingFillDetails.monthlyPermit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.app.bart.R
import com.app.bart.databinding.ItemMonthlyActivePermitBinding
import com.app.bart.model.parking.ResponsePermit
import com.app.bart.utils.DateUtils
import com.google.android.material.button.MaterialButton

class MonthlyActivePermitsAdapter(
        private val onItemClickListener: OnItemClickListener
) : ListAdapter<ResponsePermit, MonthlyActivePermitsAdapter.ViewHolder>(MonthlyActivePermitsDifferenceCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ItemMonthlyActivePermitBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val permitData = getItem(position)
        // A fresh listener is built on each bind, so it captures the permit now at this position.
        holder.bind(createOnClickListener(permitData), permitData)
        holder.itemView.tag = permitData.id
    }

    private fun createOnClickListener(permitData: ResponsePermit): View.OnClickListener =
            View.OnClickListener {
                // The same listener serves both views, so the clicked view's id decides the
                // action; any other id does nothing.
                when (it.id) {
                    // Canceled permits keep this view visible as a status label, so this status
                    // check stops it from acting as a cancel button.
                    R.id.tvDeleteSetting -> {
                        if (permitData.status != "Canceled")
                            onItemClickListener.onItemDelete(permitData)
                    }
                    R.id.tvEditPaymentMethod -> {
                        if (permitData.status != "Canceled")
                            onItemClickListener.onEditPaymentMethod(permitData)
                    }
                }
            }

    interface OnItemClickListener {
        fun onItemEditLicenceNumber(permitData: ResponsePermit)
        fun onItemDelete(permitData: ResponsePermit)
        fun onEditPaymentMethod(permitData: ResponsePermit)
    }

    class ViewHolder(private val binding: ItemMonthlyActivePermitBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(listener: View.OnClickListener, item: ResponsePermit) {
            binding.clickListener = listener
            binding.data = item
            // Runs the pending bindings immediately, so they are already applied before the views
            // below are set by hand.
            binding.executePendingBindings()
            // The start date is reformatted from yyyy-MM-dd to MMM dd, yyyy.
            val formattedStartDate = DateUtils.getFormattedDateForPermitData(item.startDate, "yyyy-MM-dd", "MMM dd, yyyy")
            itemView.findViewById<TextView>(R.id.tvStartDate).text = formattedStartDate
            // Payment nicknames are set only when there are at least two tokens; otherwise the
            // texts are cleared so a recycled row never shows another permit's values.
            if ((item.paymentTokens?.size ?: 0) >= 2) {
                // firstOrNull leaves the text null when no token carries the flag.
                val primaryPaymentNickname = item.paymentTokens?.firstOrNull { it.isPrimary }?.primaryPaymentNickname
                val secondaryPaymentNickname = item.paymentTokens?.firstOrNull { it.isSecondary }?.primaryPaymentNickname
                itemView.findViewById<TextView>(R.id.tvPrimaryPaymentMethod).text = primaryPaymentNickname
                itemView.findViewById<TextView>(R.id.tvSecondaryPaymentMethod).text = secondaryPaymentNickname
            } else {
                itemView.findViewById<TextView>(R.id.tvPrimaryPaymentMethod).text = null
                itemView.findViewById<TextView>(R.id.tvSecondaryPaymentMethod).text = null
            }
            // Both branches set visibility, text and alpha, so a recycled row never keeps a
            // previous permit's styling; a canceled row shows its status instead of the cancel
            // label and hides the edit button.
            if (item.status == "Canceled") {
                itemView.findViewById<TextView>(R.id.tvDeleteSetting).visibility = View.VISIBLE
                itemView.findViewById<MaterialButton>(R.id.tvEditPaymentMethod).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvDeleteSetting).text = item.status
                itemView.alpha = 0.5f
            } else {
                itemView.findViewById<TextView>(R.id.tvDeleteSetting).visibility = View.VISIBLE
                itemView.findViewById<MaterialButton>(R.id.tvEditPaymentMethod).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvDeleteSetting).text = itemView.context.getString(R.string.cancel_permit)
                itemView.alpha = 1f
            }
        }
    }

    /**
     * Both checks use the same equality, so an item DiffUtil treats as the same always also has
     * the same contents. A changed permit is therefore handled as a removal plus an insertion
     * rather than an in-place change.
     */
    class MonthlyActivePermitsDifferenceCallback : DiffUtil.ItemCallback<ResponsePermit>() {

        override fun areItemsTheSame(
                oldItem: ResponsePermit,
                newItem: ResponsePermit
        ): Boolean = oldItem == newItem

        override fun areContentsTheSame(
                oldItem: ResponsePermit,
                newItem: ResponsePermit
        ): Boolean = oldItem == newItem
    }
}
