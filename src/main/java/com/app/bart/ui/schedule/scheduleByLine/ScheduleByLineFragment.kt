/*
 * Shows the train stops along one chosen route for a chosen date and time. After the view is
 * created, a short delayed post builds the view model and reads the route list from preferences.
 * It then selects the first route, wires the route, date and time pickers, seeds today's date and
 * the current time, and starts observing. Each picker result is written into the view model's
 * LiveData, and each change re-subscribes one shared observer to a newly requested schedule
 * LiveData, whose stops fill a RecyclerView. A ViewFlipper shows child 0 while loading, 1 when
 * there are no stops and 2 when the list is shown.
 */
package com.app.bart.ui.schedule.scheduleByLine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.databinding.FragmentScheduleByLineBinding
import com.app.bart.model.routes.RouteItem
import com.app.bart.model.scheduleRoute.StopItem
import com.app.bart.model.scheduleRoute.TrainItem
import com.app.bart.ui.schedule.ScheduleRepository
import com.app.bart.utils.DateUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.StationRoutesPickerUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Implements the picker and adapter callback interfaces so the route picker, the date and time
 * dialogs and the timings adapter report their selections back to this fragment.
 */
class ScheduleByLineFragment : Fragment(), StationRoutesPickerUtils.OnStationSelectedListener,
    DateUtils.OnDateSelectedListener, TimingsAdapter.OnTimeSelected {
    private lateinit var binding: FragmentScheduleByLineBinding
    private var mViewModelBy: ScheduleByLineViewModel? = null

    private var listTimings: java.util.ArrayList<String> = java.util.ArrayList()
    /**
     * Stays null until a date is picked; the date and time dialogs then fall back to the current
     * calendar.
     */
    private var dateCalendarSelected: Calendar? = null
    private var routeData: RouteItem? = null

    /**
     * Holds the schedule LiveData being observed, so the observer can be detached from it before a
     * new one is requested.
     */
    private var liveDataLine: LiveData<TrainItem>? = null

    /**
     * One observer instance is reused on every re-subscription so that removeObserver can find it.
     * A null TrainItem or null stop list becomes an empty list, which shows the empty child.
     */
    val observer: Observer<TrainItem> = Observer {
        val list = it?.stop ?: ArrayList()
        setLineAdapter(list)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = FragmentScheduleByLineBinding.inflate(inflater, container, false)
        binding = view;
        return view.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup runs 10 ms later on the main thread, after onViewCreated has returned; the
        // requireView calls inside assume the view still exists by then.
        Handler(Looper.getMainLooper()).postDelayed({
            val viewModel = ScheduleByLineViewModel.Factory(
                (view.context as AppCompatActivity).application,
                ScheduleRepository.getInstance()
            )
            mViewModelBy = ViewModelProvider(this, viewModel)[ScheduleByLineViewModel::class.java]

            val type: Type = object : TypeToken<List<RouteItem>>() {}.type
            // Reads the JSON route list stored under PREF_ROUTES; Gson returns null for an empty
            // string, so listRoutes can be null.
            val listRoutes = Gson().fromJson<List<RouteItem>>(
                PrefsManager.get().getString("PREF_ROUTES", ""), type
            )

            // Initial values are set before the observers are registered; each observer still
            // receives any current value when it becomes active, so each can trigger a
            // re-subscription.
            routeData = listRoutes?.get(0)
            setRouteSelected(routeData)
            setListener(listRoutes)
            setTimings(listRoutes)
            setObservers()
            setLineScheduleObserver()
        }, 10)
    }

    //listen to changes
    private fun setObservers() {
        // These observers are tied to the view lifecycle, so they are removed when the view is
        // destroyed and their requireView() calls only run while the view exists.
        mViewModelBy?.selectedRoute?.observe(viewLifecycleOwner) {
            // A route change resets the flipper to the loading child before the schedule is
            // requested again.
            requireView().findViewById<ViewFlipper>(R.id.viewFlipperSchedule)?.displayedChild = 0
            setLineScheduleObserver()
        }
        mViewModelBy?.selectedTime?.observe(viewLifecycleOwner) {
            setLineScheduleObserver()
        }
        mViewModelBy?.selectedDate?.observe(viewLifecycleOwner) {
            setLineScheduleObserver()
        }
        // True shows the loading child 0; false or null shows the list child 2.
        mViewModelBy?.loadingEvent?.observe(viewLifecycleOwner) {
            if (it == true) {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperSchedule)?.displayedChild =
                    0
            } else {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperSchedule)?.displayedChild =
                    2
            }
        }
    }

    private fun setTimings(listItems: List<RouteItem>?) {
        // Only the first route's number is used for the initial values.
        setInitialDate(listItems?.get(0))
    }

    private fun setLineScheduleObserver() {
        // Detaching first keeps the previous request's LiveData from still updating the list.
        liveDataLine?.removeObserver(observer)
        liveDataLine = mViewModelBy?.getScheduleData()
        // viewLifecycleOwner throws when there is no view, so subscription is skipped once the
        // view is gone.
        if (view != null) {
            liveDataLine?.observe(viewLifecycleOwner, observer)
        }
    }

    private fun setLineAdapter(data: List<StopItem>) {
        // A non-empty list shows child 2; an empty list shows child 1.
        if (!data.isNullOrEmpty()) {
            requireView().findViewById<ViewFlipper>(R.id.viewFlipperSchedule)?.displayedChild = 2
        } else {
            requireView().findViewById<ViewFlipper>(R.id.viewFlipperSchedule)?.displayedChild = 1
        }
        // A new layout manager and adapter are built on every emission; the line color comes from
        // selectedColor, or "" when unset.
        requireView().findViewById<RecyclerView>(R.id.rvRoutesLines)?.layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvRoutesLines)?.adapter =
            ScheduleByLineAdapter(mViewModelBy?.selectedColor?.value ?: "", data)

        requireView().findViewById<RecyclerView>(R.id.rvRoutesLines)?.isNestedScrollingEnabled =
            false
    }


    private fun setListener(listItems: List<RouteItem>) {
        // Opens the route picker anchored on the route row with the full route list; the choice
        // comes back through onStationSelected.
        requireView().findViewById<LinearLayout>(R.id.llRouteName)?.setOnClickListener {
            StationRoutesPickerUtils.openStationPicker(
                requireView().findViewById<LinearLayout>(R.id.llRouteName),
                requireView().findViewById<LinearLayout>(R.id.llRouteName).context,
                this,
                listItems
            )
        }

        requireView().findViewById<LinearLayout>(R.id.llDate)?.setOnClickListener {
            // The dialog starts at the last picked date or today; the result arrives in
            // dateTimeSelected.
            DateUtils.openDateDialog(
                requireView().findViewById<TextView>(R.id.tvDate).context,
                this,
                false,
                dateCalendarSelected ?: Calendar.getInstance()
            )
        }
        requireView().findViewById<LinearLayout>(R.id.llTime)?.setOnClickListener {
            // The result arrives in timeSelected.
            DateUtils.openTimePicker(
                requireView().findViewById<TextView>(R.id.tvTime).context,
                Calendar.getInstance(),
                this,
                dateCalendarSelected ?: Calendar.getInstance()
            )
        }
    }


    private fun setInitialDate(route: RouteItem?) {

        // The label uses the "MMM dd, yyyy" pattern, while the view model gets "MM/dd/yyyy" from
        // getFormattedDate.
        val initialDateDisplayText = getFormattedDateToShow(Calendar.getInstance())
        // getFormattedDate also writes selectedDate as it builds its argument, and a null route
        // sends "" as the route number.
        mViewModelBy?.setInitialValue(
            route?.number ?: "",
            getFormattedDate(Calendar.getInstance()),
            getInitialTime()
        )
        requireView().findViewById<TextView>(R.id.tvDate)?.text = initialDateDisplayText
    }

    private fun getInitialTime(): String {
        var timeNow = ""
        try {
            // Uses a 12-hour clock with an AM/PM marker in English, so 14:05 becomes "02:05 PM".
            // The same text is put into tvTime; if anything throws, "" is returned.
            timeNow = SimpleDateFormat(
                "hh:mm aaa",
                Locale.ENGLISH
            ).format(Calendar.getInstance().time)
            requireView().findViewById<TextView>(R.id.tvTime)?.text = timeNow
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return timeNow
    }

    override fun onTimeChanged(time: String) {
        // Setting selectedTime makes its observer request the schedule again.
        mViewModelBy?.selectedTime?.setValue(time)
    }

    override fun dateTimeSelected(dateCal: Calendar) {
        this.dateCalendarSelected = dateCal;
        requireView().findViewById<TextView>(R.id.tvDate)?.text = getFormattedDateToShow(dateCal)
        // Called for its side effect: it stores the "MM/dd/yyyy" string in selectedDate, and that
        // observer then refreshes the schedule.
        getFormattedDate(dateCal)
    }

    override fun onStationSelected(response: RouteItem?) {
        setRouteSelected(response)
    }

    private fun getFormattedDateToShow(dateCal: Calendar): String {
        return try {
            val format = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
            format.format(dateCal.time)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    private fun getFormattedDate(dateCal: Calendar): String {
        var formattedDate = ""
        try {
            val format = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
            formattedDate = format.format(dateCal.time)
            // Writing selectedDate here means every caller of this method also changes the view
            // model's date.
            mViewModelBy?.selectedDate?.value = formattedDate
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return formattedDate
    }

    private fun setRouteSelected(routeItem: RouteItem?) {
        // A null route clears the name, route number and color; a new route number triggers the
        // selectedRoute observer.
        requireView().findViewById<TextView>(R.id.tvRouteName)?.text = routeItem?.name
        mViewModelBy?.selectedRoute?.value = routeItem?.number
        mViewModelBy?.selectedColor?.value = routeItem?.hexcolor
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only handles a successful result for request code 110; the route is read from the
        // "routeSelected" parcelable extra.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_MAP_RESULT) {
            routeData = data?.getParcelableExtra("routeSelected")
            mViewModelBy?.selectedColor?.value = routeData?.hexcolor
            setRouteSelected(routeData)
        }
    }

    override fun timeSelected(dateCal: Calendar) {
        // The view model gets the "hh:mm aaa" string, while the label text comes from
        // DateUtils.getFormattedTimeForTrip.
        getFormattedTime(dateCal)
        requireView().findViewById<TextView>(R.id.tvTime)?.text =
            DateUtils.getFormattedTimeForTrip(dateCal)
    }

    private fun getFormattedTime(dateCal: Calendar): String {
        return try {
            val format = SimpleDateFormat("hh:mm aaa", Locale.ENGLISH)
            mViewModelBy?.selectedTime?.value = format.format(dateCal.time)
            format.format(dateCal.time)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    companion object {
        /**
         * The request code that onActivityResult matches against.
         */
        private const val REQUEST_CODE_MAP_RESULT = 110
    }
}
