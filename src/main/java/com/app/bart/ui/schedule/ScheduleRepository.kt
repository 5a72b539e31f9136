/*
 * Fetches line schedules, station schedules and station details over Retrofit, and builds a list
 * of times in 10-minute steps. Each public fetch creates a new MutableLiveData, enqueues an
 * asynchronous call and returns the LiveData at once; the callback later sets a NetworkResponse
 * carrying 1 and the body's root on success, or 0, null and "Error" on a failed call or a non-2xx
 * reply. Nothing is cached, so callers must observe the returned LiveData to get the result. A
 * single shared instance lives in the companion object until destroyInstance clears it.
 */
package com.app.bart.ui.schedule

import androidx.lifecycle.MutableLiveData
import com.app.bart.model.scheduleRoute.RouteScheduleResponse
import com.app.bart.model.scheduleStation.ScheduleStationResponse
import com.app.bart.model.stationDetails.StationResponse
import com.app.bart.network.RetrofitClient
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.NetworkResponse
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.JvmStatic
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScheduleRepository {

    /**
     * Line and station schedule fetches differ only in the command string ("routesched" versus
     * "stnsched"), the response class and which Root model is taken from it.
     */
    fun getLineSchedule(origin: String, date: String, time: String): MutableLiveData<NetworkResponse<com.app.bart.model.scheduleRoute.Root?>> {
        val data = MutableLiveData<NetworkResponse<com.app.bart.model.scheduleRoute.Root?>>()
        hitApiLineDataNew(data, origin, date, time)
        return data
    }

    private fun hitApiLineDataNew(data: MutableLiveData<NetworkResponse<com.app.bart.model.scheduleRoute.Root?>>, origin: String, date: String, time: String) {
        RetrofitClient.getApi("schedule_base_url").getLineScheduleNew("routesched", origin, date, time).enqueue(object : Callback<RouteScheduleResponse> {
            override fun onFailure(call: Call<RouteScheduleResponse>?, t: Throwable?) {
                // The Throwable is dropped, so every failure, whatever its cause, reaches
                // observers as the same "Error" message.
                data.value = NetworkResponse(0, null, "Error")
            }

            override fun onResponse(call: Call<RouteScheduleResponse>?, response: Response<RouteScheduleResponse>?) {
                if (response != null && response.isSuccessful) {
                    // A successful reply with an empty body still gives status 1 but a null root,
                    // so observers must check the data as well as the status.
                    data.value = NetworkResponse(1, response.body()?.root ?: null, "")
                } else data.value = NetworkResponse(0, null, "Error")
            }
        })
    }

    fun getStationSchedule(origin: String, date: String, time: String): MutableLiveData<NetworkResponse<com.app.bart.model.scheduleStation.Root?>> {
        val data = MutableLiveData<NetworkResponse<com.app.bart.model.scheduleStation.Root?>>()
        hitNewApi(data, origin, date, time)
        return data
    }

    private fun hitNewApi(data: MutableLiveData<NetworkResponse<com.app.bart.model.scheduleStation.Root?>>, origin: String, date: String, time: String) {
        RetrofitClient.getApi("schedule_base_url").getStationScheduleNew("stnsched", origin, date, time).enqueue(object : Callback<ScheduleStationResponse> {
            override fun onFailure(call: Call<ScheduleStationResponse>?, t: Throwable?) {
                data.value = NetworkResponse(0, null, "Error")
            }

            override fun onResponse(call: Call<ScheduleStationResponse>?, response: Response<ScheduleStationResponse>?) {
                if (response != null && response.isSuccessful) {
                    data.value = NetworkResponse(1, response.body()?.root ?: null, "")
                } else data.value = NetworkResponse(0, null, "Error")
            }
        })
    }

    fun getStationInfo(stationAbbr: String): MutableLiveData<NetworkResponse<com.app.bart.model.stationDetails.Root?>> {
        val data = MutableLiveData<NetworkResponse<com.app.bart.model.stationDetails.Root?>>()
        // Unlike the schedule calls, this one uses the API obtained for "bart_base_url" and passes
        // the access key header and API key constants along with the "stninfo" command and the
        // station abbreviation.
        RetrofitClient.getApi("bart_base_url").getStationInfo(ApiConstants.KEY_BART_HEADER_ACCESS_KEY, ApiConstants.KEY_BART_API, "stninfo", stationAbbr, "y").enqueue(object : Callback<StationResponse> {
            override fun onFailure(call: Call<StationResponse>?, t: Throwable?) {
                data.value = NetworkResponse(0, null, "Error")
            }

            override fun onResponse(call: Call<StationResponse>?, response: Response<StationResponse>?) {
                if (response != null && response.isSuccessful) {
                    data.value = NetworkResponse(1, response.body()?.root ?: null, "")
                } else data.value = NetworkResponse(0, null, "Error")
            }
        })
        return data
    }

    /**
     * Builds slots from 4:00 AM to 12:30 PM of the current day: the start is added once, then each
     * pass moves it 10 minutes and appends it while it is still before the end, so 12:30 PM is the
     * last entry and the list holds 52 items (510 minutes / 10 = 51 steps plus the first).
     */
    fun getTimings(): ArrayList<String> {
        val timings = ArrayList<String>()
        val calStart = Calendar.getInstance()
        val calEnd = Calendar.getInstance()
        calEnd[Calendar.MINUTE] = 30
        // HOUR 0 with PM is used to set the end time, which is 12:30 PM (midday) on the same day.
        calEnd[Calendar.HOUR] = 0
        calEnd[Calendar.AM_PM] = Calendar.PM
        calStart[Calendar.MINUTE] = 0
        // HOUR is the 12-hour field, so AM_PM is needed to pin the start to the morning.
        calStart[Calendar.HOUR] = 4
        calStart[Calendar.AM_PM] = Calendar.AM
        timings.add(getFormattedDate(calStart))
        while (calStart.timeInMillis < calEnd.timeInMillis) {
            calStart.add(Calendar.MINUTE, 10)
            timings.add(getFormattedDate(calStart))
        }
        return timings
    }

    private fun getFormattedDate(cal: Calendar): String {
        // Locale.ENGLISH keeps the AM/PM marker in English whatever the app language, giving
        // strings such as "04:00 AM".
        return SimpleDateFormat("hh:mm aaa", Locale.ENGLISH).format(cal.timeInMillis)
    }

    companion object {

        private var sharedInstance: ScheduleRepository? = null

        @JvmStatic
        fun getInstance(): ScheduleRepository {
            if (sharedInstance == null) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                synchronized(ScheduleRepository::class.java) {
                    if (sharedInstance == null) {
                        sharedInstance = ScheduleRepository()
                    }
                }
            }
            return sharedInstance!!
        }

        @JvmStatic
        fun destroyInstance() {
            // LiveData already handed out still receives its result, since each pending callback
            // holds its own reference to it.
            sharedInstance = null
        }
    }

}
