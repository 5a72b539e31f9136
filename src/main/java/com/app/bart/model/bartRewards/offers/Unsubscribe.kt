/*
 * Bottom-type rewards row carrying a message, which is empty when not given.
 */
package com.app.bart.model.bartRewards.offers

data class Unsubscribe(
    val message:String = "")
        : RewardItem()
{
    override fun getViewType(): Int {
        return RewardItem.TYPE_BOTTOM
    }
}
