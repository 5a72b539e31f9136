/*
 * Hosts the schedule screen: a pager with a by-station page and a by-line page, a header naming
 * the shown page, and a collapsible service advisory banner. onCreate only inflates the layout;
 * onPostCreate then builds the pager, seeds the header and wires the click handlers, so every view
 * lookup there relies on that inflated layout. The header and the popup picker share one label
 * list whose order must match the pager pages, because a picked position is used both as a label
 * index and as a page index. The saved language is applied in attachBaseContext, and destroying
 * the screen drops the shared ScheduleRepository instance.
 */
package com.app.bart.ui.schedule

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow
import androidx.appcompat.widget.Toolbar
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.GeneralFragmentPagerAdapter
import com.app.bart.customViews.NonSwipeableViewPager
import com.app.bart.model.station.StationResponse
import com.app.bart.ui.advisory.AdvisoryActivity
import com.app.bart.ui.schedule.scheduleByLine.ScheduleByLineFragment
import com.app.bart.ui.schedule.scheduleByStation.ScheduleByStationFragment
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager

class ScheduleActivity : AppCompatActivity() {

    private var isFirstTimeAdvisory = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        setPagerAdapter()
        val listItems = ArrayList<String>()
        listItems.add(getString(R.string.by_station))
        listItems.add(getString(R.string.by_line))
        // Index 0 matches the currentItem 0 set in setPagerAdapter, so header and visible page
        // agree when the screen opens.
        findViewById<TextView>(R.id.tvScheduleName).text = listItems[0]
        val serviceAdvisoryData = BartApp.serviceAdvisoryData
        // The banner is only filled when the app holds advisory text; otherwise rlMain keeps
        // whatever visibility the layout gives it.
        if(serviceAdvisoryData != null){
            setAdvisoryServiceAlert(serviceAdvisoryData)
        }
        findViewById<LinearLayout>(R.id.llScheduleType).setOnClickListener { openSchedulePicker(listItems) }
        findViewById<TextView>(R.id.tvShowAll)?.setOnClickListener {
            startActivity(Intent(this, AdvisoryActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
        findViewById<TextView>(R.id.tvColorTitle)?.setOnClickListener {
            findViewById<LinearLayout>(R.id.llAdvisory)?.apply {
                // Each tap flips llAdvisory between VISIBLE and GONE; rlMain is left as
                // setAdvisoryServiceAlert set it.
                visibility = if (findViewById<LinearLayout>(R.id.llAdvisory)?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }
    }

    private fun setAdvisoryServiceAlert(data: String?) {
        // Only an exact match with the localized no_delay string hides the whole banner; any other
        // value, null included, shows it and puts that value in tvData.
        if(data == getString(R.string.no_delay)){
            findViewById<RelativeLayout>(R.id.rlMain)?.visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rlMain)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llAdvisory)?.visibility = if(isFirstTimeAdvisory) View.VISIBLE else findViewById<LinearLayout>(R.id.llAdvisory)?.visibility ?: View.VISIBLE
            isFirstTimeAdvisory = false
            findViewById<TextView>(R.id.tvData)?.text = data
        }
    }

    private fun setPagerAdapter() {
        val station = ScheduleByStationFragment()
        val bundle = Bundle()
        // The extra passed through start() wins; when it is missing or null, the station stored
        // under PREF_CLOSEST_STATION is handed to the by-station page instead.
        val closest = intent?.getParcelableExtra<StationResponse>(INTENT_EXTRA)
        if (closest == null) {
            bundle.putParcelable(INTENT_EXTRA, PrefsManager.get().getObject("PREF_CLOSEST_STATION", StationResponse::class.java))
        } else bundle.putParcelable(INTENT_EXTRA, closest)
        station.arguments = bundle
        val adapter = GeneralFragmentPagerAdapter(supportFragmentManager)
        adapter.addFragment(station, getString(R.string.by_station))
        // Page order here (station at 0, line at 1) must stay in step with listItems in
        // onPostCreate.
        adapter.addFragment(ScheduleByLineFragment(), getString(R.string.by_line))
        findViewById<NonSwipeableViewPager>(R.id.viewPagerSchedule).adapter = adapter
        findViewById<NonSwipeableViewPager>(R.id.viewPagerSchedule).currentItem = 0
    }


    private fun openSchedulePicker(listItems: List<String>) {
        val contextThemeWrapper = ContextThemeWrapper(this, R.style.PopupMenu)
        val listPopupWindow = ListPopupWindow(contextThemeWrapper)
        listPopupWindow.setAdapter(ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, listItems))
        listPopupWindow.isModal = true
        listPopupWindow.anchorView = findViewById<LinearLayout>(R.id.llScheduleType)
        listPopupWindow.width = ListPopupWindow.WRAP_CONTENT
        listPopupWindow.height = ListPopupWindow.WRAP_CONTENT

        // Position indexes listItems and the pager alike, so picking "by line" (position 1) sets
        // that label and shows page 1.
        listPopupWindow.setOnItemClickListener { _, _, position, _ ->
            listPopupWindow.dismiss()
            findViewById<TextView>(R.id.tvScheduleName).text = listItems[position]
            findViewById<NonSwipeableViewPager>(R.id.viewPagerSchedule).currentItem = position
        }
        listPopupWindow.show()
    }


    override fun attachBaseContext(newBase: Context) {
        // The language code saved in preferences, defaulting to "en", wraps the base context
        // before the activity uses it, so strings resolve in that language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")))
    }

    companion object {
        private const val INTENT_EXTRA = "closest_station"
        /**
         * Start from another activity or fragment
         */
        fun start(context: Context, closestStation: StationResponse?) {
            // SINGLE_TOP reuses an instance already on top of the stack; a null closestStation is
            // allowed and makes setPagerAdapter fall back to preferences.
            context.startActivity(Intent(context, ScheduleActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra(INTENT_EXTRA, closestStation))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the singleton here means the next getInstance call builds a fresh repository.
        ScheduleRepository.destroyInstance()
    }
}
