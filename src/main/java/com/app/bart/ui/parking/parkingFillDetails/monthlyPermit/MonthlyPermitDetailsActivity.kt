/*
 * Shows a two-tab screen of monthly parking permits (active permits and waiting list) and opens
 * either the permit purchase flow or a station list. The station links set isJoinWaitList and
 * awaitingStations before asking the view model for stations. The observer in setStationObserver
 * then sorts the result by name, keeps only waitlist stations when joining, and opens
 * PermitStationsList. When the token must be renewed, this activity registers itself with
 * UpdateMetaInfo, and onUpdateSuccess repeats the request named by the returned tag. A successful
 * purchase refreshes both the waiting list and the active permits.
 */
package com.app.bart.ui.parking.parkingFillDetails.monthlyPermit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.app.bart.R
import com.app.bart.customViews.GeneralFragmentPagerAdapter
import com.app.bart.customViews.LoadingDialog
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModel
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.displayApiError
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.app.bart.model.station.StationResponse

class MonthlyPermitDetailsActivity : AppCompatActivity(), UpdateMetaInfo.OnUpdateSuccessListener {

    private var stationList = ArrayList<StationResponse>()
    private lateinit var viewModel: PaymentProcessViewModel
    private var loadingDialog: LoadingDialog? = null
    /**
     * Picks which list the next station result opens: true opens only waitlist stations with the
     * isWaitlist extra, false opens all stations; it is kept across recreation.
     */
    private var isJoinWaitList = false
    /**
     * True only between a station-link tap and its success result. LiveData hands its current
     * value to an observer that becomes active again, for example after rotation, and this flag
     * stops that replay from reopening the list.
     */
    private var awaitingStations = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider returns the same view model across configuration changes, so a request
        // still running survives recreation.
        viewModel = ViewModelProvider(
            this, InjectorUtils.providePaymentProcessViewModelFactory()
        ).get(PaymentProcessViewModel::class.java)
        setContentView(R.layout.activity_details_monthly_permit_parking)
        loadingDialog = LoadingDialog(this)
        // On first launch there is no bundle, so both flags start false.
        isJoinWaitList = savedInstanceState?.getBoolean("isJoinWaitList") ?: false
        awaitingStations = savedInstanceState?.getBoolean("awaitingStations") ?: false


        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        // The observer is registered before any tap can start a request.
        setStationObserver()
        setAdapter()

