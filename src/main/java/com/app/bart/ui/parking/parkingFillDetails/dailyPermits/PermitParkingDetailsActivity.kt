/*
 * Shows active and past permits for either the EV or the daily permit flow in two tabs, and lets
 * the user buy a permit or open one permit's details. The "TYPE_PARKING" extra picks the flow, and
 * both tab fragments get it in their arguments. Each fragment reports clicks back through the
 * listener interface this activity implements. Purchases start ParkingProcessActivity through a
 * result launcher. An OK result reloads both permit lists in the shared view model. The purchase
 * button is visible only while the first tab is selected.
 */
package com.app.bart.ui.parking.parkingFillDetails.dailyPermits

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.app.bart.R
import com.app.bart.customViews.GeneralFragmentPagerAdapter
import com.app.bart.model.parking.ResponsePermit
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModel
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModelFactory
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout

class PermitParkingDetailsActivity : AppCompatActivity(),
    ActivePermitsFragment.ItemDetailsClickListener {
    /**
     * Read from the launching intent. Only "EVPermitParking" selects the EV title and the "EV"
     * reload type; any other value, null included, falls back to daily.
     */
    var permitType: String?=null
    private lateinit var viewModel: PaymentProcessViewModel
    /**
     * Kept so onItemClick can ask the active tab to set its delete observers again; it stays null
     * until setAdapter runs.
     */
    private var fragmentActive: ActivePermitsFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val factory: PaymentProcessViewModelFactory =
            InjectorUtils.providePaymentProcessViewModelFactory()
        viewModel =
            ViewModelProvider(this, factory).get(PaymentProcessViewModel::class.java)
        setContentView(R.layout.activity_details_permit_parking)
        permitType = intent?.getStringExtra("TYPE_PARKING")
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        findViewById<MaterialButton>(R.id.tvPurchasePermit).setOnClickListener {
            purchasePermit("")
        }
        // Must run after permitType is read, because both fragments receive it through their
        // arguments.
        setAdapter()
        findViewById<TextView>(R.id.tvTitle).text =
            if (permitType == "EVPermitParking") getString(R.string.ev_charging) else getString(R.string.daily_permit)
    }

    /**
     * Forwards the wallet extras from this activity's own intent, using empty strings where the
     * purse values are missing. stationAbbr is "" from the toolbar button and the permit's station
     * code when buying again.
     */
    private fun purchasePermit(stationAbbr: String?) {
        val intent =
            Intent(this, ParkingProcessActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("TYPE_PARKING", permitType)
                .putExtra("violationMsg", intent.getStringExtra("violationMsg"))
                .putExtra("ARG_PURSE_BALANCE", intent.getStringExtra("ARG_PURSE_BALANCE") ?: "")
                .putExtra(
                    "ARG_NEED_TO_ADD_FUND",
                    intent.getBooleanExtra("ARG_NEED_TO_ADD_FUND", false)
                )
                .putExtra("ARG_STATION_CODE_PURCHASE_AGAIN", stationAbbr)
                .putExtra("ARG_PURSE_ID", intent.getStringExtra("ARG_PURSE_ID") ?: "")
        // Launched through resultLauncher rather than startActivity so that the returned result
        // can refresh the lists.
        resultLauncher.launch(intent)
    }

    private fun setAdapter() {
        val adapter = GeneralFragmentPagerAdapter(supportFragmentManager)
        val bundle = Bundle()
        // One bundle instance is shared by both fragments.
        bundle.putString("TYPE_PARKING", permitType)
        fragmentActive = ActivePermitsFragment().apply { arguments = bundle }
        fragmentActive?.setListenerForDetails(this@PermitParkingDetailsActivity)
        fragmentActive?.let { adapter.addFragment(it, getString(R.string.active_permit)) }
        val fragment2 = HistoryPermitsFragment()
        fragment2.setListenerForDetails(this@PermitParkingDetailsActivity)
        fragment2.arguments = bundle
        adapter.addFragment(fragment2, getString(R.string.history_permits))
        findViewById<ViewPager>(R.id.viewPagerPermitParking).adapter = adapter
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPagerPermitParking))
        findViewById<ViewPager>(R.id.viewPagerPermitParking).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Position 0 is the first fragment added, the active tab, so the history tab hides the
            // purchase button.
            override fun onPageSelected(position: Int) {
                findViewById<MaterialButton>(R.id.tvPurchasePermit)?.visibility = if (position == 0) View.VISIBLE else View.GONE
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Wraps the base context with the saved language code, defaulting to "en", before any
     * resources are resolved.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            LocaleHelper.onAttach(
                newBase,
                PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
            )
        )
    }

    override fun onItemClick(permitData: ResponsePermit) {
        val permitDetailsFragment = DailyPermitDetailsFragment()
        permitDetailsFragment.arguments = Bundle().apply {
            putParcelable("dataPermit", permitData)
            putString("TYPE_PARKING", permitType)
        }
        // Replaces the view model's three delete streams with new, empty MediatorLiveData objects
        // before the active tab sets its delete observers again. Because the objects are new, no
        // value held by the old streams carries over into the details screen.
        viewModel.deletePermitLiveData = MediatorLiveData()
        viewModel.deleteAllPermitLiveData = MediatorLiveData()
        viewModel.deletePreviewPermitLiveData = MediatorLiveData()
        fragmentActive?.setDeleteAllObserver()
        fragmentActive?.setDeleteObserver()
        // Adds the details fragment over the whole content view and pushes it on the back stack,
        // so Back returns to the pager. commitAllowingStateLoss lets this run even after state is
        // saved, but the transaction may then be lost on restore.
        supportFragmentManager.beginTransaction().add(android.R.id.content, permitDetailsFragment)
            .addToBackStack(null).commitAllowingStateLoss()
    }

    override fun onPurchaseAgain(permitData: ResponsePermit) {
        // A null station code becomes an empty string.
        purchasePermit(permitData.stationCode?.toString() ?: "")
    }

    @Suppress("DEPRECATION")
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
       // Does the same reload as the launcher callback: "EV" for EV permits, otherwise "DAILY",
       // then requests both the active and the expired lists.
       if (resultCode == Activity.RESULT_OK){
            val type=if (permitType=="EVPermitParking") "EV" else "DAILY"
            viewModel.getActivePermits(type)
            viewModel.getExpiredPermits(type)
        }
    }
    /**
     * Registered as a property initializer, because the Activity Result API requires registration
     * before the activity is started.
     */
    var resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val type=if (permitType=="EVPermitParking") "EV" else "DAILY"
                viewModel.getActivePermits(type)
                viewModel.getExpiredPermits(type)
            }
        }
}
