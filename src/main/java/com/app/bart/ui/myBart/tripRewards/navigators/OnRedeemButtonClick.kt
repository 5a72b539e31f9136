/*
 * A single callback that an implementer receives when a redeem button is tapped.
 */
package com.app.bart.ui.myBart.tripRewards.navigators

interface OnRedeemButtonClick {
    fun redeemClick()
}
