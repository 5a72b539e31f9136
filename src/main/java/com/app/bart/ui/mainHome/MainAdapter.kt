/*
 * Shows the real-time departures of the first station in a StationResponse as a list of rows, one
 * per EtdItem. Each row gets a platform header only when its first estimate's platform differs
 * from the row above. Each row shows up to three estimates with time and car count, styled by the
 * estimate's cancel and car flags. The bound rows and the adapter share one trainsList, which
 * addItems refills in place. Each holder also loops a Lottie progress animation for as long as its
 * view is attached.
 */
package com.app.bart.ui.mainHome

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.app.bart.R
import com.app.bart.model.realTimeEstimate.EstimateItem
import com.app.bart.model.realTimeEstimate.EtdItem
import com.app.bart.model.station.StationResponse
import com.app.bart.utils.StrikeThroughTextView

class MainAdapter(private val station: StationResponse?) : RecyclerView.Adapter<MainAdapter.TrainsViewHolder>() {

    /**
     * Read from the first station entry's etd list. The list is empty when any link in the chain
     * is null. The adapter keeps this one list object, and addItems clears and refills it rather
     * than swapping it.
     */
    private val trainsList: ArrayList<EtdItem> = station?.realTime?.root?.station?.get(0)?.etd ?: ArrayList()

    /**
     * Inner, so bind can read trainsList for the previous row and call the adapter's
     * setDataBasedOnFlags.
     */
    inner class TrainsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Holds the item from the latest bind; every later read in bind goes through it.
        private var trainItem: EtdItem? = null

        init {
            startCheckAnimation()
        }

