/*
 * Binds one Campaign to a row that lists its entries in a nested RecyclerView and shows the date
 * the campaign is valid through.
 */
package com.app.bart.ui.myBart.tripRewards.offers.offersViewHolder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.bart.R
import com.app.bart.model.bartRewards.offers.Campaign
import com.app.bart.ui.myBart.tripRewards.offers.CampaignItemAdapter
import com.app.bart.utils.DateUtils

class CampaignViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(campaign: Campaign) {
        // A new adapter and layout manager are set on every bind, so a recycled row drops its old
        // list.
        val adapter = CampaignItemAdapter()
        itemView.findViewById<RecyclerView>(R.id.rvCampaign)?.layoutManager = LinearLayoutManager(itemView.context)
        itemView.findViewById<RecyclerView>(R.id.rvCampaign)?.adapter = adapter
        adapter.addItems(campaign.data)

        // With no entries, the date label is not written and keeps whatever text it had before.
        if (campaign.data.isNotEmpty()) {
            // The last entry's end is used; for example, three entries give index 2. A null entry
            // or end passes an empty string to the formatter.
            val last = campaign.data.size - 1
            itemView.findViewById<TextView>(R.id.tvValidTill)?.text =
                "${itemView.context?.getString(R.string.valid_through)} ${
                    DateUtils.getFormattedTimeForRewards(
                        campaign.data[last]?.end ?: ""
                    )
                }"
        }
    }
}
