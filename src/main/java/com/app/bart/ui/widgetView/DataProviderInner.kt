/*
 * Builds the rows of a home-screen collection widget that lists upcoming trains for one station.
 * The constructor reads a `StationResponse` from the launching intent and keeps the `etd` list of
 * the first station in it. It sorts that list by the platform of each entry's first estimate and
 * marks only the first entry to show the station header. `getViewAt` then turns one entry into a
 * `RemoteViews` row: a platform label when the platform changes from the row above, up to three
 * time and car-length slots, and a route colour bar. Each slot is styled by one of the
 * `setDataBasedOnFlags` helpers. Data is loaded only in `init`, so the rows stay fixed for the
 * life of the factory.
 */
package com.app.bart.ui.widgetView

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import androidx.core.content.ContextCompat

import com.app.bart.R
import com.app.bart.model.realTimeEstimate.EstimateItem
import com.app.bart.model.realTimeEstimate.EtdItem
import com.app.bart.model.station.StationResponse

/**
 * The context may be null here, but it is dereferenced with `!!` while building rows, so rows can
 * only be built with a non-null context.
 */
class DataProviderInner(context: Context?, val intent: Intent) :
    RemoteViewsService.RemoteViewsFactory {

    /**
     * Used for the package name, string formatting and colour lookups in `getViewAt` and the flag
     * helpers.
     */
    var mContext: Context? = null
    /**
     * One entry per destination line, each holding its own estimates list. After `init` this order
     * is the row order, and `getCount`, `getViewAt` and `getItemId` all index into it.
     */
    var trainsList = ArrayList<EtdItem>()
    /**
     * Station names that have already been given a visible header. Every row uses the same
     * `stationData.name`, so after the first row this holds that one name.
     */
    var listName = arrayListOf<String>()
    var stationData: StationResponse? = null

    init {
        mContext = context

        // Both the bundle `"StationBundle"` and the parcel key `"stationData"` must be present and
        // of the right type. Otherwise `stationData` is null and the list below ends up empty.
        stationData =
            intent.getBundleExtra("StationBundle")?.parcelable<StationResponse>("stationData")
        // Only the first station under `realTime.root` is used. A null anywhere in this chain
        // gives an empty list, so `getCount` returns 0 and no rows are built.
        trainsList = stationData?.realTime?.root?.station?.get(0)?.etd ?: arrayListOf()

        // Sorts by the first estimate's platform string. Null sorts first, and the sort is stable,
        // so trains on the same platform keep their feed order. Example: platforms "2","1","2"
        // become "1","2","2". Grouping equal platforms is what lets `getViewAt` decide on the
        // platform label by comparing a row with the row above.
        if (trainsList.size > 1) {
            trainsList.sortBy { it.estimate?.get(0)?.platform }
        }

        // Only the first train row shows the station header
        for (model in trainsList) {
            // The first entry adds the station name and is marked `VISIBLE`; later entries find
            // the name and are marked `GONE`, so three trains give VISIBLE, GONE, GONE. If the
            // name is null, the stored value is "" and `contains(null)` never matches it, so every
            // entry stays `VISIBLE`.
            if (listName.isNotEmpty()) {
                if (listName.contains(stationData?.name)) {
                    model.visibility = View.GONE
                } else {
                    val name = stationData?.name ?: ""
                    listName.add(name)
                    model.visibility = View.VISIBLE
                }
            } else {
                val name = stationData?.name ?: ""
                listName.add(name)
                model.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Reads a `Parcelable` stored under `key`. Both branches call the single-argument
     * `getParcelable`. The `else` branch casts with `as? T`, which needs `T` to be reified and
     * yields null when the stored value has another type.
     */
    inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> @Suppress("DEPRECATION") getParcelable(key)
        else -> @Suppress("DEPRECATION") getParcelable(key) as? T
    }

    /**
     * Nothing is loaded here, because all data is read in `init`.
     */
    override fun onCreate() {
    }

    /**
     * Left empty, and `trainsList` is only filled in `init`, so a data-changed notification
     * rebuilds the same rows from the same list.
     */
    override fun onDataSetChanged() {

    }

    override fun onDestroy() {

    }

    override fun getCount(): Int {
        return trainsList.size
    }

    /**
     * Creates a fresh `RemoteViews` for each call. Every field the row shows is therefore set here
     * or keeps the layout's default value.
     */
    override fun getViewAt(position: Int): RemoteViews {
        val views = RemoteViews(mContext!!.packageName, R.layout.item_departure_line_widget)

        // In a collection widget, `setOnClickFillInIntent` merges this intent into the
        // pending-intent template set on the collection. A tap on `btnClicked` then delivers the
        // action `"OPEN_APP"`.
        val fillInIntent = Intent()
        fillInIntent.action = "OPEN_APP"
        views.setOnClickFillInIntent(R.id.btnClicked, fillInIntent)

        val item: EtdItem = trainsList[position]
        val listPf = arrayListOf<String>()

        item.estimate?.forEach {
            if (listPf.contains(it?.platform).not())
                listPf.add(it?.platform ?: "")
        }

        // The first row always shows its platform label and route dots. A later row shows them
        // only when its first estimate's platform differs from the row above. Example: platforms
        // 1,1,2 show a label on rows 0 and 2 only.
        if (position == 0) {
            views.setViewVisibility(
                R.id.txtTrainPlatform,
                View.VISIBLE
            )
            views.setTextViewText(
                R.id.txtTrainPlatform,
                mContext!!.getString(
                    R.string.platform_s,
                    item.estimate?.get(0)?.platform
                )
            )
            views.setViewVisibility(R.id.lytRouteDots, View.VISIBLE)
        } else {
            //not same route different platform
            val currPositionPlatformID =
                item.estimate?.get(0)?.platform

            val prevPositionPlatformID =
                trainsList[position - 1].estimate?.get(0)?.platform

            // `==` on nullable strings treats two null platforms as equal, so the second row of
            // such a pair hides its label.
            if (currPositionPlatformID == prevPositionPlatformID) {
                views.setViewVisibility(
                    R.id.txtTrainPlatform,
                    View.GONE
                )

                views.setViewVisibility(R.id.lytRouteDots, View.GONE)
            } else {
                views.setViewVisibility(
                    R.id.txtTrainPlatform,
                    View.VISIBLE
                )
                views.setTextViewText(
                    R.id.txtTrainPlatform,
                    mContext!!.getString(
                        R.string.platform_s,
                        item.estimate?.get(0)?.platform
                    )
                )
                views.setViewVisibility(R.id.lytRouteDots, View.VISIBLE)
            }
        }

        // The literal `"Leaving"` is shown as-is with a trailing space. Any other value goes
        // through the `minute_s` format. Both paths style the first slot the same way.
        if (item.estimate?.get(0)?.minutes != "Leaving") {
            views.setTextViewText(
                R.id.tvRouteTime,
                mContext!!.getString(
                    R.string.minute_s,
                    item.estimate?.get(0)?.minutes
                )
            )
            setDataBasedOnFlags(item.estimate?.get(0), views)
        } else {
            views.setTextViewText(
                R.id.tvRouteTime,
                item.estimate?.get(0)?.minutes.toString() + " "
            )

            setDataBasedOnFlags(item.estimate?.get(0), views)
        }

        // The first slot builds its car text by concatenation, while slots two and three use the
        // `car_s` string resource.
        views.setTextViewText(
            R.id.tvRouteType,
            item.estimate?.get(0)?.length.toString() + " " + "Car"
        )

        // Index 0 was already shown above, and indexes 1 and 2 fill the second and third slots.
        // `return@forEachIndexed` only skips the current element, so index 3 and beyond set
        // nothing. With five estimates, only estimates 0 to 2 appear. With one estimate, slots two
        // and three keep their layout defaults.
        item.estimate?.forEachIndexed { index, _ ->
            when (index) {
                0 -> {}

                1 -> {
                    views.setTextViewText(
                        R.id.tvRouteTime2,
                        mContext!!.getString(
                            R.string.minute_s,
                            item.estimate?.get(index)?.minutes
                        )
                    )
                    views.setTextViewText(
                        R.id.tvRouteType2,
                        mContext!!.getString(
                            R.string.car_s,
                            item.estimate?.get(index)?.length
                        )
                    )
                    setDataBasedOnFlags2(item.estimate?.get(index), views)
                }

                2 -> {
                    views.setTextViewText(
                        R.id.tvRouteTime3,
                        mContext!!.getString(
                            R.string.minute_s,
                            item.estimate?.get(index)?.minutes
                        )
                    )
                    views.setTextViewText(
                        R.id.tvRouteType3,
                        mContext!!.getString(
                            R.string.car_s,
                            item.estimate?.get(index)?.length
                        )
                    )
                    setDataBasedOnFlags3(item.estimate?.get(index), views)
                }

                3 -> return@forEachIndexed
            }
        }

        // The `llnTimeTwo` block is hidden only when the estimates list is null or empty.
        if ((item.estimate?.size ?: 0) == 0) {
            views.setViewVisibility(R.id.llnTimeTwo, View.GONE)
        } else {
            views.setViewVisibility(R.id.llnTimeTwo, View.VISIBLE)
        }

        views.setTextViewText(R.id.tvRouteDestination, item.destination)
        views.setTextColor(
            R.id.tvRouteDestination,
            ContextCompat.getColor(mContext!!, android.R.color.black)
        )
        // `Color.parseColor` accepts forms such as "#RRGGBB" and throws `IllegalArgumentException`
        // on text it cannot parse.
        views.setInt(
            R.id.vRouteColor, "setBackgroundColor",
            Color.parseColor(item.estimate?.get(0)?.hexcolor)
        )

        views.setTextViewText(R.id.autoScrollTextView, stationData?.name)
        // The station name is set on every row, but the header's visibility comes from the flag
        // set in `init`, so it is seen only on the row whose entry was marked `VISIBLE`.
        views.setViewVisibility(R.id.rltvHeader, item.visibility)

        return views
    }

    /**
     * Styles the first slot. A `cancelflag` of "1" wins over `carflag`: the row turns red, struck
     * through, with no icon. A `carflag` of "1" adds an icon at the end of the car text. Each
     * branch sets the drawable, both colours and the paint flags, so the three outcomes never mix.
     */
    private fun setDataBasedOnFlags(data: EstimateItem?, remoteViews: RemoteViews) {
        if (data?.cancelflag == "1") {
            remoteViews.setTextViewCompoundDrawablesRelative(
                R.id.tvRouteType, 0, 0, 0, 0
            )
            remoteViews.setTextColor(
                R.id.tvRouteType,
                ContextCompat.getColor(mContext!!, android.R.color.holo_red_dark)
            )
            remoteViews.setTextColor(
                R.id.tvRouteTime,
                ContextCompat.getColor(mContext!!, android.R.color.holo_red_dark)
            )
            // `setPaintFlags` replaces the whole flag set, so this turns on strike-through and
            // drops anti-aliasing at the same time.
            remoteViews.setInt(R.id.tvRouteType, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG)
            remoteViews.setInt(R.id.tvRouteTime, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG)

        } else if (data?.carflag == "1") {
            // The arguments are relative start, top, end and bottom, so the icon is placed after
            // the text at the end side.
            remoteViews.setTextViewCompoundDrawablesRelative(
                R.id.tvRouteType, 0, 0, R.drawable.ic_fof_icon_only, 0
            )
            remoteViews.setTextColor(
                R.id.tvRouteType,
                ContextCompat.getColor(mContext!!, R.color.colorBlackBart)
            )
            remoteViews.setTextColor(
                R.id.tvRouteTime,
                ContextCompat.getColor(mContext!!, R.color.colorBlackBart)
            )
            // The paint flags are replaced with plain anti-aliased text, without strike-through.
            remoteViews.setInt(R.id.tvRouteType, "setPaintFlags", Paint.ANTI_ALIAS_FLAG)
            remoteViews.setInt(R.id.tvRouteTime, "setPaintFlags", Paint.ANTI_ALIAS_FLAG)
        } else {
            remoteViews.setTextViewCompoundDrawablesRelative(
                R.id.tvRouteType, 0, 0, 0, 0
            )
            remoteViews.setTextColor(
                R.id.tvRouteType,
                ContextCompat.getColor(mContext!!, R.color.colorBlackBart)
            )
            remoteViews.setTextColor(
                R.id.tvRouteTime,
                ContextCompat.getColor(mContext!!, R.color.colorBlackBart)
            )
            remoteViews.setInt(R.id.tvRouteType, "setPaintFlags", Paint.ANTI_ALIAS_FLAG)
            remoteViews.setInt(R.id.tvRouteTime, "setPaintFlags", Paint.ANTI_ALIAS_FLAG)
        }
    }

    /**
     * Applies the same cancel, car and plain rules as `setDataBasedOnFlags`, but to the second
     * slot's views.
     */
    private fun setDataBasedOnFlags2(data: EstimateItem?, remoteViews: RemoteViews) {
        if (data?.cancelflag == "1") {
            remoteViews.setTextViewCompoundDrawablesRelative(
                R.id.tvRouteType2, 0, 0, 0, 0
            )
            remoteViews.setTextColor(
                R.id.tvRouteType2,
                ContextCompat.getColor(mContext!!, android.R.color.holo_red_dark)
            )

            remoteViews.setTextColor(
                R.id.tvRouteTime2,
                ContextCompat.getColor(mContext!!, android.R.color.holo_red_dark)
            )

            remoteViews.setInt(R.id.tvRouteType2, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG)
            remoteViews.setInt(R.id.tvRouteTime2, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG)

        } else if (data?.carflag == "1") {
            remoteViews.setTextViewCompoundDrawablesRelative(
                R.id.tvRouteType2, 0, 0, R.drawable.ic_fof_icon_only, 0
            )
            remoteViews.setTextColor(
                R.id.tvRouteType2,
                ContextCompat.getColor(mContext!!, R.color.colorBlackBart)
            )

            remoteViews.setTextColor(
                R.id.tvRouteTime2,
                ContextCompat.getColor(mContext!!, R.color.colorBlackBart)
            )

            remoteViews.setInt(R.id.tvRouteType2, "setPaintFlags", Paint.ANTI_ALIAS_FLAG)
            remoteViews.setInt(R.id.tvRouteTime2, "setPaintFlags", Paint.ANTI_ALIAS_FLAG)
        } else {
            remoteViews.setTextViewCompoundDrawablesRelative(
                R.id.tvRouteType2, 0, 0, 0, 0
            )
            remoteViews.setTextColor(
                R.id.tvRouteType2,
                ContextCompat.getColor(mContext!!, R.color.colorBlackBart)
            )

            remoteViews.setTextColor(
                R.id.tvRouteTime2,
                ContextCompat.getColor(mContext!!, R.color.colorBlackBart)
            )

            remoteViews.setInt(R.id.tvRouteType2, "setPaintFlags", Paint.ANTI_ALIAS_FLAG)
            remoteViews.setInt(R.id.tvRouteTime2, "setPaintFlags", Paint.ANTI_ALIAS_FLAG)
        }
    }

    /**
     * Applies the same cancel, car and plain rules, but to the third slot's views.
     */
    private fun setDataBasedOnFlags3(data: EstimateItem?, remoteViews: RemoteViews) {
        if (data?.cancelflag == "1") {
            remoteViews.setTextViewCompoundDrawablesRelative(
                R.id.tvRouteType3, 0, 0, 0, 0
            )
            remoteViews.setTextColor(
                R.id.tvRouteType3,
                ContextCompat.getColor(mContext!!, android.R.color.holo_red_dark)
            )

            remoteViews.setTextColor(
                R.id.tvRouteTime3,
                ContextCompat.getColor(mContext!!, android.R.color.holo_red_dark)
            )

            remoteViews.setInt(R.id.tvRouteType3, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG)
            remoteViews.setInt(R.id.tvRouteTime3, "setPaintFlags", Paint.STRIKE_THRU_TEXT_FLAG)

        } else if (data?.carflag == "1") {
            remoteViews.setTextViewCompoundDrawablesRelative(
                R.id.tvRouteType3, 0, 0, R.drawable.ic_fof_icon_only, 0
            )
            remoteViews.setTextColor(
                R.id.tvRouteType3,
                ContextCompat.getColor(mContext!!, R.color.colorBlackBart)
            )

            remoteViews.setTextColor(
                R.id.tvRouteTime3,
                ContextCompat.getColor(mContext!!, R.color.colorBlackBart)
            )

            remoteViews.setInt(R.id.tvRouteType3, "setPaintFlags", Paint.ANTI_ALIAS_FLAG)
            remoteViews.setInt(R.id.tvRouteTime3, "setPaintFlags", Paint.ANTI_ALIAS_FLAG)
        } else {
            remoteViews.setTextViewCompoundDrawablesRelative(
                R.id.tvRouteType3, 0, 0, 0, 0
            )
            remoteViews.setTextColor(
                R.id.tvRouteType3,
                ContextCompat.getColor(mContext!!, R.color.colorBlackBart)
            )

            remoteViews.setTextColor(
                R.id.tvRouteTime3,
                ContextCompat.getColor(mContext!!, R.color.colorBlackBart)
            )

            remoteViews.setInt(R.id.tvRouteType3, "setPaintFlags", Paint.ANTI_ALIAS_FLAG)
            remoteViews.setInt(R.id.tvRouteTime3, "setPaintFlags", Paint.ANTI_ALIAS_FLAG)
        }
    }

    /**
     * Returning null lets the widget host use its default loading view while rows are built.
     */
    override fun getLoadingView(): RemoteViews? {
        return null
    }

    /**
     * Every row uses `item_departure_line_widget`, so one view type is enough.
     */
    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * The position is the id. `hasStableIds` can return true because the list never changes after
     * `init`, so a position always maps to the same entry.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }


}
