/*
 * A redeem list entry that pairs gift cards with points and uses the gift-card view type.
 */
package com.app.bart.model.bartRewards.redeem

data class GiftItem(
    val giftCards: ArrayList<GiftCard>,
    var points: RedeemPoints
): RedeemItem() {
    override fun getViewType(): Int = RedeemItem.TYPE_GIFT_CARDS

}
