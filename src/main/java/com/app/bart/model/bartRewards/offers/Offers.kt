/*
 * Holds one offer's station, average, early and late windows and expiration, all nullable; isFirst
 * is the only mutable field and starts false.
 */
package com.app.bart.model.bartRewards.offers

data class Offers(
    val average: String? = null,
    val late: EalrlyOrLateData? = null,
    val station: Station? = null,
    val early: EalrlyOrLateData? = null,
    val expiration:String? = null,
    var isFirst: Boolean? = false,
): RewardItem(){
    /**
     * Returns 2, which tells offer rows apart from campaign rows, which return 4.
     */
    override fun getViewType(): Int {
    // View type for offer rows
    return 2;

    }
}
