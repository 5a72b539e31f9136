/*
 * Binds one Offers item to a station row. The row shows a header with a title and hint icon only
 * on the item flagged isFirst, optional earlier and later point windows, the station name, its
 * average time and the expiry date. bind stores the item in the offers field. The title click
 * listener set up in init reads that field to decide whether to toggle the subtitle or hide the
 * whole header.
 */
package com.app.bart.ui.myBart.tripRewards.offers.offersViewHolder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.bart.R
import com.app.bart.model.bartRewards.offers.Offers
import com.app.bart.utils.DateUtils

class OffersStationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Null until bind runs; a title tap before that hides the title, the hint and the subtitle.
     */
    var offers: Offers? = null

    init {
        itemView.findViewById<TextView>(R.id.tvTitle).setOnClickListener {
            offers?.isFirst.apply {
                if (offers != null && offers?.isFirst == true) {
                    itemView.findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.ivHintOffers).visibility = View.VISIBLE
                    // Visibility 0 is View.VISIBLE, so each tap on a first item's title flips the
                    // subtitle between shown and gone.
                    itemView.findViewById<TextView>(R.id.tvSubTitle).visibility =
                        if (itemView.findViewById<TextView>(R.id.tvSubTitle).visibility == 0) View.GONE else View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.ivHintOffers).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvSubTitle).visibility = View.GONE
                }
            }
        }
    }


    fun bind(offers: Offers) {
        this.offers = offers
        // A null isFirst counts as false. The true branch leaves tvSubTitle as it was, so its
        // state comes from taps or from an earlier item if the view was recycled.
        if (offers.isFirst == true) {
            itemView.findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.ivHintOffers).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.ivHintOffers).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvSubTitle).visibility = View.GONE
        }

        // Start time keeps only the text up to and including the first space
        if (offers.early == null || (offers.early.points ?: 0) == 0) {
            // A missing early window, or one with null or zero points, hides the earlier row.
            itemView.findViewById<LinearLayout>(R.id.llStationEarlier).visibility = View.GONE
        } else {
            itemView.findViewById<LinearLayout>(R.id.llStationEarlier).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvStationEarlierPoints)?.text = "${offers.early.points} ${itemView.context.getString(R.string.points_small)}!"
            // If the formatted start contains no space, replaceAfter returns it unchanged; the end
            // time is always shown in full.
            itemView.findViewById<TextView>(R.id.tvStationEarlierTime)?.text =
                    "${DateUtils.getFormattedTime(offers.early.start ?: "")?.replaceAfter(" ", "")} - ${
                        DateUtils.getFormattedTime(
                            offers.early.end ?: ""
                        )
                    }"
        }

        // The later window follows the same show and hide rules as the earlier one.
        if (offers.late == null || (offers.late.points ?: 0) == 0) {
            itemView.findViewById<LinearLayout>(R.id.llStationLater).visibility = View.GONE
        } else {
            itemView.findViewById<LinearLayout>(R.id.llStationLater).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvStationLaterPoints)?.text = "${offers.late.points} ${itemView.context.getString(R.string.points_small)}!"
            itemView.findViewById<TextView>(R.id.tvStationLaterTime)?.text =
                    "${DateUtils.getFormattedTime(offers.late.start ?: "")?.replaceAfter(" ", "")} - ${
                        DateUtils.getFormattedTime(
                            offers.late.end ?: ""
                        )
                    }"
        }
        itemView.findViewById<TextView>(R.id.tvStationName)?.text = "Enter ${offers.station?.name} Station"
        // A null average, like a null expiration below, is formatted from an empty string.
        itemView.findViewById<TextView>(R.id.tvStationAvgTime)?.text =
            (DateUtils.getFormattedTime(offers.average ?: ""))
        itemView.findViewById<TextView>(R.id.tvValidTill)?.text =
            "${itemView.context?.getString(R.string.valid_till)} ${DateUtils.getFormattedTimeForRewards(offers.expiration ?: "")}"
    }
}
