/*
 * Renders one planned trip as a vertical list of rows: a start marker, one row per leg, and an end
 * marker. The leg list is read once from the trip at construction. getItemViewType maps adapter
 * positions onto that list, so position p shows leg p-1, and onCreateViewHolder and
 * onBindViewHolder choose one of four holders by that type. Walk, drive, park and bike legs go to
 * WalkViewHolder and every other leg to TrainsViewHolder, which colors the row by transit category
 * and, for CML legs, by BART line. Fares come from the trip's tariff result, matched to each leg
 * by its idx, and taps on place names go to the OnStartLocClickListener passed in.
 */
package com.app.bart.ui.planTrip.tripDetails

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.app.bart.R
import com.app.bart.model.tripPlanner.Destination
import com.app.bart.model.tripPlanner.LegItem
import com.app.bart.model.tripPlanner.Origin
import com.app.bart.model.tripPlanner.StopItem
import com.app.bart.model.tripPlanner.TripItem
import com.app.bart.model.tripPlanner.TripMessage
import com.app.bart.model.tripPlanner.WalkSeg
import com.app.bart.ui.planTrip.AlertsAdapter
import com.app.bart.ui.planTrip.NotesAdapter
import com.app.bart.ui.planTrip.WalkDirectionsAdapter
import com.app.bart.utils.DateUtils
import com.app.bart.utils.FileUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.android.synthetic.main.item_station_plan_trip.view.*
import kotlinx.android.synthetic.main.item_trip_my_location.view.*
import kotlinx.android.synthetic.main.item_walking_distance.view.*
import java.text.NumberFormat

/**
 * The trip and the click listener are fixed at construction and shared by every inner holder
 * class.
 */
