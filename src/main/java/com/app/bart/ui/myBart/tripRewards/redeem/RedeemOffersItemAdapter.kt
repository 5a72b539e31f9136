/*
 * Drives a RecyclerView of gift cards in which each row has three reward buttons. A button turns
 * blue when the user's earned points reach that tier's cost, and grey otherwise; tapping a blue
 * button opens RedeemRewardActivity with the card, the point cost and the tier value. The adapter
 * holds one GiftItem whose points data every row reads, plus its own card list that addItems
 * fills. Each holder looks up the tier costs in bind to colour the buttons, and again at tap time
 * in the listeners set in init, using the same matching rules, so colour and action agree.
 */
package com.app.bart.ui.myBart.tripRewards.redeem

import android.content.Intent
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.bartRewards.offers.PointValues
import com.app.bart.model.bartRewards.redeem.GiftCard
import com.app.bart.model.bartRewards.redeem.GiftItem
import com.app.bart.ui.myBart.tripRewards.RedeemRewardActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class RedeemOffersItemAdapter(
    private val giftItem: GiftItem
) : RecyclerView.Adapter<RedeemOffersItemAdapter.TrainsViewHolder>() {
    /**
     * The adapter owns this list: addItems copies the caller's cards into it rather than keeping
     * the caller's reference.
     */
    private val listGiftItem = ArrayList<GiftCard>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrainsViewHolder {
        return TrainsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_redeem_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: TrainsViewHolder, position: Int) {
        holder.bind(listGiftItem[position])
    }

    override fun getItemCount(): Int {
        return listGiftItem.size
    }


    /**
     * Replaces the whole list and redraws every row; an empty list leaves the adapter with no
     * rows.
     */
    fun addItems(listGiftItem: ArrayList<GiftCard>) {
        this.listGiftItem.clear()
        this.listGiftItem.addAll(listGiftItem)
        notifyDataSetChanged()
    }

    inner class TrainsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set by bind and read by the click listeners in init. Listeners are attached once per
         * holder, but a recycled holder is rebound to other cards, so a tap sends whichever card
         * the row shows now.
         */
        private var giftCard: GiftCard? = null

        fun bind(giftCard: GiftCard?) {
            this.giftCard = giftCard
            // Point cost of the value-5 tier. With no such tier the cost falls back to 0, so
            // checkPoints passes for any non-negative balance and the button shows as available.
            val value5 = giftItem.points.pointsValue.find { it.value == 5L }?.points ?: 0L
            val value10 = giftItem.points.pointsValue.find { it.value == 10L }?.points ?: 0L
            // The third button accepts a tier of value 25 or 20, whichever comes first in the
            // list; for example, a list holding only a 20 tier that costs 4000 points gives 4000
            // here.
            val value25 =
                giftItem.points.pointsValue.find { it.value == 25L || it.value == 20L }?.points
                    ?: 0L

            itemView.findViewById<TextView>(R.id.tvPoints).text = giftCard?.name
            // A grey placeholder shows until the thumbnail loads into the card image.
            Glide.with(itemView.context)
                .setDefaultRequestOptions(
                    RequestOptions()
                        .placeholder(R.color.colorGreyLight)
                )
                .load(giftCard?.thumbnail)
                .into(itemView.findViewById<ImageView>(R.id.ivCard))
            // Each button gets both its text colour and its background in either branch, because a
            // recycled view keeps the styling from its previous card.
            if (checkPoints(giftItem.points.earnedPoints, value5)) {
                itemView.findViewById<TextView>(R.id.tvFiveDollar)
                    .setTextColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.colorBlueDark
                        )
                    )
                itemView.findViewById<TextView>(R.id.tvFiveDollar)
                    .setBackgroundResource(R.drawable.blue_rounded)
            } else {
                itemView.findViewById<TextView>(R.id.tvFiveDollar)
                    .setTextColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.colorGreyTrip
                        )
                    )
                itemView.findViewById<TextView>(R.id.tvFiveDollar)
                    .setBackgroundResource(R.drawable.rounded_grey)
            }
            if (checkPoints(giftItem.points.earnedPoints, value10)) {
                itemView.findViewById<TextView>(R.id.tvTenDollar)
                    .setTextColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.colorBlueDark
                        )
                    )
                itemView.findViewById<TextView>(R.id.tvTenDollar)
                    .setBackgroundResource(R.drawable.blue_rounded)
            } else {
                itemView.findViewById<TextView>(R.id.tvTenDollar)
                    .setTextColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.colorGreyTrip
                        )
                    )
                itemView.findViewById<TextView>(R.id.tvTenDollar)
                    .setBackgroundResource(R.drawable.rounded_grey)
            }
            if (checkPoints(giftItem.points.earnedPoints, value25)) {
                itemView.findViewById<TextView>(R.id.tvTwentyFiveDollar)
                    .setTextColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.colorBlueDark
                        )
                    )
                itemView.findViewById<TextView>(R.id.tvTwentyFiveDollar)
                    .setBackgroundResource(R.drawable.blue_rounded)
            } else {
                itemView.findViewById<TextView>(R.id.tvTwentyFiveDollar)
                    .setTextColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.colorGreyTrip
                        )
                    )
                itemView.findViewById<TextView>(R.id.tvTwentyFiveDollar)
                    .setBackgroundResource(R.drawable.rounded_grey)
            }
        }

        /**
         * The listeners repeat bind's tier lookups when tapped and launch only if the balance
         * check passes, so a grey button does nothing.
         */
        init {
            itemView.findViewById<TextView>(R.id.tvFiveDollar).setOnClickListener {
                val value = giftItem.points.pointsValue.find { it.value == 5L }?.points ?: 0L
                if (checkPoints(giftItem.points.earnedPoints, value)) {
                    val intent = Intent(itemView.context, RedeemRewardActivity::class.java)
                    // The cast selects the Parcelable overload of putExtra; giftCard is still null
                    // if bind has not yet run.
                    intent.putExtra("data", giftCard as Parcelable?)
                    intent.putExtra("points", value)
                    // The fixed 5 matches the tier value searched for two lines above; the
                    // ten-dollar listener below sends 10 in the same way.
                    intent.putExtra("value", 5)
                    // FLAG_ACTIVITY_SINGLE_TOP reuses RedeemRewardActivity when it is already on
                    // top of the stack instead of stacking a second copy.
                    itemView.context.startActivity(
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                        )
                    )
                }
            }

            itemView.findViewById<TextView>(R.id.tvTenDollar).setOnClickListener {
                val value = giftItem.points.pointsValue.find { it.value == 10L }?.points ?: 0L
                if (checkPoints(giftItem.points.earnedPoints, value)) {
                    val intent = Intent(itemView.context, RedeemRewardActivity::class.java)
                    intent.putExtra("data", giftCard as Parcelable?)
                    intent.putExtra("points", value)
                    intent.putExtra("value", 10)
                    itemView.context.startActivity(
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                        )
                    )
                }
            }
            itemView.findViewById<TextView>(R.id.tvTwentyFiveDollar).setOnClickListener {
                // Keeps the matched tier itself, not just its points, so the extra below can send
                // 25 or 20. With no match, the cost is 0 and the value falls back to 20.
                val tier =
                    giftItem.points.pointsValue.find { it.value == 25L || it.value == 20L }
                val value = tier?.points ?: 0L
                if (checkPoints(giftItem.points.earnedPoints, value)) {
                    val intent = Intent(itemView.context, RedeemRewardActivity::class.java)
                    intent.putExtra("data", giftCard as Parcelable?)
                    intent.putExtra("points", value)
                    // The extra sends the value of the matched tier whose points were checked.
                    intent.putExtra("value", tier?.value?.toInt() ?: 20)
                    itemView.context.startActivity(
                        intent.addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                        )
                    )
                }
            }
        }

        /**
         * True when earned equals or exceeds the cost; for example, 500 earned passes against a
         * 500-point tier, and 499 does not.
         */
        fun checkPoints(earned: Long, value: Long): Boolean {
            return earned >= value
        }
    }
}
