/*
 * Drives a home-screen list where each row is one station, with a label, a shortened name, a
 * favourite star and an expandable list of upcoming departures. `addItems` replaces the whole
 * list, and `bind` styles a row from its `StationResponse` before regrouping that station's
 * departures by platform for a nested `MainAdapter`. Tapping a row flips the station's
 * `is_selected` flag and rebinds it to expand or collapse. Tapping the star adds or removes the
 * station in a JSON list kept in `PrefsManager` under "PREF_FAV_STATIONS", which `bind` reads
 * again to choose the star icon. Every click is also reported to the host through `OnItemClick`.
 */
package com.app.bart.ui.mainHome

import android.app.Activity
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.realTimeEstimate.EtdItem
import com.app.bart.model.station.StationResponse
import com.app.bart.utils.PrefsManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * `activity` is used only to build the error dialog. All row state lives in `listItems` and in
 * each holder's `trainItem`.
 */
class HomeAdapter constructor(
    private val onItemClick: OnItemClick,
    val activity: Activity
) : RecyclerView.Adapter<HomeAdapter.HomeViewHolder>() {

    /**
     * Replaced as a whole by `addItems` and shortened in place when a non-closest favourite is
     * unstarred. Holders index into it with `absoluteAdapterPosition`, so it must stay in step
     * with the notify calls.
     */
    private val listItems = arrayListOf<StationResponse?>()

    /**
     * `onStationNameClicked` carries no station. The other callbacks pass the row's current
     * station, which may be null.
     */
    interface OnItemClick {
        fun onStationNameClicked()
        fun onFavChange(trainItem: StationResponse?)
        fun onStationInfoClick(trainItem: StationResponse?)
        fun onRefreshDepartures(trainItem: StationResponse?)
    }

    /**
     * `attachToRoot` is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeViewHolder {
        return HomeViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.new_item_home2_adapter, parent, false)
        )
    }

    override fun onBindViewHolder(holder: HomeViewHolder, position: Int) {
        holder.bind(listItems[position])
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    /**
     * The caller's elements are copied into the adapter's own list. `notifyDataSetChanged` then
     * rebinds every row, so each row re-reads favourites and regroups its departures.
     */
    fun addItems(station: ArrayList<StationResponse?>) {
        listItems.clear()
        listItems.addAll(station)
        notifyDataSetChanged()
    }

    /**
     * Inner so the click listeners can reach `listItems`, `onItemClick` and the notify methods.
     * Listeners are set once here and read `trainItem` at click time, so they act on whichever
     * station the last `bind` stored.
     */
    inner class HomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Null until the first `bind`, and overwritten each time the holder is recycled.
         */
        private var trainItem: StationResponse? = null

        init {

            // The default LinearLayoutManager gives the nested departure list a vertical layout.
            itemView.findViewById<RecyclerView>(R.id.rvTrainEstimates)?.apply {
                layoutManager = LinearLayoutManager(itemView.context)
            }

            // With nested scrolling off, the inner list does not take scroll gestures away from
            // the outer list.
            itemView.findViewById<RecyclerView>(R.id.rvTrainEstimates)?.apply {
                isNestedScrollingEnabled = false
            }

            // Starts on child 1, the departures page. `setAdapter` later chooses between child 1
            // and the message page (child 0).
            itemView.findViewById<ViewFlipper>(R.id.viewFlipper)?.displayedChild = 1

            itemView.findViewById<TextView>(R.id.tvStationInfo).setOnClickListener {
                // `NO_POSITION` shows up while the row is not tied to a list position, such as
                // during removal, and then the tap is ignored.
                if (absoluteAdapterPosition != RecyclerView.NO_POSITION) {

                    val selectedTrain = trainItem
                    onItemClick.onStationInfoClick(selectedTrain)
                }
            }

            itemView.findViewById<TextView>(R.id.tvUpdateMsg).setOnClickListener {
                if (absoluteAdapterPosition != RecyclerView.NO_POSITION) {
                    // Reads the station from `listItems` at the current position rather than from
                    // `trainItem`. After a bind both point to the same object.
                    onItemClick.onRefreshDepartures(listItems[absoluteAdapterPosition])
                }
            }

            itemView.setOnClickListener {
                if (absoluteAdapterPosition != RecyclerView.NO_POSITION) {
                    val currentTrainItem = trainItem

                    // A null flag counts as false, so the first tap selects the row. For example,
                    // null becomes true; true becomes false.
                    trainItem?.is_selected = !(currentTrainItem?.is_selected ?: false)

                    onItemClick.onStationNameClicked()

                    // The rebind runs `setColor` with the new flag, which expands or collapses the
                    // row.
                    notifyItemChanged(absoluteAdapterPosition)
                }
            }

            itemView.findViewById<ImageView>(R.id.ivImageFav).setOnClickListener {
                if (absoluteAdapterPosition != RecyclerView.NO_POSITION) {
                    // If trainItem is in Fav so remove
                    val typeFav = object : TypeToken<List<StationResponse>>() {}.type
                    // Unstar path. Here the stored entry is matched by name, while `bind` matches
                    // stored entries by `abbr`.
                    if (trainItem?.is_fav == true) {
                        trainItem?.is_fav = false
                        val arrayList: java.util.ArrayList<StationResponse?> =
                            Gson().fromJson(
                                PrefsManager.get().getString("PREF_FAV_STATIONS", ""),
                                typeFav
                            )
                        val itemToRemove = arrayList.find { it?.name == trainItem?.name }
                        arrayList.remove(itemToRemove)
                        // The closest station stays in the list and is only redrawn. Any other row
                        // is there only as a favourite, so it is taken out of the list.
                        if (trainItem?.is_closest == true) {
                            notifyItemChanged(absoluteAdapterPosition)
                        } else {
                            listItems.removeAt(absoluteAdapterPosition)
                            notifyItemRemoved(absoluteAdapterPosition)
                        }

                        // Saved after the list change, so the stored JSON no longer holds this
                        // station.
                        PrefsManager.get().save(
                            "PREF_FAV_STATIONS",
                            Gson().toJson(arrayList)
                        )


                    } else {
                        // Gson returns null for an empty stored string, which is why a null result
                        // is replaced with an empty list.
                        var arrayList: java.util.ArrayList<StationResponse?>? =
                            Gson().fromJson(
                                PrefsManager.get().getString("PREF_FAV_STATIONS", ""),
                                typeFav
                            )
                        if (arrayList == null) {
                            arrayList = arrayListOf()

                        }
                        // Only a limited number of favourites can be added

                        if (arrayList.size < 7) {
                            // `contains` relies on the station type's `equals`. When the station
                            // is already stored, only the in-memory flag is cleared and nothing is
                            // saved.
                            if (!arrayList.contains(trainItem)) {
                                trainItem?.is_fav = true
                                arrayList.add(trainItem)
                                PrefsManager.get().save(
                                    "PREF_FAV_STATIONS",
                                    Gson().toJson(arrayList)
                                )
                            } else {
                                trainItem?.is_fav = false
                            }
                            // Rebinds the row so the star icon is drawn again.
                            notifyItemChanged(absoluteAdapterPosition)
                        } else {
                            showErrorAlert(itemView.context.getString(R.string.not_more_than_three))
                        }
                    }

                    // Runs after every branch, including when the limit alert was shown.
                    onItemClick.onFavChange(trainItem)
                }
            }
        }
        /**
         * Not cancelable, so only the close button can dismiss the alert.
         */
        private fun showErrorAlert(error: String) {
            val alert = AlertDialog.Builder(activity)
            alert.setTitle(R.string.error)
            alert.setMessage(error)
            alert.setPositiveButton(R.string.close) { dialogInt, _ ->
                dialogInt.dismiss()
            }
            val alertDialog = alert.create()
            alertDialog.setCancelable(false)
            alertDialog.show()
        }

        /**
         * Stores the station for the click listeners, then sets the label, name, colours and
         * departures, in that order.
         */
        fun bind(itemTrain: StationResponse?) {

            trainItem = itemTrain

            // The closest row is labelled as a searched station while HomeFragment.isBlink
            // holds, and as the closest station otherwise. All other rows are labelled as
            // favourites.
            if (itemTrain?.is_closest == true) {
                if (HomeFragment.isBlink) {
                    itemView.findViewById<TextView>(R.id.tvNearbyHint).text =
                        itemView.context.getString(R.string.searched_station)
                } else {
                    itemView.findViewById<TextView>(R.id.tvNearbyHint).text =
                        itemView.context.getString(R.string.closest_station)
                }
            } else {
                itemView.findViewById<TextView>(R.id.tvNearbyHint).text =
                    itemView.context.getString(R.string.fav_station)
            }

            itemView.findViewById<TextView>(R.id.tvStations).text = itemTrain?.name

            // The paint of the name view is used to measure how much of the name fits.
            val paint = itemView.findViewById<TextView>(R.id.tvStations).paint

            if (itemView.findViewById<TextView>(R.id.tvStations).text != null) {

                // `breakText` counts the characters that fit within the screen width minus 400
                // pixels, taken from the system display metrics rather than the view's own width.
                val num = paint.breakText(
                    itemTrain?.name ?: "", 0,
                    itemTrain?.name?.length ?: 0, true, Resources.getSystem().displayMetrics.widthPixels.toFloat() - 400,
                    null
                )

                // For example, a 30-character name where 22 fit becomes the first 22 characters
                // followed by "...". A name that fits unchanged keeps its full text.
                if (num < itemTrain?.name?.length ?: 0) {
                    itemView.findViewById<TextView>(R.id.tvStations).text =
                        "${itemTrain?.name?.substring(0, num)}..."
                }
            }

            // If this station is stored in Favourite Adjust UI accordingly
            var arrayList: java.util.ArrayList<StationResponse?>? = java.util.ArrayList()
            // Favourites are parsed again on every bind. An empty stored string is skipped, and a
            // parse error is printed, so in either case the list stays empty and the row shows as
            // not a favourite.
            try {
                if (PrefsManager.get()
                        .getString("PREF_FAV_STATIONS", "").isNotEmpty()
                ) {
                    val typeFav = object : TypeToken<List<StationResponse>>() {}.type
                    arrayList = Gson().fromJson(
                        PrefsManager.get().getString("PREF_FAV_STATIONS", ""),
                        typeFav
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The star follows the `is_fav` flag of the stored copy matched by `abbr`, not the
            // flag on the row's own station object.
            val isFavAvailableYesOrNo = arrayList?.find { it?.abbr == itemTrain?.abbr }

            if (isFavAvailableYesOrNo?.is_fav == true) {
                setColor(itemTrain?.is_selected, true)
            } else {
                setColor(itemTrain?.is_selected, false)
            }

            setAdapter(itemTrain)
        }

        /**
         * When selected, the row is expanded: info, refresh and departures are shown,
         * `viewStation` is hidden, and the row gets a blue background with white text and icons.
         * Otherwise it is collapsed with a white background and black text. `isFav` picks a filled
         * star or an outline star in each style.
         */
        private fun setColor(isSelected: Boolean?, isFav: Boolean?) {
            if (isSelected == true) {
                itemView.findViewById<TextView>(R.id.tvStationInfo).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.tvUpdateMsg).setVisibility(View.VISIBLE)
                itemView.findViewById<ViewFlipper>(R.id.viewFlipper).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.viewStation).setVisibility(View.GONE)
                itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.colorBlueNormal2
                    )
                )
                itemView.findViewById<TextView>(R.id.tvStations)
                    .setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            android.R.color.white
                        )
                    )
                itemView.findViewById<TextView>(R.id.tvNearbyHint)
                    .setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            android.R.color.white
                        )
                    )
                if (isFav == true) {
                    itemView.findViewById<ImageView>(R.id.ivImageFav)
                        .setImageResource(R.drawable.ic_star_white_fill_24dp)
                } else {
                    itemView.findViewById<ImageView>(R.id.ivImageFav)
                        .setImageResource(R.drawable.ic_favourite_white)
                }
                itemView.findViewById<ImageView>(R.id.ivUpDown)
                    .setImageResource(R.drawable.ic_drop_down_white)
            } else {
                itemView.findViewById<TextView>(R.id.tvStationInfo).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.tvUpdateMsg).setVisibility(View.GONE)
                itemView.findViewById<ViewFlipper>(R.id.viewFlipper).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.viewStation).setVisibility(View.VISIBLE)

                itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        android.R.color.white
                    )
                )
                itemView.findViewById<TextView>(R.id.tvStations)
                    .setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            android.R.color.black
                        )
                    )
                itemView.findViewById<TextView>(R.id.tvNearbyHint)
                    .setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            android.R.color.black
                        )
                    )
                if (isFav == true) {
                    itemView.findViewById<ImageView>(R.id.ivImageFav)
                        .setImageResource(R.drawable.ic_star_blue_24dp)
                } else {
                    itemView.findViewById<ImageView>(R.id.ivImageFav)
                        .setImageResource(R.drawable.ic_star_border_black_24dp)
                }
                itemView.findViewById<ImageView>(R.id.ivUpDown)
                    .setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
            }
        }

        /**
         * Only the first station entry of the real-time response is read and rewritten.
         */
        private fun setAdapter(itemTrain: StationResponse?) {
            /**
             * Below logic splits each destination's departures by platform
             */
            val allItems = itemTrain?.realTime?.root?.station?.get(0)?.etd ?: arrayListOf()
            val updatedItems = arrayListOf<EtdItem>()
            // Each destination is split into one `EtdItem` per distinct platform, in order of
            // first appearance. For example, estimates on platforms 2, 1, 2 give a "2" item
            // holding two estimates and a "1" item holding one.
            for (item in allItems) {
                // Collect unique platforms for the current destination
                val uniquePlatforms = arrayListOf<String>()

                for (platformList in item?.estimate ?: arrayListOf()) {
                    // Add the platform ID to the list if it's not already added
                    if (!uniquePlatforms.contains(platformList?.platform ?: "")) {
                        // A null platform is checked and stored as "", and the filter below
                        // treats a null platform as "" too.
                        uniquePlatforms.add(platformList?.platform ?: "")
                    }
                }

                // Now create an EtdItem for each distinct platform in this destination
                for (platform in uniquePlatforms) {
                    // Each copy keeps the destination's `abbreviation`, `destination` and
                    // `limited` values and holds only the estimates for its platform.
                    val platformEtd = EtdItem()
                    platformEtd.abbreviation =
                        item?.abbreviation  // Maintain abbreviation for this section
                    platformEtd.destination = item?.destination  // Maintain destination name
                    platformEtd.limited = item?.limited  // Maintain limited value
                    platformEtd.estimate =
                        item?.estimate?.filter { (it?.platform ?: "") == platform } // Filter estimates by platform

                    updatedItems.add(platformEtd)
                }
            }

            // Sorts by the numeric platform of each item's first estimate, then by that estimate's
            // minutes, with "Leaving" counted as 0. For example, p1 at 5 min, p1 Leaving and p2 at
            // 3 min end up as p1 Leaving, p1 at 5, p2 at 3.
            val sortedItems = updatedItems.sortedWith(
                compareBy(
                    { it?.estimate?.get(0)?.platform?.toInt() },
                    {
                        if (it?.estimate?.get(0)?.minutes == "Leaving") 0 else it?.estimate?.get(
                            0
                        )?.minutes?.toInt()
                    } // Minutes sort under same platform
                )
            )

            // The sorted list is written back into the model. A later rebind of the same station
            // splits it again, and because each item already holds a single platform, the groups
            // come out the same.
            itemTrain?.realTime?.root?.station?.get(0)?.etd = arrayListOf<EtdItem>().apply {
                addAll(sortedItems)
            }


            // A new `MainAdapter` is created on each bind, so the nested list always reflects the
            // regrouped data.
            itemView.findViewById<RecyclerView>(R.id.rvTrainEstimates)?.apply {
                adapter = MainAdapter(itemTrain)
            }

            // Departures show on child 1. With none, child 0 shows the station's `msgToShow`, or
            // the `retrieve_information` text when that message is null or empty.
            val isEstimate =
                itemTrain?.realTime?.root?.station?.get(0)?.etd?.isNotEmpty() == true
            if (isEstimate) {
                itemView.findViewById<ViewFlipper>(R.id.viewFlipper)?.displayedChild = 1
            } else {
                val msgToShow = itemTrain?.msgToShow
                val noDataView = itemView.findViewById<TextView>(R.id.noDataView)

                if (msgToShow.isNullOrEmpty()) {
                    noDataView?.apply {
                        this.text = itemView.context.getString(R.string.retrieve_information)
                    }
                } else {
                    noDataView?.apply {
                        this.text  = msgToShow
                    }
                }

                itemView.findViewById<ViewFlipper>(R.id.viewFlipper)?.displayedChild = 0
            }
        }

    }
}
