/*
 * Binds the points summary row. It shows the earned points and the hint title, then draws an arc
 * chart whose filled share is earned points over earned plus remaining. The chart's series are
 * cleared before the new ones are added, so redraws do not stack.
 */
package com.app.bart.ui.myBart.tripRewards.redeem.redeemViewHolder

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.bartRewards.redeem.RedeemPoints
import com.hookedonplay.decoviewlib.DecoView
import com.hookedonplay.decoviewlib.charts.SeriesItem
import com.hookedonplay.decoviewlib.events.DecoEvent

class RedeemPointsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(redeemPoints: RedeemPoints) {
        with(itemView) {

            findViewById<TextView>(R.id.tvPointsEarned)?.text = redeemPoints.earnedPoints.toString()
            findViewById<TextView>(R.id.tvTitle).text = context.getString(R.string.redeem_hint)


            // Share of earned points out of the total, as a percentage
            val progress = redeemPoints.earnedPoints * 100.0f /
                    (redeemPoints.earnedPoints + redeemPoints.remainingPoint)
            // redeemPoints.color is a color resource id, so it is resolved to an ARGB value before
            // drawing.
            setDecorView(this, progress, ContextCompat.getColor(context, redeemPoints.color))
        }
    }


    private fun setDecorView(itemView: View, pointsEarned: Float, color: Int) {
        val decoView = itemView.findViewById<DecoView>(R.id.dynamicArcView)
        decoView?.configureAngles(270, 0)
        val backRangeColor = Color.argb(255, 218, 218, 218)
        // The grey background series spans the full 0–100 range at position 100, starting hidden,
        // so it acts as the empty track.
        val backgroundSeries = SeriesItem.Builder(
            backRangeColor
        ).setRange(0f, 100f, 100f)
            .setInitialVisibility(false)
            .setLineWidth(32f).build()

        // Series from an earlier bind are cleared first, so recycled rows show only this item's arcs.
        decoView?.deleteAll()
        decoView?.addSeries(backgroundSeries)

        // The foreground series uses the same 0–100 scale with position pointsEarned, so its arc
        // length matches the percentage.
        val seriesItem1 = SeriesItem.Builder(color)
            .setRange(0f, 100f, pointsEarned)
            .setLineWidth(32f)
            .build()

        decoView?.addSeries(seriesItem1)
        // The show event is queued with a 1000 ms delay and a 2000 ms duration.
        decoView?.addEvent(
            DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                .setDelay(1000)
                .setDuration(2000)
                .build()
        )
    }
}