        private fun startCheckAnimation() {
            // Eleven evenly spaced keyframes from 0 to 1, so one five-second cycle sweeps the
            // Lottie progress across its whole range.
            val valueAnimator = ValueAnimator.ofFloat(0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f)
                    .setDuration(5000)
            valueAnimator.addUpdateListener {
                val progress = it.animatedValue as Float
                itemView.findViewById<LottieAnimationView>(R.id.ivSignal).progress = progress
            }
            // Progress is checked right after inflation, so the looping animation starts once per
            // holder; it stops while the item view is out of the window and starts again when the
            // view is attached. Rebinding never restarts it.
            if (itemView.findViewById<LottieAnimationView>(R.id.ivSignal).progress == 0f) {
                valueAnimator.repeatCount = ValueAnimator.INFINITE
                valueAnimator.start()
                itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        if (!valueAnimator.isStarted) valueAnimator.start()
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        valueAnimator.cancel()
                    }
                })

            }
        }


        fun bind(itemTrain: EtdItem?) {
            this.trainItem = itemTrain
            val plate = ArrayList<String?>()
            trainItem?.estimate?.forEach {
                if (!plate.contains(it?.platform)) {
                    plate.add(it?.platform ?: "")
                }
            }
            // The header depends on the adapter position. RecyclerView.NO_POSITION is -1, and then
            // the header is hidden. Row 0 always shows it. Any later row shows it only when its
            // platform changes. For example, platforms 1, 1, 2 give headers on rows 0 and 2 only.
            when (absoluteAdapterPosition) {

                -1 -> {
                    itemView.findViewById<TextView>(R.id.tvPlatform).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvArrivingNext).visibility = View.GONE

                }

                0 -> {
                    itemView.findViewById<TextView>(R.id.tvPlatform).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvPlatform).text = itemView.context.getString(R.string.platform_s, trainItem?.estimate?.getOrNull(0)?.platform)

                    itemView.findViewById<TextView>(R.id.tvArrivingNext).visibility = View.VISIBLE
                }

                else -> {

                    val p = trainItem?.estimate?.getOrNull(0)?.platform
                    // Compares with the previous row's first estimate in trainsList. When both
                    // platforms are null they count as equal, so the header stays hidden.
                    val p1 = trainsList[absoluteAdapterPosition - 1]?.estimate?.getOrNull(0)?.platform
                    if (p == p1) {
                        itemView.findViewById<TextView>(R.id.tvPlatform).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvArrivingNext).visibility = View.GONE

                    } else {
                        itemView.findViewById<TextView>(R.id.tvPlatform).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvPlatform).text = itemView.context.getString(R.string.platform_s, trainItem?.estimate?.getOrNull(0)?.platform)

                        itemView.findViewById<TextView>(R.id.tvArrivingNext).visibility = View.VISIBLE
                    }
                }
            }
            // Odd positions are white and even ones light. In Kotlin, -1 % 2 is -1, so an
            // unpositioned row also gets white.
            if (absoluteAdapterPosition % 2 != 0) {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, android.R.color.white))
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorLightItemView))
            }
            // "Leaving" is shown as the raw text with a trailing space. Any other value goes
            // through the minute_s format. Both branches then style the first slot by its flags.
            if (trainItem?.estimate?.getOrNull(0)?.minutes != "Leaving") {
                itemView.findViewById<StrikeThroughTextView>(R.id.tvTimeExpected1).text = itemView.context.getString(R.string.minute_s, trainItem?.estimate?.getOrNull(0)?.minutes)

                setDataBasedOnFlags(trainItem?.estimate?.getOrNull(0), itemView.findViewById(R.id.tvCarExpected1), itemView.findViewById(R.id.tvTimeExpected1))


            } else {
                itemView.findViewById<StrikeThroughTextView>(R.id.tvTimeExpected1).text = "${trainItem?.estimate?.getOrNull(0)?.minutes} "

                setDataBasedOnFlags(trainItem?.estimate?.getOrNull(0), itemView.findViewById(R.id.tvCarExpected1), itemView.findViewById(R.id.tvTimeExpected1))
            }
            // Set after the flag styling and as plain text, unlike slots 2 and 3, which use the
            // car_s resource.
            itemView.findViewById<StrikeThroughTextView>(R.id.tvCarExpected1).text = "${trainItem?.estimate?.getOrNull(0)?.length} Car"


            // Slots without an estimate are left empty
            itemView.findViewById<StrikeThroughTextView>(R.id.tvTimeExpected2).text = ""
            itemView.findViewById<StrikeThroughTextView>(R.id.tvCarExpected2).text = ""
            // Passing null makes setDataBasedOnFlags take its reset branch. This clears the
            // strike-through, red colour and icon that a recycled view may still carry from
            // another row, before the loop below fills in real estimates.
            setDataBasedOnFlags(null, itemView.findViewById(R.id.tvCarExpected2), itemView.findViewById(R.id.tvTimeExpected2))
            itemView.findViewById<StrikeThroughTextView>(R.id.tvTimeExpected3).text = ""
            itemView.findViewById<StrikeThroughTextView>(R.id.tvCarExpected3).text = ""
            setDataBasedOnFlags(null, itemView.findViewById(R.id.tvCarExpected3), itemView.findViewById(R.id.tvTimeExpected3))
            // The first estimate is shown above; the second and third fill the extra slots
            trainItem?.estimate?.forEachIndexed { index, _ ->
                when (index) {
                    // Index 0 was already shown above. Index 3 only ends that one lambda call,
                    // like continue. Indexes above 3 match no branch, so at most three estimates
                    // appear.
                    0 -> {

                    }
                    1 -> {
                        itemView.findViewById<StrikeThroughTextView>(R.id.tvTimeExpected2).text = itemView.context.getString(R.string.minute_s, trainItem?.estimate?.get(index)?.minutes)

                        itemView.findViewById<StrikeThroughTextView>(R.id.tvCarExpected2).text = itemView.context.getString(R.string.car_s, trainItem?.estimate?.get(index)?.length)

                        setDataBasedOnFlags(trainItem?.estimate?.get(index), itemView.findViewById(R.id.tvCarExpected2), itemView.findViewById(R.id.tvTimeExpected2))


                    }

                    2 -> {
                        itemView.findViewById<StrikeThroughTextView>(R.id.tvTimeExpected3).text = itemView.context.getString(R.string.minute_s, trainItem?.estimate?.get(index)?.minutes)
                        itemView.findViewById<StrikeThroughTextView>(R.id.tvCarExpected3).text = itemView.context.getString(R.string.car_s, trainItem?.estimate?.get(index)?.length)


                        setDataBasedOnFlags(trainItem?.estimate?.get(index), itemView.findViewById(R.id.tvCarExpected3), itemView.findViewById(R.id.tvTimeExpected3))
                    }
                    3 -> return@forEachIndexed

                }
            }
            // With no estimates the time row is hidden; the earlier lookups use getOrNull, so an
            // empty list reaches this check.
            if (trainItem?.estimate?.size ?: 0 == 0) {
                itemView.findViewById<LinearLayout>(R.id.llTime).visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.llTime).visibility = View.VISIBLE

            }

            // The destination text colour is reset to black on every bind.
            itemView.findViewById<TextView>(R.id.tvTrainFromTo).text = trainItem?.destination
            itemView.findViewById<TextView>(R.id.tvTrainFromTo).setTextColor(ContextCompat.getColor(itemView.context, android.R.color.black))
            // The line colour comes from the first estimate's hexcolor via Color.parseColor, which
            // throws IllegalArgumentException on a string it cannot parse.
            trainItem?.estimate?.getOrNull(0)?.hexcolor?.let { itemView.findViewById<TextView>(R.id.viewLine).setBackgroundColor(Color.parseColor(it)) }


        }
    }

    /**
     * Styles the car view (viewText) and the time view (viewTime) of one slot. Flags are compared
     * with the string "1". Cancel is checked first, so an estimate with both flags set shows as
     * cancelled. The cancel and car-flag branches set the spoken description to the car count plus
     * a status word. The reset branch clears that description.
     */
    private fun setDataBasedOnFlags(data: EstimateItem?, viewText: TextView, viewTime: TextView, sayCancelled: Boolean = false) {
        when {
            data?.cancelflag == "1" -> {
                viewText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                viewText.setTextColor(ContextCompat.getColor(viewText.context, android.R.color.holo_red_dark))
                viewTime.setTextColor(ContextCompat.getColor(viewTime.context, android.R.color.holo_red_dark))
                // OR-ing adds the strike-through without touching other paint flags. The other
                // branches mask it off with inv(), so any branch can follow any other on a reused
                // view.
                viewText.paintFlags = viewText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                viewTime.paintFlags = viewTime.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                viewText.contentDescription = viewText.context.getString(R.string.car_s, data.length).toString() + " " + viewText.context.getString(R.string.canceled).toString()
            }

            data?.carflag == "1" -> {
                // The icon goes in the end slot. The relative call places it to the right in
                // left-to-right layouts and to the left in right-to-left ones.
                viewText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_fof_icon_only, 0)
                viewText.setTextColor(ContextCompat.getColor(viewText.context, R.color.colorBlackBart))
                viewTime.setTextColor(ContextCompat.getColor(viewTime.context, R.color.colorBlackBart))
                viewText.paintFlags = viewText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                viewTime.paintFlags = viewTime.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                viewText.contentDescription = viewText.context.getString(R.string.car_s, data.length).toString() + " " + viewText.context.getString(R.string.door_car).toString()
            }
            else -> {
                viewText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                viewText.paintFlags = viewText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                viewTime.paintFlags = viewTime.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                viewText.setTextColor(ContextCompat.getColor(viewText.context, R.color.colorBlackBart))
                // The spoken description is cleared, so a recycled view does not announce the
                // cancelled or door-car text from an earlier row.
                viewText.contentDescription = null
                viewTime.setTextColor(ContextCompat.getColor(viewText.context, R.color.colorBlackBart))
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the view itself. The parent is still passed
     * so the layout params in item_departure_line are applied.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TrainsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_departure_line, parent, false))

    /**
     * The position argument only picks the item. Inside, bind uses absoluteAdapterPosition for the
     * header, background and previous-row lookup.
     */
    override fun onBindViewHolder(holder: TrainsViewHolder, position: Int) = holder.bind(trainsList[position])

    /**
     * Follows trainsList, so the count changes as soon as addItems refills it.
     */
    override fun getItemCount(): Int = trainsList.size

    /**
     * Refills the shared list in place and rebinds every row. A full refresh matters here because
     * each row's header depends on the row before it, so a change to one item can change the
     * header of the next.
     */
    fun addItems(trainsList: ArrayList<EtdItem>) {
        this.trainsList.clear()
        this.trainsList.addAll(trainsList)
        notifyDataSetChanged()
    }

}
