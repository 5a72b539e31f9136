/*
 * Hosts the trip rewards screen as three tabs (offers, redeem, history) in a non-swipeable pager,
 * and builds that pager only after the session check passes. Each onResume calls
 * checkExpiryAndDoNeedFull. When compareExpiry() returns true, the pager is built at once.
 * Otherwise a loading dialog is shown and UpdateMetaInfo.renewToken is started with this activity
 * as listener, and the success callback builds the pager instead. The offers and history fragments
 * call redeemClick to jump to the redeem tab.
 */
package com.app.bart.ui.myBart.tripRewards

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.bart.R
import com.app.bart.customViews.GeneralFragmentPagerAdapter
import com.app.bart.customViews.LoadingDialog
import com.app.bart.customViews.NonSwipeableViewPager
import com.app.bart.ui.myBart.tripRewards.history.RewardsHistoryFragment
import com.app.bart.ui.myBart.tripRewards.navigators.OnRedeemButtonClick
import com.app.bart.ui.myBart.tripRewards.offers.OffersFragment
import com.app.bart.ui.myBart.tripRewards.redeem.RedeemOffersFragment
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.google.android.material.tabs.TabLayout
import com.app.bart.utils.compareExpiry
import com.app.bart.utils.hideKeyboard

class MyBartRewardsActivity : AppCompatActivity(), OnRedeemButtonClick,
    UpdateMetaInfo.OnUpdateSuccessListener {

    private var loadingDialog: LoadingDialog? = null
    /**
     * Set to true by setPagerAdapter, and checked on both paths, so later onResume calls and
     * repeated renewals never build a second adapter.
     */
    private var isAdapterSet=false

    override fun onUpdateSuccess(data: Any?) {
        // Views and the dialog must only be touched on the UI thread, so the callback's work is
        // posted there.
        runOnUiThread {
            loadingDialog?.setLoading(false, this)
            if (!isAdapterSet){
                setPagerAdapter()
            }

        }
    }

    override fun onUpdateFailure() {
        runOnUiThread {
            // On failure only the dialog is cleared; the pager stays empty until a later onResume
            // runs the check again.
            loadingDialog?.setLoading(false, this)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_trip_rewards)
        loadingDialog=LoadingDialog(this)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun setPagerAdapter(){
        val offersFragment = OffersFragment()
        // Offers and history get this activity as their OnRedeemButtonClick so they can switch
        // tabs; the redeem fragment is given no callback.
        offersFragment.initRedeemButtonInterface(this)
        val historyFragment = RewardsHistoryFragment()
        historyFragment.initRedeemButtonInterface(this)
        val adapter =
            GeneralFragmentPagerAdapter(
                supportFragmentManager
            ).apply {
                addFragment(offersFragment, getString(R.string.offers))
                addFragment(RedeemOffersFragment(), getString(R.string.redeem))
                addFragment(historyFragment, getString(R.string.history))
            }

        findViewById<NonSwipeableViewPager?>(R.id.viewPager)?.adapter = adapter
        // With three pages, a limit of 3 keeps every tab's fragment alive when switching tabs.
        findViewById<NonSwipeableViewPager?>(R.id.viewPager)?.offscreenPageLimit=3
        findViewById<TabLayout?>(R.id.tabLayout)?.setupWithViewPager(findViewById<NonSwipeableViewPager>(R.id.viewPager))
        isAdapterSet=true
    }

    override fun attachBaseContext(newBase: Context) {
        // Reads the saved language code, falling back to "en", and wraps the base context with it
        // before any resources are resolved.
        val newLang = PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
        super.attachBaseContext(
            LocaleHelper.onAttach(
                newBase,
                newLang
            )
        )
    }

    override fun redeemClick() {
        // Index 1 is the redeem tab, matching the second addFragment call in setPagerAdapter.
        findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem = 1
    }

    override fun onBackPressed() {
        hideKeyboard(this)
        // RESULT_OK is returned to the caller on every back press, whether or not anything was
        // redeemed.
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    fun checkExpiryAndDoNeedFull(){
        if (compareExpiry()){
            if (!isAdapterSet){
                setPagerAdapter()
            }

        }
        else{
            loadingDialog?.setLoading(true, this)
            UpdateMetaInfo.setUpdateSuccessListener(this)
            UpdateMetaInfo.renewToken(this, false)
        }
    }

    override fun onResume() {
        super.onResume()
        checkExpiryAndDoNeedFull()
    }


}
