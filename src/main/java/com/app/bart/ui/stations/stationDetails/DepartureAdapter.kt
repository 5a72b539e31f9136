/*
 * Shows a station's real-time departures as a RecyclerView list with one row per EtdItem, each
 * giving up to three upcoming trains, a platform header and a colored line strip. The adapter only
 * inflates rows and passes each item to its holder. DeparturesViewHolder does all view work in
 * bind, which calls setDataBasedOnFlags for each time/car slot to style cancelled or flagged
 * trains. When each row's holder is constructed it starts a looping progress animation on its
 * Lottie signal icon, paused while detached and resumed when reattached.
 */
package com.app.bart.ui.stations.stationDetails

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.app.bart.R
import com.app.bart.model.realTimeEstimate.EstimateItem
import com.app.bart.model.realTimeEstimate.EtdItem
import kotlinx.android.synthetic.main.item_departure_line.view.*

class DepartureAdapter(private val trainsList: List<EtdItem>?) :
    RecyclerView.Adapter<DepartureAdapter.DeparturesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeparturesViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_departure_line, parent, false)
        return DeparturesViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: DeparturesViewHolder, position: Int) {
        // getItemCount returns 0 for a null list, so this is only reached when trainsList is
        // non-null.
        holder.bind(trainsList?.get(position))
    }

    override fun getItemCount(): Int {
        return trainsList?.size ?: 0
    }

    inner class DeparturesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var stationItem: EtdItem? = null

        init {
            startCheckAnimation()
        }

        private fun startCheckAnimation() {
            // Eleven evenly spaced keyframes from 0 to 1 drive the Lottie progress over a 5000 ms
            // cycle.
            val animator = ValueAnimator.ofFloat(0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f)
            animator.duration = 5000
            animator.addUpdateListener {
                (itemView.ivSignal as LottieAnimationView).progress = it.animatedValue as Float
            }
            // The animator is only started, and set to repeat forever, when the icon's progress is
            // still 0 at construction; otherwise the listener below has no running animation to
            // pause or resume.
            if (itemView.ivSignal.progress == 0f) {
                animator.repeatCount = ValueAnimator.INFINITE
                animator.start()
            }
            // Pausing on detach and resuming on attach keeps off-screen recycled rows from
            // animating; the listener lives as long as the item view.
            itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    animator.resume()
                }

                override fun onViewDetachedFromWindow(v: View) {
                    animator.pause()
                }
            })
        }

        fun bind(itemStation: EtdItem?) {

            // Holders are reused, so every view touched below is set on each bind, including
            // cleared slots and hidden headers, to avoid showing a previous row's state.
            stationItem = itemStation

            itemView.tvTrainFromTo.text = stationItem?.destination

            //Platform
            val platformList = java.util.ArrayList<String>()
            this.stationItem?.estimate?.forEachIndexed { index, estimateItem ->
                if (!platformList.contains(estimateItem?.platform)) {
                    platformList.add(estimateItem?.platform ?: "")
                }
            }

            // Show the platform header only on the first row of each platform group
            if (absoluteAdapterPosition != RecyclerView.NO_POSITION) {
                // A platform header shows on the first row and wherever the first estimate's
                // platform differs from the previous row's. For example, rows with platforms 1, 1,
                // 2 show headers on rows 0 and 2 only. A null platform on two adjacent rows counts
                // as equal.
                if (absoluteAdapterPosition == 0) {
                    itemView.tvPlatform.visibility = View.VISIBLE
                    itemView.tvPlatform.text = itemView.context.getString(
                        R.string.platform_s,
                        this.stationItem?.estimate?.getOrNull(0)?.platform
                    )
                    itemView.tvArrivingNext.visibility = View.VISIBLE
                } else {
                    val current = this.stationItem?.estimate?.getOrNull(0)?.platform
                    val prev = trainsList?.get(absoluteAdapterPosition - 1)?.estimate?.getOrNull(0)?.platform
                    if (current == prev) {
                        itemView.tvPlatform.visibility = View.GONE
                        itemView.tvArrivingNext.visibility = View.GONE
                    } else {
                        itemView.tvPlatform.visibility = View.VISIBLE
                        itemView.tvPlatform.text = itemView.context.getString(
                            R.string.platform_s,
                            this.stationItem?.estimate?.getOrNull(0)?.platform
                        )
                        itemView.tvArrivingNext.visibility = View.VISIBLE
                    }
                }
            } else {
                // With no position yet, the previous row can't be looked up, so the header is
                // hidden.
                itemView.tvPlatform.visibility = View.GONE
                itemView.tvArrivingNext.visibility = View.GONE
            }

            // A numeric minute value gets a " min" suffix, so "5" shows as "5 min", while the
            // literal "Leaving" is shown as is with a trailing space. Both branches apply the same
            // flag styling.
            if(this.stationItem?.estimate?.getOrNull(0)?.minutes != "Leaving"){
                itemView.tvTimeExpected1.text = "${this.stationItem?.estimate?.getOrNull(0)?.minutes} min"
                setDataBasedOnFlags(
                    this.stationItem?.estimate?.getOrNull(0),
                    itemView.tvCarExpected1,
                    itemView.tvTimeExpected1
                )
            } else {
                itemView.tvTimeExpected1.text = "${this.stationItem?.estimate?.getOrNull(0)?.minutes} "
                setDataBasedOnFlags(
                    this.stationItem?.estimate?.getOrNull(0),
                    itemView.tvCarExpected1,
                    itemView.tvTimeExpected1
                )
            }
            // setDataBasedOnFlags changes only colors, drawables, paint flags and content
            // description, so setting the car text afterwards does not undo its styling.
            itemView.tvCarExpected1.text = itemView.context.getString(
                R.string.car_s,
                this.stationItem?.estimate?.getOrNull(0)?.length
            )

            // Second and third slots are blanked and reset to default styling first. Passing null
            // reaches the final else branch of setDataBasedOnFlags, so a recycled row that used to
            // show three trains won't keep stale ones when the new item has fewer.
            itemView.tvTimeExpected2.text = ""
            itemView.tvCarExpected2.text = ""
            setDataBasedOnFlags(null, itemView.tvCarExpected2, itemView.tvTimeExpected2)
            itemView.tvTimeExpected3.text = ""
            itemView.tvCarExpected3.text = ""
            setDataBasedOnFlags(null, itemView.tvCarExpected3, itemView.tvTimeExpected3)

            // Only indexes 1 and 2 fill views. Index 0 was handled above, and index 3 and higher
            // leave the views unchanged. return@forEachIndexed only skips to the next element
            // rather than ending the loop.
            this.stationItem?.estimate?.forEachIndexed { index, estimateItem ->
                when (index) {
                    1 -> {
                        itemView.tvTimeExpected2.text = itemView.context.getString(
                            R.string.minute_s,
                            this.stationItem?.estimate?.get(index)?.minutes
                        )
                        itemView.tvCarExpected2.text = itemView.context.getString(
                            R.string.car_s,
                            this.stationItem?.estimate?.get(index)?.length
                        )
                        setDataBasedOnFlags(
                            this.stationItem?.estimate?.get(index),
                            itemView.tvCarExpected2,
                            itemView.tvTimeExpected2
                        )
                    }

                    2 -> {
                        itemView.tvTimeExpected3.text = itemView.context.getString(
                            R.string.minute_s,
                            this.stationItem?.estimate?.get(index)?.minutes
                        )
                        itemView.tvCarExpected3.text = itemView.context.getString(
                            R.string.car_s,
                            this.stationItem?.estimate?.get(index)?.length
                        )
                        setDataBasedOnFlags(
                            this.stationItem?.estimate?.get(index),
                            itemView.tvCarExpected3,
                            itemView.tvTimeExpected3
                        )
                    }
                    3 -> return@forEachIndexed
                }
            }

            // Elvis binds tighter than ==, so this reads (size ?: 0) == 0 and hides the time block
            // for both a null and an empty estimate list.
            if (this.stationItem?.estimate?.size ?: 0 == 0) {
                itemView.llTime.visibility = View.GONE
            } else {
                itemView.llTime.visibility = View.VISIBLE
            }

            // Rows alternate backgrounds by position parity: odd positions are white and even
            // positions use the light item color. NO_POSITION (-1) gives -1 % 2 = -1, so it falls
            // into the white branch.
            if (adapterPosition % 2 != 0) {
                itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        android.R.color.white
                    )
                )
            } else {
                itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorLightItemView
                    )
                )
            }

            // Color.parseColor needs a "#RRGGBB" or "#AARRGGBB" string. Any other non-null value
            // for the first estimate's hexcolor throws.
            this.stationItem?.estimate?.getOrNull(0)?.hexcolor?.let {
                itemView.viewLine.setBackgroundColor(Color.parseColor(it))
            }
        }

        /**
         * Styles one slot's car label and time label from the estimate's string flags. cancelflag
         * "1" is checked first, so a train with both flags set is shown as cancelled. null data,
         * or flags other than "1", get the default look.
         */
        private fun setDataBasedOnFlags(
            data: EstimateItem?,
            viewText: TextView,
            viewTime: TextView
        ) {
            if (data?.cancelflag == "1") {
                // Cancelled trains lose any car-type icon and are shown in red with
                // strike-through.
                viewText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                viewText.setTextColor(
                    ContextCompat.getColor(
                        viewText.context,
                        android.R.color.holo_red_dark
                    )
                )
                viewTime.setTextColor(
                    ContextCompat.getColor(
                        viewText.context,
                        android.R.color.holo_red_dark
                    )
                )
                // OR-ing adds the strike-through bit while keeping the other paint flags.
                viewText.paintFlags = viewText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                viewTime.paintFlags = viewText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                // The spoken description combines the car-count string with the cancelled label,
                // since color and strike-through alone aren't announced by screen readers.
                viewText.contentDescription =
                    "${itemView.context.getString(R.string.car_s, data.length)} ${viewText.context.getString(
                        R.string.canceled
                    )}"
            } else if (data?.carflag == "1") {
                // An end-side icon marks flagged car trains, and the description below adds the
                // matching spoken label.
                viewText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_fof_icon_only,
                    0
                )
                viewText.setTextColor(
                    ContextCompat.getColor(
                        viewText.context,
                        R.color.colorBlackBart
                    )
                )
                viewTime.setTextColor(
                    ContextCompat.getColor(
                        viewText.context,
                        R.color.colorBlackBart
                    )
                )
                // AND with the inverted bit clears strike-through that a cancelled item may have
                // left on a recycled view.
                viewText.paintFlags = viewText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                viewTime.paintFlags = viewText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                viewText.contentDescription =
                    "${itemView.context.getString(R.string.car_s, data.length)} ${viewText.context.getString(
                        R.string.door_car
                    )}"
            } else {
                // The default branch clears every visual marker that the other two branches can
                // set: icon, strike-through, description and red color.
                viewText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                viewText.paintFlags = viewText.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                viewTime.paintFlags = viewTime.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                // A null description lets accessibility fall back to reading the label's text.
                viewText.contentDescription = null
                viewText.setTextColor(
                    ContextCompat.getColor(
                        viewText.context,
                        R.color.colorBlackBart
                    )
                )
                viewTime.setTextColor(
                    ContextCompat.getColor(
                        viewText.context,
                        R.color.colorBlackBart
                    )
                )
            }
        }
    }
}
