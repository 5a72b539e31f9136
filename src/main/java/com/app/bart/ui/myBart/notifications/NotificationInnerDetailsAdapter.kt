/*
 * Shows a list of saved notification settings, one row per ServiceAdvisoryItem, with a station
 * name, an optional route or parking line, the chosen weekdays and a time window. Taps on a row's
 * edit and delete views go to the shared NotificationSettingsAdapter.OnItemClickListener with that
 * row's item. The same listener is also handed to the nested weekday adapter. Each ViewHolder
 * loads the station list and weekday names when it is created, and bind() uses them to turn
 * station codes and day numbers into display text.
 */
package com.app.bart.ui.myBart.notifications

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.databinding.ItemNotificationInnerSettingBinding
import com.app.bart.model.notification.ParkingTypes
import com.app.bart.model.notification.ServiceAdvisoryItem
import com.app.bart.model.station.StationResponse
import com.app.bart.utils.PrefsManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * typeNotification only decides whether the route/parking line is shown.
 */
class NotificationInnerDetailsAdapter(private val onItemClickListener: NotificationSettingsAdapter.OnItemClickListener,private val typeNotification: String) :
    ListAdapter<ServiceAdvisoryItem, NotificationInnerDetailsAdapter.ViewHolder>(
        NotificationInnerSettingsDifferenceCallback()
    ) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding: ItemNotificationInnerSettingBinding =
            ItemNotificationInnerSettingBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        val clickListener = createOnClickListener(position)
        holder.bind(clickListener, item)
    }


    /**
     * The position is captured when the row is bound, and the item is read again at click time.
     * Views with ids other than edit and delete do nothing.
     */
    private fun createOnClickListener(position: Int): View.OnClickListener {

        return View.OnClickListener {
            when (it.id) {
                R.id.tvEditSetting -> {
                    onItemClickListener.onClickAddEdit(getItem(position))

                }

                R.id.tvDeleteSetting -> {
                    onItemClickListener.onClickDelete(getItem(position))
                }
            }

        }
    }

    /**
     * Turns a 24-hour "HH:mm:ss" string into 12-hour text, so "14:30:00" becomes "02:30 PM". Null
     * is parsed as an empty string, which fails, so null and any unparsable input give "".
     */
    private fun getTimeInAMPM(time: String?): String {
        return try {
            val sdf =
                SimpleDateFormat("HH:mm:ss", Locale.US).parse(time?:"")
            val newTime = SimpleDateFormat("hh:mm aaa", Locale.US).format(sdf)
            return newTime
        } catch (e: Exception) {
            ""
        }
    }

    inner class ViewHolder(private val binding: ItemNotificationInnerSettingBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Replaced in init by the weekNames array, so dayOfTheWeek 1..7 maps to indices 0..6.
         */
        private var weeks = arrayOfNulls<String>(7)
        private val stationsAll = ArrayList<StationResponse?>()

        init {
            val type = object : TypeToken<List<StationResponse?>?>() {}.type
            stationsAll.addAll(
                Gson().fromJson(
                    PrefsManager.get().getString("PREF_STATIONS", ""), type
                )
            )
            weeks = itemView.context.resources.getStringArray(R.array.weekNames)
        }

        fun bind(clickListener: View.OnClickListener, item: ServiceAdvisoryItem) {

            // Only these two types show the route line; every other type hides it.
            if(typeNotification == "StationParkingAvailability" || typeNotification == "StationDepartures") {
                binding.tvRouteName.visibility = View.VISIBLE
            } else {
                binding.tvRouteName.visibility = View.GONE
            }
            // An empty origin code means "All Stations". Otherwise the name comes from the station
            // whose abbr matches, and is null if none matches.
            binding.tvStationName.text =
                if (item.originStationCode.isNullOrEmpty()) "All Stations" else stationsAll.firstOrNull { it?.abbr == item.originStationCode }?.name
            // A parking type takes precedence over the destination station. If both are empty, the
            // text is blank.
            binding.tvRouteName.text = if(item.parkingType.isNullOrEmpty()) {
                if(item.destinationStationCode.isNullOrEmpty()) ""
                else stationsAll.firstOrNull { it?.abbr == item.destinationStationCode }?.name
            } else {
                ParkingTypes.values().firstOrNull { type -> type.valueParking() == item.parkingType }?.nameParking()
            }

            val mData = ArrayList<String>()
            // Days are sorted before naming, so schedules for days 3 and 1 produce weeks[0] then
            // weeks[2]. A null day is treated as 1.
            item.schedules?.sortedWith(compareBy { it -> it?.dayOfTheWeek})?.forEach{schedulesItem ->
                val day = schedulesItem?.dayOfTheWeek?:1
                val dayName = weeks[day-1]
                mData.add(dayName ?:"")
            }
            // The times come from the first schedule in its original, unsorted order.
            val startTime = if (item.schedules.isNullOrEmpty()) "" else item.schedules[0]?.startTime
            val endTime = if (item.schedules.isNullOrEmpty()) "" else item.schedules[0]?.endTime
            // If both times are present, a range such as "08:00 AM - 05:30 PM" is shown. Otherwise
            // only the start time is formatted, which gives "" when it is missing.
            val time =  if (!startTime.isNullOrEmpty() && !endTime.isNullOrEmpty())
                getTimeInAMPM(startTime) + " - " + getTimeInAMPM(endTime)
            else getTimeInAMPM(startTime)
            binding.tvTimeSelected.text = time
            binding.rvWeekDays.adapter = SelectableAdapter(onItemClickListener, mData, false, false)

            // executePendingBindings applies the binding now, so the row is complete before it is
            // measured.
            binding.clickListener = clickListener
            binding.executePendingBindings()

        }
    }

    /**
     * Both checks use equals(), so any changed field makes DiffUtil treat the row as removed and
     * reinserted rather than updated in place.
     */
    class NotificationInnerSettingsDifferenceCallback :
        DiffUtil.ItemCallback<ServiceAdvisoryItem>() {
        override fun areItemsTheSame(
            oldItem: ServiceAdvisoryItem,
            newItem: ServiceAdvisoryItem
        ): Boolean {
            return oldItem == newItem
        }

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(
            oldItem: ServiceAdvisoryItem,
            newItem: ServiceAdvisoryItem
        ): Boolean {
            return oldItem == newItem
        }
    }
}
