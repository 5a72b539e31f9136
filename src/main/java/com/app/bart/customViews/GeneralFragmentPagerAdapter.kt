/*
 * Backs a ViewPager with fragments and titles kept in two parallel lists, filled together by
 * addFragment so one index serves getItem and getPageTitle. The pager reads count, pages and
 * titles from these lists.
 */
package com.app.bart.customViews

import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class GeneralFragmentPagerAdapter(fragmentManager: FragmentManager, behavior: Int = 0) :
    FragmentStatePagerAdapter(
        fragmentManager,
        FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }
    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
    override fun getCount(): Int {
        return fragments.size
    }
    override fun saveState(): Parcelable? {
        return null
    }
    /**
     * A fragment not in the list yields POSITION_NONE, so the pager drops its page when the data
     * set changes; a listed one keeps its index.
     */
    override fun getItemPosition(`object`: Any): Int {
        val indexOf = fragments.indexOf(`object` as Fragment)
        return if (indexOf == -1)
            POSITION_NONE
        else
            indexOf
    }
}
