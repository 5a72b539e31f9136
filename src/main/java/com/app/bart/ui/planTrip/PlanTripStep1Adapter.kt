/*
 * Shows one list row holding the saved recent trips, with favourites marked and listed first. Each
 * view holder reads the recent trips from preferences as JSON when it is created and clears their
 * favourite flags. On bind it re-marks the trips whose origin and destination names match a stored
 * favourite. The sorted list then feeds a nested RecentTripsAdapter, which gets this adapter's
 * click listener and activity. With no recent trips stored, the flipper shows its empty child
 * instead.
 */
package com.app.bart.ui.planTrip

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.tripPlanner.TripSaved
import com.app.bart.utils.PrefsManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PlanTripStep1Adapter(private val onClickItem: RecentTripsAdapter.OnClickItem, val activity:Activity) : RecyclerView.Adapter<PlanTripStep1Adapter.PlanTripStep1ViewHolder>() {

    inner class PlanTripStep1ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Filled once per holder from preferences; bind reorders it in place, so the nested
         * adapter shares this same list object.
         */
        private  val arrayList : ArrayList<TripSaved?> = ArrayList()
        init {
            val prefRecentTrips = PrefsManager.get().getString("PREF_RECENT_TRIPS", "")
            if (prefRecentTrips.isNotEmpty()) {
                val listType = object : TypeToken<ArrayList<TripSaved>>() {}.type
                val list = Gson().fromJson<ArrayList<TripSaved>>(prefRecentTrips, listType)
                if (list != null) {
                    list.forEach {
                        // Flags are cleared so that only the favourite check in bind decides which
                        // trips get a star.
                        it?.isFav=false

                    }
                    arrayList.addAll(list)
                }
            }
        }
        fun bind() {
            if (arrayList.isNotEmpty()){
                checkForFav(arrayList)
                itemView.findViewById<ViewFlipper>(R.id.viewFlipperRecentTrips).displayedChild=1
                itemView.findViewById<TextView>(R.id.tvTitle).text=itemView.context.getString(R.string.recent_trips)
                itemView.findViewById<RecyclerView>(R.id.rvFav).layoutManager=LinearLayoutManager(itemView.context)
                // Favourite trips first
                val reversedList=arrayList.sortedBy { it?.isFav == false }
                if (reversedList.size>7){
                    val maxCroppedList=ArrayList<TripSaved>()
                    arrayList.clear()
                    arrayList.addAll(reversedList)
                }else {
                    arrayList.clear()
                    arrayList.addAll(reversedList)
                }
                itemView.findViewById<RecyclerView>(R.id.rvFav).adapter=RecentTripsAdapter(arrayList, onClickItem, activity)
            }else{
                itemView.findViewById<ViewFlipper>(R.id.viewFlipperRecentTrips).displayedChild=0
            }
        }

        private fun checkForFav(arrayList: ArrayList<TripSaved?>) {
            val listType = object : TypeToken<List<TripSaved>>() {}.type
            val recentList: ArrayList<TripSaved> = try {
                Gson().fromJson<ArrayList<TripSaved>>(PrefsManager.get().getString("PREF_FAV_TRIPS", ""), listType)
            } catch (e: Exception) {
                e.printStackTrace()
                ArrayList()
            }
            recentList.forEach {tripSaved->
                arrayList.find {
                    tripSaved?.origin?.name == it?.origin?.name && tripSaved?.destination?.name == it?.destination?.name
                }?.isFav=true
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanTripStep1ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.plan_trip_item, parent, false)
        return PlanTripStep1ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PlanTripStep1ViewHolder, position: Int) {
        holder.bind()
    }

    override fun getItemCount(): Int {
        // The whole recent-trips section is a single row; the trips themselves live in the nested
        // list inside it.
        return 1
    }
}
