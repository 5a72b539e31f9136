/*
 * Shows a fare calculator screen where the user picks origin and destination stations, a date and
 * a trip type, then lists the fares. The station list comes from JSON saved in PrefsManager, and
 * its first two entries are the default origin and destination. Choices go into FareCalViewModel
 * LiveData, and setObserver reads them to request fares and rebuild the RecyclerView adapter.
 * Stations are picked in StationActivity through resultLauncher, and isOrigin decides which end
 * the returned station fills. The layout is bound in onCreate and the rest is set up in
 * onPostCreate; the view model must exist before setInitialDate, because getFormattedDate writes
 * into it.
 */
package com.app.bart.ui.fareCalculator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ArrayAdapter
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ListPopupWindow
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.databinding.ActivityFareCalculatorBinding
import com.app.bart.model.fare.FareItem
import com.app.bart.model.station.StationResponse
import com.app.bart.ui.StationActivity
import com.app.bart.ui.advisory.AdvisoryActivity
import com.app.bart.ui.webView.WebViewActivity
import com.app.bart.utils.DateUtils
import com.app.bart.utils.FileUtils
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_fare_calculator.*
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class FareCalculatorActivity : AppCompatActivity(), View.OnClickListener,
    DateUtils.OnDateSelectedListener {

    /**
     * Trip type labels: index 0 is one way and index 1 is round trip, matching the values of
     * typeSelected.
     */
    private val listTripTypeItems: ArrayList<String> = ArrayList()
    private var binding: ActivityFareCalculatorBinding? = null
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var mFareCalViewModel: FareCalViewModel
    /**
     * Stations parsed from PREF_STATIONS; while this is null, the station rows ignore clicks.
     */
    private var listItems: List<StationResponse?>? = null
    /**
     * Set in onClick just before the station picker opens, and read by the result callback to
     * choose which end to update.
     */
    private var isOrigin: Boolean = false
    /**
     * Last date chosen in the dialog; it becomes the dialog's starting date next time, and the
     * current time is used until one is chosen.
     */
    private var dateCalendarSelected: Calendar? = null
    private var isFirstTimeAdvisory = false
    private var originName: String? = null
    private var destName: String? = null
    private var nearByData: StationResponse? = null
    /**
     * 0 means one way and 1 means round trip; adapters get isOneWay = true unless this is 1.
     */
    private var typeSelected: Int = 0
    /**
     * Last fares received, kept so a trip type change can rebuild the list without a new request.
     */
    private var fareList: List<FareItem?> = ArrayList()
    /**
     * LiveData currently observed, kept so the next setObserver call can detach from it first.
     */
    private var fareData: LiveData<com.app.bart.model.fare.Root>? = null

    /**
     * Registered while the activity is constructed, before it starts. On RESULT_OK the chosen
     * station's abbreviation goes into the view model, its name and address are shown, and fares
     * are requested again. A cancelled result changes nothing.
     */
    private var resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                nearByData = data?.parcelable("stationSelected")
                if (isOrigin) {
                    mFareCalViewModel.selectedOrigin.value = nearByData?.abbr
                    tvFromStation?.text = nearByData?.name
                    tvFromStationAddress?.text = " - ${nearByData?.address}"
                } else {
                    mFareCalViewModel.selectedDestination.value = nearByData?.abbr
                    tvToStation?.text = nearByData?.name
                    tvToStationAddress?.text = " - ${nearByData?.address}"
                }
                setObserver()
            }
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_fare_calculator)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val mFactory = FareCalViewModel.Factory(application, FareCalRepository.getInstance())
        loadingDialog = LoadingDialog(this)
        mFareCalViewModel = ViewModelProvider(this, mFactory).get(FareCalViewModel::class.java)
        // TypeToken keeps the generic list type, so Gson can build a List<StationResponse?> rather
        // than raw maps.
        val type: Type = object : TypeToken<List<StationResponse?>?>() {}.type
        listItems = Gson().fromJson(
            PrefsManager.get().getString("PREF_STATIONS", "")
            , type
        )
        // Labels must be added before first() reads index 0 for the initial trip type text.
        listTripTypeItems.add(getString(R.string.one_way_))
        listTripTypeItems.add(getString(R.string.round))
        tvTripType.text = listTripTypeItems.first()
        // Needs both listItems and the view model, so it runs after both are set.
        setInitialDate()
        BartApp.serviceAdvisoryData?.let { setAdvisoryServiceAlert(it) }

        // The loading observer is tied to this activity's lifecycle and is removed on destroy.
        mFareCalViewModel.loading.observe(this) { isLoading ->
            loadingDialog.setLoading(isLoading ?: false, this)
        }
        // First fare request, for the default stations and today's date.
        setObserver()
        setClickListener()
        setSpan()

    }

    /**
     * Makes the part of tvMoreInfo from the tickets title to the end of the text clickable,
     * opening the Remote Config ticket_info_url in WebViewActivity.
     */
    private fun setSpan() {
        val text: String = tvMoreInfo.text.trim().toString()
        val ss = SpannableStringBuilder(text)

        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                    WebViewActivity.start(
                        this@FareCalculatorActivity,
                        FirebaseRemoteConfig.getInstance().getString("ticket_info_url"),
                        getString(R.string.bart_tickets)
                    )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.bgColor = android.R.color.transparent
            }
        }

        val ticketsText = getString(R.string.bart_tickets)
        // Assumes tvMoreInfo's text contains the tickets title. For a 30-character text whose
        // title starts at index 18, the span covers 18 to 30.
        val linkStart = text.indexOf(ticketsText)
        ss.setSpan(clickableSpan, linkStart, text.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        tvMoreInfo.text = ss
        tvMoreInfo.movementMethod = LinkMovementMethod()
    }

    /**
     * getFormattedDate runs first and stores today's date in selectedDate, so setInitialValue
     * receives it. Origin defaults to station 0 and destination to station 1, so the list needs at
     * least two entries.
     */
    private fun setInitialDate() {
        var dateCal = Calendar.getInstance()
        var date = getFormattedDate(dateCal)
        mFareCalViewModel.setInitialValue(
            listItems?.get(0)?.abbr ?: "", listItems?.get(1)?.abbr ?: "",
            mFareCalViewModel.selectedDate.value ?: ""
        )
        tvDate?.text = date
        tvToStation?.text = listItems?.get(1)?.name
        tvToStationAddress?.text = " - ${listItems?.get(1)?.address}"
        tvFromStation?.text = listItems?.get(0)?.name
        tvFromStationAddress?.text = " - ${listItems?.get(0)?.address}"
    }

    /**
     * Callback from the DateUtils dialog. getFormattedDate also updates selectedDate as a side
     * effect, so fares are requested for the new date.
     */
    override fun dateTimeSelected(dateCal: Calendar) {
        dateCalendarSelected = dateCal
        tvDate?.text = getFormattedDate(dateCal)
        setObserver()
    }

    /**
     * Stores MM/dd/yyyy in the view model and returns MMM dd, yyyy for display; for example, the
     * fifth of March becomes "03/05/yyyy" and "Mar 05, yyyy". If formatting fails, an empty string
     * is returned.
     */
    private fun getFormattedDate(dateCal: Calendar): String {
        try {
            val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH)
            val sdf2 = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
            try {
                mFareCalViewModel.selectedDate.value = sdf.format(dateCal.time)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return sdf2.format(dateCal.time)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }


    private fun setObserver() {
        // Same origin and destination: show the excursion fare notice instead of fares
        if (mFareCalViewModel.selectedOrigin.value == mFareCalViewModel.selectedDestination.value) {
            rvFare.visibility = View.GONE
            tvMsgError.visibility = View.VISIBLE
            // Only the opening anchor with the Remote Config fare_excursion_url; the message
            // closes it after "Excursion Fare", so only those words form the link.
            var text =
                "<a href=${FirebaseRemoteConfig.getInstance().getString("fare_excursion_url")}>"
            // FROM_HTML_MODE_LEGACY exists from API 24 (N); older devices use the one-argument
            // form.
            tvMsgError?.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(
                    " Enter and exit ${tvFromStation?.text}\nwithin three hours and you'll be charged an ${text}Excursion Fare.</a>",
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                Html.fromHtml(" Enter and exit ${tvFromStation?.text}\nwithin three hours and you'll be charged an ${text}Excursion Fare.</a>")
            }
            tvMsgError?.let { FileUtils.setLinksClick(it) }
        } else {
            // Each call requests the fare again and replaces this activity's earlier observer on
            // fareData, so every fare update runs the adapter setup once.
            fareData?.removeObservers(this)
            fareData = mFareCalViewModel.getFareData()
            fareData?.observe(this) { data ->
                fareList = data?.fares?.fare ?: ArrayList()
                if (fareList.isNotEmpty()) {
                    tvMsgError.visibility = View.GONE
                    rvFare.visibility = View.VISIBLE
                    // typeSelected 1 is round trip, so the adapter gets isOneWay false.
                    if (typeSelected == 1) {
                        setAdapter(fareList, false)
                    } else {
                        setAdapter(fareList, true)
                    }
                } else {
                    tvMsgError.visibility = View.VISIBLE
                    tvMsgError.text = getString(R.string.message_no_data_found)
                    rvFare.visibility = View.GONE
                }
            }
        }

    }

    /**
     * Station, date, more info, calculate and trip type rows go to onClick by id. The show-all and
     * color-title views have their own handlers: one opens AdvisoryActivity, the other toggles the
     * advisory details.
     */
    private fun setClickListener() {

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        llFromStation?.setOnClickListener(this)
        llToStation?.setOnClickListener(this)
        llDate?.setOnClickListener(this)
        tvMoreInfo?.setOnClickListener(this)
        tvCalculateFare?.setOnClickListener(this)
        llTripType?.setOnClickListener(this)
        tvShowAll?.setOnClickListener {
            val serviceDetailIntent =
                Intent(this@FareCalculatorActivity, AdvisoryActivity::class.java).addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
            startActivity(serviceDetailIntent)
        }
        tvColorTitle?.setOnClickListener {
            llAdvisory?.visibility =
                if (llAdvisory?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    /**
     * When the text equals the no_delay string, the whole advisory block is hidden. Otherwise the
     * block is shown with the text. With isFirstTimeAdvisory false, the details row keeps its
     * current visibility.
     */
    private fun setAdvisoryServiceAlert(data: String) {
        if (data == getString(R.string.no_delay)) {
            rlMain?.visibility = View.GONE
        } else {
            rlMain?.visibility = View.VISIBLE
            llAdvisory?.visibility =
                if (isFirstTimeAdvisory) View.VISIBLE else llAdvisory?.visibility ?: View.VISIBLE
            isFirstTimeAdvisory = false
            tvData?.text = data
        }

    }

    /**
     * Station rows record which end is being picked, then open the picker only once the station
     * list has loaded.
     */
    override fun onClick(v: View?) {
            when (v?.id) {
                R.id.llToStation -> {
                    isOrigin = false
                    if (listItems != null) {
                        launchStationsActivity()
                    }
                }
                R.id.llFromStation -> {
                    isOrigin = true
                    if (listItems != null) {
                        launchStationsActivity()
                    }
                }

                R.id.llDate -> {
                    // The dialog opens on the last chosen date, or on now if none has been chosen.
                    DateUtils.openDateDialog(
                        this, this, false, dateCalendarSelected ?: Calendar.getInstance()
                    )
                }
                // Opens the same page as the ClickableSpan set up in setSpan.
                R.id.tvMoreInfo -> {
                    WebViewActivity.start(
                        this@FareCalculatorActivity,
                        FirebaseRemoteConfig.getInstance().getString("ticket_info_url"),
                        getString(R.string.bart_tickets)
                    )
                }
                R.id.tvCalculateFare -> {
                    // Requests fares again using the current view model selections.
                    setObserver()
                }
                R.id.llTripType -> {
                    openTripTypePicker(llTripType, listTripTypeItems)
                }
            }
    }

    /**
     * Creates a new layout manager and adapter each call; isOneWay is passed to FareAdapter.
     */
    private fun setAdapter(listItems: List<FareItem?>, isOneWay: Boolean) {
        rvFare?.layoutManager = LinearLayoutManager(this)
        rvFare?.adapter = FareAdapter(listItems, isOneWay)
        rvFare.isNestedScrollingEnabled = false

    }

    /**
     * Only the date is used, so time selections are ignored.
     */
    override fun timeSelected(dateCal: Calendar) {
    }

    /**
     * Replacing the launcher through the setter changes which callback launchStationsActivity
     * results reach.
     */
    fun getResultLauncher(): ActivityResultLauncher<Intent> {
        return resultLauncher
    }

    fun setResultLauncher(resultLauncher: ActivityResultLauncher<Intent>) {
        this.resultLauncher = resultLauncher
    }

    /**
     * The reified T lets the caller's expected type pick the result; the older branch casts with
     * as?, so a mismatched type yields null.
     */
    inline fun <reified T : Parcelable> Intent.parcelable(key: String): T? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> @Suppress("DEPRECATION") getParcelableExtra(key)
        else -> @Suppress("DEPRECATION") getParcelableExtra(key) as? T
    }


    fun launchStationsActivity() {
        // The result comes back through resultLauncher's callback, not onActivityResult.
        val target = Intent(this@FareCalculatorActivity, StationActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        resultLauncher.launch(target)
    }

    companion object {
        const val REQUEST_CODE_STATIONS = 100
    }

    /**
     * Wraps the base context with the saved language code (default "en") before onCreate, so
     * strings load in that language.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            LocaleHelper.onAttach(
                newBase,
                PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
            )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the repository singleton along with this screen.
        FareCalRepository.destroyInstance()
    }

    /**
     * A trip type choice updates the label and typeSelected, then rebuilds the adapter from the
     * cached fareList without requesting fares.
     */
    private fun openTripTypePicker(anchorView: View, listItems: List<String>) {
        val wrapper: Context = ContextThemeWrapper(this@FareCalculatorActivity, R.style.PopupMenu)
        val listPopupWindow = ListPopupWindow(wrapper)
        listPopupWindow.setAdapter(
            ArrayAdapter(
                this@FareCalculatorActivity,
                R.layout.support_simple_spinner_dropdown_item,
                listItems
            )
        )
        // Modal, so a touch outside closes the popup without reaching the views below.
        listPopupWindow.isModal = true
        listPopupWindow.anchorView = anchorView
        listPopupWindow.width = ListPopupWindow.WRAP_CONTENT
        listPopupWindow.height = ListPopupWindow.WRAP_CONTENT
        listPopupWindow.setOnItemClickListener { _, _, i, _ ->
            listPopupWindow.dismiss()
            tvTripType.text = listTripTypeItems.get(i)
            if (i == 0) {
                typeSelected = 0
                setAdapter(fareList, true)
            } else {
                typeSelected = 1
                setAdapter(fareList, false)
            }

        }
        listPopupWindow.show()
    }

}
