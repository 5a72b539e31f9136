/*
 * Renders each leg of a planned trip as one fixed-width tile in a horizontal route strip. Each
 * tile has a mode icon, a coloured connector strip, an optional line-number badge and, on some
 * screens, station and direction labels. Inflated holders are resized to the width passed in, and
 * bind chooses the look. Journey legs are styled by their category code, with the BART line
 * colours coming from setBartColor and colorByLine. All other leg types, including null entries,
 * are drawn as car, bike, scooter or walk tiles. After the icon is styled, the labels depend on
 * which screen hosts the adapter and how many legs the trip has.
 */
package com.app.bart.ui.planTrip

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.tripPlanner.LegItem
import com.app.bart.ui.planTrip.tripDetails.PlanTripTrackActivity

/**
 * Entries in stepsList may be null. The context is only checked for its type, to decide which
 * labels appear, and width is forced onto every tile.
 */
class PlanTripStep2RouteAdapter(private val context: Context, private val stepsList: List<LegItem?>, private val width: Int) : RecyclerView.Adapter<PlanTripStep2RouteAdapter.TrainsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrainsViewHolder {
        // Inflating against the parent without attaching it gives the view layout params from the
        // parent, which the holder's init block then changes.
        return TrainsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_image_view, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: TrainsViewHolder, position: Int) {
        // A null leg is passed through unchanged, and bind draws it as a walking tile because its
        // type is not "JNY".
        holder.bind(stepsList[position])
    }

    override fun getItemCount(): Int {
        return stepsList.size
    }

    inner class TrainsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Every tile gets the same width, whatever the layout XML declares, so the strip
            // divides the width the caller computed.
            itemView.layoutParams.width = width
        }

        /**
         * Styles the icon, connector and badge from the leg's type and category, then sets the
         * labels. The station-name rule reads the badge visibility set earlier in this same call,
         * so the styling must run before the label block.
         */
        fun bind(stepDetails: LegItem?) {
            // A new drawable is built on each bind, so a fill or stroke set for one row is never
            // shared with another row.
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE;
            drawable.cornerRadius = 4F;

            // Only legs whose type is "JNY" are split by category. A null leg or any other type
            // goes to the else branch below.
            if (stepDetails?.type == "JNY") {
                when (stepDetails.category) {
                    "CBL" -> {  // Cable Car
                        // The icon sits on a black rounded rectangle, while the connector and the
                        // badge take the mode colour.
                        drawable.setColor(ContextCompat.getColor(itemView.context, android.R.color.black))
                        itemView.findViewById<View>(R.id.ivForwardImageView).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_cable_car))
                        itemView.findViewById<CardView>(R.id.cvLineNo).setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_cable_car))
                        itemView.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.tram_white)
                        itemView.findViewById<ImageView>(R.id.ivImage).background = drawable
                        itemView.findViewById<TextView>(R.id.tvLineNo).isVisible = true
                        itemView.findViewById<CardView>(R.id.cvLineNo).isVisible = true
                        itemView.findViewById<ImageView>(R.id.ivImageCar).isInvisible = true
                        // The badge text is the first product's line name, trimmed. If the product
                        // or the line is null, the text is set to null and the badge shows
                        // nothing.
                        itemView.findViewById<TextView>(R.id.tvLineNo).text = stepDetails.product?.get(0)?.line?.trim()
                    }

                    "CML" -> {  // Bart
                        // The line id chooses the colour. setBartColor also replaces the icon
                        // background with a stroked, transparent drawable. For these legs the
                        // line-number badge is removed from the layout.
                        setBartColor(stepDetails.product?.get(0)?.lineId?.trim(), drawable)
                        itemView.findViewById<CardView>(R.id.cvLineNo).isGone = true
                        // Looks for a note whose value is "new", first on the origin's notes and
                        // then on the leg's own notes. The first match found is used.
                        val bike = stepDetails.origin?.notes?.note?.find {
                            it?.value == "new"
                        } ?: stepDetails.notes?.note?.find { it?.value == "new" }
                        if (bike != null) {
                            // When such a note exists, the icon is resized to a square of the
                            // dimen_view_trip_width size. It then ends with no background drawable
                            // behind it and shows ic_icon in place of the logo.
                            itemView.findViewById<ImageView>(R.id.ivImage).layoutParams.height =
                                itemView.context.resources.getDimensionPixelOffset(R.dimen.dimen_view_trip_width)
                            itemView.findViewById<ImageView>(R.id.ivImage).layoutParams.width =
                                itemView.context.resources.getDimensionPixelOffset(R.dimen.dimen_view_trip_width)
                            itemView.findViewById<ImageView>(R.id.ivImage).setBackgroundColor(ContextCompat.getColor(itemView.context, android.R.color.white))
                            itemView.findViewById<ImageView>(R.id.ivImage).setBackgroundResource(0)
                            itemView.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.ic_icon)
                        } else {
                            // Without the note, the logo is drawn on the stroked background that
                            // setBartColor set.
                            itemView.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.logo_bart)
                        }
                    }

                    "LRA" -> {  // Tram
                        drawable.setColor(ContextCompat.getColor(itemView.context, android.R.color.black))
                        itemView.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.ic_directions_transit_white_24dp)
                        itemView.findViewById<View>(R.id.ivForwardImageView).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_tram))
                        itemView.findViewById<CardView>(R.id.cvLineNo).setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_tram))
                        itemView.findViewById<ImageView>(R.id.ivImage).background = drawable
                        itemView.findViewById<TextView>(R.id.tvLineNo).isVisible = true
                        itemView.findViewById<CardView>(R.id.cvLineNo).isVisible = true
                        itemView.findViewById<ImageView>(R.id.ivImageCar).isInvisible = true
                        itemView.findViewById<TextView>(R.id.tvLineNo).text = stepDetails.product?.get(0)?.line?.trim()
                    }

                    "PBL" -> {  // Bus
                        drawable.setColor(ContextCompat.getColor(itemView.context, android.R.color.black))
                        itemView.findViewById<View>(R.id.ivForwardImageView).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_bus))
                        itemView.findViewById<CardView>(R.id.cvLineNo).setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_bus))
                        itemView.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.ic_directions_bus_white_24dp)
                        itemView.findViewById<ImageView>(R.id.ivImage).background = drawable
                        itemView.findViewById<TextView>(R.id.tvLineNo).isVisible = true
                        itemView.findViewById<CardView>(R.id.cvLineNo).isVisible = true
                        itemView.findViewById<ImageView>(R.id.ivImageCar).isInvisible = true
                        itemView.findViewById<TextView>(R.id.tvLineNo).text = stepDetails.product?.get(0)?.line?.trim()
                    }

                    "RRL" -> {  // Train
                        // A transparent fill here, unlike the black fill of the other modes, means
                        // no dark box is drawn behind the regional train icon.
                        drawable.setColor(ContextCompat.getColor(itemView.context, android.R.color.transparent))
                        itemView.findViewById<View>(R.id.ivForwardImageView)
                            .setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_regional_train))
                        itemView.findViewById<CardView>(R.id.cvLineNo)
                            .setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_regional_train))
                        itemView.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.ic_region_train)
                        itemView.findViewById<ImageView>(R.id.ivImage).background = drawable
                        itemView.findViewById<TextView>(R.id.tvLineNo).isVisible = true
                        itemView.findViewById<CardView>(R.id.cvLineNo).isVisible = true
                        itemView.findViewById<ImageView>(R.id.ivImageCar).isInvisible = true
                        itemView.findViewById<TextView>(R.id.tvLineNo).text = stepDetails.product?.get(0)?.line?.trim()
                    }

                    "WTR" -> { // Ferry
                        drawable.setColor(ContextCompat.getColor(itemView.context, android.R.color.black))
                        itemView.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.ic_directions_boat_white_24dp)
                        itemView.findViewById<View>(R.id.ivForwardImageView)
                            .setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_ferry))
                        itemView.findViewById<CardView>(R.id.cvLineNo)
                            .setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_ferry))
                        itemView.findViewById<ImageView>(R.id.ivImage).background = drawable
                        itemView.findViewById<TextView>(R.id.tvLineNo).isVisible = true
                        itemView.findViewById<CardView>(R.id.cvLineNo).isVisible = true
                        itemView.findViewById<ImageView>(R.id.ivImageCar).isInvisible = true
                        itemView.findViewById<TextView>(R.id.tvLineNo).text = stepDetails.product?.get(0)?.line?.trim()
                    }

                    else -> {
                        // Unknown categories use the blue colour. No fill colour is set on the
                        // drawable in this branch, unlike the named categories.
                        itemView.findViewById<CardView>(R.id.cvLineNo)
                            .setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorBlueNormal))
                        itemView.findViewById<View>(R.id.ivForwardImageView)
                            .setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorBlueNormal))
                        itemView.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.ic_region_train)
                        itemView.findViewById<ImageView>(R.id.ivImage).background = drawable
                        itemView.findViewById<TextView>(R.id.tvLineNo).isVisible = true
                        itemView.findViewById<ImageView>(R.id.ivImageCar).isInvisible = true
                        itemView.findViewById<CardView>(R.id.cvLineNo).isVisible = true
                        itemView.findViewById<TextView>(R.id.tvLineNo).text = stepDetails.product?.get(0)?.line?.trim()
                    }
                }
            } else {
                // For non-journey legs, the badge is always removed and the icon always sits on a
                // black rounded rectangle. Only the connector colour and the icon change by type.
                itemView.findViewById<ImageView>(R.id.ivImageCar).isInvisible = true
                itemView.findViewById<CardView>(R.id.cvLineNo).isGone = true
                drawable.setColor(ContextCompat.getColor(itemView.context, android.R.color.black))
                itemView.findViewById<ImageView>(R.id.ivImage).background = drawable
                when (stepDetails?.type) {
                    "KISS", "PARK" -> {
                        itemView.findViewById<View>(R.id.ivForwardImageView)
                            .setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_car))
                        itemView.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.ic_directions_car_white_24dp)
                    }

                    "BIKE" -> {
                        // A bike leg counts as a scooter only when the first product's icon
                        // resource name is exactly "prod_scooter". In that case its connector
                        // colour is parsed from the colour string in the data, using the formats
                        // Color.parseColor accepts, such as "#RRGGBB".
                        if (stepDetails.product?.get(0)?.productIcon?.resIcon == "prod_scooter") {
                            itemView.findViewById<View>(R.id.ivForwardImageView)
                                .setBackgroundColor(Color.parseColor(stepDetails.product?.get(0)?.productIcon?.backgroundColor?.color))
                            itemView.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.ic_black_scooter)
                        } else {
                            itemView.findViewById<View>(R.id.ivForwardImageView)
                                .setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_bike))
                            itemView.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.ic_directions_bike_white_24dp)
                        }
                    }

                    else -> {
                        // Any other type, and a null leg, are drawn as walking.
                        itemView.findViewById<View>(R.id.ivForwardImageView)
                            .setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorTripGrey))
                        itemView.findViewById<ImageView>(R.id.ivImage).setImageResource(R.drawable.ic_directions_walk_white_24dp)
                    }
                }
            }
            // On the tracking screen, both labels are hidden. The station name is removed from the
            // layout, while the route name stays invisible but keeps its space.
            if (context is PlanTripTrackActivity) {
                itemView.findViewById<TextView>(R.id.tvStationName).isGone = true
                itemView.findViewById<TextView>(R.id.tvRouteName).isInvisible = true
            } else {
                // Labels are shown only for trips of at most two legs; longer strips hide both so
                // the narrow tiles stay uncluttered.
                if (stepsList.size <= 2) {
                    itemView.findViewById<TextView>(R.id.tvRouteName).isVisible = true
                    val strValue = stepDetails?.origin?.name
                    // The station name is cut off before the first "BART". For example,
                    // "Embarcadero BART" gives an index of 12, and substring(0, 12) gives
                    // "Embarcadero ". An index of -1 keeps the whole name. A null name gives an
                    // index of 0, but the substring is also null, so the result becomes "".
                    val index = strValue?.indexOf("BART") ?: 0
                    val substring = strValue?.substring(0, if (index == -1) strValue.length else index) ?: ""
                    if (substring.isNotEmpty()) {
                        // Names longer than 10 characters keep their first 10 characters plus
                        // "..". For example, the 12-character "Embarcadero " becomes
                        // "Embarcader..". A name that starts with "BART" leaves an empty string
                        // and clears the label.
                        itemView.findViewById<TextView>(R.id.tvStationName).text = substring.let {
                            if (it.length > 10) it.substring(0, 10) + ".." else it
                        }
                    } else {
                        itemView.findViewById<TextView>(R.id.tvStationName).text = ""
                    }
                    // The route label shows the leg's direction text, which may be null.
                    itemView.findViewById<TextView>(R.id.tvRouteName).text = stepDetails?.direction
                    // The station name is shown only on tiles other than the first, and only when
                    // the badge was hidden earlier in this bind. That means BART ("CML") legs and
                    // non-journey legs, since every other journey category makes the badge
                    // visible.
                    if (absoluteAdapterPosition != 0 && !itemView.findViewById<CardView>(R.id.cvLineNo).isVisible)
                        itemView.findViewById<TextView>(R.id.tvStationName).isVisible = true
                    else itemView.findViewById<TextView>(R.id.tvStationName).isGone = true
                } else {
                    itemView.findViewById<TextView>(R.id.tvStationName).isGone = true
                    itemView.findViewById<TextView>(R.id.tvRouteName).isInvisible = true
                }
            }
        }

        /**
         * Maps a trimmed line id to a colour, and zero-padded and unpadded forms match the same
         * case. For example, "7(BART)" and "07(BART)" both give the line_07 colour, and "9(BART)"
         * gives the line_11 colour. An id that matches no case, including null, falls back to the
         * line_19 colour.
         */
        private fun setBartColor(line: String?, draw: GradientDrawable) {
            when (line) {
                "01(BART)", "02(BART)", "1(BART)", "2(BART)" -> {
                    colorByLine(R.color.color_bart_line_01, draw)
                }

                "08(BART)", "07(BART)", "8(BART)", "7(BART)" -> {
                    colorByLine(R.color.color_bart_line_07, draw)
                }

                "03(BART)", "3(BART)", "04(BART)", "4(BART)" -> {
                    colorByLine(R.color.color_bart_line_03, draw)
                }

                "05(BART)", "06(BART)", "5(BART)", "6(BART)" -> {
                    colorByLine(R.color.color_bart_line_05, draw)
                }

                "09(BART)", "10(BART)", "9(BART)", "11(BART)", "12(BART)" -> {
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

        private fun colorByLine(color: Int, draw: GradientDrawable) {
            // GradientDrawable takes the stroke width in pixels, so the outline is 2 px wide at
            // any density. The transparent fill then leaves only the outline visible around the
            // icon.
            draw.setStroke(2, ContextCompat.getColor(itemView.context, R.color.colorBlueNormal))
            draw.setColor(ContextCompat.getColor(itemView.context, android.R.color.transparent))
            itemView.findViewById<ImageView>(R.id.ivImage).background = draw
            // The badge text is set to white so it stays readable on the line-coloured card.
            itemView.findViewById<TextView>(R.id.tvLineNo).setTextColor(ContextCompat.getColor(itemView.context, android.R.color.white))
            itemView.findViewById<CardView>(R.id.cvLineNo).setCardBackgroundColor(ContextCompat.getColor(itemView.context, color))
            // The connector strip and the badge card share the line colour, so adjacent tiles show
            // which line each leg uses.
            itemView.findViewById<View>(R.id.ivForwardImageView).setBackgroundColor(ContextCompat.getColor(itemView.context, color))
        }
    }

}
