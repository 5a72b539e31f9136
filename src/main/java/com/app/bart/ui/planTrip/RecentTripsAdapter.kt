/*
 * Shows up to seven saved trips as rows with a star, and keeps the favourite and recent trip
 * lists, stored as JSON in PrefsManager, in step with what the user does on each row. A row tap,
 * or a tap on one of the four source/destination views, is passed straight to OnClickItem. A star
 * tap or a confirmed long-press delete goes through saveFav and then setDataAndUpdate. These read
 * the stored JSON, change it and write it back, then notify the adapter, call onClickStar and run
 * UpdateMetaInfo. listTrips comes from the caller and is shrunk in place on delete, and a star tap
 * flips isFav on the shared TripSaved object.
 */
package com.app.bart.ui.planTrip

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.tripPlanner.TripSaved
import com.app.bart.ui.myBart.favorites.FavoriteActivity
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.google.gson.Gson
import kotlinx.android.synthetic.main.layout_plan_trip_recent_trips.view.*

class RecentTripsAdapter(private val listTrips:ArrayList<TripSaved?>,
    private val onClickItem: OnClickItem,val activity: Activity): RecyclerView.Adapter<RecentTripsAdapter.TrainsViewHolder>() {


    // Listeners are attached once in init and read tripItem, which bind replaces on every reuse,
    // so each action targets the trip currently bound to this row.
    inner class TrainsViewHolder(itemView : View): RecyclerView.ViewHolder(itemView) {
        private var tripItem:TripSaved?=null
        init {
            // The source/destination views are hidden only when the row is inflated inside
            // FavoriteActivity; this is decided once per holder because its context never changes.
            if (itemView.context is FavoriteActivity){
                itemView.tvSourceA.visibility= GONE
                itemView.tvSourceB.visibility= GONE
                itemView.tvDestA.visibility= GONE
                itemView.tvDestB.visibility= GONE
            }else{
                itemView.tvSourceA.visibility= VISIBLE
                itemView.tvSourceB.visibility= VISIBLE
                itemView.tvDestA.visibility= VISIBLE
                itemView.tvDestB.visibility= VISIBLE
            }
            itemView.setOnClickListener {
                onClickItem.onClick(tripItem)
            }
            itemView.setOnLongClickListener {
                setAlertToDelete()
                true
            }
            itemView.ivFavTrip.setOnClickListener {
                // -1 is RecyclerView.NO_POSITION: a holder that was already removed, or is not yet
                // laid out, ignores the tap instead of rewriting preferences.
                if (absoluteAdapterPosition!=-1){
                   saveFav(tripItem,false)
                }

            }
            // The first argument is true for the A views and the second is true for the source
            // views, so the four views give the four combinations.
            itemView.tvSourceA.setOnClickListener {
                onClickItem.onClickSourceOrDest(true,true,tripItem)
            }

            itemView.tvSourceB.setOnClickListener {
                onClickItem.onClickSourceOrDest(false,true,tripItem)
            }
            itemView.tvDestA.setOnClickListener {
                onClickItem.onClickSourceOrDest(true,false,tripItem)
            }

            itemView.tvDestB.setOnClickListener {
                onClickItem.onClickSourceOrDest(false,false,tripItem)
            }

        }

        /**
         * Only the positive button deletes, by calling saveFav with isDelete true; the negative
         * button just closes the dialog.
         */
        private fun setAlertToDelete(){

            val builder = AlertDialog.Builder(itemView.context)
            builder.setMessage(itemView.context.getString(R.string.delete_dialog))
            builder.setPositiveButton(itemView.context.getString(R.string.yes)) { dialog: DialogInterface?, which: Int ->
                    if (absoluteAdapterPosition!=-1){
                        saveFav(tripItem,true)
                    }
                    dialog!!.dismiss()
            }
            builder.setNegativeButton(itemView.context.getString(R.string.no)) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            builder.show()
        }



        /**
         * A trip already marked favourite is taken out of the stored favourites, whether the user
         * is starring or deleting. Deleting a non-favourite saves the list unchanged, so
         * setDataAndUpdate can still drop it from recents. Starring a non-favourite adds it only
         * while fewer than seven favourites are stored.
         */
        private fun saveFav(tripItem: TripSaved?,isDelete:Boolean){
            val listType = FavTripsTypeToken().type
            var listFavItems: ArrayList<TripSaved?>

            // Any exception while reading or parsing the stored JSON falls back to an empty list,
            // and the change is applied to that.
            try {
                listFavItems=
                    Gson().fromJson(PrefsManager.get().getString("PREF_FAV_TRIPS", ""),listType)
            } catch (e: Exception) {
                e.printStackTrace()
                listFavItems=ArrayList()
            }

            if (tripItem!=null && tripItem.isFav) {
                listFavItems.remove(tripItem)
                setDataAndUpdate(listFavItems,isDelete)

            }else{
                if (isDelete){
                    setDataAndUpdate(listFavItems,isDelete)
                }else {
                    // Example: with six favourites stored, the trip becomes the seventh; with
                    // seven, only the toast appears and nothing is saved or toggled.
                    if (listFavItems.size<7) {
                        listFavItems.add(tripItem)
                        setDataAndUpdate(listFavItems,false)
                    }else{
                        Toast.makeText(itemView.context,itemView.context.getString(R.string.not_more_than_seven_trips),Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }

        private fun setDataAndUpdate(listFavItems:ArrayList<TripSaved?>,isDelete:Boolean){

            // Only a star tap flips isFav; a delete leaves the flag as it is, and the favourites
            // entry has already been dropped in saveFav.
            if (!isDelete){
                tripItem?.isFav=!tripItem!!.isFav
            }
            PrefsManager.get().save("PREF_FAV_TRIPS", Gson().toJson(listFavItems))
            if (isDelete) {
                var tripFound: TripSaved? = null
                val listTypeRecent = RecentTripsTypeToken().type
                var listRecentItems :  ArrayList<TripSaved?>
                try {
                    listRecentItems =
                        Gson().fromJson(PrefsManager.get().getString("PREF_RECENT_TRIPS", ""),listTypeRecent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    listRecentItems =
                        ArrayList()
                }

                // Find the stored recent trip with the same origin and destination
                for (tripSaved in listRecentItems){
                    // Trips match on equal origin and destination, and only the first match is
                    // removed; if none matches, the recents preference is not rewritten.
                    if (tripSaved?.origin==tripItem?.origin && tripSaved?.destination==tripItem?.destination){
                        tripFound=tripSaved
                        break
                    }
                }
                if (tripFound!=null){
                    listRecentItems.remove(tripFound)
                    PrefsManager.get().save("PREF_RECENT_TRIPS", Gson().toJson(listRecentItems))
                }


                // The model is changed before notifyItemRemoved so the adapter's count agrees with
                // the removal animation. While more than seven trips remain, the count stays at
                // seven, so the next trip comes in as the last row.
                listTrips.remove(tripItem)
                notifyItemRemoved(absoluteAdapterPosition)
                if (listTrips.size >= 7) notifyItemInserted(6)
            }else{
                // The star icon is chosen in bind, so rebinding just this row shows the new state.
                notifyItemChanged(absoluteAdapterPosition)
            }
            onClickItem.onClickStar(tripItem)
            // The success listener is cleared before updateMetaInfo is started with the hosting
            // activity.
            UpdateMetaInfo.setUpdateSuccessListener(null)
            UpdateMetaInfo.updateMetaInfo(activity)
        }


        /**
         * A null trip shows the plain star and empty origin and destination text.
         */
        fun bind(tripItem: TripSaved?){
            this.tripItem=tripItem
            itemView.apply {
                if (tripItem!=null && tripItem.isFav) {
                    ivFavTrip.setImageResource(R.drawable.ic_star_blue_24dp)
                }else{
                    ivFavTrip.setImageResource(R.drawable.ic_star)
                }
                tvHome.text=tripItem?.origin?.name
                tvHome2.text=tripItem?.destination?.name
            }
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrainsViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_plan_trip_recent_trips, parent, false)
        return TrainsViewHolder(view)
    }

    override fun onBindViewHolder(holder: TrainsViewHolder, position: Int) {
        holder.bind(listTrips[position])
    }

    // At most seven trips are shown
    override fun getItemCount(): Int {
        // Example: 12 stored trips give a count of 7, so entries after index 6 are never bound
        // until earlier ones are deleted.
        return if (listTrips.size<=7) listTrips.size else 7
    }

    // Implemented by the screen that owns the list; onClickStar runs after each change that
    // setDataAndUpdate saves, but not when the seven-favourite limit blocks a star.
    interface OnClickItem{
        fun onClick(tripItem: TripSaved?)
        fun onClickStar(tripItem: TripSaved?)
        fun onClickSourceOrDest(isSource: Boolean, isOrigin: Boolean, tripItem: TripSaved?)
    }
}
