/*
 * A RecyclerView adapter that shows one row per campaign. addItems replaces the whole backing list
 * and redraws everything. Each holder sets the points text, title and description, and loads the
 * thumbnail through Glide with a color placeholder.
 */
package com.app.bart.ui.myBart.tripRewards.offers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.bartRewards.offers.CampaignDataItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class CampaignItemAdapter : RecyclerView.Adapter<CampaignItemAdapter.CampaignViewHolder>() {
    /**
     * Owned by the adapter; addItems copies the element references in, so later changes to the
     * caller's list are not seen here.
     */
    private val campaignItems = arrayListOf<CampaignDataItem>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CampaignViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_campaign_sinlge_item, parent, false)
        return CampaignViewHolder(view)
    }

    override fun onBindViewHolder(holder: CampaignViewHolder, position: Int) =
        holder.bind(campaignItems[position])

    override fun getItemCount(): Int = campaignItems.size

    /**
     * Clears before adding, so each call fully replaces the rows; notifyDataSetChanged then
     * rebinds every row with no per-item change events.
     */
    fun addItems(campaignItems: ArrayList<CampaignDataItem>) {
        this.campaignItems.clear()
        this.campaignItems.addAll(campaignItems)
        notifyDataSetChanged()
    }

    inner class CampaignViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The parameter is nullable, so a null item, or a null field, comes out through the
         * template as the text "null", for example "null points!".
         */
        fun bind(campaignDataItem: CampaignDataItem?) {
            itemView.apply {
                findViewById<TextView>(R.id.tvPoints).text =
                    "${campaignDataItem?.points} ${itemView.context.getString(R.string.points_small)}!"
                findViewById<TextView>(R.id.tvTitleCampaign).text = campaignDataItem?.title
                findViewById<TextView>(R.id.tvSubTitleCampaign).text = campaignDataItem?.description
                // Glide is bound to the item view's context; the placeholder color shows in
                // ivExtraRewards until the thumbnail loads.
                Glide.with(this@CampaignViewHolder.itemView.context)
                    .setDefaultRequestOptions(
                        RequestOptions()
                            .placeholder(R.color.colorBlueNormal)
                    )
                    .load(campaignDataItem?.thumbnail)
                    .into(findViewById<ImageView>(R.id.ivExtraRewards))
            }
        }
    }
}
