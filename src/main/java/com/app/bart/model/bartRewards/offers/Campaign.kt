package com.app.bart.model.bartRewards.offers

import java.util.ArrayList

/**
 * A campaign row wraps a list of items, which may be empty.
 */
data class Campaign(
    val data: ArrayList<CampaignDataItem>

): RewardItem(){
    /**
     * This must stay distinct from the 2 returned by Offers so the two row kinds are not confused.
     */
    override fun getViewType(): Int {
      // View type for campaign rows
      return 4;
    }
}
