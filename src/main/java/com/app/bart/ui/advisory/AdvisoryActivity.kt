/*
 * Shows three tabbed pages, for active advisories, elevator advisories and escalator advisories,
 * in a ViewPager linked to a TabLayout, and opens on the page index passed in the "page" extra
 * when there is one. attachBaseContext wraps the context with the stored language code before
 * onCreate runs, so the tab titles fetched in setAdapter come from that locale.
 */
package com.app.bart.ui.advisory

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.app.bart.R
import com.app.bart.customViews.GeneralFragmentPagerAdapter
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.google.android.material.tabs.TabLayout

class AdvisoryActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advisory)
        setAdapter()
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
    }

    private fun setAdapter() {
        val adapter = GeneralFragmentPagerAdapter(supportFragmentManager)
        // The order of these addFragment calls sets each page's index, and the "page" extra
        // selects a page by that index.
        adapter.addFragment(AdvisoryItemFragment.start(0), getString(R.string.active_advisory))
        adapter.addFragment(EscalatorInfoFragment.start(1), getString(R.string.elevator_advisory))
        adapter.addFragment(EscalatorInfoFragment.start(2), getString(R.string.escalator_advisory))
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // destroy a page's view or start its load again.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 3

        if (intent.hasExtra("page")) {
            // This runs after the adapter is attached because ViewPager clamps the index to the
            // adapter's page count, so a value out of range lands on the first or last tab.
            findViewById<ViewPager>(R.id.viewPager).currentItem = intent.getIntExtra("page", 0)
        }
    }


    /**
     * This runs before onCreate, and "en" is used when no language has been stored yet.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            LocaleHelper.onAttach(
                newBase,
                PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
            )
        )
    }
}
