/*
 * Hosts the favourites screen as two swipeable tabs, stations then trips, in a ViewPager with a
 * TabLayout. The toolbar's navigation icon acts as back. attachBaseContext applies the saved
 * language, defaulting to "en", before onCreate runs, so every string loaded here uses it.
 */
package com.app.bart.ui.myBart.favorites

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

class FavoriteActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_favorite)
        setAdapter()
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun setAdapter() {
        // The order of the addFragment calls sets the tab order: stations first, trips second.
        findViewById<ViewPager>(R.id.viewPager).adapter = GeneralFragmentPagerAdapter(supportFragmentManager).apply {
            addFragment(FavStationsFragment(), getString(R.string.stations))
            addFragment(FavTripsFragment(), getString(R.string.fav_trips))
        }
        // Links the tabs to the pager so tab taps and swipes stay in step.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    /**
     * The context is wrapped before any resource is read, so the tab titles come out in the saved
     * language.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            LocaleHelper.onAttach(
                newBase,
                PrefsManager.get()
                    .getString("PREF_LANGUAGE_CODE", "en")
            )
        )
    }
}
