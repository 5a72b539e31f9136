/*
 * Shows a list of parking permits. Each row is filled through data binding and direct view
 * lookups, and holds its own nested list of permit dates, the payment method and a formatted
 * payment date. Rows are compared by full equality of the permit object. Every row gets a click
 * listener that sends taps on the cancel control to onItemSelection and taps on the repurchase
 * button to onPurchasePermitAgainSelection. The isHistory flag is fixed when the adapter is built
 * and decides which of those two controls rows show.
 */
package com.app.bart.ui.parking.parkingFillDetails.dailyPermits

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.databinding.ItemActivePermitsBinding
import com.app.bart.model.parking.ResponsePermit
import com.app.bart.utils.DateUtils
import com.google.android.material.button.MaterialButton

class ActivePermitsAdapter(
    private val onItemClickListener: OnItemClickListener,
    private val isHistory: Boolean = false,
) :
    ListAdapter<ResponsePermit, ActivePermitsAdapter.ViewHolder>(ActivePermitsDifferenceCallback()) {

    interface OnItemClickListener {
        fun onItemSelection(permitData: ResponsePermit)
        fun onPurchasePermitAgainSelection(permitData: ResponsePermit)
    }

    /**
     * Both checks use ==, so a permit whose compared fields change is treated as a removed item
     * plus a new one rather than an in-place update.
     */
    class ActivePermitsDifferenceCallback : DiffUtil.ItemCallback<ResponsePermit>() {

        override fun areItemsTheSame(
            oldItem: ResponsePermit,
            newItem: ResponsePermit
        ): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: ResponsePermit,
            newItem: ResponsePermit
        ): Boolean {
            return oldItem == newItem
        }
    }


    inner class ViewHolder(private val binding: ItemActivePermitsBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Visibility and alpha are set once per holder, not on each bind. This works because
         * isHistory is a val that never changes for the adapter's lifetime.
         */
        init {
            if (isHistory) {
                itemView.findViewById<TextView>(R.id.tvDeleteSetting).visibility =
                    View.GONE
                itemView.findViewById<MaterialButton>(R.id.tvPurchasePermitAgain).visibility =
                    View.VISIBLE
                itemView.alpha = 0.8f
            } else {
                itemView.findViewById<TextView>(R.id.tvDeleteSetting).visibility =
                    View.VISIBLE
                itemView.findViewById<MaterialButton>(R.id.tvPurchasePermitAgain).visibility =
                    View.GONE
            }
        }


        /**
         * executePendingBindings applies the binding right away, so the findViewById writes below
         * run afterwards and replace anything the layout binds to those same views.
         */
        fun bind(listener: View.OnClickListener, item: ResponsePermit) {
            binding.clickListener = listener
            binding.data = item
            binding.executePendingBindings()

            // A new dates adapter is built on every bind, so a recycled row never shows the
            // previous permit's dates.
            val adapter = DailyPermitDatesAdapter(datesMain = item)
            itemView.findViewById<RecyclerView>(R.id.rvPermitDates).adapter = adapter
            adapter.submitList(item.arrayListPermitDates)

            val formattedTimeForTransactionSummary =
                DateUtils.getFormattedTimeForTransactionSummary(item.paymentTimeStamp ?: "")

            itemView.findViewById<TextView>(R.id.tvPaymentMethod).text = item.paymentMethodUsed

            itemView.findViewById<TextView>(R.id.tvPaymentDate).text =
                formattedTimeForTransactionSummary
            itemView.findViewById<TextView>(R.id.tvDeleteSetting).text =
                itemView.context.getString(R.string.cancel_permit)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(ItemActivePermitsBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(createOnClickListener(item), item)
        // Tagging the row view with the permit id lets code that holds only the view find out
        // which permit it shows.
        holder.itemView.tag = item.id
    }

    /**
     * The listener captures this row's permit. Clicks on views other than the two handled ids do
     * nothing.
     */
    private fun createOnClickListener(permitData: ResponsePermit): View.OnClickListener {
        return View.OnClickListener {
            when (it.id) {
                R.id.tvDeleteSetting -> {
                    // Canceled and refunded permits can't be selected again
                    if (permitData.status.equals("Canceled", ignoreCase = true) || permitData.status == "RFND") {
                        return@OnClickListener
                    }
                    onItemClickListener.onItemSelection(permitData)
                }
                R.id.tvPurchasePermitAgain -> onItemClickListener.onPurchasePermitAgainSelection(
                    permitData
                )
            }
        }
    }
}
