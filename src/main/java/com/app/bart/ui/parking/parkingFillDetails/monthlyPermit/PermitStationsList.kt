/*
 * Shows the stations passed in the launching intent, sorted by name, and acts on a tapped station
 * according to which intent extras started the screen. The "isWaitlist", "isDisplayOnly" and
 * "isAvailable" extras set the heading text, which words in the subtitle are colored, and whether
 * the adapter allows selection. The same extras are checked again in onItemSelectedStation, which
 * opens the wait-list summary dialog, returns the station as the activity result, or restarts the
 * parking flow. setListener runs before setViews because setAdapter reads the isSelection flag
 * that setListener sets. A successful result for request code 101 runs setViews again.
 */
package com.app.bart.ui.parking.parkingFillDetails.monthlyPermit

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.bart.R
import com.app.bart.model.station.StationResponse
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager

@Suppress("UNREACHABLE_CODE")
class PermitStationsList : AppCompatActivity(), MonthlyPermitStationsAdapter.OnFavItemChanged {
    /**
     * Starts as an empty list, so without the station extra setViews shows the empty child; the
     * extra can replace it with null, which is treated the same way.
     */
    private var listItems: List<StationResponse>? = ArrayList()
    /**
     * Passed to the adapter when it is built; the display-only wait-list mode is the one branch
     * that sets it to false.
     */
    private var isSelection = false
    private lateinit var adapter: MonthlyPermitStationsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permit_station)
        setListener()
        setViews()
    }

    private fun setListener() {
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            setNavigationOnClickListener { onBackPressed() }
        }
        // The display-only test must come first, because a display-only intent also carries
        // "isWaitlist". With both extras the screen is read-only; with "isWaitlist" alone the same
        // station colors are used but selection is on.
        if (intent.hasExtra("isWaitlist") && intent.hasExtra("isDisplayOnly")) {
            findViewById<TextView>(R.id.tvTitleTop)?.text = getString(R.string.display_stations)
            findViewById<TextView>(R.id.tvSubtitleTop)?.text = getString(R.string.stations_as_listed_as_wait)
            spanStrings(
                findViewById<TextView>(R.id.tvSubtitleTop)?.text.toString(),
                isWaitlist = true,
                isAvaialable = false
            )
            isSelection = false
        } else if (intent.hasExtra("isWaitlist")) {
            findViewById<TextView>(R.id.tvTitleTop)?.text = getString(R.string.hint_select_station)
            findViewById<TextView>(R.id.tvSubtitleTop)?.text = getString(R.string.please_select_a_station_to_enroll)
            spanStrings(
                findViewById<TextView>(R.id.tvSubtitleTop)?.text.toString(),
                isWaitlist = true,
                isAvaialable = false
            )

            isSelection = true

        } else if (intent.hasExtra("isAvailable")) {
            findViewById<TextView>(R.id.tvTitleTop)?.text = getString(R.string.hint_select_station)
            findViewById<TextView>(R.id.tvSubtitleTop)?.text = getString(R.string.stations_as_listed_available)
            spanStrings(
                findViewById<TextView>(R.id.tvSubtitleTop)?.text.toString(),
                isWaitlist = false,
                isAvaialable = true
            )
            isSelection = true
        } else {
            findViewById<TextView>(R.id.tvTitleTop)?.text = getString(R.string.display_all_stations)
            findViewById<TextView>(R.id.tvSubtitleTop)?.text =
                getString(R.string.stations_listed_as_available_or_waitlist)
            spanStrings(
                findViewById<TextView>(R.id.tvSubtitleTop)?.text.toString(),
                isWaitlist = true,
                isAvaialable = true
            )
            isSelection = true
        }

    }

    /**
     * Finds the first occurrence of the lowercase "available" and "waitlist" strings with indexOf
     * and colors it green or red. If a word is missing, indexOf gives -1 and setSpan throws; the
     * empty catch then leaves the plain subtitle set by setListener.
     */
    private fun spanStrings(text: String, isWaitlist: Boolean, isAvaialable: Boolean) {
        try {
            val spannable = SpannableStringBuilder(text)
            if (isWaitlist && isAvaialable) {
                spannable.setSpan(
                    ForegroundColorSpan(Color.parseColor("#56bc61")),
                    text.indexOf(getString(R.string.available_smal)),
                    text.indexOf(getString(R.string.available_smal)) + getString(R.string.available_smal).length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                spannable.setSpan(
                    ForegroundColorSpan(Color.parseColor("#cd2b36")),
                    text.indexOf(getString(R.string.waitlist_smal)),
                    text.indexOf(getString(R.string.waitlist_smal)) + getString(R.string.waitlist_smal).length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )

            } else if (isAvaialable) {
                spannable.setSpan(
                    ForegroundColorSpan(Color.parseColor("#56bc61")),
                    text.indexOf(getString(R.string.available_smal)),
                    text.indexOf(getString(R.string.available_smal)) + getString(R.string.available_smal).length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )

            } else if (isWaitlist) {
                spannable.setSpan(
                    ForegroundColorSpan(Color.parseColor("#cd2b36")),
                    text.indexOf(getString(R.string.waitlist_smal)),
                    text.indexOf(getString(R.string.waitlist_smal)) + getString(R.string.waitlist_smal).length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }

            // Replaces the plain subtitle with the spanned copy, so the colors appear only if
            // every setSpan call succeeded.
            findViewById<TextView>(R.id.tvSubtitleTop)?.text = spannable
            findViewById<TextView>(R.id.tvSubtitleTop)?.movementMethod = (LinkMovementMethod())
        } catch (exception: Exception) {
        }

    }

    /**
     * Builds a new adapter from the current listItems and isSelection, with this activity as the
     * callback that receives onItemSelectedStation.
     */
    private fun setAdapter() {
        findViewById<RecyclerView>(R.id.rvStations)?.let { rv ->
            rv.layoutManager = LinearLayoutManager(rv.context)
        }
        adapter = MonthlyPermitStationsAdapter(listItems, this, isSelection)
        findViewById<RecyclerView>(R.id.rvStations)?.adapter = adapter
        findViewById<RecyclerView>(R.id.rvStations)?.isNestedScrollingEnabled = false
    }

    private fun setViews() {
        if (intent.hasExtra(IE_STATION_LIST)) {
            listItems = intent.getParcelableArrayListExtra(IE_STATION_LIST)
            // Kotlin's sortedBy puts stations with a null name before all named ones.
            listItems = listItems?.sortedBy { it?.name }
        }

        // Child 0 is the empty state; child 1 shows the list and is the only case that creates the
        // adapter.
        if (listItems.isNullOrEmpty()) {
            findViewById<ViewFlipper>(R.id.viewFlipperStations)?.displayedChild = 0
        } else {
            if (listItems?.isNotEmpty() == true)
                findViewById<ViewFlipper>(R.id.viewFlipperStations)?.displayedChild = 1
            setAdapter()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Calls setViews again, which reads the same intent extra and builds a fresh adapter.
        if (requestCode == 101 && resultCode == RESULT_OK)
            setViews()
    }

    override fun onItemSelectedStation(itemStation: StationResponse?) {

        // With "isWaitlist" but no "isDisplayOnly", a tap opens the wait-list summary for that
        // station. With "isAvailable", the station goes back to the caller under
        // "stationSelected".
        if (intent.hasExtra("isWaitlist") && !intent.hasExtra("isDisplayOnly")) {
            val joinWaitListSummaryDialogFragment = JoinWaitListSummaryDialogFragment()
            val bundleData = Bundle()
            bundleData.putParcelable("stationData", itemStation)
            joinWaitListSummaryDialogFragment.arguments = bundleData
            // The dialog is added over the content root, and commitAllowingStateLoss lets the
            // commit go through even after the activity state has been saved.
            supportFragmentManager.beginTransaction().add(android.R.id.content, joinWaitListSummaryDialogFragment)
                .commitAllowingStateLoss()
        } else if (intent.hasExtra("isAvailable")) {
            setResult(RESULT_OK, Intent().putExtra("stationSelected", itemStation))
            onBackPressed()
        } else {
            // The inner block runs only when "isWaitlist" is absent. A display-only wait-list tap
            // reaches this else branch and fails this test, so nothing happens.
            if (!intent.hasExtra("isWaitlist") && !intent.hasExtra(
                    "Available"
                )
            ) {

                // A station with a wait list opens the same summary dialog. Any other station
                // finishes this screen and opens ParkingProcessActivity with CLEAR_TOP and the
                // station code already filled in.
                if (itemStation?.has_waitlist == true) {
                    val joinWaitListSummaryDialogFragment = JoinWaitListSummaryDialogFragment()
                    val bundle = Bundle()
                    bundle.putParcelable("stationData", itemStation)
                    joinWaitListSummaryDialogFragment.arguments = bundle
                    supportFragmentManager.beginTransaction().add(android.R.id.content, joinWaitListSummaryDialogFragment)
                        .commitAllowingStateLoss()

                } else {

                    finish()
                    startActivity(
                        Intent(this, ParkingProcessActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("TYPE_PARKING", "MonthlyPermitParking")
                            .putExtra("violationMsg", "")
                            .putExtra("ARG_PURSE_BALANCE", "")
                            .putExtra("ARG_NEED_TO_ADD_FUND", false)
                            .putExtra("ARG_PURSE_ID", "")
                            .putExtra("ARG_STATION_CODE_PURCHASE_AGAIN", itemStation?.station_code?.toString())
                            .putExtra("isStationFilled", true)
                    )
                }

            }
        }

    }


    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context in the locale saved under "PREF_LANGUAGE_CODE", with "en" as the
        // default.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")))
    }

    companion object {
        /**
         * Intent extra key for the parcelable station list that setViews reads.
         */
        const val IE_STATION_LIST = "IE_STATION_LIST"
    }
}
