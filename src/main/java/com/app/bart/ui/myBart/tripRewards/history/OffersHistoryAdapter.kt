/*
 * Shows a list of past reward offers in a RecyclerView, one row per Offers entry. addItems
 * replaces the held list and redraws every row. onBindViewHolder hands each entry to
 * CampaignViewHolder.bind, which shades alternate rows, shows the expiration date and builds a
 * description from the offer's early and late windows.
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
import com.app.bart.model.bartRewards.offers.Offers
import com.app.bart.utils.DateUtils

class OffersHistoryAdapter :
    RecyclerView.Adapter<OffersHistoryAdapter.CampaignViewHolder>() {

    /**
     * Entries may be null; bind then treats the entry as having no windows and passes an empty
     * string as the expiration.
     */
    private val campaignItems: ArrayList<Offers?> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CampaignViewHolder {
        return CampaignViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_offer_history, parent, false)
        )
    }

    override fun onBindViewHolder(holder: CampaignViewHolder, position: Int) {
        holder.bind(campaignItems[position])
    }

    override fun getItemCount(): Int = campaignItems.size

    /**
     * Replaces rather than appends: the old list is cleared first, so passing an empty list
     * empties the screen. notifyDataSetChanged redraws all rows because no per-item change is
     * tracked.
     */
    fun addItems(campaignItems: ArrayList<out Offers?>) {
        this.campaignItems.clear()
        this.campaignItems.addAll(campaignItems)
        notifyDataSetChanged()
    }

    inner class CampaignViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(campaignDataItem: Offers?) {
            // Alternate row backgrounds
            if (adapterPosition % 2 != 0) {
                // Odd positions get white and even positions grey, so position 0 is grey, 1 is
                // white and 2 is grey again.
                itemView.findViewById<LinearLayout>(R.id.llOffersHistory).setBackgroundColor(
                        ContextCompat.getColor(itemView.context, android.R.color.white)
                )
            } else {
                itemView.findViewById<LinearLayout>(R.id.llOffersHistory).setBackgroundColor(
                        ContextCompat.getColor(itemView.context, R.color.colorGreyTripSteps)
                )
            }

            // A null offer or a null expiration reaches the formatter as an empty string instead
            // of skipping the date line.
            itemView.findViewById<TextView>(R.id.tvOfferHistoryDate).text =
                    itemView.context.getString(R.string.valid_till) + " " +
                            DateUtils.getFormattedTimeForRewardsFromBack(
                                    campaignDataItem?.expiration ?: ""
                            )

            // Starts empty so that an offer with neither an early nor a late window leaves the
            // description blank.
            var descriptionText = ""
            // The start time is cut with replaceAfter(" ", ""), which keeps the text up to and
            // including the first space, so a formatted "7:00 AM" becomes "7:00 " while the end
            // time keeps its full form. A value with no space is left as it is.
            campaignDataItem?.early?.let {
                descriptionText = itemView.context.getString(
                        R.string.earn_s_points_entering_s_between_s,
                        it.points,
                        campaignDataItem.station?.name,
                        itemView.context.getString(
                                R.string.s_and_s,
                                DateUtils.getFormattedTime(
                                        it.start ?: ""
                                )?.replaceAfter(" ", ""),
                                DateUtils.getFormattedTime(
                                        it.end ?: ""
                                )
                        )
                )
            }

            // Appended after a newline to whatever the early block produced, so an offer with both
            // windows shows two lines in the same format.
            campaignDataItem?.late?.let {
                descriptionText = "$descriptionText\n" +
                        itemView.context.getString(
                                R.string.earn_s_points_entering_s_between_s,
                                it.points,
                                campaignDataItem.station?.name,
                                itemView.context.getString(
                                        R.string.s_and_s,
                                        DateUtils.getFormattedTime(
                                                it.start ?: ""
                                        )?.replaceAfter(" ", ""),
                                        DateUtils.getFormattedTime(
                                                it.end ?: ""
                                        )
                                )
                        )
            }

            itemView.findViewById<TextView>(R.id.tvOfferHistory).text = descriptionText
        }
    }
}
