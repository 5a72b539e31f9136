/*
 * Shows a searchable station picker with a favourites list above the full list, and hands the
 * picked station back to the caller as a RESULT_OK result. Stations come from an intent extra or
 * from JSON kept in preferences. When they come from preferences, the stored favourites are merged
 * into listFavItems and written back. setViews runs on creation and on every query change. Each
 * run filters by name, marks stations found among the favourites, drops them from the main list
 * and rebuilds both adapters.
 */
package com.app.bart.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.model.station.StationResponse
import com.app.bart.ui.stations.StationFavAdapter
import com.app.bart.ui.stations.StationsAdapter
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale

class StationActivity : AppCompatActivity(), StationsAdapter.OnFavItemChanged,
    StationFavAdapter.OnFavItemRemove, SearchView.OnQueryTextListener {

    /**
     * Reassigned on each setViews pass by sorting, filtering and removing favourites, so it holds
     * only what the main list shows.
     */
    private var listItems: List<StationResponse?>? = ArrayList()
    /**
     * Kept across setViews calls; the merge step adds only entries whose abbr is not already
     * present.
     */
    private var listFavItems: ArrayList<StationResponse?>? = ArrayList()
    private lateinit var adapter: StationsAdapter
    private lateinit var favAdapter: StationFavAdapter

    companion object {
        /**
         * When this extra is present, preferences are not read and no favourites are merged.
         */
        const val IE_STATION_LIST = "IE_STATION_LIST"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_station)
        setViews()
        setListener()
    }

    private fun setListener() {
        findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(this)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
    }

    private fun setAdapter() {
        findViewById<RecyclerView>(R.id.rvStations).layoutManager =
            LinearLayoutManager(findViewById<RecyclerView>(R.id.rvStations).context)
        adapter = StationsAdapter(listItems, this)
        findViewById<RecyclerView>(R.id.rvStations).adapter = adapter
        findViewById<RecyclerView>(R.id.rvStations).isNestedScrollingEnabled = false

    }

    private fun setFavAdapter() {
        // The adapter gets a sorted copy, so it does not share the list object with listFavItems.
        listFavItems?.sortedBy { it?.name }?.let {
            val list = ArrayList(it)
            findViewById<RecyclerView>(R.id.rvFavStations).layoutManager =
                LinearLayoutManager(findViewById<RecyclerView>(R.id.rvFavStations).context)
            favAdapter = StationFavAdapter(list, this)
            findViewById<RecyclerView>(R.id.rvFavStations).adapter = favAdapter
            findViewById<RecyclerView>(R.id.rvFavStations).isNestedScrollingEnabled = false
        }
    }

    /**
     * The default empty query means no name filtering.
     */
    private fun setViews(query: String? = "") {
        if (intent.hasExtra(IE_STATION_LIST)) {
            listItems = intent.getParcelableArrayListExtra(IE_STATION_LIST)
            listItems = listItems?.sortedBy { it?.name }
        } else {
            val type = object : TypeToken<List<StationResponse>>() {}.type
            listItems =
                Gson().fromJson(PrefsManager.get().getString("PREF_STATIONS", ""), type)
            listItems = listItems?.sortedBy { it?.name }
            // A parse failure yields an empty list, and a null result skips the merge through the
            // safe calls.
            val tempFavFrmPref: ArrayList<StationResponse?>? = try {
                Gson().fromJson(PrefsManager.get().getString("PREF_FAV_STATIONS", ""), type)
            } catch (e: Exception) {
                e.printStackTrace()
                arrayListOf()
            }
            // Merge stored favourites by abbreviation, then store the merged list
            tempFavFrmPref?.forEach { it ->
                if (-1 == listFavItems?.indexOfFirst { p1 -> p1?.abbr == it?.abbr }) {
                    listFavItems?.add(it)
                }
            }
            // The key is rewritten with the merged list, so stored favourites stay in step with
            // memory.
            PrefsManager.get().remove("PREF_FAV_STATIONS")
            PrefsManager.get().save("PREF_FAV_STATIONS", Gson().toJson(listFavItems))
        }
        // With no stations, flipper child 0 is shown and adapter setup is skipped.
        if (listItems.isNullOrEmpty()) {
            findViewById<ViewFlipper>(R.id.viewFlipperStations).displayedChild = 0
            return
        }
        if (!query.isNullOrEmpty()) {
            listItems = listItems?.filter {
                // Case-insensitive substring match; query "ber" matches "Berkeley".
                it?.name?.toLowerCase(Locale.ENGLISH)
                    ?.contains(query.toLowerCase(Locale.ENGLISH)) ?: false
            }
        }
        if (!listItems.isNullOrEmpty()) {
            findViewById<ViewFlipper>(R.id.viewFlipperStations).displayedChild = 1
            if (!listFavItems.isNullOrEmpty()) {
                listFavItems?.forEach {
                    // Favourites are matched here by name rather than abbr, and only the first
                    // station with that name is marked.
                    listItems?.firstOrNull { itt -> itt?.name == it?.name }
                        ?.let { it1 -> it1.is_fav = true }
                }
                // Favourites are narrowed by the same query as the main list.
                if (!query.isNullOrEmpty()) listFavItems = listFavItems?.filter { it?.name?.toLowerCase(Locale.ENGLISH)?.contains(query.toLowerCase(Locale.ENGLISH)) ?: false } as ArrayList<StationResponse?>

            } else listFavItems = ArrayList()
        }

        // Null entries and marked favourites are removed, so a station appears in only one of the
        // two lists.
        listItems = listItems?.filter { it != null && !it.is_fav }
        setFavAdapter()
        setAdapter()

    }

    /**
     * Both query callbacks return true and rebuild the lists, so each keystroke re-runs setViews.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        setViews(query)
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        setViews(newText)
        return true
    }

    override fun onFavRemove(itemStation: StationResponse?) {
        // The stored list is read and rewritten here, and the station is also dropped from
        // listFavItems in this activity.
        val type = object : TypeToken<List<StationResponse>>() {}.type
        itemStation?.is_fav = false
        var favStationsPref: ArrayList<StationResponse?> =
            Gson().fromJson(
                PrefsManager.get().getString("PREF_FAV_STATIONS", ""),
                type
            )
        // Matched by name; only the first stored entry with that name is removed.
        var itemToRemove: StationResponse? =
            favStationsPref.firstOrNull { itt -> itt?.name == itemStation?.name }
        favStationsPref.remove(itemToRemove)
        // Unlike the stored list, every in-memory entry with the name is dropped.
        listFavItems?.removeAll { it?.name == itemStation?.name }

        PrefsManager.get().save("PREF_FAV_STATIONS", Gson().toJson(favStationsPref))

        // Setting value notifies observers of the app-wide LiveData; LiveData requires this
        // assignment on the main thread.
        BartApp.favUnfavStationsLiveData.value = "favChanged"
        UpdateMetaInfo.updateMetaInfo(this)

    }

    override fun onFavChanged(itemStation: StationResponse?, isAdd: Boolean) {
    }

    override fun onFavItemSelected(itemStation: StationResponse?) {
        // The station travels under the "stationSelected" key; both selection callbacks return it
        // the same way.
        setResult(Activity.RESULT_OK, Intent().putExtra("stationSelected", itemStation))
        onBackPressed()
    }

    override fun onItemSelectedStation(itemStation: StationResponse?) {
        setResult(Activity.RESULT_OK, Intent().putExtra("stationSelected", itemStation))
        onBackPressed()
    }

    /**
     * Wraps the base context with the stored language code, defaulting to "en", before the
     * activity loads resources.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            LocaleHelper.onAttach(
                newBase,
                PrefsManager.get().getString(
                    "PREF_LANGUAGE_CODE",
                    "en"
                )
            )
        )
    }
}
