/*
 * Lets the user choose a trip location either by typing a search or by tapping a station from a
 * cached list, then returns the choice to the caller. Each text change goes through
 * PlanTripViewModel.getLocationsData; its results fill LocationAdapter and pick the ViewFlipper
 * child, as do the view model's loading and error events. Both kinds of selection end in setResult
 * with the item under "data", followed by onBackPressed.
 */
package com.app.bart.ui.planTrip.locationSearch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.customViews.NoDataFoundView
import com.app.bart.model.station.StationResponse
import com.app.bart.model.tripLocationSearch.StopLocation
import com.app.bart.model.tripLocationSearch.StopLocationOrCoordLocationItem
import com.app.bart.ui.planTrip.PlanTripRepository
import com.app.bart.ui.planTrip.PlanTripViewModel
import com.app.bart.ui.stations.StationsAdapter
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.displayApiError
import com.app.bart.utils.hideKeyboard
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class LocationsSearchActivity : AppCompatActivity(), SearchView.OnQueryTextListener,
    LocationAdapter.OnFavItemChanged, StationsAdapter.OnFavItemChanged {
    private lateinit var mPlanTripViewModel: PlanTripViewModel
    private lateinit var adapter: LocationAdapter
    /**
     * Holds the latest search text, which is empty until the user types; the loading observer
     * reads it to choose flipper child 0 or 1.
     */
    private var query: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locations_search)
        mPlanTripViewModel = ViewModelProvider(
            this,
            PlanTripViewModel.Factory(application, PlanTripRepository.getInstance())
        ).get(PlanTripViewModel::class.java)
        findViewById<ViewFlipper>(R.id.viewFlipperLocations)?.displayedChild = 1
        setToolbar()
        findViewById<SearchView>(R.id.searchViewLocations).setOnQueryTextListener(this)
        setAdapter()
        setStationsAdapter()
        mPlanTripViewModel.loadingEvent.observe(this) { event ->
            if(event == true) {
                // For example, a load that starts while the box holds "12th" shows child 0, but a
                // load with an empty box keeps child 1.
                findViewById<ViewFlipper>(R.id.viewFlipperLocations)?.displayedChild =
                    if(query.isNullOrEmpty()) 1 else 0
            }
        }
        // Any error switches to child 1 and shows the formatted API error in noDataView, or an
        // empty message when displayApiError returns null.
        mPlanTripViewModel.errorEvent.observe(this) { event ->
            findViewById<ViewFlipper>(R.id.viewFlipperLocations)?.displayedChild = 1
                findViewById<NoDataFoundView>(R.id.noDataView)?.setMessage(
                    displayApiError(
                        event,
                        false
                    ) ?: ""
                )
        }
    }

    private fun setToolbar() {
        findViewById<Toolbar>(R.id.toolbarLocationSearch)?.title =
            intent?.getStringExtra("title")
        findViewById<Toolbar>(R.id.toolbarLocationSearch)?.setNavigationOnClickListener {
            onBackPressed()
        }
        // Clears the search without triggering a query, then toggles the stations list
        findViewById<TextView>(R.id.tvColorTitle)?.setOnClickListener { v ->
            findViewById<SearchView>(R.id.searchViewLocations).setOnQueryTextListener(null)
            findViewById<SearchView>(R.id.searchViewLocations)?.setQuery("", false)
            setDisplayChild(null)
            // Putting the listener back after the silent clear lets later typing query again.
            findViewById<SearchView>(R.id.searchViewLocations).setOnQueryTextListener(this)
            // Visibility is read before the toggle below, so a visible list becomes hidden with
            // the title dimmed to 0.5, and a hidden list becomes shown at full alpha.
            findViewById<TextView>(R.id.tvColorTitle).alpha =
                if(findViewById<RecyclerView>(R.id.rvStations)?.isVisible == true) 0.5f else 1f
            findViewById<RecyclerView>(R.id.rvStations)?.isVisible = findViewById<RecyclerView>(R.id.rvStations)?.isVisible != true
        }
    }

    /**
     * Non-empty results go to the adapter and child 2 is shown; null or an empty list shows child
     * 1 and leaves the adapter's current items untouched.
     */
    private fun setDisplayChild(items: List<StopLocationOrCoordLocationItem>?) {
        if(!items.isNullOrEmpty()) {
            adapter.addItem(items)
            findViewById<ViewFlipper>(R.id.viewFlipperLocations)?.displayedChild = 2
        }
        else {
            findViewById<ViewFlipper>(R.id.viewFlipperLocations)?.displayedChild = 1
        }
    }

    private fun setAdapter() {
        adapter = LocationAdapter(this)
        findViewById<RecyclerView>(R.id.rvStationsLocations)?.layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvStationsLocations)?.adapter =
            adapter
    }

    /**
     * Wraps the base context with the saved language code, or "en" if none is saved.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            LocaleHelper.onAttach(
                newBase, PrefsManager.get().getString(
                    "PREF_LANGUAGE_CODE",
                    "en"
                )
            )
        )
    }

    private fun setStationsAdapter() {
        val token: TypeToken<List<StationResponse>> =
            object : TypeToken<List<StationResponse>>() {}
        // Stations come from JSON cached in preferences under "PREF_STATIONS" and are listed
        // sorted by name.
        val items: List<StationResponse> =
            Gson().fromJson(
                PrefsManager.get()
                    .getString("PREF_STATIONS", ""), token.type
            )
        val array = items.sortedBy { it.name }
        findViewById<RecyclerView>(R.id.rvStations)?.layoutManager =
            LinearLayoutManager(findViewById<RecyclerView>(R.id.rvStations)?.context)
        findViewById<RecyclerView>(R.id.rvStations)?.adapter =
            StationsAdapter(
                array,
                this
            )
        findViewById<RecyclerView>(R.id.rvStations)?.isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvStations)?.visibility = View.VISIBLE
    }

    /**
     * Returning false leaves submission to SearchView's default handling, so results are fetched
     * only on text changes.
     */
    override fun onQueryTextSubmit(query: String?): Boolean = false

    override fun onQueryTextChange(newText: String?): Boolean {
        query = newText ?: ""
        // Any text change, even clearing the box, hides the stations list, which comes back only
        // through tvColorTitle.
        findViewById<RecyclerView>(R.id.rvStations)?.visibility = View.GONE
        findViewById<TextView>(R.id.tvColorTitle).alpha = 0.5f
        if (newText != null) {
            // Each change requests and observes a new LiveData, and the captured newText decides
            // how its result shows: empty text or a null response leads to child 1.
            mPlanTripViewModel.getLocationsData(newText).observe(this) {
                if (newText.isNotEmpty())
                    setDisplayChild(it?.stopLocationOrCoordLocation?: arrayListOf())
                else setDisplayChild(null)
            }
        }
        return true
    }

    override fun onItemSelectedStation(itemStation: StationResponse?) {
        val item = StopLocationOrCoordLocationItem(
            StopLocation(
                itemStation?.name,
                itemStation?.gtfs_longitude?.toDouble(),
                null,
                itemStation?.extId,
                itemStation?.gtfs_latitude?.toDouble()
            )
        )
        setResult(
            RESULT_OK, Intent().putExtra("data", item)
        )
        onBackPressed()
    }

    override fun onFavChanged(itemStation: StationResponse?, isAdd: Boolean) {
    }

    /**
     * A search result already has the returned type and is passed back unchanged.
     */
    override fun onItemSelectedStation(itemStation: StopLocationOrCoordLocationItem?) {
        setResult(
            RESULT_OK, Intent().putExtra("data", itemStation)
        )
        onBackPressed()
    }

    /**
     * Hides the keyboard on every exit, including the toolbar's navigation button and both
     * selection callbacks.
     */
    override fun onBackPressed() {
        hideKeyboard()
        super.onBackPressed()
    }
}
