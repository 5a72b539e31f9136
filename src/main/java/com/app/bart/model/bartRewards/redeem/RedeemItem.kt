/*
 * Base for redeem list rows; each subclass returns one of these view type constants.
 */
package com.app.bart.model.bartRewards.redeem

abstract class RedeemItem {

    abstract fun getViewType(): Int;

    companion object{
        const val TYPE_POINTS = 1;
        const val TYPE_GIFT_CARDS = 2;
    }
}
