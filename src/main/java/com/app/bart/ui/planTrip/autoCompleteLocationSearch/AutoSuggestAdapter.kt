/*
 * Supplies dropdown rows for an autocomplete field from a list that setData replaces, with
 * setStationList giving the stations used to choose each row's icon. Every count, item and view
 * lookup reads the adapter's own list, not the base ArrayAdapter storage. The filter does not
 * narrow that list, so the dropdown shows whatever setData last supplied.
 */
package com.app.bart.ui.planTrip.autoCompleteLocationSearch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.app.bart.R
import com.app.bart.model.station.StationResponse
import com.app.bart.model.tripLocationSearch.StopLocation
import com.app.bart.model.tripLocationSearch.StopLocationOrCoordLocationItem
import com.app.bart.utils.PrefsManager

class AutoSuggestAdapter(context: Context, resource: Int) :
    ArrayAdapter<StopLocationOrCoordLocationItem>(context, resource), Filterable {
    /**
     * Only cleared and refilled, never swapped, so filter results keep pointing at the live list.
     */
    private val mlistData: ArrayList<StopLocationOrCoordLocationItem> = ArrayList()
    /**
     * Stations matched by extId in getView; while this is null, no row counts as a station.
     */
    private var mStationData: List<StationResponse?>? = null

    fun setStationList(stationList: List<StationResponse?>?) {
        mStationData = stationList
    }

    fun setData(list: ArrayList<StopLocationOrCoordLocationItem>) {
        mlistData.clear()
        mlistData.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mlistData.size
    }

    override fun getItem(position: Int): StopLocationOrCoordLocationItem {
        return mlistData[position]
    }

    fun getObject(position: Int): StopLocationOrCoordLocationItem {
        return mlistData[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The base adapter builds this from the constructor's resource and sets its text from
        // getItem, which reads mlistData; only that text is kept.
        val view: TextView = super.getView(position, convertView, parent) as TextView
        val tv = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false) as TextView

        val item = mlistData[position]
        // Uses the stop location when present, otherwise the coordinate location.
        var locationTmp: StopLocation? = item.stopLocation
        if(locationTmp==null)
            item.coordLocation?.also {
                locationTmp = it
            }

        // A known station is shown with the train icon, other places with the recent icon
        val stationPicked =  mStationData?.firstOrNull{ it?.extId == locationTmp?.extId }

        // Gap in pixels between the icon and the text.
        tv.compoundDrawablePadding = 16

        // Checks run in order, so a row named My Location in any letter case gets the location
        // icon even when its extId also matches a station.
        if (locationTmp?.name.equals("My Location", ignoreCase = true)){
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_my_location_grey_24dp, 0, 0, 0)
        } else if (stationPicked!=null) {
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_mini_bart, 0, 0, 0)
        } else {
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_timelapse_gray_24dp, 0, 0, 0)
        }
        tv.text = view.text

        return tv
    }

    override fun getFilter(): Filter {
       return object: Filter(){

            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                // With no typed text the count stays 0 and publishResults invalidates the
                // dropdown; with any text the whole current list comes back unfiltered.
                if (constraint != null) {
                    filterResults.values = mlistData
                    filterResults.count = mlistData.size
                }
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                if (results != null && results.count > 0) {
                    notifyDataSetChanged()
                }else{
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    // Builds a "My Location" entry from the stored coordinates, or null when none are stored
    private fun getInitialLocationItem():StopLocationOrCoordLocationItem?{
        // The default of 0 is read as no saved position, so a real latitude of exactly 0 also
        // gives null.
        val lat = PrefsManager.get()
            .getFloat("PREF_CURRENT_LAT", 0.0F)
        if(lat!=0F) {
            val long = PrefsManager.get()
                .getFloat("PREF_CURRENT_LNG", 0.0F)

            val stopLocationTmp = StopLocation(
                "My Location",
                long.toDouble(),
                "",
                "",
                lat.toDouble(),
                "ADR",
                false
            )
            return StopLocationOrCoordLocationItem(stopLocationTmp)
        } else {
            return null
        }
    }

}
