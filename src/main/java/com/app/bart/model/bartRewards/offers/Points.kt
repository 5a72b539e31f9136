/*
 * Points summary row for rewards: earned and remaining totals, a PointValues list, and a mutable
 * color.
 */
package com.app.bart.model.bartRewards.offers

data class Points (
    val earnedPoints:Long,
    val remainingPoint:Long,
    val pointsValue: ArrayList<PointValues>,
    var color: Int
        ): RewardItem()
{
    override fun getViewType(): Int {
        return RewardItem.TYPE_POINTS
    }
}
