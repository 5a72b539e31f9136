/*
 * Base for rewards list entries. getViewType lets callers tell entry kinds apart, and the shown
 * subclasses return the TYPE_ codes below.
 */
package com.app.bart.model.bartRewards.offers

abstract class RewardItem {
    abstract fun getViewType(): Int

    companion object {
        const val TYPE_POINTS = 1
        const val TYPE_OFFERS = 2
        const val TYPE_SURVEY=3
        const val TYPE_CAMPAIGN=4
        const val TYPE_BOTTOM=5
    }
}
