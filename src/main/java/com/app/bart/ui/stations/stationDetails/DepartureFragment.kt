/*
 * Shows real-time departures for one station and refreshes them every 15 seconds and on a tap. The
 * station arrives through the fragment arguments set by start. onViewCreated reads it back, builds
 * the view model, starts the timer and wires the flUpdate click. The timer and the click both call
 * setDepartureDataObserver, which re-observes the loading and estimate LiveData. Each estimate
 * result goes to setEstimatesAdapter, which splits every destination by platform, sorts the rows
 * and picks the ViewFlipper child: 0 while the first load has no rows, 1 for no departures, 2 for
 * the list.
 */
package com.app.bart.ui.stations.stationDetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.realTimeEstimate.EstimateItem
import com.app.bart.model.realTimeEstimate.EtdItem
import com.app.bart.model.realTimeEstimate.Root
import com.app.bart.model.station.StationResponse
import com.app.bart.utils.isInteractive
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class DepartureFragment : Fragment() {

    private var isCliked: Boolean = false
    /**
     * Stays null until onViewCreated, so every use goes through ?. and is skipped before then.
     */
    private var mStationInfoViewModel: StationInfoViewModel? = null
    private var closestStation: StationResponse? = null

    companion object {
        private const val ARG_STATION_EXTRA = "ARG_STATION_EXTRA"

        /**
         * Stores the station, which may be null, under ARG_STATION_EXTRA, and onViewCreated reads
         * it from there; a null station later reaches the view model as the abbreviation "".
         */
        fun start(
            stationData: StationResponse?
        ): Fragment {
            val fragment = DepartureFragment()
            val args = Bundle()
            args.putParcelable(ARG_STATION_EXTRA, stationData)
            fragment.arguments = args
            return fragment
        }

        /**
         * The first tick runs after 100 ms and each later tick runs 15000 ms after the one before.
         */
        private const val DELAY_TIMER = 100L
        private const val DELAY_UPDATE = 15000L
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView: View
        rootView = inflater.inflate(
            R.layout.fragment_departures, container, false
        )

        return rootView
    }

    private var timer: Timer? = null
    private var runnable: TimerTask? = null
    /**
     * Holds the LiveData from the last call, so the next call can drop its observers; only
     * removeObservers is used on it, hence the star type.
     */
    private var estimatesLiveData: LiveData<*>? = null
    /**
     * TimerTask runs on the Timer's own thread, so the work is posted to the UI thread; if the
     * fragment has no activity, the tick does nothing.
     */
    private fun setTimer() {
        timer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread(Runnable {
                    if (isInteractive(context)) {
                        setDepartureDataObserver()
                    }
                })

            }
        }
        runnable = task

        timer?.scheduleAtFixedRate(task, DELAY_TIMER, DELAY_UPDATE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        closestStation = arguments?.getParcelable(ARG_STATION_EXTRA)

        val statinVideRepository = StationInfoRepository.getInstance()
        val factory = StationInfoViewModel.Factory(
            (view.context as AppCompatActivity).application, statinVideRepository
        )
        mStationInfoViewModel = ViewModelProvider(
            this, factory
        ).get(
            StationInfoViewModel::class.java
        );

        setTimer()
        // A tap shows child 0 straight away and then reloads, but only when isInteractive(context)
        // is true.
        requireView().findViewById<FrameLayout>(R.id.flUpdate).setOnClickListener {
            val mViewFlipper = requireView().findViewById<ViewFlipper>(R.id.viewFlipperDepartures)
            mViewFlipper?.setDisplayedChild(0)
            if (isInteractive(context)) {
                setDepartureDataObserver()
            }
        }

    }

    fun setDepartureDataObserver() {
        // The value is null when no view exists, for example after onDestroyView, so a late timer
        // tick returns here without observing anything.
        val owner = viewLifecycleOwnerLiveData.value ?: return
        mStationInfoViewModel?.loadingEvent?.removeObservers(owner)
        // An existing list stays visible while a refresh loads; the loading child is shown only
        // when the adapter is missing or empty.
        mStationInfoViewModel?.loadingEvent?.observe(owner) { loading: Boolean? ->
            if (loading == true) {
                val itemSize =
                    requireView().findViewById<RecyclerView>(R.id.rvDepartures)?.adapter?.itemCount
                        ?: 0

                if (itemSize == 0) {
                    val mViewFlipper =
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipperDepartures)
                    mViewFlipper?.setDisplayedChild(0)
                }
            }
        }

        // Both the timer and the flUpdate click call this. Observers are tied to the view's
        // lifecycle, and those from the previous call are removed first, so each emission runs
        // one observer per LiveData.
        estimatesLiveData?.removeObservers(owner)
        // Each call asks the view model for a LiveData again, which is why the previous one is
        // kept and unhooked above.
        val estimates = mStationInfoViewModel?.getRealTimeEstimates(closestStation?.abbr ?: "")
        estimatesLiveData = estimates
        estimates
            ?.observe(owner) { it: Root? ->

                val mViewFlipper =
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperDepartures)
                // Child 2 is shown first, and setEstimatesAdapter switches to child 1 if the
                // result holds no departures.
                mViewFlipper?.setDisplayedChild(2)

                setEstimatesAdapter(it)


            }

    }

    private fun setEstimatesAdapter(it: Root?) {
        // Only the first station in the response is used; a null response, station or etd list
        // gives 0 and the empty child.
        var estimateSize = it?.station?.get(0)?.etd?.size ?: 0

        if (estimateSize > 0) {
            val mViewFlipper =
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperDepartures)
            mViewFlipper?.setDisplayedChild(2)

            val etdItemsSeperated: ArrayList<EtdItem> = arrayListOf()


            // one item per destination and platform
            it?.station?.get(0)?.etd?.forEach { etdItem: EtdItem? ->

                val platforms: ArrayList<String> = arrayListOf()
                etdItem?.estimate?.forEach { it: EstimateItem? ->

                    if (!platforms.contains(it?.platform ?: "")) {
                        // A null platform is stored as "", and the filter below compares the same
                        // way, so estimates whose platform is null form one group.
                        platforms.add(it?.platform ?: "")
                    }
                }

                platforms.forEach { platform: String? ->

                    val item: EtdItem = EtdItem()
                    item.abbreviation = etdItem?.abbreviation
                    item.destination = etdItem?.destination
                    item.limited = etdItem?.limited
                    item.estimate = etdItem?.estimate?.filter {
                        (it?.platform ?: "") == platform
                    }
                    etdItemsSeperated.add(item)

                }

            }


            // by platform, then by minutes until departure ("Leaving" counts as 0)
            val sorted = etdItemsSeperated.sortedWith(
                compareBy(
                    { etdItem: EtdItem? -> etdItem?.estimate?.get(0)?.platform?.let { Integer.parseInt(it) } },
                    { etdItem: EtdItem? ->
                        if (etdItem?.estimate?.get(
                                0
                            )?.minutes == "Leaving"
                        ) 0 else etdItem?.estimate?.get(0)?.minutes?.let {
                            // Each row is keyed by its first estimate. Rows (2,"5"),
                            // (1,"Leaving"), (1,"3") sort to (1,Leaving), (1,3), (2,5), and
                            // compareBy puts null keys first.
                            Integer.parseInt(
                                it
                            )
                        }
                    }
                )
            )

            // A new layout manager and adapter are set on every emission, which replaces the whole
            // previous list.
            requireView().findViewById<RecyclerView>(R.id.rvDepartures)?.layoutManager =
                LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.rvDepartures).context)
            requireView().findViewById<RecyclerView>(R.id.rvDepartures)?.adapter =
                DepartureAdapter(
                    sorted
                )
        } else {
            val mViewFlipper =
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperDepartures)
            // Child 1 is shown when the first station has no departures.
            mViewFlipper?.setDisplayedChild(1)
        }
    }


    /**
     * A cancelled Timer cannot be scheduled again, so setTimer builds a new one when the view is
     * created again.
     */
    override fun onDestroyView() {
        timer?.cancel()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks. The timer is also cancelled in onDestroyView and started again
        // in onViewCreated.
        timer?.cancel()
        runnable = null
    }


}
