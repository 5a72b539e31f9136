/*
 * Drives a home-screen widget that shows live departures and service advisories for the station
 * closest to the device. Each refresh enters through initFun, which loads the cached station list
 * and starts two chains that each run realtime estimates, then advisories, then
 * updateAppWidgetData: one right away for a default station, and one after the last known location
 * resolves to a nearest station. The chain methods share closestStation and listStations through
 * fields, so whichever chain answers last decides what the widget shows. updateAppWidgetData binds
 * the list rows to WidgetService, wires the click PendingIntents back to this receiver, pushes the
 * views, and starts the service if it is not already running.
 */
package com.app.bart.ui.widgetView

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.model.advisory.AdvisoryResponse
import com.app.bart.model.realTimeEstimate.RealTimeEstimateResponse
import com.app.bart.model.station.StationResponse
import com.app.bart.network.RetrofitClient
import com.app.bart.ui.mainHome.MainActivity
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.PrefsManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives the standard widget broadcasts plus three custom actions that its own click
 * PendingIntents send back to it.
 */
class UpdatingWidget : AppWidgetProvider() {

    var currentLatLng: LatLng? = null
    var autoRefreshPendingIntent: PendingIntent? = null
    var showAdvisoryPendingIntent: PendingIntent? = null
    var openAppPendingIntent: PendingIntent? = null
    /**
     * Written by initFun and getClosestStation and read by every later step of the fetch chain, so
     * it must be set before getRealTimeEstimates is called.
     */
    private var closestStation: StationResponse? = null
    var backgroundServiceIntent: Intent? = null
    /**
     * Refilled from preferences at the start of each initFun call and scanned by
     * getClosestStation.
     */
    private var listStations: ArrayList<StationResponse?> = ArrayList()

    override fun onReceive(context: Context, intent: Intent) {
        // The base class turns the standard widget actions into onUpdate, onDeleted and the other
        // callbacks; the custom actions are handled by the checks below.
        super.onReceive(context, intent)
        Log.d("UpdatingWidget: ", intent.action.toString())

        if (intent.action == "SHOW_ADVISORY") {
            val mainAc = Intent(context, MainActivity::class.java)
            // NEW_TASK is required here because the activity is started from a receiver context,
            // not from an activity.
            mainAc.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            mainAc.action = "SHOW_ADVISORY"
            context.startActivity(mainAc)
        }

        if (intent.action == "OPEN_APP") {
            val mainAc = Intent(context, MainActivity::class.java)
            mainAc.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(mainAc)
        }

        if (intent.action == "AUTO_REFRESH") {
            // One fresh RemoteViews is shared by every widget id in the loop, and each id runs its
            // own initFun chain.
            val views = RemoteViews(context.packageName, R.layout.updating_widget)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val thisWidget = ComponentName(
                context.packageName,
                UpdatingWidget::class.java.name) // name of your AppWidgetProvider class
            val appIds = appWidgetManager.getAppWidgetIds(thisWidget)
            for (appWidgetId in appIds) {
                initFun(context, views, appWidgetManager, appWidgetId)
            }
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle,
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        Log.d("UpdatingWidget: ", "onAppWidgetOptionsChanged")

        val views = RemoteViews(context.packageName, R.layout.updating_widget)
        // This local manager shadows the parameter, and the full fetch chain is re-run for the
        // resized widget.
        val appWidgetManager = AppWidgetManager.getInstance(context)
        initFun(context, views, appWidgetManager, appWidgetId)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        Log.d("UpdatingWidget: ", "onDeleted")

    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        Log.d("UpdatingWidget: ", "onEnabled")
    }

    override fun onDisabled(context: Context) {
        // Runs when the last widget instance is removed; clearing the flag lets
        // updateAppWidgetData start the service again when a new widget is added.
        context.stopService(Intent(context, WidgetService::class.java))
        BartApp.isServiceRunning = false
        super.onDisabled(context)
        Log.d("UpdatingWidget: ", "onDisabled")
    }

    override fun onRestored(context: Context, oldWidgetIds: IntArray, newWidgetIds: IntArray) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        Log.d("UpdatingWidget: ", "onRestored")
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
        // The manager and the ids from the latest update are kept on BartApp.
        BartApp.widgetAppManager = appWidgetManager
        BartApp.appWidgetIds = appWidgetIds
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        Log.d("UpdatingWidget: ", "onUpdate")
    }


    fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
    ) {

        val remoteViews = RemoteViews(context.packageName, R.layout.updating_widget)


        initFun(context, remoteViews, appWidgetManager, appWidgetId)


    }

    fun initFun(
        context: Context,
        remoteViews: RemoteViews,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
    ) {

        // A TypeToken keeps the generic element type, which a plain class literal would lose to
        // erasure.
        val type = object : TypeToken<ArrayList<StationResponse?>?>() {}.type
        // An empty stored string makes Gson return null here, so an empty list is used instead.
        listStations = Gson().fromJson<ArrayList<StationResponse?>>(
            PrefsManager.get().getString("PREF_STATIONS", ""),
            type) ?: ArrayList()

        val locationProviderClient: FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(context)
        // The listener runs later, after the first chain below has already started; a null last
        // location falls back to the coordinates saved in preferences, and to 0,0 when none are
        // saved.
        locationProviderClient.lastLocation.addOnSuccessListener { location: Location? ->


            if (location != null) {
                currentLatLng = LatLng(location.latitude, location.longitude)
            } else
                currentLatLng =
                    LatLng(PrefsManager.get()
                        .getFloat("PREF_CURRENT_LAT",
                            0f).toDouble(),
                        PrefsManager.get()
                            .getFloat("PREF_CURRENT_LNG", 0f).toDouble())
            // This starts the second estimate, advisory and redraw chain, this time for the
            // station nearest the resolved position.
            getClosestStation(currentLatLng, context, remoteViews, appWidgetManager, appWidgetId)

            println("------------WIDGET CURRUNT LOC---------------${location?.latitude}  --------  Api Lat${currentLatLng?.latitude}")
        }

        // Until the location arrives, show the "12TH" station
        closestStation = listStations.find { it?.abbr == "12TH" }
        // Fetches for the default station right away, so the widget is filled before the location
        // lookup returns.
        getRealTimeEstimates(context, remoteViews, appWidgetManager, appWidgetId)

    }

    fun getRealTimeEstimates(
        context: Context,
        remoteViews: RemoteViews,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
    ) {

        val call = RetrofitClient.getApi("bart_base_url")
        // The station is captured before the call is queued, so the response is stored on the
        // station that was queried even if closestStation changes in the meantime.
        val station = closestStation
        // When no default or nearest station was found, an empty abbreviation is sent.
        call.getRealTimeEstimate(ApiConstants.KEY_BART_API,
            "etd",
            station?.abbr ?: "",
            "y",
            ApiConstants.KEY_BART_HEADER_ACCESS_KEY)
            .enqueue(object : Callback<RealTimeEstimateResponse?> {
                override fun onResponse(
                    call: Call<RealTimeEstimateResponse?>,
                    response: Response<RealTimeEstimateResponse?>,
                ) {

                    println("UpdatingWidget: apiResponse")
                    // Retrofit gives a null body for an unsuccessful HTTP status, in which case
                    // realTime is cleared.
                    station?.realTime = response.body()
                    getAdvisoryData(context, remoteViews, appWidgetManager, appWidgetId)
                }

                override fun onFailure(call: Call<RealTimeEstimateResponse?>, t: Throwable) {
                    t.printStackTrace()
                    t.printStackTrace()
                    println("UpdatingWidget: apiError ${Unit}")
                    // A failed estimate call still moves on to advisories, so the widget is
                    // redrawn with whatever the station already holds.
                    getAdvisoryData(context, remoteViews, appWidgetManager, appWidgetId)
                }
            })
    }

    private fun getAdvisoryData(
        context: Context,
        remoteViews: RemoteViews,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
    ) {

        // Advisories are requested for all stations, not only the closest one.
        val call = RetrofitClient.getApi("bart_base_url")
        call.getAdvisory(ApiConstants.KEY_BART_HEADER_ACCESS_KEY,
            ApiConstants.KEY_BART_API,
            "bsa",
            "all",
            "y")
            .enqueue(object : Callback<AdvisoryResponse> {
                override fun onResponse(
                    call: Call<AdvisoryResponse>,
                    response: Response<AdvisoryResponse>,
                ) {

                    println("UpdatingWidget: Advisory apiResponse")
                    // The widget is redrawn from a successful response only when it holds at least
                    // one advisory; with an empty or missing list this pass ends without updating
                    // the views.
                    if (response.body()?.root != null && response.body()?.root?.bsa?.isNullOrEmpty() == false) {
                        // The advisory is written to whatever closestStation is when the response
                        // arrives, which may be a different object than the one the estimates were
                        // stored on.
                        closestStation?.advisoryData = response.body()?.root
                        updateAppWidgetData(context, remoteViews, appWidgetManager, appWidgetId)
                    }

                }

                override fun onFailure(call: Call<AdvisoryResponse>, t: Throwable) {
                    t.printStackTrace()
                    t.printStackTrace()
                    println("UpdatingWidget: Advisory apiError ${Unit}")
                    // On failure the views are still redrawn, using any advisory data the station
                    // already carries.
                    updateAppWidgetData(context, remoteViews, appWidgetManager, appWidgetId)
                }
            })
    }

    fun updateAppWidgetData(
        context: Context,
        remoteViews: RemoteViews,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
    ) {

        //backgroundService For Widget Cycle
        val mBundle = Bundle()
        // The station goes to WidgetService inside a nested bundle under "StationBundle"; if no
        // station was found, null is stored.
        mBundle.putParcelable("stationData", closestStation)
        backgroundServiceIntent = Intent(context, WidgetService::class.java)
        backgroundServiceIntent?.putExtra("StationBundle", mBundle)
        // The list is bound to WidgetService, and its rows use the openAppPendingIntent template
        // below to open the app.
        remoteViews.setRemoteAdapter(R.id.widget_list, backgroundServiceIntent)

        val openAppIntent = Intent(context, UpdatingWidget::class.java)
        openAppIntent.action = "OPEN_APP"

        val autoRefresh = Intent(context, UpdatingWidget::class.java)
        autoRefresh.action = "AUTO_REFRESH"

        val showAdvisory = Intent(context, UpdatingWidget::class.java)
        showAdvisory.action = "SHOW_ADVISORY"

        // All three PendingIntents share request code 0 but carry different actions, so Android
        // keeps them as separate entries. They are built only once per receiver instance.
        if (autoRefreshPendingIntent == null) {
            // From API 23 on they are marked immutable; FLAG_UPDATE_CURRENT replaces the extras of
            // an existing matching entry.
            autoRefreshPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getBroadcast(context,
                    0,
                    autoRefresh,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                PendingIntent.getBroadcast(context,
                    0,
                    autoRefresh,
                    PendingIntent.FLAG_UPDATE_CURRENT)
            }

            openAppPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getBroadcast(context,
                    0,
                    openAppIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                PendingIntent.getBroadcast(context,
                    0,
                    openAppIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT)
            }

            showAdvisoryPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getBroadcast(context,
                    0,
                    showAdvisory,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                PendingIntent.getBroadcast(context,
                    0,
                    showAdvisory,
                    PendingIntent.FLAG_UPDATE_CURRENT)
            }
        }


        // The ticker appears only when the first advisory's text differs from the no_delay string.
        // For example, an advisory reading "No delays reported" that matches no_delay hides the
        // ticker, while any other text shows it.
        if (closestStation?.advisoryData != null && closestStation?.advisoryData?.bsa?.isNotEmpty() == true) {
            if (closestStation?.advisoryData?.bsa?.first()?.description?.cdataSection != context.getString(
                    R.string.no_delay)
            ) {
                remoteViews.setViewVisibility(R.id.llTickerTxtWidget, View.VISIBLE)
                remoteViews.setTextViewText(R.id.tvWidgetTicker,
                    closestStation?.advisoryData?.bsa?.first()?.description?.cdataSection)
            } else
                remoteViews.setViewVisibility(R.id.llTickerTxtWidget, View.GONE)
        } else
            remoteViews.setViewVisibility(R.id.llTickerTxtWidget, View.GONE)

        //set_compound_drawable_icon
        remoteViews.setTextViewCompoundDrawables(R.id.tvUpdateWidget,
            R.drawable.ic_refresh_wt_24dp,
            0,
            0,
            0)

        //set pendingIntentTemplate
        remoteViews.setPendingIntentTemplate(R.id.widget_list, openAppPendingIntent)
        //--- Register the onClick listeners
        remoteViews.setOnClickPendingIntent(R.id.tvUpdateWidget, autoRefreshPendingIntent)
        // The advisory link and the refresh button both broadcast back to this class, and
        // onReceive handles them there.
        remoteViews.setOnClickPendingIntent(R.id.tvShowAllAdvisory, showAdvisoryPendingIntent)
        // The views are pushed before the service starts, so the adapter binding and the click
        // handlers are already in place.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)

        backgroundServiceIntent?.action = "START"
        // The service is started only while BartApp.isServiceRunning is false; onDisabled resets
        // that flag.
        if (!BartApp.isServiceRunning) context.startService(backgroundServiceIntent)
    }

    /**
     * Finds the station nearest to the given position, stores it in closestStation and then starts
     * the estimate chain. It returns that station, which can still be the earlier default or null
     * when the list is empty.
     */
    private fun getClosestStation(
        latLngCurrent: LatLng?,
        context: Context,
        remoteViews: RemoteViews,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
    ): StationResponse? {

        if (listStations.isNotEmpty()) {
            // A value of -1 marks that no distance has been taken yet, so the first station is
            // always accepted. For example, distances of 500 m, 200 m and 800 m leave the 200 m
            // station selected.
            var distance = -1f
            val locationA = Location("pointA")
            val locationB = Location("pointB")
            // A null position is treated as 0,0, and a station with missing coordinates is
            // measured from 0,0 as well.
            locationB.latitude = latLngCurrent?.latitude ?: 0.0
            locationB.longitude = latLngCurrent?.longitude ?: 0.0
            listStations.forEach {
                locationA.latitude = it?.gtfs_latitude?.toDouble() ?: 0.0
                locationA.longitude = it?.gtfs_longitude?.toDouble() ?: 0.0
                val result = locationA.distanceTo(locationB)

                if (distance == -1f || result < distance) {
                    distance = result
                    closestStation = it
                }
            }
        }


        // The fetch runs even when the list is empty, and then uses whatever closestStation
        // already holds.
        getRealTimeEstimates(context, remoteViews, appWidgetManager, appWidgetId)

        return closestStation
    }
}
