/*
 * Binds one gift-card row. It shows the point cost of three value tiers and fills a nested
 * two-column grid with that item's gift cards. Each tier is looked up by its dollar value in the
 * item's point values, and a missing tier shows as "0 pts". The grid's adapter is rebuilt on every
 * bind, so a recycled row never keeps the cards of an earlier item.
 */
package com.app.bart.ui.myBart.tripRewards.redeem.redeemViewHolder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.bartRewards.offers.PointValues
import com.app.bart.model.bartRewards.redeem.GiftItem
import com.app.bart.ui.myBart.tripRewards.redeem.RedeemOffersItemAdapter
import com.app.bart.utils.GridSpacingItemDecoration

class RedeemGiftCardsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.setOnClickListener { }
    }

    fun bind(giftItem: GiftItem) {
        with(itemView) {
            // find returns the first entry whose value matches. If both a 20 and a 25 entry exist,
            // the top tier uses whichever comes first in the list.
            val fiveDollarPoints = giftItem.points.pointsValue.find { it.value == 5L }
            val tenDollarPoints = giftItem.points.pointsValue.find { it.value == 10L }
            // The highest tier may be either a $25 or a $20 card
            val twentyFiveDollarPoints: PointValues? =
                giftItem.points.pointsValue.find { it.value == 25L || it.value == 20L }

            val fiveDollarPointsString = "${fiveDollarPoints?.points ?: 0L} pts"
            val tenDollarPointsString = "${tenDollarPoints?.points ?: 0L} pts"
            val twentyFiveDollarPointsString = "${twentyFiveDollarPoints?.points ?: 0L} pts"

            findViewById<TextView>(R.id.tvPointsFiveDollar)?.text = fiveDollarPointsString
            findViewById<TextView>(R.id.tvPointsTenDollar)?.text = tenDollarPointsString
            findViewById<TextView>(R.id.tvPointsTwentyFiveDollar)?.text = twentyFiveDollarPointsString

            // A fresh layout manager and adapter are set on each bind, replacing the ones left by
            // the previous item bound to this holder.
            findViewById<RecyclerView>(R.id.rvOffersToRedeem).layoutManager =
                GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
            val adapter = RedeemOffersItemAdapter(giftItem)
            findViewById<RecyclerView>(R.id.rvOffersToRedeem).adapter = adapter
            // Decorations add up, so the spacing decoration is only added when none is present.
            if (findViewById<RecyclerView>(R.id.rvOffersToRedeem).itemDecorationCount == 0) {
                findViewById<RecyclerView>(R.id.rvOffersToRedeem).addItemDecoration(GridSpacingItemDecoration(2, 20, true))
            }
            // Cards are added after the adapter is attached to the RecyclerView.
            adapter.addItems(giftItem.giftCards)
        }
    }
}
