/*
 * Shows one station's train schedule as two tabs, one for northbound and one for southbound
 * platforms, and lets the user change the station, date and time. Once the view exists, a runnable
 * posted 50 ms later on the main looper builds the view model, wires the click listeners, seeds
 * the date and time, then observes the schedule data. Each change to route, date or time in the
 * view model runs setStationObserver again, which rebuilds the pager from the new Station. The
 * chosen station sits in nearByData, which feeds both the data request and the tab titles.
 */
package com.app.bart.ui.schedule.scheduleByStation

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
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.app.bart.R
import com.app.bart.customViews.GeneralFragmentPagerAdapter
import com.app.bart.customViews.LoadingDialog
import com.app.bart.customViews.NonSwipeableViewPager
import com.app.bart.databinding.FragmentScheduleByStationBinding
import com.app.bart.model.scheduleStation.Station
import com.app.bart.model.station.StationResponse
import com.app.bart.ui.StationActivity
import com.app.bart.ui.schedule.ScheduleRepository
import com.app.bart.utils.DateUtils
import com.google.android.material.tabs.TabLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Implements DateUtils.OnDateSelectedListener so the date and time dialogs opened in setListener
 * report back through dateTimeSelected and timeSelected.
 */
class ScheduleByStationFragment : Fragment(), DateUtils.OnDateSelectedListener {
    private var binding: FragmentScheduleByStationBinding? = null
    private var mViewModelBy: ScheduleByStationViewModel? = null
    private var handler: Handler? = null
    private lateinit var runnable: Runnable
    private var loadingDialog: LoadingDialog? = null
    /**
     * Holds the last calendar from either picker, and both dialogs open at it; it stays null until
     * the user picks something, so the pickers start at the current moment.
     */
    private var dateCalendarSelected: Calendar? = null
    private var nearByData: StationResponse? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentScheduleByStationBinding.inflate(inflater, container, false)
        return binding?.root!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handler = Handler(Looper.getMainLooper())
        setRunnable()
        // The setup work is deferred, so the runnable must tolerate a detached fragment, and
        // onDestroyView removes it if it is still pending.
        handler?.postDelayed(runnable, 50L)
    }

    private fun setRunnable() {
        runnable = Runnable {
            // With no context the fragment is no longer attached, so the runnable skips all setup
            // and no view model or listeners exist.
            if (context != null) {
                loadingDialog = LoadingDialog(requireContext())
                mViewModelBy = ViewModelProvider(
                    this, ScheduleByStationViewModel.Factory(
                        (context as AppCompatActivity).application,
                        ScheduleRepository.getInstance()
                    )
                )[ScheduleByStationViewModel::class.java]

                setListener()
                // Must run before setStationObserver, because it loads nearByData from the
                // arguments and publishes the initial date and time; otherwise getData would
                // receive a null station.
                setInitialDate()
                setStationObserver()
                setOtherObervers()
            }
        }
    }

    private fun setOtherObervers() {
        // These observers are tied to the view lifecycle, and each one registers another getData
        // observer every time the route, date or time changes.
        mViewModelBy?.selectedRoute?.observe(viewLifecycleOwner) {
            setStationObserver()
        }

        mViewModelBy?.selectedDate?.observe(viewLifecycleOwner) {
            setStationObserver()
        }
        mViewModelBy?.selectedTime?.observe(viewLifecycleOwner) {
            setStationObserver()
        }

        mViewModelBy?.loadingEvent?.observe(viewLifecycleOwner) {
            // A null loading value is treated as false, and the dialog is only toggled while an
            // activity is attached.
            activity?.let { act -> loadingDialog?.setLoading(it ?: false, act) }
        }
    }

    private fun setStationObserver() {
        // The view check guards setViewPager, where requireView would throw without a view.
        mViewModelBy?.getData(nearByData)?.observe(viewLifecycleOwner) {
            if (view != null) {
                setViewPager(it)
            }
        }
    }

    private fun setViewPager(station: Station?) {
        val adapter = GeneralFragmentPagerAdapter(childFragmentManager)
        // North is added first, so it becomes tab 0, matching the "page" value of 0 stored in its
        // bundle.
        addFragmentNorth(adapter, station)
        addFragmentSouth(adapter, station)
        // A fresh adapter replaces the previous one on every data emission, so the child fragments
        // are rebuilt each time.
        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPagerStations)?.adapter = adapter
        requireView().findViewById<TabLayout>(R.id.tabs)
            ?.setupWithViewPager(view?.findViewById<NonSwipeableViewPager>(R.id.viewPagerStations))
    }

    private fun addFragmentSouth(adapter: GeneralFragmentPagerAdapter, station: Station?) {
        val fragment = NorthSouthPlatformsFragment()
        val bundle = Bundle()
        bundle.putParcelable("stationRoutes", station)
        bundle.putInt("page", 1)
        var platforms = getString(R.string.south_platform)
        // Appends the platform numbers to the label; for example, platforms "1" and "2" give
        // "<label> 1, 2", and a null or empty list leaves the bare label.
        nearByData?.south_platforms?.platform?.forEachIndexed { index, s ->
            platforms = if (index == 0) "$platforms $s" else "$platforms, $s"
        }

        bundle.putString("title", platforms)
        fragment.arguments = bundle
        adapter.addFragment(
            fragment,
            getString(R.string.south_bound_platform_1)
        )
    }

    private fun addFragmentNorth(adapter: GeneralFragmentPagerAdapter, station: Station?) {
        val fragment = NorthSouthPlatformsFragment()
        val bundle = Bundle()
        bundle.putParcelable("stationRoutes", station)
        bundle.putInt("page", 0)
        var platforms = getString(R.string.north_platform)
        // Same title rule as the south tab, using the north platform list.
        nearByData?.north_platforms?.platform?.forEachIndexed { index, s ->
            platforms = if (index == 0) "$platforms $s" else "$platforms, $s"
        }

        bundle.putString("title", platforms)
        fragment.arguments = bundle
        adapter.addFragment(
            fragment,
            getString(R.string.north_bound_platform_1)
        )
    }

    private fun setInitialDate() {
        nearByData = arguments?.getParcelable<StationResponse>("closest_station")
        // The returned strings are discarded; these calls only publish the current date and time
        // into selectedDate and selectedTime.
        getFormattedDate(Calendar.getInstance())
        getFormattedTime(Calendar.getInstance())

        requireView().findViewById<TextView>(R.id.tvDate)?.text =
            DateUtils.getFormattedDateForPlanTrip(Calendar.getInstance())
        requireView().findViewById<TextView>(R.id.tvTime)?.text =
            DateUtils.getFormattedTimeForTrip(Calendar.getInstance())
        // Passes the values just published above; a missing station abbreviation or value becomes
        // an empty string.
        mViewModelBy?.setInitialValue(
            nearByData?.abbr ?: "",
            mViewModelBy?.selectedDate?.value ?: "",
            mViewModelBy?.selectedTime?.value ?: ""
        )
        requireView().findViewById<TextView>(R.id.tvRouteName)?.text = nearByData?.name
        requireView().findViewById<TextView>(R.id.tvStationAddress)
            ?.text = " - ${nearByData?.address}"
    }

    private fun setListener() {
        requireView().findViewById<LinearLayout>(R.id.llRouteName).setOnClickListener {
            val intent =
                Intent(
                    requireActivity(),
                    StationActivity::class.java
                ).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            // StationActivity reports the chosen station back through resultLauncher.
            resultLauncher.launch(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.llDate).setOnClickListener {
            DateUtils.openDateDialog(
                requireView().findViewById<TextView>(R.id.tvDate).context,
                this,
                false,
                dateCalendarSelected ?: Calendar.getInstance()
            )
        }
        requireView().findViewById<LinearLayout>(R.id.llTime).setOnClickListener {
            // The picker is opened with the context of the date label; the last chosen calendar,
            // or now, is its starting value.
            DateUtils.openTimePicker(
                requireView().findViewById<TextView>(R.id.tvDate).context,
                Calendar.getInstance(),
                this,
                dateCalendarSelected ?: Calendar.getInstance()
            )
        }
    }

    /**
     * registerForActivityResult must be called before the fragment is created, which this property
     * initializer satisfies.
     */
    var resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // There are no request codes
                val data: Intent? = result.data
                // The result is expected under "stationSelected"; a missing extra sets nearByData
                // to null.
                nearByData = data?.getParcelableExtra("stationSelected")
                requireView().findViewById<TextView>(R.id.tvRouteName)?.text =
                    nearByData?.name
                requireView().findViewById<TextView>(R.id.tvStationAddress)?.text =
                    " - ${nearByData?.address}"
                // Setting selectedRoute fires its observer, which calls getData again with the
                // newly chosen nearByData.
                mViewModelBy?.selectedRoute?.value = nearByData?.abbr
            }
        }


    override fun dateTimeSelected(dateCal: Calendar) {
        // Date and time selections overwrite the same calendar, so the next dialog opens at
        // whichever was picked last.
        dateCalendarSelected = dateCal
        getFormattedDate(dateCal)
        requireView().findViewById<TextView>(R.id.tvDate)?.text =
            DateUtils.getFormattedDateForPlanTrip(dateCal)
    }

    override fun timeSelected(dateCal: Calendar) {
        dateCalendarSelected = dateCal
        getFormattedTime(dateCal)
        requireView().findViewById<TextView>(R.id.tvTime)?.text =
            DateUtils.getFormattedTimeForTrip(dateCal)
    }

    /**
     * Publishes the date to the view model as "MM/dd/yyyy" and returns it as "MMM dd, yyyy", or an
     * empty string if formatting throws.
     */
    private fun getFormattedDate(dateString: Calendar): String {
        var formattedDate: String
        try {
            val formatter = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
            if (mViewModelBy?.selectedDate?.value != null) {
                // Only publish a new date when it actually changed
                if (mViewModelBy?.selectedDate?.value != formatter.format(dateString.time)) {
                    mViewModelBy?.selectedDate?.value = formatter.format(dateString.time)
                }
            } else {
                // The first publish always sets the value, even though it would equal nothing
                // before.
                mViewModelBy?.selectedDate?.value = formatter.format(dateString.time)
            }
            val calendarFormatter = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
            formattedDate = calendarFormatter.format(dateString.time)
        } catch (e: Exception) {
            formattedDate = ""
            e.printStackTrace()
        }
        return formattedDate
    }

    private fun getFormattedTime(dateString: Calendar): String {
        var formattedTime: String
        try {
            val formatter = SimpleDateFormat("hh:mm aaa", Locale.ENGLISH)
            // Unlike the date, the time is set without an equality check, so every timeSelected
            // notifies the selectedTime observer even when the value is unchanged.
            mViewModelBy?.selectedTime?.value = formatter.format(dateString.time)
            formattedTime = formatter.format(dateString.time)
        } catch (e: Exception) {
            formattedTime = ""
            e.printStackTrace()
        }
        return formattedTime
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a still-pending setup runnable from touching a destroyed view; the LiveData
        // observers end on their own because they use viewLifecycleOwner.
        handler?.removeCallbacks(runnable)
    }
}