        findViewById<MaterialButton>(R.id.tvPurchasePermit)?.setOnClickListener {
            // Starting through resultLauncher lets a RESULT_OK refresh the lists; purse balance
            // and id are passed on from this activity's intent, or as empty strings when they are
            // absent.
            resultLauncher.launch(
                Intent(this, ParkingProcessActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra("TYPE_PARKING", "MonthlyPermitParking")
                    .putExtra("violationMsg", "")
                    .putExtra("ARG_PURSE_BALANCE", intent.getStringExtra("ARG_PURSE_BALANCE") ?: "")
                    .putExtra("ARG_NEED_TO_ADD_FUND", false)
                    .putExtra("ARG_PURSE_ID", intent.getStringExtra("ARG_PURSE_ID") ?: "")
            )

        }

        findViewById<MaterialButton>(R.id.tvJoinWaitList)?.setOnClickListener {
            // Both flags are set before the request so that the success result opens the filtered
            // waitlist list.
            isJoinWaitList = true
            awaitingStations = true
            viewModel.getDisplayStations()
        }

        findViewById<TextView>(R.id.tvAllStations)?.setOnClickListener {
            // Clears the waitlist choice, so the success result opens every station.
            isJoinWaitList = false
            awaitingStations = true
            viewModel.getDisplayStations()
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving both flags lets a request still pending during recreation open the right list
        // afterwards.
        outState.putBoolean("isJoinWaitList", isJoinWaitList)
        outState.putBoolean("awaitingStations", awaitingStations)
    }

    private fun setStationObserver() {
        viewModel.displayStationsMutableLiveData.observe(this, {
            // A null value has no status and falls to the else branch, which shows the server
            // error.
            when (it?.status) {
                // loading
                2 -> {
                    loadingDialog?.setLoading(true, this)
                }
                // success
                1 -> {
                    loadingDialog?.setLoading(false, this)
                    // A success that no tap is waiting for only hides the dialog. The flag is
                    // cleared before startActivity, so each request opens at most one screen.
                    if (!awaitingStations) return@observe
                    awaitingStations = false
                    val stationList = it.data as ArrayList<StationResponse>
                    stationList.sortBy { s -> s.name }
                    val mIntent: Intent
                    if (isJoinWaitList) {
                        // Only stations whose has_waitlist is exactly true pass; for example
                        // A(true), B(false) and C(null) leave just A.
                        val tempList = stationList.filter { s -> s.has_waitlist == true }

                        stationList.clear()
                        stationList.addAll(tempList)
                        mIntent = Intent(this, PermitStationsList::class.java)
                            .putParcelableArrayListExtra("IE_STATION_LIST", stationList)
                            .putExtra("isWaitlist", true)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    } else {
                        mIntent =
                            Intent(this, PermitStationsList::class.java).putParcelableArrayListExtra("IE_STATION_LIST", stationList)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    startActivity(mIntent)

                }
                // empty
                6 -> {
                    loadingDialog?.setLoading(false, this)
                }
                // no connection
                4 -> {
                    loadingDialog?.setLoading(false, this)
                    Toast.makeText(
                        this, getString(R.string.error_cannot_connect), Toast.LENGTH_LONG
                    ).show()
                }
                // token has to be renewed
                5 -> {
                    // Registering before renewToken routes the renewal result to onUpdateSuccess.
                    // it.data carries the tag naming the request to repeat, and the dialog stays
                    // shown until that callback hides it.
                    UpdateMetaInfo.setUpdateSuccessListener(this)
                    UpdateMetaInfo.renewToken(this, false, it.data as String)
                }
                // failure reported by the API
                3 -> {
                    loadingDialog?.setLoading(false, this)
                    this.displayApiError(it.errorMessage as String)
                }
                else -> {
                    loadingDialog?.setLoading(false, this)
                    Toast.makeText(
                        this, getString(R.string.server_error), Toast.LENGTH_LONG
                    ).show()
                }
            }

        })
    }

    private fun setAdapter() {
        // Tab order matters: index 0 holds active permits and index 1 the waiting list, and
        // onPageSelected relies on those indices.
        val fragmentActive = MonthlyActivePermitsFragment()
        val fragmentRequests = WaitingListFragment()

        val adapter = GeneralFragmentPagerAdapter(supportFragmentManager)
        adapter.addFragment(fragmentActive, getString(R.string.active_permit))
        adapter.addFragment(fragmentRequests, getString(R.string.waiting_list))

        findViewById<ViewPager>(R.id.viewPagerPermitParking)?.adapter = adapter
        findViewById<TabLayout>(R.id.tabLayout)?.setupWithViewPager(findViewById(R.id.viewPagerPermitParking))

        findViewById<ViewPager>(R.id.viewPagerPermitParking)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            // Page 0 shows the purchase button, hint and all-stations link, and other pages show
            // only the join-waitlist button. This runs only on page changes, so the first state
            // comes from the layout.
            override fun onPageSelected(position: Int) {
                findViewById<MaterialButton>(R.id.tvPurchasePermit)?.visibility =
                    if (position == 0) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tvClickBelow)?.visibility =
                    if (position == 0) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tvAllStations)?.visibility =
                    if (position == 0) View.VISIBLE else View.GONE
                findViewById<MaterialButton>(R.id.tvJoinWaitList)?.visibility =
                    if (position == 0) View.GONE else View.VISIBLE
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    override fun attachBaseContext(newBase: Context) {
        // Uses the saved language, or "en" when none is saved, and applies it before resources
        // load so every getString here is localized.
        val lang =
            PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
        super.attachBaseContext(LocaleHelper.onAttach(newBase, lang))
    }

    override fun onUpdateSuccess(data: Any?) {
        // Hides the dialog and calls the view model on the main thread, whatever thread the
        // callback arrives on.
        runOnUiThread {
            loadingDialog?.setLoading(false, this@MonthlyPermitDetailsActivity)
            // The tag names the request to retry, and an unknown tag only hides the dialog. For
            // "StationsApiPermit", awaitingStations is still true, so the repeated result still
            // opens the list.
            when (data as String) {
                "StationsApiPermit" -> {
                    viewModel.getDisplayStations()
                }
                "WaitingList" -> {
                    viewModel.getWaitingListCandidates()
                }
                "ActivePermits" -> {
                    viewModel.getActivePermits("MONTHLY")
                }
            }
        }
    }

    override fun onUpdateFailure() {

    }

    /**
     * Registered as a property initializer, so the launcher exists before the activity starts, as
     * the Activity Result API requires. RESULT_OK reloads both tabs' data.
     */
    var resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                viewModel.getWaitingListCandidates()
                viewModel.getActivePermits("MONTHLY")
            }
        }
}
