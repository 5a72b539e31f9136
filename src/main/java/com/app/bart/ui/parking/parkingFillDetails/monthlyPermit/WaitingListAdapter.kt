/*
 * Shows a user's wait-list entries as rows in a ListAdapter, with list updates worked out by
 * SavedWaitingDifferenceCallback. Each row gets one click listener that captures its entry and
 * routes clicks by view id to OnWaitingItemClickListener. Before calling back, that listener
 * repeats the rules bind uses to enable or dim the controls. The Long position drives most of the
 * row: 0 shows "getting invited", -1 shows "invited" and enables purchase, and any other value
 * shows "#n" and allows re-enrolling. A "CANCELED" status dims the whole row.
 */
package com.app.bart.ui.parking.parkingFillDetails.monthlyPermit

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.app.bart.R
import com.app.bart.databinding.ItemWaitingListBinding
import com.app.bart.model.parking.ResponseWaitingList
import com.app.bart.utils.DateUtils

class WaitingListAdapter(private val onItemClickListener: OnWaitingItemClickListener) :
    ListAdapter<ResponseWaitingList, WaitingListAdapter.ViewHolder>(SavedWaitingDifferenceCallback()) {

    /**
     * Callbacks the hosting screen implements; each one gets the entry of the tapped row.
     */
    interface OnWaitingItemClickListener {
        fun onInfoClick(dateExpire: String)
        fun onPurchaseClick(data: ResponseWaitingList)
        fun onCancelClick(data: ResponseWaitingList)
        fun onReenrollClick(data: ResponseWaitingList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemWaitingListBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val data = getItem(position)
        // A new listener is built on every bind, so it always holds the entry now shown in a
        // recycled holder. The row tag is set to that entry's id.
        holder.bind(createOnClickListener(data), data)

        holder.itemView.tag = data.id
    }

    /**
     * Returns one listener that the row binding uses for several views and that chooses its action
     * by the clicked view's id. Info, cancel and re-enroll do nothing for canceled entries.
     * Re-enroll also needs canRenew true and a position other than -1. Purchase fires only at
     * position -1 and does not check status.
     */
    private fun createOnClickListener(data: ResponseWaitingList): View.OnClickListener {
        return View.OnClickListener {
            when (it.id) {
                R.id.ivExpireInfo -> {
                    if (data.status != "CANCELED") {
                        // A null expiry is passed on as an empty string.
                        onItemClickListener.onInfoClick(data.expires ?: "")
                    }
                }
                R.id.tvDeleteSetting -> {
                    if (data.status != "CANCELED") {
                        onItemClickListener.onCancelClick(data)
                    }
                }
                R.id.tvReEnroll -> {
                    if (data.canRenew == true && data.status != "CANCELED") {

                        if (data.position != -1L) {
                            onItemClickListener.onReenrollClick(data)

                        }
                    }
                }
                R.id.tvPurchase -> {
                    if (data.position == -1L) {
                        onItemClickListener.onPurchaseClick(data)

                    }
                }
            }
        }
    }


    class ViewHolder constructor(private val binding: ItemWaitingListBinding) : RecyclerView.ViewHolder(binding.root) {


        /**
         * executePendingBindings applies the new listener at once instead of on the next frame, so
         * a quick tap cannot reach the listener of the entry this holder showed before.
         */
        fun bind(listener: View.OnClickListener, item: ResponseWaitingList) {
            binding.clickListener = listener
            binding.executePendingBindings()
            // For example, position 3 gives "#3". The label is used only when position is neither
            // 0 nor -1.
            val number = "#" + "${item.position}"
            // Converts the expiry from the "yyyy-MM-dd" pattern to "MMM dd, yyyy" for display.
            itemView.findViewById<TextView>(R.id.tvExpireDate).text =
                DateUtils.getFormattedDateForPermitData(item.expires, "yyyy-MM-dd", "MMM dd, yyyy")
            itemView.findViewById<TextView>(R.id.tvStationName).text = item.stationName
            if (item.position != 0L) {
                if (item.position != -1L) {
                    itemView.findViewById<TextView>(R.id.tvPermitDatesHint).visibility=View.VISIBLE

                    itemView.findViewById<TextView>(R.id.tvWaitListNumber).text = number
                } else {
                    itemView.findViewById<TextView>(R.id.tvPermitDatesHint).visibility=View.GONE

                    itemView.findViewById<TextView>(R.id.tvWaitListNumber).text = itemView.context.getString(R.string.invited)
                }

            } else {
                itemView.findViewById<TextView>(R.id.tvPermitDatesHint).visibility=View.GONE
                itemView.findViewById<TextView>(R.id.tvWaitListNumber).text = itemView.context.getString(R.string.getting_invited)
            }

            // Re-enroll is active only when canRenew is true and position is not -1; in every
            // other case it is disabled and dimmed to 0.4. Both branches set all three properties
            // because holders are reused across entries.
            if (item.canRenew == true) {
                itemView.findViewById<TextView>(R.id.tvReEnroll).isEnabled = item.position != -1L
                itemView.findViewById<TextView>(R.id.tvReEnroll).isClickable = item.position != -1L
                itemView.findViewById<TextView>(R.id.tvReEnroll).alpha = if (item.position != -1L) 1f else 0.4f
            } else {
                itemView.findViewById<TextView>(R.id.tvReEnroll).isEnabled = false
                itemView.findViewById<TextView>(R.id.tvReEnroll).isClickable = false
                itemView.findViewById<TextView>(R.id.tvReEnroll).alpha = 0.4f

            }
            // Purchase is enabled and drawn in blue and white only for an invited entry (position
            // -1). Otherwise it is greyed and dimmed to 0.4.
            if (item.position != -1L) {
                itemView.findViewById<TextView>(R.id.tvPurchase).isEnabled = false
                itemView.findViewById<TextView>(R.id.tvPurchase).isClickable = false
                itemView.findViewById<TextView>(R.id.tvPurchase).alpha = 0.4f

                itemView.findViewById<TextView>(R.id.tvPurchase).setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorSummaryViews
                    )
                )
                itemView.findViewById<TextView>(R.id.tvPurchase).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorTabUnselectedDailyPermit
                    )
                )
            } else {
                itemView.findViewById<TextView>(R.id.tvPurchase).isEnabled = true
                itemView.findViewById<TextView>(R.id.tvPurchase).isClickable = true
                itemView.findViewById<TextView>(R.id.tvPurchase).alpha = 1f
                itemView.findViewById<TextView>(R.id.tvPurchase).setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorBlueNormal2
                    )
                )
                itemView.findViewById<TextView>(R.id.tvPurchase).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.bt_white_87
                    )
                )
            }
            // A canceled row is drawn at half opacity and shows the raw status in place of the
            // remove label; the else branch restores both for reused holders.
            if (item.status == "CANCELED") {
                itemView.alpha = 0.5f
                itemView.findViewById<TextView>(R.id.tvDeleteSetting).text = item.status

            } else {
                itemView.alpha = 1f
                itemView.findViewById<TextView>(R.id.tvDeleteSetting).text =
                    itemView.context.getString(R.string.remove_waiting_list)
            }
        }


    }


    /**
     * Both checks compare whole entries with ==, so areContentsTheSame is only reached for entries
     * that are already equal.
     */
    class SavedWaitingDifferenceCallback : DiffUtil.ItemCallback<ResponseWaitingList>() {

        override fun areItemsTheSame(
            oldItem: ResponseWaitingList,
            newItem: ResponseWaitingList
        ): Boolean {
            return oldItem == newItem

        }

        override fun areContentsTheSame(
            oldItem: ResponseWaitingList,
            newItem: ResponseWaitingList
        ): Boolean {
            return oldItem == newItem
        }
    }
}
