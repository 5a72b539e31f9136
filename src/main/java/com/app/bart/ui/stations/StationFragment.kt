/*
 * Shows the station list and a separate favourites list, both read as JSON from prefs under
 * PREF_STATIONS and PREF_FAV_STATIONS and filtered by the search text. setViews does the load: a
 * worker thread reads both lists and writes the de-duplicated favourites back, then the main
 * thread filters both lists, marks favourites and rebuilds both RecyclerViews. Resume, search
 * input, a login/logout event, an OK result from StationInfoActivity and each favourite callback
 * all run it again. Tapping a station either hands it to MainActivity or opens StationInfoActivity
 * through resultLauncher. Favourite changes also post "favChanged" and start a metadata update.
 */
package com.app.bart.ui.stations

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ViewFlipper

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.model.station.StationResponse
import com.app.bart.ui.mainHome.MainActivity
import com.app.bart.ui.stations.stationDetails.StationInfoActivity
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.Locale

import kotlin.concurrent.thread

class StationFragment : Fragment(), SearchView.OnQueryTextListener, StationsAdapter.OnFavItemChanged,
    StationFavAdapter.OnFavItemRemove {
    private lateinit var adapter: StationsAdapter
    private lateinit var favAdapter: StationFavAdapter
    /**
     * Filled from PREF_STATIONS on each reload; after setViews it holds only non-favourite
     * stations, so a station never appears in both lists.
     */
    private var listItems: List<StationResponse?>? = ArrayList()
    /**
     * Favourites de-duplicated by abbr; the worker thread in setViews clears and refills this same
     * list object.
     */
    private var listFavItems: ArrayList<StationResponse?>? = ArrayList()
    companion object {
        private const val INTENT_EXTRA = "closest_station"
    }
    var mainView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_station, container, false)
        return view
    }

    /**
     * Registered in onViewCreated, so it stays null until the view exists; the launches below use
     * ?. for that reason.
     */
    var resultLauncher: ActivityResultLauncher<Intent>? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) { // There are no request codes
                    // Reloading with the text already in the search box keeps the shown lists
                    // filtered the same way after the details screen closes with RESULT_OK.
                    var query = ""
                    val sv = requireView().findViewById<SearchView>(R.id.searchView)
                    sv?.let {
                        query = sv.query?.toString() ?: ""
                    }
                    setViews(query)
                }
            }
        mainView = view
        // The cast needs main_layout's parent to be a FrameLayout, otherwise it throws.
        val layoutParams: FrameLayout.LayoutParams =
            requireView().findViewById<LinearLayout>(R.id.main_layout)
                ?.layoutParams as FrameLayout.LayoutParams
        val tv = TypedValue()
        if (activity?.theme?.resolveAttribute(android.R.attr.actionBarSize, tv, true) == true) {
            // Converts the theme's action bar height to pixels, e.g. 56dp at density 2.0 gives a
            // 112 px top margin.
            layoutParams.topMargin =
                TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        }

        // Setting the params again makes the view lay out with the new margin.
        requireView().findViewById<LinearLayout>(R.id.main_layout)?.layoutParams = layoutParams

        BartApp.backLiveData.observe(
            viewLifecycleOwner
        ) {
            // Only "updateLoginLogout" triggers a reload; other event types are ignored.
            when (it.type) {
                "updateLoginLogout" -> {
                    setViews("")
                }
            }
        }
        setListener()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume with no filter, picking up prefs changed by other screens.
        setViews("")
    }

    private fun setViews(query: String?) {
        // Reload stations and favourites from prefs, dropping duplicate favourites by abbreviation
        thread {
            listFavItems?.clear()
            val listType = object : TypeToken<List<StationResponse?>?>() {}.type
            listItems = Gson().fromJson(PrefsManager.get()?.getString("PREF_STATIONS", ""), listType)
            var tempList: ArrayList<StationResponse?>

            try {
                tempList =
                    Gson().fromJson(PrefsManager.get()?.getString("PREF_FAV_STATIONS", ""), listType)
                        ?: arrayListOf()
            } catch (e: Exception) {
                e.printStackTrace()
                tempList = arrayListOf<StationResponse?>()
            }
            // Keeps the first favourite for each abbr, e.g. [A(abbr X), B(abbr X), C(abbr Y)]
            // becomes [A, C].
            tempList.forEach { favItem ->
                val indexFav =
                    listFavItems?.indexOfFirst { favItem?.abbr == it?.abbr } ?: -1
                if (indexFav == -1)
                    listFavItems?.add(favItem)
            }
            PrefsManager.get()?.remove("PREF_FAV_STATIONS")
            // Writes the de-duplicated list back, so duplicates in prefs are removed on every
            // load.
            PrefsManager.get()?.save("PREF_FAV_STATIONS", Gson().toJson(listFavItems))
        }.join()

        if (!listItems.isNullOrEmpty()) {
            // Case-insensitive substring match with fixed English casing, e.g. query "BER" keeps
            // "Berkeley".
            if (!query.isNullOrEmpty())
                listItems = listItems?.filter {
                    it?.name?.lowercase(Locale.ENGLISH)?.contains(query.lowercase(Locale.ENGLISH)) ?: false
                }
            if (!listItems.isNullOrEmpty()) {
                // Child 1 holds the lists and child 0 is shown when no station matches or none are
                // stored.
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperStations).displayedChild = 1
                if (!listFavItems.isNullOrEmpty()) {
                    // Favourites are matched to stations by name, not abbr; this flag drives the
                    // split below.
                    listFavItems?.forEach { favItems ->
                        listItems?.firstOrNull { it?.name == favItems?.name }?.is_fav = true
                    }
                    if (!query.isNullOrEmpty())
                        listFavItems = ArrayList(listFavItems?.filter { favItems ->
                            favItems?.name?.lowercase(Locale.ENGLISH)?.contains(query.lowercase(Locale.ENGLISH))
                                ?: false
                        } ?: arrayListOf())
                } else {
                    listFavItems = arrayListOf()
                }
            } else {
                val viewFlipper = requireView().findViewById<ViewFlipper>(R.id.viewFlipperStations)
                viewFlipper?.displayedChild = 0
            }
            // Drops nulls and stations marked as favourite, leaving them only in the favourites
            // adapter.
            listItems = listItems?.filter { it != null && !(it.is_fav)}
            // Rebuilds the favourites adapter and, through it, the stations adapter.
            setFavAdapter()
        } else {
            val viewFlipper = requireView().findViewById<ViewFlipper>(R.id.viewFlipperStations)
            viewFlipper?.displayedChild = 0
        }
    }

    private fun setAdapter() {
        val rv = requireView().findViewById<RecyclerView>(R.id.rvStations)
        rv?.let {
            it.layoutManager = LinearLayoutManager(it.context)
        }
        // A new adapter is built on every reload, with a list sorted by name (null names sort
        // first).
        adapter = StationsAdapter(listItems?.sortedBy { it?.name }, this)
        requireView().findViewById<RecyclerView>(R.id.rvStations)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvStations)?.isNestedScrollingEnabled = false
    }

    private fun setFavAdapter() {
        val tempList = listFavItems?.sortedBy { it?.name }
        val rv = requireView().findViewById<RecyclerView>(R.id.rvFavStations)
        rv?.let {
            it.layoutManager = LinearLayoutManager(it.context)
        }
        // Passes a sorted mutable copy, so the adapter's list is separate from listFavItems.
        favAdapter = StationFavAdapter(tempList?.toMutableList(), this)
        requireView().findViewById<RecyclerView>(R.id.rvFavStations)?.adapter = favAdapter
        requireView().findViewById<RecyclerView>(R.id.rvFavStations)?.isNestedScrollingEnabled =
            false
        // Runs after the favourites adapter so both lists show the same reload.
        setAdapter()
    }

    private fun setListener() {
        val sv = requireView().findViewById<SearchView>(R.id.searchView)
        sv.setOnQueryTextListener(this)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning true marks the submit as handled; the same full reload runs for every text
        // change below.
        setViews(query)
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        setViews(newText)
        return true
    }

    override fun onItemSelectedStation(itemStation: StationResponse?) {
        // The host must be MainActivity, otherwise the cast throws. In search mode the selection
        // goes to the activity instead of opening details.
        val mainActivity = activity as MainActivity
        if (mainActivity.isFromSearch) {
            mainActivity.onItemSelectedStation(itemStation)
        } else {
            val stationIntent = Intent(context, StationInfoActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(INTENT_EXTRA, itemStation)
            resultLauncher?.launch(stationIntent)
        }
    }

    override fun onFavItemSelected(itemStation: StationResponse?) {
        // Favourite taps always open the details screen, whatever the search mode.
        val stationIntent = Intent(context, StationInfoActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra(INTENT_EXTRA, itemStation)
        resultLauncher?.launch(stationIntent)
    }

    override fun onFavChanged(itemStation: StationResponse?, isAdd: Boolean) {
        val listType = object : TypeToken<List<StationResponse?>?>() {}.type
        // Re-reads both lists from prefs before changing them; a read failure on the favourites
        // yields an empty list.
        listItems =
            Gson().fromJson<ArrayList<StationResponse?>>(
                PrefsManager.get()?.getString(
                    "PREF_STATIONS",
                    ""
                ), listType
            )
        listFavItems = try {
            Gson().fromJson<ArrayList<StationResponse?>>(
                PrefsManager.get()?.getString(
                    "PREF_FAV_STATIONS",
                    ""
                ),
                listType
            )
        } catch (e: Exception) {
            arrayListOf<StationResponse?>()
        }
        if (isAdd) {
            // Add appends only when no equal item is already present; remove drops the first
            // favourite with the same name and appends the station to listItems.
            if (listFavItems != null)
                if (!listFavItems?.contains(itemStation)!!)
                    listFavItems?.add(itemStation)
        } else {
            listFavItems?.firstOrNull { it?.name == itemStation?.name }.let {
                listFavItems!!.remove(it)
            }
            (listItems as ArrayList<StationResponse?>).add(itemStation)
        }
        // The reload clears listFavItems and fills it again from prefs.
        setViews("")
        // Notifies observers of the change, then starts a metadata update with no success
        // listener.
        BartApp.favUnfavStationsLiveData.value = "favChanged"
        UpdateMetaInfo.setUpdateSuccessListener(null)
        UpdateMetaInfo.updateMetaInfo(requireActivity())
    }

    override fun onFavRemove(itemStation: StationResponse?) {
        // Clears the flag on the in-memory station with the same name before reloading, so its fav
        // status is reset from prefs.
        listItems?.firstOrNull { it?.name == itemStation?.name }?.let {
            it.is_fav = false
        }
        setViews("")
        BartApp.favUnfavStationsLiveData.value = "favChanged"
        UpdateMetaInfo.setUpdateSuccessListener(null)
        UpdateMetaInfo.updateMetaInfo(requireActivity())
    }
}
