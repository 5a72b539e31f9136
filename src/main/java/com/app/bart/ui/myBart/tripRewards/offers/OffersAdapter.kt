/*
 * A multi-type RecyclerView adapter for the rewards offers list. Each RewardItem reports its row
 * kind through getViewType(): 1 is points, 2 is station offers, 3 is survey, 4 is campaign, and
 * any other value inflates the unsubscribe row. onBindViewHolder casts the item to the model class
 * that matches its type, so an item's class must agree with the type it reports. addItems diffs
 * the current list against the new one with HomeDiffUtil, dispatches the updates, and then
 * replaces the contents.
 */
package com.app.bart.ui.myBart.tripRewards.offers

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.bartRewards.offers.Campaign
import com.app.bart.model.bartRewards.offers.Offers
import com.app.bart.model.bartRewards.offers.Points
import com.app.bart.model.bartRewards.offers.RewardItem
import com.app.bart.model.bartRewards.offers.Survey
import com.app.bart.ui.myBart.tripRewards.offers.offersViewHolder.CampaignViewHolder
import com.app.bart.ui.myBart.tripRewards.offers.offersViewHolder.OffersStationViewHolder
import com.app.bart.ui.myBart.tripRewards.offers.offersViewHolder.PointsViewHolder
import com.app.bart.ui.myBart.tripRewards.offers.offersViewHolder.SurveyViewHolder
import com.app.bart.ui.myBart.tripRewards.offers.offersViewHolder.UnsubscribeViewHolder

/**
 * Shared with the points, survey and unsubscribe holders; the station and campaign holders do not
 * receive it.
 */
class OffersAdapter(
    private val onAdapterItemClick: OnAdapterItemClick
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val rewardItems = arrayListOf<RewardItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_new_offers_trip, parent, false)
                PointsViewHolder(view, onAdapterItemClick)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_offers_item, parent, false)
                OffersStationViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_survay_item, parent, false)
                SurveyViewHolder(view, onAdapterItemClick)
            }
            4 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_campaign_item, parent, false)
                CampaignViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_unsubscribe, parent, false)
                UnsubscribeViewHolder(view, onAdapterItemClick)
            }


        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // A model whose class does not match its reported type fails here with a
        // ClassCastException.
        when (holder.itemViewType) {
            1 -> (holder as PointsViewHolder).bind(rewardItems[position] as Points)
            2 -> (holder as OffersStationViewHolder).bind(rewardItems[position] as Offers)
            4 -> (holder as CampaignViewHolder).bind(rewardItems[position] as Campaign)
            3 -> (holder as SurveyViewHolder).bind(rewardItems[position] as Survey)
            5 -> (holder as UnsubscribeViewHolder).bind()

        }
    }

    override fun getItemViewType(position: Int): Int {
        return rewardItems[position].getViewType()
    }

    override fun getItemCount(): Int = rewardItems.size

    /**
     * calculateDiff runs on the calling thread; the list is then cleared and refilled with
     * references to the caller's elements.
     */
    fun addItems(homeItems: ArrayList<RewardItem>) {
        val diffUtil = DiffUtil.calculateDiff(HomeDiffUtil(rewardItems, homeItems))
        diffUtil.dispatchUpdatesTo(this)
        rewardItems.clear()
        rewardItems.addAll(homeItems)

    }

    /**
     * Two items count as the same item when their view types match. For example, comparing old
     * [Points, Survey] with new [Points, Campaign] pairs the two Points items and treats Survey to
     * Campaign as a removal and an insertion.
     */
    class HomeDiffUtil(
        private val oldList: ArrayList<RewardItem>,
        private val newList: ArrayList<RewardItem>
    ) : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].getViewType() == newList[newItemPosition].getViewType()
        }

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Uses the models' own equals, so whether a matched row counts as changed depends on
            // how each RewardItem class defines equality.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

    }
}
