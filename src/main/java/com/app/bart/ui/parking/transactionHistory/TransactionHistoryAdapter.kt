/*
 * Fills a RecyclerView of transaction history rows that expand and collapse when tapped. addItems
 * replaces the adapter's own list and redraws every row. onBindViewHolder passes the entry at each
 * position to HistoryViewHolder.bind. A row click flips that entry's isOpen flag and rebinds only
 * that row, and bind reads the flag back to show or hide the detail sections. Holders are reused,
 * so bind sets every label and visibility on each call.
 */
package com.app.bart.ui.parking.transactionHistory

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.parking.HistoryDataItem
import com.app.bart.utils.DateUtils

class TransactionHistoryAdapter(
    private var onClickDetails: OnClickDetails,
    private val isCarpool: Boolean
) : RecyclerView.Adapter<TransactionHistoryAdapter.HistoryViewHolder>() {

    /**
     * Owned by the adapter; addItems copies elements into it, so later changes to the caller's
     * list are not seen until addItems runs again.
     */
    private val historyDataList: ArrayList<HistoryDataItem?> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.item_transaction_history, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(historyDataList[position])
    }

    fun setListener(onClickDetails: OnClickDetails) {
        this.onClickDetails = onClickDetails
    }

    override fun getItemCount(): Int {
        return historyDataList.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addItems(historyDataList: ArrayList<HistoryDataItem>) {
        this.historyDataList.clear()
        this.historyDataList.addAll(historyDataList)
        notifyDataSetChanged()
    }

    inner class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // The listener is set once per holder and looks up its position at click time, so it
            // still points at the right entry after the holder is rebound.
            itemView.setOnClickListener {
                val position = absoluteAdapterPosition
                // NO_POSITION is -1, and using it as a list index would throw.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                historyDataList[position]?.apply {
                    isOpen = !isOpen
                }
                // Rebinding just this row lets bind pick up the flipped isOpen and swap the
                // sections and the icon.
                notifyItemChanged(position)
            }
        }

        fun bind(historyData: HistoryDataItem?) {
            // The open state is read from the list entry at the holder's current position, not
            // from the historyData argument. Open shows the history and order blocks with a minus
            // icon; closed hides them and shows a plus icon.
            if (historyDataList[absoluteAdapterPosition]?.isOpen == true) {
                itemView.findViewById<LinearLayout>(R.id.llHistory).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.rlDataOrder).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivPlusMinus)
                    .setImageResource(R.drawable.ic_remove_circle_outline_black_28dp)
            } else {

                itemView.findViewById<LinearLayout>(R.id.llHistory).visibility = View.GONE
                itemView.findViewById<RelativeLayout>(R.id.rlDataOrder).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivPlusMinus)
                    .setImageResource(R.drawable.ic_add_circle_outline_grey_28dp)
            }

            itemView.findViewById<TextView>(R.id.tvDate).text =
                DateUtils.getFormattedDatePST2(historyData?.timestamp.orEmpty())

            val transactionProgramType = historyData?.transactionProgramType
            val permitType = historyData?.permitType

            // Program type is checked before permit type, so an entry with program type "DLY" and
            // permit type "MONTHLY" is labelled daily parking. When nothing matches, the label is
            // blank.
            itemView.findViewById<TextView>(R.id.tvItem).text =
                if (transactionProgramType == "CARP") {
                    itemView.context.getString(R.string.carpool)
                } else if (transactionProgramType == "5AM") {
                    itemView.context.getString(R.string.non_bart_parking)
                } else if (transactionProgramType == "TAP") {
                    itemView.context.getString(R.string.tap_and_go)
                } else if (transactionProgramType == "DLY") {
                    itemView.context.getString(R.string.daily_parking)
                } else if (permitType == "DAILY") {
                    itemView.context.getString(R.string.single_multy_permit_parking_)
                } else if (permitType == "MONTHLY") {
                    itemView.context.getString(R.string.monthly_reserved_parking)
                } else if (permitType == "EV") {
                    itemView.context.getString(R.string.ev_charging_)
                } else {
                    ""
                }
            // For these permit types historyData is non-null, because permitType was read from it.
            // In both branches the station name appears only when a program type is present.
            if (permitType == "DAILY" || permitType == "EV" || permitType == "MONTHLY")
                itemView.findViewById<TextView>(R.id.tvStation).text =
                    if (historyData!!.transactionProgramType == null) ""
                    else historyData.stationName

            else {
                itemView.findViewById<TextView>(R.id.tvStation).text =
                    if (historyData == null || transactionProgramType == null) ""
                    else historyData.stationName
            }

            // The summary and detail amounts show the same value with a dollar prefix.
            itemView.findViewById<TextView>(R.id.tvAmount).text =
                "$" + historyData?.amount

            itemView.findViewById<TextView>(R.id.tvAmountPaid).text =
                "$" + historyData?.amount

            itemView.findViewById<TextView>(R.id.tvPaymentMethod).text =
                historyData?.paymentSource

            // This line is blank when there is no processor id. Otherwise the label and id are
            // joined with a space, the same way as the order id below.
            itemView.findViewById<TextView>(R.id.tvTransactionId).text =
                if (historyData?.paymentProcessorTransactionId != null) {
                    setSpan(
                        itemView.context.getString(R.string.tran_id_history) + " " + historyData.paymentProcessorTransactionId,
                        itemView.context.getString(R.string.tran_id_history)
                    )
                } else
                    ""

            itemView.findViewById<TextView>(R.id.tvOrderId).text = setSpan(
                itemView.context.getString(R.string.order_id_history) + " " + historyData?.orderId,
                itemView.context.getString(R.string.order_id_history)
            )

            // A "Refund" transaction shows the refunded-payment label instead of its own payment
            // type.
            val paymentType =
                if (historyData?.transactionType == "Refund") {
                    itemView.context.getString(R.string.refunded_payment)
                } else historyData?.paymentType

            itemView.findViewById<TextView>(R.id.tvPaymentType).text = paymentType

            // Any payment type other than "SINGLE PAYMENT" gets the green colour and a new-balance
            // line. "PARKING WALLET PAYMENT" hides the payment method and transaction id, while
            // "PARKING WALLET REFILL" hides the item and the station.
            if (historyData?.paymentType != "SINGLE PAYMENT") {
                setBackColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.green_earn_points
                    )
                )
                itemView.findViewById<TextView>(R.id.tvNewAmount).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvPaymentMethod).visibility =
                    if (historyData?.paymentType == "PARKING WALLET PAYMENT") View.GONE else View.VISIBLE

                itemView.findViewById<TextView>(R.id.tvTransactionId).visibility =
                    if (historyData?.paymentType == "PARKING WALLET PAYMENT") View.GONE else View.VISIBLE

                itemView.findViewById<TextView>(R.id.tvItem).visibility =
                    if (historyData?.paymentType == "PARKING WALLET REFILL") View.GONE else View.VISIBLE

                itemView.findViewById<TextView>(R.id.tvStation).visibility =
                    if (historyData?.paymentType == "PARKING WALLET REFILL") View.GONE else View.VISIBLE

                val balance = historyData?.purseBalanceTrans
                // With no balance, the new-balance line stays visible but empty.
                itemView.findViewById<TextView>(R.id.tvNewAmount).text =
                    if (balance != null) {
                        itemView.context.getString(
                            R.string.new_balance_s,
                            balance
                        )
                    } else {
                        ""
                    }
            } else {
                // INVISIBLE keeps the new-balance view's space in the layout, unlike GONE. The
                // other fields are made visible again because a recycled holder may have hidden
                // them in the wallet branch.
                itemView.findViewById<TextView>(R.id.tvNewAmount).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.tvPaymentMethod).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvStation).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvTransactionId).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvItem).visibility = View.VISIBLE
                setBackColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.bt_error_red
                    )
                )
            }
        }

        /**
         * Sets spannable text.
         * @param string Full string for spannable.
         * @param target Target to set style.
         * @return Spannable.
         */
        private fun setSpan(string: String, target: String): Spannable {
            // Copies the string and applies a bold span from index 0 up to the first index of
            // target; the flags make the span inclusive at both ends.
            val spannable = SpannableStringBuilder(string)
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                string.indexOf(target),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            return spannable
        }

        /**
         * Sets required color.
         * @param color Required color.
         */
        private fun setBackColor(color: Int) {
            // The colour is applied to the viewColor view only, not to the whole row.
            itemView.findViewById<View>(R.id.viewColor).setBackgroundColor(color)
        }
    }

    /**
     * Callback for a history entry; isCarpool defaults to false when a caller leaves it out.
     */
    interface OnClickDetails {
        /**
         * Click on view.
         * @param historyData Data for fetch history summary.
         * @param isCarpool Is Carpool
         */
        fun onClickHistory(historyData: HistoryDataItem?, isCarpool: Boolean = false)
    }
}
