/*
 * Backs the redeem list with two row kinds: a points header for view type 1 and a gift-card row
 * for any other type. Each item's getViewType picks its kind. addItems brings in a new list
 * through DiffUtil, which matches rows by view type and compares them with equals to find the
 * positions that changed. Binding reads fixed slots rather than the position, so the list is laid
 * out with the RedeemPoints item first and the GiftItem second.
 */
package com.app.bart.ui.myBart.tripRewards.redeem

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.bartRewards.redeem.GiftItem
import com.app.bart.model.bartRewards.redeem.RedeemItem
import com.app.bart.model.bartRewards.redeem.RedeemPoints
import com.app.bart.ui.myBart.tripRewards.redeem.redeemViewHolder.RedeemGiftCardsViewHolder
import com.app.bart.ui.myBart.tripRewards.redeem.redeemViewHolder.RedeemPointsViewHolder

class RedeemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * holds the redeem adapter items
         */
        private val redeemItems: ArrayList<RedeemItem> = arrayListOf()

        /**
         *  Returns the viewHolder based on the viewType
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val viewHolder: RecyclerView.ViewHolder
            // View type 1 inflates layout_redeem_tab for RedeemPointsViewHolder. Every other type
            // inflates layout_redeem_points_item for RedeemGiftCardsViewHolder.
            if (viewType == 1) {
                viewHolder = RedeemPointsViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.layout_redeem_tab, parent, false)
                )
            } else {
                viewHolder =
                    RedeemGiftCardsViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.layout_redeem_points_item, parent, false)
                    )
            }
            return viewHolder
        }

        /**
         * Binds the data to the views based on the viewHolder
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The position is not used here. A type-1 holder always gets element 0 cast to
            // RedeemPoints, and any other holder gets element 1 cast to GiftItem. A list in
            // another order, or with fewer than two items, ends in a cast or index exception.
            if (holder.itemViewType == 1) {
                (holder as RedeemPointsViewHolder).bind(redeemItems[0] as RedeemPoints)
            } else {
                (holder as RedeemGiftCardsViewHolder).bind(redeemItems[1] as GiftItem)
            }
        }

        /**
         * Returns the viewType based on the redeem adapter items
         */
        override fun getItemViewType(position: Int): Int {
            // The type comes from the item itself, so the order of redeemItems decides which
            // holder each row gets.
            return redeemItems[position].getViewType()
        }

        /**
         * Returns the total number of items in the list
         */
        override fun getItemCount(): Int {
            return redeemItems.size
        }

        /**
         * Replaces the existing list with the new items
         */
        fun addItems(redeemItems: ArrayList<RedeemItem>) {
            // Example: old [points, gift] and new [points, gift'] match by type at both positions.
            // If equals reports gift and gift' as different, only position 1 fails
            // areContentsTheSame, so a single change is dispatched there.
            val diffResult =
                DiffUtil.calculateDiff(HomeDiffUtil(this.redeemItems, redeemItems))
            diffResult.dispatchUpdatesTo(this)
            this.redeemItems.clear()
            this.redeemItems.addAll(redeemItems)
        }

        /**
         * Has the logic for comparing old and new items and diff findings
         */
        class HomeDiffUtil(
            private val oldList: ArrayList<RedeemItem>,
            private val newList: ArrayList<RedeemItem>
        ) : DiffUtil.Callback() {

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Two rows count as the same item when their view types match. This means at most
                // one row per type is tracked separately.
                return oldList[oldItemPosition].getViewType() == newList[newItemPosition].getViewType()
            }

            override fun getOldListSize(): Int {
                return oldList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // This relies on RedeemItem equality. DiffUtil calls it only for pairs that
                // areItemsTheSame has already matched.
                return oldList[oldItemPosition] == newList[newItemPosition]
            }

        }
    }
