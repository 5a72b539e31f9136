/*
 * Shows the user's favourite stations, stored as a JSON list in preferences, and lets them remove
 * one. On view creation, setData reads the list, drops duplicate abbreviations, writes the cleaned
 * list back and hands a name-sorted copy to StationFavAdapter, or shows an empty message. A
 * removal from the adapter goes through onFavRemove, which stores selectedItem, shows the loading
 * dialog and calls UpdateMetaInfo. Its success or failure callback then runs on the UI thread and
 * reads selectedItem, so onFavRemove must come first.
 */
package com.app.bart.ui.myBart.favorites

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.customViews.NoDataFoundView
import com.app.bart.model.station.StationResponse
import com.app.bart.ui.stations.StationFavAdapter
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class FavStationsFragment : Fragment(), StationFavAdapter.OnFavItemRemove,
    UpdateMetaInfo.OnUpdateSuccessListener {

    private lateinit var loadingDialog: LoadingDialog
    /**
     * Set by onFavRemove and read by onUpdateSuccess to know which station to drop; a second
     * removal before the callback replaces it.
     */
    var selectedItem: StationResponse? = null
    /**
     * Deduplicated, unsorted in-memory favourites; setAdapter sorts a copy, so this order is never
     * changed.
     */
    private var listFavItems = arrayListOf<StationResponse?>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_fav_trips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(requireContext())
        view.findViewById<RecyclerView>(R.id.rvFavTrips)?.apply {
            layoutManager = LinearLayoutManager(view.context)
        }
        setData()
    }

    private fun setData() {
        // A TypeToken keeps the generic element type, which Gson needs to build StationResponse
        // items rather than maps.
        val type: Type = object : TypeToken<ArrayList<StationResponse?>?>() {}.type
        // Malformed JSON falls into the catch, and a null result, which Gson returns for an empty
        // string, goes through the elvis, so both give an empty list.
        val favSaved: ArrayList<StationResponse?> = try {
            Gson().fromJson(
                PrefsManager.get().getString("PREF_FAV_STATIONS", ""),
                type
            ) ?: arrayListOf()
        } catch (e: Exception) {
            e.printStackTrace()
            arrayListOf()
        }

        listFavItems.clear()
        // Keeps the first station for each abbr, e.g. [A(abbr X), B(abbr Y), C(abbr X)] becomes
        // [A, B].
        favSaved.forEachIndexed { _, itemStation ->
            if (listFavItems.indexOfFirst { listItem -> listItem?.abbr == itemStation?.abbr } == -1) {
                listFavItems.add(itemStation)
            }
        }

        // Writing the deduplicated list back means onUpdateSuccess later reads a preference
        // without repeats.
        PrefsManager.get().remove("PREF_FAV_STATIONS")
        PrefsManager.get().save("PREF_FAV_STATIONS", Gson().toJson(listFavItems))

        setAdapter()
    }

    private fun setAdapter() {
        // Child 2 of the flipper holds the list and child 1 the no-data view.
        if (listFavItems.isNotEmpty()) {
            requireView().findViewById<ViewFlipper>(R.id.viewFlipperRecentTrips).displayedChild = 2

            // sortedBy puts null names first; the adapter gets a new list each time, so it never
            // alters listFavItems.
            val adapter = StationFavAdapter(
                listFavItems.sortedBy { it?.name }.toMutableList(),
                this
            )
            requireView().findViewById<RecyclerView>(R.id.rvFavTrips)?.adapter = adapter
        } else {
            requireView().findViewById<ViewFlipper>(R.id.viewFlipperRecentTrips)?.displayedChild = 1
            requireView().findViewById<NoDataFoundView>(R.id.noDataRecentTrips)
                ?.setMessage(getString(R.string.no_favourites))
        }
    }

    override fun onFavItemSelected(itemStation: StationResponse?) {

    }

    /**
     * Removal waits for UpdateMetaInfo; the station only leaves the list in onUpdateSuccess.
     */
    override fun onFavRemove(itemStation: StationResponse?) {
        selectedItem = itemStation
        if (activity != null) {
            loadingDialog.setLoading(true, activity)
        }
        if (activity != null) {
            UpdateMetaInfo.updateMetaInfo(activity, this)
        }
    }

    /**
     * Runs on the UI thread for the Toast and dialog; if the fragment is detached, activity is
     * null and nothing runs.
     */
    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            Toast.makeText(
                requireContext(),
                getString(R.string.server_error),
                Toast.LENGTH_SHORT
            ).show()
            if (activity != null) {
                loadingDialog.setLoading(false, activity)
            }
        }
    }

    /**
     * Clears the flag on the chosen station, removes it from the stored list and the shown list,
     * redraws, and signals other screens.
     */
    override fun onUpdateSuccess(data: Any?) {
        activity?.runOnUiThread {
            val type = object : TypeToken<List<StationResponse>>() {}.type
            selectedItem?.is_fav = false
            val updatedFavItems: ArrayList<StationResponse?> = Gson().fromJson(
                PrefsManager.get().getString("PREF_FAV_STATIONS", ""),
                type
            )
            // The stored copy is matched by name, while the in-memory list below is matched by
            // abbr.
            val selectedObj = updatedFavItems.find { it?.name == selectedItem?.name }
            updatedFavItems.remove(selectedObj)

            PrefsManager.get()
                .save("PREF_FAV_STATIONS", Gson().toJson(updatedFavItems))

            listFavItems.find { itemStation ->
                selectedItem?.abbr == itemStation?.abbr
            }?.run {
                listFavItems.remove(this)
            }
            setAdapter()
            // Observers of this LiveData learn that the favourite stations changed.
            BartApp.favUnfavStationsLiveData.value = "favChanged"
            if (activity != null) {
                // The dialog closes 1500 ms later, and activity is checked again then, because the
                // fragment may have detached in between.
                Handler(Looper.getMainLooper()).postDelayed({
                    activity?.let { loadingDialog.setLoading(false, it) }
                }, 1500)
            }
        }
    }
}