class PlanTripTrackAdapter(
    private var tripDetails: TripItem?,
    private var startLocClickListener: OnStartLocClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Same object as tripDetails; the transit and scooter rows use it to look up fare sets by leg
     * index.
     */
    private val tripItem = tripDetails
    /**
     * Read once here, so the row count and row types reflect the legs present at construction; a
     * null trip or a null leg list gives an empty list and therefore no rows.
     */
    private val stepsList = tripDetails?.legList?.leg ?: arrayListOf()

    /**
     * Start and end rows inflate the same layout and differ only in how their holders set it up in
     * init; any type not listed falls through to the transit layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return  when (viewType) {
            TYPE_LOCATION -> {
                val rootView = LayoutInflater.from(parent.context).inflate(R.layout.item_trip_my_location, parent, false)
                StartLocationViewHolder(rootView)
            }

            TYPE_DESTINATION -> {
                val rootView = LayoutInflater.from(parent.context).inflate(R.layout.item_trip_my_location, parent, false)
                EndLocationViewHolder(rootView)
            }

            TYPE_WALK -> {
                val rootView = LayoutInflater.from(parent.context).inflate(R.layout.item_walking_distance, parent, false)
                WalkViewHolder(rootView)
            }

            else -> {
                val rootView = LayoutInflater.from(parent.context).inflate(R.layout.item_station_plan_trip, parent, false)
                TrainsViewHolder(rootView)
            }

        }
    }

    /**
     * The literal branches match TYPE_LOCATION (0), TYPE_WALK (1) and TYPE_DESTINATION (3) in the
     * companion, so changing those constants means changing these numbers too. The start and end
     * rows have no data of their own: the start row binds leg 0 to show its origin, and the end
     * row binds the last leg to show its destination.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            0 -> {
                val viewHolder = (holder as StartLocationViewHolder)
                viewHolder.bind(stepsList[0])
            }

            1 -> {
                val viewHolder = (holder as WalkViewHolder)
                // Position 0 is the start marker, so leg rows are shifted by one; with three legs,
                // positions 1 to 3 map to indices 0 to 2.
                viewHolder.bind(stepsList[position - 1])
            }

            3 -> {
                val viewHolder = (holder as EndLocationViewHolder)
                viewHolder.bind(stepsList[stepsList.size - 1])
            }

            else -> {
                (holder as TrainsViewHolder).bind(stepsList[position - 1])
            }
        }
    }

    override fun getItemCount(): Int {
        // Two extra rows for the start and end markers. With no legs there are no rows at all.
        return if (stepsList.isEmpty()) 0 else stepsList.size + 2
    }

    /**
     * Example with legs [WALK, CML, WALK]: size is 3, so position 0 is the start row and position
     * 4 (size + 1) the end row, positions 1 and 3 are walk rows and position 2 is a transit row.
     * Any leg type other than the four listed, including a null leg, is drawn as transit.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_LOCATION
        } else if (position == stepsList.size + 1) {
            TYPE_DESTINATION
        } else if (stepsList[position - 1]?.type == "WALK" || stepsList[position - 1]?.type == "KISS" || stepsList[position - 1]?.type == "PARK" || stepsList[position - 1]?.type == "BIKE") {
            TYPE_WALK
        } else
            TYPE_TRAIN
    }

    /**
     * Fills times, notes, alerts, the stop list, colors and the fare on each bind. Holders are
     * recycled, so any view state that one leg changes has to be set again by the next bind.
     */
    inner class TrainsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the leg last bound; the listeners created once in init read it when tapped, so
         * they always report the current leg.
         */
        private var itemClicked: LegItem? = null
        /**
         * Color passed to StopsAdapter for the stop dots. Each category branch in bind overwrites
         * it; for a category that matches no branch it keeps the value from this holder's previous
         * bind, which starts as white.
         */
        private var selectedDotColor = ContextCompat.getColor(itemView.context, android.R.color.white)

        init {
            // Listeners are attached once per holder: tapping the origin name reports the leg's
            // origin, and tapping the destination name reports its destination.
            itemView.tvNameLocation.setOnClickListener {
                startLocClickListener.onStartLocClick(itemClicked?.origin)
            }

            itemView.tvDestLocation.setOnClickListener {
                startLocClickListener.onEndLocClick(itemClicked?.destination)
            }
        }

        /**
         * Order matters in places: the direction text set before the category switch is
         * overwritten for CML legs, and the line number is written both here and again after the
         * switch.
         */
        fun bind(stepDetails: LegItem?) {
            itemClicked = stepDetails
            itemView.setOriginNotes(stepDetails)
            itemView.setDestinationNotes(stepDetails)
            itemView.setAlerts(stepDetails)
            itemView.setAlertsOrigin(stepDetails)
            itemView.setTimings(stepDetails)
            itemView.tvLineNumber?.text = stepDetails?.product?.get(0)?.line?.trim()
            itemView.tvTimeOrigin?.text =
                FileUtils.spannedText(
                    DateUtils.getFormattedTime(stepDetails?.origin?.time ?: ""),
                    DateUtils.getFormattedTimeSymbol(stepDetails?.origin?.time ?: "")
                )
            // A cancelled departure is drawn in the advisory color and struck through.
            if (stepDetails?.origin?.cancelled == true) {
                itemView.tvTimeOrigin.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorAdvisoryEnd
                    )
                )
                itemView.tvTimeOrigin.paintFlags =
                    itemView.tvTimeOrigin.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                itemView.tvTimeOrigin.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorBlackBart
                    )
                )
                // Assigning the flags outright, not OR-ing them, clears any strike-through left by
                // a cancelled leg bound earlier to this recycled view.
                itemView.tvTimeOrigin.paintFlags = Paint.ANTI_ALIAS_FLAG
            }
            itemView.tvTimeDestination?.text =
                FileUtils.spannedText(
                    DateUtils.getFormattedTime(stepDetails?.destination?.time ?: ""),
                    DateUtils.getFormattedTimeSymbol(stepDetails?.destination?.time ?: "")
                )
            if (stepDetails?.destination?.cancelled == true) {
                itemView.tvTimeDestination.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorAdvisoryEnd
                    )
                )
                itemView.tvTimeDestination.paintFlags =
                    itemView.tvTimeDestination.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                itemView.tvTimeDestination.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorBlackBart
                    )
                )
                itemView.tvTimeDestination.paintFlags = Paint.ANTI_ALIAS_FLAG
            }

            // A new drawable is made on each bind and set as the icon background first. The
            // category branch below then colors or strokes it, and since the view holds this same
            // object, those later changes still show.
            val draw = GradientDrawable()
            draw.shape = GradientDrawable.RECTANGLE
            draw.cornerRadius = 4f
            itemView.imageLocation?.background = draw
            itemView.ivSignal?.visibility = View.GONE
            // Reads the operator of the first product; the CML branch writes the same text again.
            itemView.tvProductLocationStops?.text = "${itemView.context.getString(R.string.operated_by)} ${stepDetails?.product?.get(0)?.operator}"
            // The arrow text, its spoken description and the black text color are set only when
            // the leg has a direction.
            if (!stepDetails?.direction.isNullOrEmpty()) {
                itemView.tvProductLocation?.text = "-> ${stepDetails?.direction}"
                // The spoken description uses a word in place of the arrow symbol.
                itemView.tvProductLocation?.contentDescription = "towards${stepDetails?.direction}"
                itemView.tvProductLocation.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        android.R.color.black
                    )
                )
            }
            // Each non-BART category sets the same group of views with its own color: the line
            // badge, both connector views, the stop-dot color, the mode icon and the icon fill.
            // RRL uses a transparent icon fill and the other categories black. A category not
            // listed leaves these views as the previous bind left them.
            when (stepDetails?.category) {
                "WTR" -> {
                    draw.setColor(ContextCompat.getColor(itemView.context, android.R.color.black))
                    itemView.cvLineNumber.setCardBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.color_ferry
                        )
                    )
                    itemView.view1?.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.color_ferry
                        )
                    )
                    itemView.view4?.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.color_ferry
                        )
                    )
                    selectedDotColor = ContextCompat.getColor(itemView.context, R.color.color_ferry)
                    itemView.imageLocation?.setImageResource(R.drawable.ic_directions_boat_white_24dp)
                    itemView.cvLineNumber?.visibility = View.VISIBLE
                    itemView.tvLineNumber.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            android.R.color.white
                        )
                    )
                }
                "CBL" -> {
                    itemView.cvLineNumber.setCardBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.color_cable_car
                        )
                    )
                    itemView.view1?.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.color_cable_car
                        )
                    )
                    itemView.view4?.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.color_cable_car
                        )
                    )
                    selectedDotColor =
                        ContextCompat.getColor(itemView.context, R.color.color_cable_car)
                    itemView.imageLocation?.setImageResource(R.drawable.tram_white)
                    draw.setColor(ContextCompat.getColor(itemView.context, android.R.color.black))
                    itemView.cvLineNumber?.visibility = View.VISIBLE
                    itemView.tvLineNumber.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            android.R.color.white
                        )
                    )
                }
                "LRA" -> {
                    itemView.cvLineNumber.setCardBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.color_tram
                        )
                    )
                    itemView.view1?.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.color_tram
                        )
                    )
                    itemView.view4?.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.color_tram
                        )
                    )
                    selectedDotColor = ContextCompat.getColor(itemView.context, R.color.color_tram)
                    itemView.imageLocation?.setImageResource(R.drawable.ic_directions_transit_white_24dp)
                    draw.setColor(ContextCompat.getColor(itemView.context, android.R.color.black))
                    itemView.cvLineNumber?.visibility = View.VISIBLE
                    itemView.tvLineNumber.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            android.R.color.white
                        )
                    )
                    itemView.cvLineNumber?.visibility = View.VISIBLE
                    itemView.tvLineNumber.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            android.R.color.white
                        )
                    )
                }
                "PBL" -> {
                    itemView.cvLineNumber.setCardBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.color_bus
                        )
                    )
                    itemView.view1?.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.color_bus
                        )
                    )
                    itemView.view4?.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.color_bus
                        )
                    )
                    selectedDotColor = ContextCompat.getColor(itemView.context, R.color.color_bus)
                    itemView.imageLocation?.setImageResource(R.drawable.ic_directions_bus_white_24dp)
                    draw.setColor(ContextCompat.getColor(itemView.context, android.R.color.black))
                    itemView.cvLineNumber?.visibility = View.VISIBLE
                    itemView.tvLineNumber.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            android.R.color.white
                        )
                    )
                }
                "RRL" -> {
                    itemView.cvLineNumber.setCardBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.color_regional_train
                        )
                    )
                    itemView.view1?.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.color_regional_train
                        )
                    )
                    itemView.view4?.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context, R.color.color_regional_train
                        )
                    )
                    selectedDotColor =
                        ContextCompat.getColor(itemView.context, R.color.color_regional_train)
                    itemView.imageLocation?.setImageResource(R.drawable.ic_region_train)
                    draw.setColor(
                        ContextCompat.getColor(
                            itemView.context,
                            android.R.color.transparent
                        )
                    )
                    itemView.cvLineNumber?.visibility = View.VISIBLE
                    itemView.tvLineNumber.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            android.R.color.white
                        )
                    )

                }
                "CML" -> {
                    // for bart
                    itemView.tvProductLocation?.text = "-> ${stepDetails.direction}"
                    itemView.tvProductLocation?.contentDescription = "towards${stepDetails.direction}"
                    itemView.tvProductLocationStops?.text =
                        "${itemView.context.getString(R.string.operated_by)} ${stepDetails.product?.get(0)?.operator}"
                    itemView.ivSignal?.visibility = View.GONE
                    // Difference between the scheduled departure and arrival, computed by
                    // DateUtils; a missing time is passed as an empty string.
                    val diff = DateUtils.getTimeDifference(
                        stepDetails.origin?.time ?: "",
                        stepDetails.destination?.time ?: ""
                    )
                    // The stop count leaves out one end of the leg: a stop list of 6 entries shows
                    // 5, and a missing list counts as 1 and shows 0. The same line appends the
                    // travel time with the minute hint.
                    itemView.tvStopNumber?.text =
                        "${(stepDetails.stops?.stop?.size ?: 1) - 1} ${itemView.context.getString(R.string.stops_number)}, $diff ${itemView.context.getString(
                            R.string.minute_hint
                        )}"
                    // BART legs hide the line badge and color the row by line through
                    // setBartColor, which also sets the stop-dot color.
                    itemView.imageLocation?.setImageResource(R.drawable.logo_bart)
                    itemView.cvLineNumber.visibility = View.GONE
                    setBartColor(stepDetails.product?.get(0)?.lineId?.trim(), draw)
                }
            }
            itemView.tvNameLocation?.text = stepDetails?.origin?.name
            itemView.tvLineNumber?.text = stepDetails?.product?.get(0)?.line?.trim()
            itemView.tvDestLocation?.text = stepDetails?.destination?.name

            // The listener is set again on every bind. It toggles the stop list and swaps the
            // arrow icon: down when collapsed, up when expanded.
            itemView.btnOpenStops.setOnClickListener {
                if (itemView.rvStops.visibility == View.VISIBLE) {
                    itemView.rvStops.visibility = View.GONE
                    itemView.btnOpenStops.setImageDrawable(
                        itemView.context.getDrawable(
                            R.drawable.ic_keyboard_arrow_down_black_24dp
                        )
                    )
                } else {
                    itemView.rvStops.visibility = View.VISIBLE
                    itemView.btnOpenStops.setImageDrawable(
                        itemView.context.getDrawable(
                            R.drawable.ic_keyboard_arrow_up_black_24dp
                        )
                    )
                }
            }
            // The stop adapter is set only when stops exist. It takes selectedDotColor as it
            // stands after the category switch, so this step has to come after that switch. The
            // cast needs the stop list to be an ArrayList at runtime.
            if (!stepDetails?.stops?.stop.isNullOrEmpty()) {
                itemView.rvStops.adapter =
                    StopsAdapter(stepDetails?.stops?.stop as ArrayList<StopItem>, selectedDotColor)
            }

            // fare for this leg
            val size = tripItem?.tariffResult?.fareSetItem?.size ?: 0
            // The fare set whose fromLeg equals this leg's idx is used. Its first item's price is
            // divided by 100 and shown with two decimals, so 325.0 becomes "$3.25". A matching
            // fare whose price is zero or less clears the label. String.format uses the default
            // locale.
            if (size > 0) {
                val fare =
                    tripItem?.tariffResult?.fareSetItem?.firstOrNull { it?.fromLeg == stepDetails?.idx }
                if ((fare?.fareItem?.size ?: 0) > 0) {
                    if ((fare?.fareItem?.get(0)?.price ?: 0.0) > 0.0) {
                        itemView.tvNameFare.text =
                            "$${String.format("%.2f", (fare?.fareItem?.get(0)?.price ?: 0.0) / 100)}"
                    } else {
                        itemView.tvNameFare.text = ""
                    }
                }
            }
        }

        private fun setBartColor(line: String?, draw: GradientDrawable) {
            itemView.tvProductLocation.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    android.R.color.white
                )
            )
            when (line) {
                "1(BART)", "01(BART)" -> {
                    colorByLine(R.color.color_bart_line_01, draw)
                    itemView.tvProductLocation.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            android.R.color.black
                        )
                    )
                }
                "2(BART)", "02(BART)" -> {
                    colorByLine(R.color.color_bart_line_01, draw)
                    itemView.tvProductLocation.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            android.R.color.black
                        )
                    )
                }
                "3(BART)", "03(BART)" -> {
                    colorByLine(R.color.color_bart_line_03, draw)
                }
                "4(BART)", "04(BART)" -> {
                    colorByLine(R.color.color_bart_line_03, draw)
                }
                "5(BART)", "05(BART)" -> {
                    colorByLine(R.color.color_bart_line_05, draw)
                }
                "6(BART)", "06(BART)" -> {
                    colorByLine(R.color.color_bart_line_05, draw)
                }
                "7(BART)", "07(BART)" -> {
                    colorByLine(R.color.color_bart_line_07, draw)
                }
                "8(BART)", "08(BART)" -> {
                    colorByLine(R.color.color_bart_line_07, draw)
                }
                "9(BART)", "09(BART)" -> {
                    colorByLine(R.color.color_bart_line_11, draw)
                }
                "10(BART)", "11(BART)" -> {
                    colorByLine(R.color.color_bart_line_11, draw)
                }
                "12(BART)" -> {
                    colorByLine(R.color.color_bart_line_11, draw)
                }
                "13(BART)", "14(BART)" -> {
                    colorByLine(R.color.color_bart_line_10, draw)
                }
                "19(BART)" -> {
                    colorByLine(R.color.color_bart_line_19, draw)
                }
                else -> {
                    colorByLine(R.color.color_bart_line_19, draw)
                }
            }
        }

        /**
         * Used for every BART line. It outlines the icon with a 2-pixel colorBlueNormal stroke on
         * a transparent fill, paints both connector views and the direction label with the line
         * color, and records that color for the stop dots.
         */
        private fun colorByLine(color: Int, draw: GradientDrawable) {
            draw.setStroke(2, ContextCompat.getColor(itemView.context, R.color.colorBlueNormal))
            draw.setColor(ContextCompat.getColor(itemView.context, android.R.color.transparent))
            itemView.imageLocation.background = draw
            itemView.view1.setBackgroundColor(ContextCompat.getColor(itemView.context, color))
            itemView.view4.setBackgroundColor(ContextCompat.getColor(itemView.context, color))
            selectedDotColor = ContextCompat.getColor(itemView.context, color)
            itemView.tvProductLocation.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    color
                )
            )
        }

        /**
         * Under each scheduled time, a real-time estimate is shown only when rtTime exists. It
         * uses color_bart_line_05 when the raw rtTime string equals the scheduled time string, and
         * the advisory color when the two strings differ in any way.
         */
        private fun View.setTimings(stepDetails: LegItem?) {
            if (stepDetails?.origin != null && stepDetails.origin?.rtTime != null) {
                tvTimeOriginEstimated.visibility = View.VISIBLE
                tvTimeOriginEstimated.text =
                    FileUtils.spannedText(
                        DateUtils.getFormattedTime(stepDetails.origin?.rtTime ?: ""),
                        DateUtils.getFormattedTimeSymbol(stepDetails.origin?.rtTime ?: "")
                    )
                if (stepDetails.origin?.rtTime == stepDetails.origin?.time) {
                    tvTimeOriginEstimated.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.color_bart_line_05
                        )
                    )
                } else {
                    tvTimeOriginEstimated.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorAdvisoryEnd
                        )
                    )
                }
            } else {
                tvTimeOriginEstimated.visibility = View.GONE
            }
            if (stepDetails?.destination != null && stepDetails.destination?.rtTime != null) {
                tvTimeDestinationEstimated.visibility = View.VISIBLE
                tvTimeDestinationEstimated.text =
                    FileUtils.spannedText(
                        DateUtils.getFormattedTime(stepDetails.destination?.rtTime ?: ""),
                        DateUtils.getFormattedTimeSymbol(stepDetails.destination?.rtTime ?: "")
                    )
                if (stepDetails.destination?.rtTime == stepDetails.destination?.time) {
                    tvTimeDestinationEstimated.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.color_bart_line_05
                        )
                    )
                } else {
                    tvTimeDestinationEstimated.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorAdvisoryEnd
                        )
                    )
                }
            } else {
                tvTimeDestinationEstimated.visibility = View.GONE
            }
        }

        /**
         * Destination alerts are collected only for CML legs. When they are shown, view3 is
         * hidden; view3 is visible only while the alert list is hidden.
         */
        private fun View.setAlerts(stepDetails: LegItem?) {
            val alertList = arrayListOf<TripMessage?>()
            if (stepDetails?.category == "CML") {
                stepDetails.destination?.messages?.let {
                    alertList.addAll(it)
                }
            }
            if (alertList.isNotEmpty()) {
                rvAlertsTrip?.visibility = View.VISIBLE
                rvAlertsTrip?.layoutManager = LinearLayoutManager(context)
                rvAlertsTrip?.adapter = AlertsAdapter(alertList)
                view3?.visibility = View.GONE
            } else {
                rvAlertsTrip?.visibility = View.GONE
                view3?.visibility = View.VISIBLE
            }
        }

        /**
         * For CML legs, the leg's own messages come first and the origin's messages follow, in one
         * list; every other category hides this list.
         */
        private fun View.setAlertsOrigin(stepDetails: LegItem?) {
            val alertList = arrayListOf<TripMessage?>()

            if (stepDetails?.category == "CML") {
                stepDetails.messages?.message?.let { alertList.addAll(it) }
                stepDetails.origin?.messages?.let { alertList.addAll(it) }
            }
            if (alertList.isNotEmpty()) {
                rvAlertsTripOrigin?.visibility = View.VISIBLE
                rvAlertsTripOrigin?.layoutManager = LinearLayoutManager(context)
                rvAlertsTripOrigin?.adapter = AlertsAdapter(alertList)
            } else {
                rvAlertsTripOrigin?.visibility = View.GONE
            }
        }

        /**
         * At most two destination notes are shown, in this order: the first with key "BP", then
         * the first with key "CM". Notes with other keys are ignored.
         */
        private fun View.setDestinationNotes(stepDetails: LegItem?) {
            val notesList: ArrayList<TripMessage?> = arrayListOf()
            val note = stepDetails?.destination?.notes
            if (note?.note?.isEmpty() == false) {
                val priceText = note.note?.firstOrNull { it?.key == "BP" }
                val commentText = note.note?.firstOrNull { it?.key == "CM" }
                priceText?.let { notesList.add(it) }
                commentText?.let { notesList.add(it) }
            }
            if (notesList.isNotEmpty()) {
                rvNotesTrip2?.visibility = View.VISIBLE
                rvNotesTrip2?.layoutManager = LinearLayoutManager(context)
                rvNotesTrip2?.adapter = NotesAdapter(notesList)
            } else {
                rvNotesTrip2?.visibility = View.GONE
            }
        }

        /**
         * Builds the origin notes row from the origin's first "BP" and "CM" notes, followed by all
         * of the leg's notes. The leg notes are changed in place (stop names filled in, list
         * sorted, category stamped), so these changes stay in the model across rebinds.
         */
        private fun View.setOriginNotes(stepDetails: LegItem?) {
            val notesList: ArrayList<TripMessage?> = arrayListOf()
            val note1 = stepDetails?.origin?.notes
            if (note1?.note?.isEmpty() == false) {
                val priceText = note1.note?.firstOrNull { it?.key == "BP" }
                val commentText = note1.note?.firstOrNull { it?.key == "CM" }
                priceText?.let { notesList.add(it) }
                commentText?.let { notesList.add(it) }
            }

            val note = stepDetails?.notes
            if (note?.note?.isEmpty() == false) {
                // For route notes keyed c1, c2 or c3, routeIdxFrom and routeIdxTo are turned into
                // stop names by matching each stop's routeIdx. An index with no matching stop
                // leaves its name field as it was.
                note.note?.forEach { noteItem ->
                    if (noteItem?.key == "c1" || noteItem?.key == "c2" || noteItem?.key == "c3") {
                        stepDetails.stops?.stop?.forEach { stop ->
                            if (noteItem.routeIdxFrom == stop?.routeIdx) {
                                noteItem.routeIdxFromName = stop?.name
                            }
                            if (noteItem.routeIdxTo == stop?.routeIdx) {
                                noteItem.routeIdxToName = stop?.name
                            }
                        }
                    }
                }
                if ((note.note?.size ?: 0) > 1) {
                    // Sorts the leg's own note list in place before it is copied into notesList,
                    // so the origin notes always stay ahead of the leg notes.
                    note.note?.sortWith(TripMessageRouteIdxComparator())
                }
                note.note?.let { notesList.addAll(it) }
            }

            // Every shown note gets the leg's category, or an empty string when the leg or its
            // category is null; this writes into the note objects themselves.
            notesList.forEach {
                it?.category = stepDetails?.category ?: ""
            }

            if (notesList.isNotEmpty()) {
                // The first note whose value is exactly "Canceled" or "canceled", or contains
                // "cancellation" or "delays" in any case, is moved out of the list into the
                // banner. Only that first match is moved, so any later matches stay in the list.
                // Removing it changes only notesList, not the leg's own list, because addAll
                // copied the references into a new list.
                val message =
                    notesList.firstOrNull { item -> item?.value == "Canceled" || item?.value == "canceled" || item?.value?.contains("cancellation", true) == true || item?.value?.contains("delays", true) == true }
                if (message != null) {
                    notesList.remove(message)
                    tvCancelMsg.visibility = View.VISIBLE
                    tvCancelMsg.text = message.value
                } else {
                    tvCancelMsg.visibility = View.GONE
                }
                rvNotesTrip?.visibility = View.VISIBLE
                rvNotesTrip?.layoutManager =
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                rvNotesTrip?.adapter = NotesAdapter(notesList)
            } else {
                rvNotesTrip?.visibility = View.GONE
            }
        }

    }

    /**
     * Start marker row. Its fixed look (the "A" badge, the source background and the hint text) is
     * set once in init, and bind fills in the first leg's origin name and scheduled time. Tapping
     * either the name or the hint reports that origin.
     */
    inner class StartLocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var itemClicked: LegItem? = null

        init {
            itemView.viewMyLocation?.visibility = View.VISIBLE
            itemView.tvLocationHint?.text =
                itemView.context.getString(R.string.my_location_hint)
            itemView.imageMyLocation.text =
                "A"
            itemView.imageMyLocation.background =
                ContextCompat.getDrawable(itemView.context, R.drawable.background_plan_trip_source)

            itemView.tvMyLocation.setOnClickListener {
                startLocClickListener.onStartLocClick(itemClicked?.origin)
            }

            itemView.tvLocationHint.setOnClickListener {
                startLocClickListener.onStartLocClick(itemClicked?.origin)
            }
        }

        fun bind(legItem: LegItem?) {
            itemClicked = legItem
            itemView.tvMyLocation?.text = legItem?.origin?.name
            itemView.tvTime?.text =
                FileUtils.spannedText(
                    DateUtils.getFormattedTime(legItem?.origin?.time ?: ""),
                    DateUtils.getFormattedTimeSymbol(legItem?.origin?.time ?: "")
                )

        }
    }

    /**
     * End marker row, with a "B" badge on a white background and the destination string as its
     * hint. When the last leg has no destination name, both the label and taps fall back to its
     * origin; otherwise they use the destination.
     */
    inner class EndLocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var itemClicked: LegItem? = null

        init {
            itemView.viewMyLocation.visibility = View.GONE
            itemView.tvLocationHint.text =
                itemView.context.getString(R.string.destination)
            itemView.imageMyLocation.text =
                "B"
            itemView.imageMyLocation.setTextColor(
                Color.parseColor(
                    "#00C0FF"
                )
            )
            itemView.imageMyLocation.background =
                ContextCompat.getDrawable(itemView.context, R.drawable.rounded_fill_white)

            itemView.tvMyLocation.setOnClickListener {
                if (itemClicked?.destination?.name.isNullOrEmpty()) {
                    startLocClickListener.onStartLocClick(itemClicked?.origin)

                } else {
                    startLocClickListener.onEndLocClick(itemClicked?.destination)
                }
            }

            itemView.tvLocationHint.setOnClickListener {
                if (itemClicked?.destination?.name.isNullOrEmpty()) {
                    startLocClickListener.onStartLocClick(itemClicked?.origin)
                } else {
                    startLocClickListener.onEndLocClick(itemClicked?.destination)
                }
            }
        }

        fun bind(legItem: LegItem?) {
            itemClicked = legItem
            if (legItem?.destination?.name.isNullOrEmpty()) {
                itemView.tvMyLocation?.text = legItem?.origin?.name
            } else {
                itemView.tvMyLocation?.text = legItem?.destination?.name
            }
            // The time always comes from the destination, even when the label fell back to the
            // origin name; a missing time reaches DateUtils as an empty string.
            itemView.tvTime?.text =
                FileUtils.spannedText(
                    DateUtils.getFormattedTime(legItem?.destination?.time ?: ""),
                    DateUtils.getFormattedTimeSymbol(legItem?.destination?.time ?: "")
                )

        }
    }

    /**
     * Row for walk, drive (KISS), park and bike or scooter legs. Each bind collapses the
     * directions list and writes a label in the form "<mode hint> <duration> (<distance>)". It
     * also loads the walk segments into the dropdown and decides whether to show the leg's own
     * arrival stop.
     */
    inner class WalkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var legItem: LegItem? = null

        init {
            // The icon background is the same for every walk row, so it is built once per holder
            // rather than on every bind.
            val draw = GradientDrawable()
            draw.shape = GradientDrawable.RECTANGLE
            draw.cornerRadius = 4f
            draw.setColor(ContextCompat.getColor(itemView.context, android.R.color.black))
            itemView.imageWalkLocation.background = draw

            // Expands only when the directions adapter has items. Otherwise, and whenever it
            // collapses, viewWalk is hidden while viewWalk2 stays visible.
            itemView.ivDropDownWalk.setOnClickListener {
                if (itemView.rvWalkDirections?.visibility == View.VISIBLE) {
                    itemView.rvWalkDirections?.visibility = View.GONE
                    itemView.viewWalk2?.visibility = View.VISIBLE
                    itemView.viewWalk?.visibility = View.GONE
                } else if ((itemView.rvWalkDirections?.adapter?.itemCount
                        ?: 0) > 0
                ) {
                    itemView.rvWalkDirections?.visibility = View.VISIBLE
                    itemView.viewWalk2?.visibility = View.VISIBLE
                    itemView.viewWalk?.visibility = View.VISIBLE
                } else {
                    itemView.rvWalkDirections?.visibility = View.GONE
                    itemView.viewWalk2?.visibility = View.VISIBLE
                    itemView.viewWalk?.visibility = View.GONE
                }
            }

            // Same fallback as the end row: the origin is reported when the destination has no
            // name.
            itemView.tvWalkingDestination.setOnClickListener {
                if (legItem?.destination?.name.isNullOrEmpty()) {
                    startLocClickListener.onStartLocClick(legItem?.origin)
                } else {
                    startLocClickListener.onEndLocClick(legItem?.destination)
                }
            }

        }

        fun bind(legItem: LegItem?) {
            this.legItem = legItem
            // Reset to collapsed so a recycled row never opens showing another leg's directions.
            itemView.rvWalkDirections?.visibility = View.GONE
            itemView.viewWalk2?.visibility = View.VISIBLE
            itemView.viewWalk?.visibility = View.GONE
            if (legItem?.type == "BIKE") {
                itemView.tvFareWalk.visibility = View.GONE
                // Miles are tried first, and a distance that rounds to "0" miles is shown in feet
                // instead. Example: dist 40 gives 0.0249 miles, which formats as "0", so 40 ×
                // 3.2808 = 131.2 is shown as "131ft"; dist 1000 gives "0.6mi".
                var dist = getCorrectDistance(legItem.dist ?: 0, true) + "mi"
                if (dist == "0mi") {
                    dist = getCorrectDistance(legItem.dist ?: 0, false) + "ft"
                }
                var time = itemView.context.getString(R.string.bike_hint) + " " + getTimeDifferenceBetween(legItem.duration) + " (" + dist + ")"

                // A scooter is a bike leg whose first product's icon is "prod_scooter". Only
                // scooters show a fare, using the same idx lookup and division by 100 as the
                // transit row, and their label starts with the product name.
                if (legItem.product?.get(0)?.productIcon?.resIcon == "prod_scooter") {
                    val size = tripItem?.tariffResult?.fareSetItem?.size ?: 0
                    if (size > 0) {
                        val fare =
                            tripItem?.tariffResult?.fareSetItem?.firstOrNull { it?.fromLeg == legItem.idx }
                        if ((fare?.fareItem?.size ?: 0) > 0) {
                            if ((fare?.fareItem?.get(0)?.price ?: 0.0) > 0.0) {
                                itemView.tvFareWalk.visibility = View.VISIBLE
                                itemView.tvFareWalk.text =
                                    "$${String.format("%.2f", (fare?.fareItem?.get(0)?.price ?: 0.0) / 100)}"
                            } else {
                                itemView.tvFareWalk.visibility = View.GONE
                            }
                        }
                    }
                    itemView.imageWalkLocation?.setImageResource(R.drawable.ic_black_scooter)
                    time =
                        legItem.product?.get(0)?.name + " " + time
                } else {
                    itemView.imageWalkLocation?.setImageResource(R.drawable.ic_directions_bike_white_24dp)

                }

                // A "DEEP_LINK_ANDROID" note on the origin with a non-empty txtN makes the start
                // of the label a link handled by DeepLinkSpan.
                val deepLinkMsg = legItem.origin?.notes?.note?.firstOrNull { it?.key == "DEEP_LINK_ANDROID" }

                if (deepLinkMsg != null && !deepLinkMsg.txtN.isNullOrEmpty()) {
                    try {
                        // Without LinkMovementMethod the TextView would not pass taps to the
                        // clickable span.
                        itemView.tvWalkingLocation.movementMethod = LinkMovementMethod()
                        val spannableString = SpannableString(time)
                        val clickableSpan = DeepLinkSpan(deepLinkMsg, this)
                        // The span covers the first four characters of the label. If the label is
                        // shorter, setSpan throws; the catch then logs the message to Crashlytics
                        // and the label is not updated.
                        spannableString.setSpan(
                            clickableSpan,
                            0,
                            4,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        itemView.tvWalkingLocation?.text = spannableString
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().log(e.message ?: "")
                    }
                } else {
                    itemView.tvWalkingLocation?.text = time
                }
            } else if (legItem?.type == "KISS") {
                // Drive legs show no fare and use the car icon with the driving hint.
                itemView.tvFareWalk.visibility = View.GONE
                var dist =
                    getCorrectDistance(legItem.dist ?: 0, true) + "mi"
                if (dist == "0mi") {
                    dist = getCorrectDistance(legItem.dist ?: 0, false) + "ft"
                }
                itemView.imageWalkLocation?.setImageResource(R.drawable.ic_directions_car_white_24dp)
                val time =
                    itemView.context.getString(R.string.driving_hint) + " " + getTimeDifferenceBetween(
                        legItem.duration
                    ) + " (" + dist + ")"

                itemView.tvWalkingLocation?.text = time
            } else if (legItem?.type == "PARK") {
                // Park legs also use the car icon but have their own hint; the label is built with
                // a string template into the same format.
                itemView.tvFareWalk.visibility = View.GONE
                var dist =
                    getCorrectDistance(legItem.dist ?: 0, true) + "mi"
                if (dist == "0mi") {
                    dist = getCorrectDistance(legItem.dist ?: 0, false) + "ft"
                }
                itemView.imageWalkLocation?.setImageResource(R.drawable.ic_directions_car_white_24dp)
                val time1 = itemView.context.getString(R.string.driving_park_hint)
                val time2 =
                    getTimeDifferenceBetween(legItem.duration)
                val time =
                    "$time1 $time2 ($dist)"
                itemView.tvWalkingLocation?.text = time
            } else {
                // Any other walk-type leg, which here means WALK, gets the walking label and icon.
                itemView.tvFareWalk.visibility = View.GONE
                var dist =
                    getCorrectDistance(legItem?.dist ?: 0, true) +
                            "mi"

                if (dist == "0mi") {
                    dist = getCorrectDistance(legItem?.dist ?: 0, false) +
                            "ft"
                }
                itemView.imageWalkLocation.setImageResource(R.drawable.ic_directions_walk_white_24dp)
                val time = "${itemView.context.getString(R.string.walk_hint)} ${
                    getTimeDifferenceBetween(
                        legItem?.duration
                    )
                } (${dist})"
                itemView.tvWalkingLocation?.text = time
            }
            // The directions are copied from seg, and the dropdown arrow shows only when there are
            // any. The adapter is replaced on every bind, even when empty, and the dropdown
            // listener reads its item count to decide whether to expand.
            val directions = arrayListOf<WalkSeg?>()
            directions.addAll(legItem?.seg ?: arrayListOf())
            if (directions.isNotEmpty()) {
                itemView.ivDropDownWalk.visibility = View.VISIBLE
            } else {
                itemView.ivDropDownWalk.visibility = View.GONE
            }
            itemView.rvWalkDirections?.layoutManager = LinearLayoutManager(itemView.context)
            itemView.rvWalkDirections?.adapter = WalkDirectionsAdapter(directions)

            // Row p shows leg p-1, so stepsList[p] is the next leg. The arrival name and time show
            // only when the next leg is also walk-type; before a transit leg they are hidden, and
            // after the last leg, where p equals size, the whole block is hidden. Example: with
            // legs [WALK, CML, WALK] it is hidden at row 1 because the next leg is CML, and at row
            // 3 because there is no next leg.
            if (absoluteAdapterPosition < stepsList.size) {
                itemView.tvWalkingDestination.visibility = View.VISIBLE
                if (stepsList[absoluteAdapterPosition]?.type == "WALK" || stepsList[absoluteAdapterPosition]?.type == "KISS" || stepsList[absoluteAdapterPosition]?.type == "PARK" || stepsList[absoluteAdapterPosition]?.type == "BIKE") {
                    itemView.tvWalkingDestination.text = legItem?.destination?.name
                    itemView.tvWalkTime.visibility = View.VISIBLE
                    itemView.viewWalk1.visibility = View.VISIBLE
                    itemView.imageWalkDestination.visibility = View.VISIBLE
                    itemView.tvWalkTime.text =
                        FileUtils.spannedText(
                            DateUtils.getFormattedTime(legItem?.destination?.time ?: ""),
                            DateUtils.getFormattedTimeSymbol(legItem?.destination?.time ?: "")
                        )
                } else {
                    itemView.tvWalkingDestination.text = ""
                    itemView.tvWalkTime.visibility = View.GONE
                    itemView.viewWalk1.visibility = View.GONE
                    itemView.imageWalkDestination.visibility = View.GONE
                }
            } else {
                itemView.tvWalkingDestination.visibility = View.GONE
                itemView.tvWalkTime.visibility = View.GONE
                itemView.viewWalk1.visibility = View.GONE
            }
        }

        /**
         * Reads a duration of the form "PT..." by dropping its first two characters. "PT25M" gives
         * "25 minutes", "PT2H" gives "2 hours" and "PT30S" gives "<1 min". "PT1H30M" gives "1
         * hours", because only the hour part is kept when both H and M appear. Exceptions thrown
         * inside the try return an empty string.
         */
        private fun getTimeDifferenceBetween(duration: String?): String {
            val extractedTime = duration?.substring(2)
            return try {
                val time: String = if (extractedTime != null && extractedTime.contains("M") && extractedTime.contains("H")) {
                    duration!!.substring(2, duration.indexOf("H")) + " hours"
                } else if (extractedTime != null && extractedTime.contains("M")) {
                    duration!!.substring(2, duration.length - 1) + " minutes"
                } else if (extractedTime != null && extractedTime.contains("S")) {
                    "<1 min"
                } else {
                    duration?.substring(2, duration.length - 1) + " hours"
                }
                time
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

        /**
         * Converts dist as meters: times 0.000621371192 for miles with at most one decimal, or
         * times 3.2808 for feet with none. NumberFormat uses the default locale, so grouping and
         * decimal marks follow that locale.
         */
        private fun getCorrectDistance(distance: Int, isForMiles: Boolean): String {
            val format = NumberFormat.getInstance()
            format.maximumFractionDigits = if (isForMiles) 1 else 0
            format.minimumFractionDigits = 0
            val nf: Number =
                distance * if (isForMiles) 0.000621371192 else 3.2808
            return format.format(nf)
        }
    }

    /**
     * The row types returned by getItemViewType. onBindViewHolder never matches TYPE_TRAIN by
     * number; those rows reach the transit holder through its else branch.
     */
    companion object {
        private const val TYPE_LOCATION = 0
        private const val TYPE_WALK = 1
        private const val TYPE_TRAIN = 2
        private const val TYPE_DESTINATION = 3
    }

    /**
     * Callbacks for taps on place names: taps on an origin go to onStartLocClick and taps on a
     * destination to onEndLocClick. Either may receive null when the bound leg lacks that place.
     */
    interface OnStartLocClickListener {
        fun onStartLocClick(origin: Origin?)
        fun onEndLocClick(origin: Destination?)
    }
}
