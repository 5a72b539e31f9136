/*
 * Shows the current service advisories as a bulleted list inside a ViewFlipper. The adapter and
 * this fragment share listAlerts, so setAdapter must run before any data arrives. On view creation
 * the fragment gets an AdvisoryViewModel built on the shared repository and binds the progress bar
 * to its loading event. Only the page at position 0, and only when isInteractive passes, requests
 * "bsa" data. The result is appended to the list and flips to child 1 when there are entries, or
 * to child 2 when there are none.
 */
package com.app.bart.ui.advisory

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.advisory.BsaItem
import com.app.bart.model.advisory.RootAdvisory
import com.app.bart.utils.isInteractive
import java.text.SimpleDateFormat
import java.util.Locale

class AdvisoryItemFragment : Fragment() {
    private lateinit var mAdvisoryViewModel: AdvisoryViewModel

    /**
     * This is the same list object the adapter reads from. Items are only appended to it, never
     * removed, in this class.
     */
    private var listAlerts: java.util.ArrayList<BsaItem> = ArrayList()
    private lateinit var adapter: AdvisoryDelayAdapter

    companion object {
        private const val ARG_POSITION_EXTRA = "ARG_POSITION_EXTRA"
        /**
         * The position goes into the arguments Bundle rather than a constructor, so it is still
         * there when the system recreates the fragment.
         */
        fun start(position: Int): Fragment {
            val fragment = AdvisoryItemFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_POSITION_EXTRA, position)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.new_layout_service_advisory, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val factory = AdvisoryViewModel.Factory(
            (view.context as Activity).application, AdvisoryRepository.getInstance()
        )
        // Passing null for all four slots removes any start, top, end or bottom drawable from the
        // title.
        requireView().findViewById<TextView>(R.id.tvColorTitle)?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            null,
            null
        )
        // This must come before any observer is registered, because the data observer calls
        // adapter.notifyDataSetChanged and adapter is lateinit.
        setAdapter()
        // ViewModelProvider uses the factory only the first time for this fragment; after that it
        // returns the retained instance.
        mAdvisoryViewModel = ViewModelProvider(this, factory).get(AdvisoryViewModel::class.java)
        // Tied to the view lifecycle, so this observer stops when the fragment's view is
        // destroyed and is registered again when the view is recreated.
        mAdvisoryViewModel.loadingEvent.observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                (if (it == true) View.VISIBLE else View.GONE)
        }

        requireView().findViewById<TextView>(R.id.tvColorTitle)?.text = getString(R.string.service_advisory)
        // This is null when the fragment has no arguments, and then the check below fails and
        // nothing is loaded.
        val position = arguments?.getInt(ARG_POSITION_EXTRA)
        if (position == 0) {
            if (isInteractive(context)) {
                val response = mAdvisoryViewModel.getAdvisoryData("bsa")
                // observeForever is not tied to a lifecycle, so the activity and isAdded check
                // below stops view updates once the fragment has left its activity.
                response.observeForever(Observer {
                    if (activity != null && isAdded) {
                        // A null response or null bsa leaves the list as it was; if it is still
                        // empty, the flipper shows child 2.
                        if (it?.bsa != null) {
                            listAlerts.addAll(it.bsa!!)
                        }
                        if (listAlerts.isNotEmpty()) {
                            requireView().findViewById<ViewFlipper>(R.id.viewFlipperDelays)?.displayedChild = 1
                            adapter.notifyDataSetChanged()
                        } else requireView().findViewById<ViewFlipper>(R.id.viewFlipperDelays)?.displayedChild = 2
                    }
                })
            }
        }
    }

    private fun setAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rvDelay)?.layoutManager =
            LinearLayoutManager(activity)
        adapter = AdvisoryDelayAdapter(listAlerts)
        requireView().findViewById<RecyclerView>(R.id.rvDelay)?.adapter = adapter
    }


    /**
     * Joins date and time with a space and parses them against a 12-hour pattern with an AM/PM
     * marker and a numeric zone offset. Any parse failure is caught and its stack trace printed.
     */
    private fun setTime(advisory: RootAdvisory?) {
        try {
            val pattern = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a Z", Locale.getDefault())
            val convertedDate = pattern.parse("${advisory?.date} ${advisory?.time}")
            Log.e("date", "" + convertedDate)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
