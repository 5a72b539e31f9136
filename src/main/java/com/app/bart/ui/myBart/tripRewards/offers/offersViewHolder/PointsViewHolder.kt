/*
 * Fills one rewards-offer row with the user's name and Clipper ID, the earned points, the point
 * cost of three reward tiers, a hint chosen by comparing earned points against those costs, and an
 * animated progress arc. Click listeners are attached once, when the holder is created, while bind
 * runs on every recycle. The user's name and ID come from a UserProfile stored in PrefsManager,
 * not from the Points model. The arc's fill is the earned share of earned plus remaining points,
 * and the setDecorView extension draws it.
 */
package com.app.bart.ui.myBart.tripRewards.offers.offersViewHolder

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.app.bart.R
import com.app.bart.model.bartRewards.offers.Points
import com.app.bart.ui.myBart.tripRewards.offers.OnAdapterItemClick
import com.app.bart.utils.PrefsManager
import com.auth0.android.result.UserProfile
import com.hookedonplay.decoviewlib.DecoView
import com.hookedonplay.decoviewlib.charts.SeriesItem
import com.hookedonplay.decoviewlib.events.DecoEvent

class PointsViewHolder(itemView: View, onAdapterItemClick: OnAdapterItemClick) :
    RecyclerView.ViewHolder(itemView) {
    private var points: Points? = null
    /**
     * These listeners only forward to the callback and read no bound data, so they stay valid
     * however often the holder is rebound.
     */
    init {
        itemView.findViewById<TextView>(R.id.tvRedeemPoints).setOnClickListener {
            onAdapterItemClick.onRedeemButtonClick()
        }
        itemView.findViewById<TextView>(R.id.tvUnSubscribed).setOnClickListener {
            onAdapterItemClick.onUnsubscribe()
        }
    }


    fun bind(points: Points) {
        this.points = points

        // The profile is read from preferences on every bind; with no stored profile the name is
        // blank, and missing metadata keys become empty strings.
        val profile = PrefsManager.get().getObject(
            "PREF_PROFILE_DATA",
            UserProfile::class.java
        )
        itemView.findViewById<TextView>(R.id.tvNameUser).text =
            if (profile != null)
                (profile.userMetadata?.get("first_name") ?: "") as String + " " +
                        (profile.userMetadata?.get("last_name") ?: "") as String
            else ""

        itemView.findViewById<TextView>(R.id.tvClipperId).text =
            (profile?.userMetadata?.get("clipper_id")
                ?: "") as String
        itemView.findViewById<TextView>(R.id.tvPointsEarned)?.text = points.earnedPoints.toString()
        // Each tier is looked up by its value, and its points field is the cost shown; a tier
        // absent from pointsValue gets a cost of 0.
        val fivePoints = points.pointsValue.find { it.value==5L }
        val fivePointsDollars = fivePoints?.points ?: 0L
        val tenPoints = points.pointsValue.find { it.value==10L }
        val tenPointsDollars = tenPoints?.points ?: 0L
        // The top reward tier is valued at either 25 or 20
        val twentyFivePoints = points.pointsValue.find { it.value==25L || it.value==20L}
        val twentyFivePointsDollars = twentyFivePoints?.points ?: 0L

        // Tiers are tested from highest to lowest, so the first cost reached wins; with costs 500,
        // 1000 and 2000 and 1200 earned, the second branch runs.
        if (points.earnedPoints >= twentyFivePointsDollars) {
           itemView.findViewById<TextView>(R.id.tvMorePoints)?.text=itemView.context.getString(R.string.choose_any_rewards)
        } else if (points.earnedPoints >= tenPointsDollars) {
            itemView.findViewById<TextView>(R.id.tvMorePoints)?.text=itemView.context.getString(R.string.choose_dollar_ten_any_rewards)
        }else if (points.earnedPoints >= fivePointsDollars) {
            itemView.findViewById<TextView>(R.id.tvMorePoints)?.text=itemView.context.getString(R.string.choose_dollar_five_any_rewards)
        }else {
            // Reached only when earned points are below the smallest tier cost, and it shows
            // remainingPoint between the two hint strings.
            itemView.findViewById<TextView>(R.id.tvMorePoints)?.text=itemView.context.getString(R.string.need_points_hint)+" "+points.remainingPoint+" "+itemView.context.getString(R.string.more_points_hint)
        }
        itemView.findViewById<TextView>(R.id.tvPointsFiveDollar)?.text = fivePointsDollars.toString() + " " +itemView.context.getString(R.string.points_small)
        itemView.findViewById<TextView>(R.id.tvPointsTenDollar)?.text = tenPointsDollars.toString()+" "+itemView.context.getString(R.string.points_small)
        itemView.findViewById<TextView>(R.id.tvPointsTwentyFiveDollar)?.text = twentyFivePointsDollars.toString()+" "+itemView.context.getString(R.string.points_small)
        // The fill is a percentage from 0 to 100; for example, 30 earned and 70 remaining gives 30
        // * 100 / 100 = 30.
        val initialValue =
            points.earnedPoints.times(100f) / (points.earnedPoints + points.remainingPoint)

        itemView.setDecorView(
            initialValue,
            ContextCompat.getColor(itemView.context, points.color)
        )

    }

    private fun View.setDecorView(initialValue: Float, color: Int) {
        val dynamicArcView = findViewById<DecoView>(R.id.dynamicArcView)
        // Series and events from an earlier bind are cleared before the new ones are added.
        dynamicArcView?.deleteAll()
        // Sets the arc's sweep and rotation before any series is added.
        dynamicArcView?.configureAngles(270, 0)
        // A grey background track spanning the full 0 to 100 range, built hidden so that it
        // appears only through the show event below.
        val backSeries1 = SeriesItem.Builder(Color.argb(255, 218, 218, 218))
            .setRange(0f, 100f, 100f)
            .setInitialVisibility(false)
            .setLineWidth(32f)
            .build()
        dynamicArcView?.addSeries(backSeries1)
        // The foreground series uses the same 0 to 100 range as the background, so initialValue
        // maps directly onto the track; its colour comes from points.color.
        val series1 = SeriesItem.Builder(color)
            .setRange(0f, 100f, initialValue)
            .setLineWidth(32f)
            .build()
        dynamicArcView?.addSeries(series1)
        // An EVENT_SHOW event is queued to start 1000 ms after binding and run for 2000 ms.
        val arcAnim = DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
            .setDelay(1000)
            .setDuration(2000)
            .build()
        dynamicArcView?.addEvent(arcAnim)
    }
}
