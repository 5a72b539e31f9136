/*
 * The points row of the redeem list: earned and remaining counts, point values and a mutable
 * color, with view type TYPE_POINTS.
 */
package com.app.bart.model.bartRewards.redeem

import com.app.bart.model.bartRewards.offers.PointValues

data class RedeemPoints(
    val earnedPoints: Long,
    val remainingPoint: Long,
    val pointsValue: ArrayList<PointValues>,
    var color: Int
) : RedeemItem() {

    override fun getViewType(): Int = TYPE_POINTS;

}
