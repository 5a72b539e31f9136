/*
 * Callbacks an offers list item raises for redeem, unsubscribe, links, email and survey answers.
 */
package com.app.bart.ui.myBart.tripRewards.offers

interface OnAdapterItemClick {
    fun onRedeemButtonClick()
    fun onUnsubscribe()
    fun openLinkWeb(link: String, type: Int)
    fun openEmailClient()
    fun onSubmitAnswer(cid: String, qid: String, answer: String)
}
