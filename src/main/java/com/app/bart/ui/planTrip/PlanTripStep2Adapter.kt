/*
 * Shows a list of planned trips as cards, one per TripItem, and keeps that list in start-time
 * order as earlier or later result pages arrive. addTrips replaces the whole list, while
 * addTripsBack and addTripsFrwd merge in new trips, re-sort them and redraw. Each card is filled
 * in by the view holder's bind: the date header, the trip note, the deduplicated alert messages,
 * the duration, the fare, the start and end times, the leg strip and the real-time times. The
 * holder reads the adapter's shared planTripList to decide on headers, and it reads the view
 * model's selections when a card is tapped.
 */
package com.app.bart.ui.planTrip

import android.app.Activity
import android.graphics.Paint
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.app.bart.R
import com.app.bart.model.tripPlanner.LegItem
import com.app.bart.model.tripPlanner.TripItem
import com.app.bart.model.tripPlanner.TripMessage
import com.app.bart.ui.planTrip.tripDetails.PlanTripTrackActivity
import com.app.bart.utils.DateUtils
import com.app.bart.utils.FileUtils

/**
 * type and mPlanTripViewModel are not used for display; they are only forwarded to
 * PlanTripTrackActivity when a card is tapped.
 */
class PlanTripStep2Adapter(private val type: String?, private val mPlanTripViewModel: PlanTripViewModel?) :
    RecyclerView.Adapter<PlanTripStep2Adapter.PlanTripStep2ViewHolder>() {
        /**
         * Holds the trips backing the adapter. Both the position lookup in onBindViewHolder and
         * the previous-item header check in setVisibilityForHeader index into it, so it has to
         * stay in the order the cards are shown.
         */
        val planTripList = ArrayList<TripItem?>()

    // region Override Methods
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanTripStep2ViewHolder {
        return PlanTripStep2ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.plantrip_item2, parent, false))
    }

    override fun onBindViewHolder(holder: PlanTripStep2ViewHolder, position: Int) {
        holder.bind(planTripList[position])
    }

    override fun getItemCount(): Int {
        return planTripList.size
    }
    // endregion

    // region Public Methods
    fun addTrips(listTrips: ArrayList<TripItem?>) {
        // Clears before adding, so this call replaces any earlier pages instead of merging with
        // them.
        planTripList.clear()
        planTripList.addAll(listTrips)
        this.notifyDataSetChanged()
    }

    /**
     * Prepends the trips, then sorts the whole list, so the final order depends only on the sort
     * key and not on where the trips were inserted.
     */
    fun addTripsBack(listTrips: java.util.ArrayList<TripItem?>) {
        planTripList.addAll(0, listTrips)
        if (planTripList.size > 1) {
            // The sort key is the parsed "date time" of the first leg's origin; a missing date
            // becomes an empty string. Because sortBy is stable, trips with equal keys keep their
            // prepend order.
            planTripList.sortBy { DateUtils.getFormattedTimeDateFormat((it?.legList?.leg?.get(0)?.origin?.date ?: "") + " " + it?.legList?.leg?.get(0)?.origin?.time) }
        }
        this.notifyDataSetChanged()
    }

    /**
     * Appends and then sorts with the same key as addTripsBack, so both paging directions produce
     * one list in time order.
     */
    fun addTripsFrwd(listTrips: ArrayList<TripItem?>) {
        planTripList.addAll(listTrips)
        if (planTripList.size > 1) {
            planTripList.sortBy { DateUtils.getFormattedTimeDateFormat((it?.legList?.leg?.get(0)?.origin?.date ?: "") + " " + it?.legList?.leg?.get(0)?.origin?.time) }
        }
        this.notifyDataSetChanged()
    }
    // endregion
    
    // region PlanTripStep2ViewHolder
    inner class PlanTripStep2ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * The trip most recently passed to bind. The click listeners and the header check read
         * this field instead of the position, so it must be assigned before anything else in bind
         * uses it.
         */
        private var tripItem: TripItem? = null
        init {

            // The listener is set once per holder, but it reads tripItem when the tap happens, so
            // a recycled holder opens the trip it currently shows. Selections missing from the
            // view model are sent as "" or 0.
            itemView.findViewById<FrameLayout>(R.id.viewClickable).setOnClickListener {
                PlanTripTrackActivity.start(
                    itemView.context,
                    tripItem,
                    type,
                    mPlanTripViewModel?.selectedOriginName?.value ?: "",
                    mPlanTripViewModel?.selectedDestName?.value ?: "",
                    mPlanTripViewModel?.selectedDate?.value ?: "",
                    mPlanTripViewModel?.selectedTime?.value ?: "",
                    mPlanTripViewModel?.selectedIsArrival?.value ?: 0,
                )
            }

            // The leg strip scrolls horizontally; its adapter is replaced on every bind.
            itemView.findViewById<RecyclerView>(R.id.rvRoute)?.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            itemView.findViewById<TextView>(R.id.tvAlertHint).setOnClickListener {
                this.tripItem?.let {
                    // Toggles the flag; a null flag counts as false, so the first tap turns the
                    // alerts on.
                    it.showAlerts = (it.showAlerts != true)
                }
                // Rebinding the card is what actually shows or hides rvAlerts, because bind reads
                // showAlerts.
                notifyItemChanged(absoluteAdapterPosition)
            }

        }
        fun bind(tripDetails: TripItem?) {
            this.tripItem = tripDetails
            // Collects messages from two passes. Both passes add the messages of "CML" legs, so
            // those messages appear twice before the deduplication below removes the repeats.
            val messages = ArrayList<TripMessage?>()
            tripDetails?.legList?.leg?.forEach { leg ->
                if (leg?.messages?.message?.isNotEmpty() == true && leg.category == "CML") {
                    leg.messages?.message?.let { messages.addAll(it) }
                }
            }
            // Adds each leg's origin and destination messages, then the leg's own messages again
            // for "CML" legs.
            tripDetails?.legList?.leg?.forEach { leg ->
                leg?.origin?.messages?.forEach {
                    messages.add(it)
                }
                leg?.destination?.messages?.forEach {
                    messages.add(it)
                }
                if (leg?.messages?.message?.isNotEmpty() == true && leg.category == "CML") {
                    leg.messages?.message?.let { messages.addAll(it) }
                }
            }
            // Keep only the first message for each distinct text
            val set = HashSet<String?>()
            val uniqueMessages = ArrayList<TripMessage?>()
            for (message in messages) {
                // HashSet.add returns false for a text it has already seen, so only the first
                // message with each text is kept; all messages with a null text collapse to one
                // entry.
                if (set.add(message?.text)) {
                    uniqueMessages.add(message)
                }
            }
            // This runs after tripItem is assigned, because setVisibilityForHeader writes the
            // header into tripItem and then compares it against the previous item.
            setVisibilityForHeader(tripDetails)
            // The note text is shown only when the first note has a non-empty value. The icon is
            // chosen in order: alternative first, then invalid, then none. A trip that is both an
            // alternative and invalid gets the alternate-path icon.
            if (tripDetails?.notes?.note?.firstOrNull()?.value.isNullOrEmpty().not()) {
                itemView.findViewById<TextView>(R.id.tvGlobalMsg).apply {
                    text = tripDetails?.notes?.note?.firstOrNull()?.value
                }
                if (tripDetails?.alternative == true) {
                    itemView.findViewById<TextView>(R.id.tvGlobalMsg)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_alternate_path,
                            0,
                            0,
                            0
                        )
                } else if (tripDetails?.valid == false) {
                    itemView.findViewById<TextView>(R.id.tvGlobalMsg)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_cross_red,
                            0,
                            0,
                            0
                        )
                } else {
                    itemView.findViewById<TextView>(R.id.tvGlobalMsg)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                }
            } else {
                // Clears both the text and the icon, so a recycled card does not keep the note of
                // another trip.
                itemView.findViewById<TextView>(R.id.tvGlobalMsg).apply {
                    text = ""
                }
                itemView.findViewById<TextView>(R.id.tvGlobalMsg)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            }
            if (uniqueMessages.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.tvAlertHint)?.apply {
                    // Builds the count label, for example 1 gives "1 " plus R.string.message and 3
                    // gives "3 " plus R.string.messages.
                    this.text = "${uniqueMessages.size} " + (if (uniqueMessages.size == 1) itemView.context.getString(R.string.message)
                    else itemView.context.getString(R.string.messages))
                }
                itemView.findViewById<RecyclerView>(R.id.rvAlerts)?.layoutManager =
                    LinearLayoutManager(itemView.context)
                // A copy of the deduplicated list is passed to AlertsAdapter, so later binds of
                // this holder do not change the list it holds.
                itemView.findViewById<RecyclerView>(R.id.rvAlerts)?.adapter =
                    AlertsAdapter(ArrayList(uniqueMessages))
                itemView.findViewById<RecyclerView>(R.id.rvAlerts)?.isNestedScrollingEnabled = false
                if (tripDetails?.showAlerts == true) {
                    itemView.findViewById<RecyclerView>(R.id.rvAlerts)?.visibility = View.VISIBLE
                }
                else {
                    itemView.findViewById<RecyclerView>(R.id.rvAlerts)?.visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.tvAlertHint)?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tvAlertHint)?.visibility = View.GONE
                itemView.findViewById<RecyclerView>(R.id.rvAlerts)?.visibility = View.GONE
            }
            // The duration string is reformatted by getTimeDifferenceBetween, for example
            // "PT1H30M" becomes "1h 30m".
            itemView.findViewById<TextView>(R.id.tvTime)?.text =
                getTimeDifferenceBetween(tripDetails?.duration)
            var price = 0.0
            // Adds only the first fare item of each fare set; sets with no items add nothing. For
            // example, 350 and 225 give 575, which is shown as "$5.75" after dividing by 100. A
            // total of zero hides the price.
            tripDetails?.tariffResult?.fareSetItem?.forEach {
                val size = it?.fareItem?.size ?: 0
                if (size > 0) {
                    price += it?.fareItem?.get(0)?.price ?: 0.0
                }
            }
            if (price > 0) {
                itemView.findViewById<TextView>(R.id.tvPrice).visibility = View.VISIBLE
                itemView.findViewById<TextView?>(R.id.tvPrice)?.text =
                    "$" + String.format("%.2f", price / 100)
            } else {
                itemView.findViewById<TextView>(R.id.tvPrice).visibility = View.GONE
            }
            // The start time comes from the first leg's origin and the end time from the last
            // leg's destination. Each is split by DateUtils into a time part and a symbol part and
            // then combined by FileUtils.spannedText.
            itemView.findViewById<TextView?>(R.id.tvStartTime)?.text =
                FileUtils.spannedText(
                    DateUtils.getFormattedTime(tripDetails?.legList?.leg?.get(0)?.origin?.time
                        ?: ""),
                    DateUtils.getFormattedTimeSymbol(tripDetails?.legList?.leg?.get(0)?.origin?.time
                        ?: "")
                )

            itemView.findViewById<TextView?>(R.id.tvEndTime)?.text =
                FileUtils.spannedText(
                    DateUtils.getFormattedTime(tripDetails?.legList?.leg?.lastOrNull()?.destination?.time
                        ?: ""),
                    DateUtils.getFormattedTimeSymbol(tripDetails?.legList?.leg?.lastOrNull()?.destination?.time
                        ?: "")
                )
            // A cancelled time is coloured and struck through. The else branch sets paintFlags to
            // ANTI_ALIAS_FLAG alone, which clears a strike-through left over from a recycled card.
            if (tripDetails?.legList?.leg?.get(0)?.origin?.cancelled == true){
                itemView.findViewById<TextView>(R.id.tvStartTime).let {
                    it.setTextColor(ContextCompat.getColor(itemView.context,R.color.colorAdvisoryEnd))
                    it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
            } else {
                itemView.findViewById<TextView>(R.id.tvStartTime).let {
                    it.setTextColor(ContextCompat.getColor(itemView.context,R.color.colorBlackBart))
                    it.paintFlags = Paint.ANTI_ALIAS_FLAG
                }
            }
            if (tripDetails?.legList?.leg?.lastOrNull()?.destination?.cancelled == true){
                itemView.findViewById<TextView>(R.id.tvEndTime).let {
                    it.setTextColor(ContextCompat.getColor(itemView.context,R.color.colorAdvisoryEnd))
                    it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
            } else {
                itemView.findViewById<TextView>(R.id.tvEndTime).let {
                    it.setTextColor(ContextCompat.getColor(itemView.context,R.color.colorBlackBart))
                    it.paintFlags = Paint.ANTI_ALIAS_FLAG
                }
            }
            // These views are reset to hidden on every bind. setTimings, called at the end, may
            // show ivSignal again, so it has to run after this.
            itemView.findViewById<LottieAnimationView>(R.id.ivSignal)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvTimeExpected)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvDeparts)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvStationName)?.visibility = View.GONE
            val rvItems = tripDetails?.legList?.leg
                ?: ArrayList<LegItem?>()
            val metrics = DisplayMetrics()
            val activity = itemView.context as? Activity
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
            // The usable width is the display width minus R.dimen.trip_extra. Dividing it by the
            // per-leg width gives how many legs fit before the strip has to change.
            val screenWidth = metrics.widthPixels - itemView.context.resources.getDimensionPixelOffset(R.dimen.trip_extra)
            // For example, with a usable width of 1000 px and a leg width of 200 px, five or more
            // legs take this branch. Walking legs are dropped, and if the rest still exceed the
            // width, each leg gets width / count.
            if (rvItems.size >= screenWidth/itemView.context.resources.getDimensionPixelOffset(R.dimen.dimen_view_trip_width)) {
                val legList = tripDetails?.legList?.leg?.filter { it?.type != "WALK" }
                val witdth = if (((legList?.size?:1) * itemView.context.resources.getDimensionPixelOffset(R.dimen.dimen_view_trip_width)) > screenWidth) {
                    screenWidth/(legList?.size?:1)
                } else {
                    itemView.context.resources.getDimensionPixelOffset(R.dimen.dimen_view_trip_width)
                }
                // Stores the filtered legs on the trip's legList, so the model object is changed
                // as a side effect of binding.
                tripItem?.legList?.dummyLeg = legList
                itemView.findViewById<RecyclerView>(R.id.rvRoute)?.adapter = PlanTripStep2RouteAdapter(
                    itemView.context,
                    legList ?: ArrayList(),
                    witdth
                )
            } else {
                // Collapse consecutive walking legs into a single entry
                val legList = ArrayList<LegItem?>()
                // Keeps the first leg whatever its type, and after that adds a WALK leg only when
                // the last kept leg is not a WALK leg. For example, BUS, WALK, WALK, TRAIN becomes
                // BUS, WALK, TRAIN.
                tripDetails?.legList?.leg?.forEachIndexed { index, leg ->
                    if (index == 0) {
                        legList.add(leg)
                    }
                    else if (leg?.type != "WALK") {
                        legList.add(leg)
                    }
                    else if (legList[legList.size-1]?.type != "WALK") {
                        legList.add(leg)
                    }
                }
                // More than three legs share the width among count + 1 slots; otherwise each leg
                // gets width / count minus 50. For example, at 1000 px, 3 legs give 283 and 4 legs
                // give 200.
                val witdth = if (legList.size > 3) screenWidth/(legList.size + 1) else (screenWidth / legList.size) - 50
                itemView.findViewById<RecyclerView>(R.id.rvRoute)?.adapter = PlanTripStep2RouteAdapter(
                    itemView.context,
                    legList,
                    witdth
                )
                itemView.findViewById<RecyclerView>(R.id.rvRoute)?.isClickable = false
            }
            itemView.findViewById<RecyclerView>(R.id.rvRoute)
                ?.setNestedScrollingEnabled(false)
            // Runs last, so its visibility choices for ivSignal override the reset made earlier in
            // bind.
            setTimings(tripDetails, itemView)
        }

        private fun setTimings(stepDetails: TripItem?, view: View) {
            val firstLeg = stepDetails?.legList?.leg?.get(0)?.origin
            val lastLeg = stepDetails?.legList?.leg?.lastOrNull()?.destination
            // The real-time start is shown only when rtTime is present, differs from the scheduled
            // time, and getTimeDifferenceMins returns 2 or more. For example, a 1-minute
            // difference keeps it hidden.
            if (firstLeg?.rtTime == null || firstLeg.rtTime == firstLeg.time || DateUtils.getTimeDifferenceMins(firstLeg.time ?: "", firstLeg.rtTime ?: "") < 2L) {
                view.findViewById<TextView>(R.id.tvStartTimeReal).visibility = View.GONE
                view.findViewById<LottieAnimationView>(R.id.ivSignal)?.visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.tvStartTimeReal).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tvStartTimeReal).text =
                    FileUtils.spannedText(
                        DateUtils.getFormattedTime(firstLeg.rtTime
                            ?: ""),
                        DateUtils.getFormattedTimeSymbol(firstLeg.rtTime
                            ?: "")
                    )

                view.findViewById<LottieAnimationView>(R.id.ivSignal)?.visibility = View.VISIBLE
            }
            // The same rule applies to the end time, using the last leg's destination and the
            // ivSignalEnd animation.
            if (lastLeg?.rtTime == null || lastLeg.rtTime == lastLeg.time || DateUtils.getTimeDifferenceMins(lastLeg.time ?: "", lastLeg.rtTime?:"") < 2L) {
                view.findViewById<TextView>(R.id.tvEndTimeReal).visibility = View.GONE
                view.findViewById<LottieAnimationView>(R.id.ivSignalEnd).visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.tvEndTimeReal).visibility = View.VISIBLE
                view.findViewById<LottieAnimationView>(R.id.ivSignalEnd).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tvEndTimeReal).text =
                    FileUtils.spannedText(
                        DateUtils.getFormattedTime(lastLeg.rtTime
                            ?: ""),
                        DateUtils.getFormattedTimeSymbol(lastLeg.rtTime
                            ?: "")
                    )
            }
            if (stepDetails?.legList?.leg?.get(0)?.category == "CML") {
                view.findViewById<ImageView>(R.id.ivCarIcon).visibility = View.GONE
            } else {
                view.findViewById<ImageView>(R.id.ivCarIcon).visibility = View.GONE
            }
        }

        private fun setVisibilityForHeader(tripDetails: TripItem?) {
            // A holder that has no adapter position yet gets no header.
            if (absoluteAdapterPosition != RecyclerView.NO_POSITION) {
                // The first card always shows a header. Its text is computed from the first leg's
                // origin date and is stored on the trip before it is displayed.
                if (absoluteAdapterPosition == 0) {
                    tripItem?.let {
                        it.header = DateUtils.getFormattedDateForTripApi(
                            it.legList?.leg?.get(0)?.origin?.date
                                ?: ""
                        )
                    }
                    itemView.findViewById<TextView>(R.id.tvHeader).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvHeader).text = tripDetails?.header
                } else {
                    // Reads the neighbouring trip from the adapter's list. A header appears only
                    // where the raw origin date changes from the previous card, which relies on
                    // the list being sorted by time.
                    val prevLeg = planTripList[absoluteAdapterPosition - 1]
                    if (prevLeg?.legList?.leg?.get(0)?.origin?.date != tripItem?.legList?.leg?.get(
                            0
                        )?.origin?.date
                    ) {

                        tripItem?.let {
                            it.header = DateUtils.getFormattedDateForTripApi(
                                it.legList?.leg?.get(0)?.origin?.date
                                    ?: ""
                            )
                        }
                        itemView.findViewById<TextView>(R.id.tvHeader).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvHeader).text = tripDetails?.header
                    } else {
                        // Within a run of trips on the same date, only the first card shows the
                        // header.
                        itemView.findViewById<TextView>(R.id.tvHeader).visibility = View.GONE
                    }
                }
            } else {
                itemView.findViewById<TextView>(R.id.tvHeader).visibility = View.GONE
            }
        }

        /**
         * Formats a duration string after skipping its first two characters. For example,
         * "PT1H30M" becomes "1h 30m", "PT45M" becomes "45m", and "PT2H" becomes "2h".
         */
        private fun getTimeDifferenceBetween(duration: String?): String {
            // rem is used only to test which of "H" and "M" appear after the first two characters.
            val rem = duration?.substring(2)
            return try {
                if (duration != null && rem != null && rem.contains("M") && rem.contains("H")) {
                        duration.substring(2, duration.indexOf("H")) + "h " + duration.substring(
                            duration.indexOf("H") + 1,
                            duration.length - 1
                        ) + "m"
                    }else if (duration != null && rem != null && rem.contains("M")) {
                    duration.substring(2, duration.length - 1) + "m"
                } else {
                    // When no "M" appears, the text between the first two characters and the final
                    // character is treated as hours.
                    duration?.substring(2, duration.length - 1) + "h"
                }
            } catch (e: Exception) {
                // A string too short for the substring calls ends up here, and the card shows an
                // empty duration.
                e.printStackTrace()
                ""
            }
        }

    }
    // endregion
}
