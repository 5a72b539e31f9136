/*
 * Survey row in the rewards list, with question text, optional response options, points, ids and
 * expiration. Every field is nullable and defaults to null.
 */
package com.app.bart.model.bartRewards.offers

data class Survey(
        val survey:String? = null,
        val responses:List<ResponsesItem?>? = null,
        val qid:String? = null,
        val points:Long? = null,
        val cid:String? = null,
        val expiration:String? = null
): RewardItem()
{
    override fun getViewType(): Int {
        return RewardItem.TYPE_SURVEY
    }
}
