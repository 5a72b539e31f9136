/*
 * Shows one station passed in through the intent: a header image, name and address, a favourite
 * star, and three tabs for details, departures and map. onCreate only inflates the layout and
 * builds the view model. onPostCreate then reads the station, records its starting favourite flag,
 * wires the listeners and fills the header, which in turn schedules the pager. Tapping the star
 * edits the JSON favourite list stored in preferences and notifies the rest of the app through a
 * shared LiveData. On back, the result code tells the caller whether the favourite flag now
 * differs from its value when the screen opened.
 */
package com.app.bart.ui.stations.stationDetails

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.GeneralFragmentPagerAdapter
import com.app.bart.model.station.StationResponse
import com.app.bart.ui.parking.loginBeforeParking.InvalidLoginDetailsDialogFragment
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_station_info.*

class StationInfoActivity : AppCompatActivity() {

    // Holds the favourite flag as it was when the screen opened; onBackPressed compares it with
    // the current flag to choose the result code.
    private var isFavChange: Boolean = false
    private lateinit var generalFragmentPagerAdapter: GeneralFragmentPagerAdapter
    private var mStationInfoViewModel: StationInfoViewModel? = null
    // Null when the intent extra is absent; every access to it in this class goes through a safe
    // call.
    private var closestStation: StationResponse? = null

    companion object {
        const val INTENT_EXTRA = "closest_station"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_station_info)

        application.also {
            mStationInfoViewModel = ViewModelProvider(
                this,
                StationInfoViewModel.Factory(it, StationInfoRepository.getInstance())
            ).get(StationInfoViewModel::class.java)
        }


    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // This must run before setListener and setTopViews, since both read closestStation.
        closestStation = intent.getParcelableExtra(INTENT_EXTRA)
        // A null is_fav counts as not favourite for this baseline.
        isFavChange = closestStation?.is_fav ?: false
        setListener()
        setTopViews()
    }

    private fun setListener() {
        toolbar?.setNavigationOnClickListener {
            onBackPressed()
        }

        ivStar?.setOnClickListener {
            // Gson needs the TypeToken to keep the element type of the stored list when it parses
            // the JSON.
            val listType = object : TypeToken<List<StationResponse>>() {

            }.type


            // Only an explicit false takes the add path, so true or null is treated as favourite
            // and is removed.
            if (closestStation?.is_fav == false) {
                var favStations: ArrayList<StationResponse?>? = Gson().fromJson(
                    PrefsManager.get().getString("PREF_FAV_STATIONS", ""),
                    listType
                )
                // Gson returns null when parsing an empty string, so with no stored list this
                // starts from an empty one.
                if(favStations==null){
                    favStations = arrayListOf()
                }
                // Caps the list at seven entries. With six stored, the station is added and the
                // list reaches seven. With seven stored, the error dialog is shown and is_fav
                // stays false.
                if (favStations.size < 7) {

                    closestStation?.is_fav = true
                    // contains relies on StationResponse equality, so an entry that is already
                    // equal is not added twice.
                    if (!favStations.contains(closestStation)) {
                        favStations.add(closestStation)
                    }
                    val json = Gson().toJson(favStations)
                    PrefsManager.get().save("PREF_FAV_STATIONS", json)
                    ivStar?.setImageResource(R.drawable.ic_star_black_24dp)
                } else {
                    val dialog = InvalidLoginDetailsDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("error", getString(R.string.not_more_than_three))
                    dialog.arguments = bundle
                    dialog.show(supportFragmentManager, "ErrorFragment")
                }


            } else {
                // The flag and the icon change before the stored list is read.
                closestStation?.is_fav = false
                ivStar?.setImageResource(R.drawable.ic_star_border_black_24dp)
                val favStations: ArrayList<StationResponse?> = Gson().fromJson(
                    PrefsManager.get().getString("PREF_FAV_STATIONS", ""),
                    listType
                )
                // Removal matches by name rather than by equality, so a stored copy with the same
                // name is the one removed.
                val removeStation = favStations.firstOrNull {
                    it?.name == closestStation?.name
                }
                removeStation?.let { favStations.remove(it) }

                val json = Gson().toJson(favStations)
                PrefsManager.get().save("PREF_FAV_STATIONS", json)
            }
            // This LiveData is shared across the app, and its observers react to each time this
            // value is set.
            BartApp.favUnfavStationsLiveData.value = "favChanged"
            UpdateMetaInfo.updateMetaInfo(this)

        }
    }

    private fun setViewPager() {
        // The adapter is built on the main looper after 200 ms, so viewPager and tabLayout have no
        // adapter until then.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                generalFragmentPagerAdapter =
                    GeneralFragmentPagerAdapter(supportFragmentManager)
                generalFragmentPagerAdapter.addFragment(
                    StationDetailsFragment.start(closestStation),
                    getString(R.string.informatioon_station)
                )
                generalFragmentPagerAdapter.addFragment(
                    DepartureFragment.start(closestStation),
                    getString(R.string.departures_station)
                )
                generalFragmentPagerAdapter.addFragment(
                    StationMapFragment.start(closestStation),
                    getString(R.string.map_title)
                )
                viewPager?.adapter = generalFragmentPagerAdapter
                // With three pages, a limit of 3 keeps every tab's fragment alive while the user
                // switches between them.
                viewPager?.offscreenPageLimit = 3
                tabLayout?.setupWithViewPager(viewPager)
            }, 200
        )
    }

    private fun setTopViews() {
        val imageUrl = ApiConstants.BART_STATIONS_IMAGE_BASE_URL + closestStation?.image

        // Memory and disk caching are both off, so the image is fetched again on each load.
        Glide.with(this)
            .load(imageUrl)
            .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(ivStationImage)

        collapsing_toolbar?.title = closestStation?.name
        collapsing_toolbar?.contentDescription = "${closestStation?.name} Image"
       toolbar.navigationContentDescription = getString(R.string.back)
        ivStationImage?.contentDescription= closestStation?.name

        // Produces text in the form "address, city, state zipcode".
        val address = "${closestStation?.address}," +
                " ${closestStation?.city}, " +
                "${closestStation?.state} " +
                "${closestStation?.zipcode}"

        tvDropDown?.text = address

        // Matches the click logic: a null is_fav shows the filled star, and only false shows the
        // outline.
        if (closestStation?.is_fav != false) {
            ivStar?.setImageResource(R.drawable.ic_star_black_24dp)
        } else {
            ivStar?.setImageResource(R.drawable.ic_star_border_black_24dp)
        }
        setViewPager()
    }

    override fun attachBaseContext(newBase: Context) {
        // Applies the saved language before any resource lookup, using "en" when none is stored.
        val lang = PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
        super.attachBaseContext(LocaleHelper.onAttach(newBase, lang))
    }

    override fun onBackPressed() {
        // Returns RESULT_CANCELED when the flag is unchanged. For example, a station opened as
        // favourite and then unstarred gives RESULT_OK, and a missing station also gives
        // RESULT_OK.
        if (closestStation != null && isFavChange == closestStation?.is_fav)
            setResult(RESULT_CANCELED)
        else setResult(RESULT_OK)

        super.onBackPressed()

    }

    override fun onDestroy() {

        super.onDestroy()
        // Clears the shared repository, so the next getInstance call builds a new one.
        StationInfoRepository.destroyInstance()
        Glide.with(applicationContext).pauseRequests()
    }
}
