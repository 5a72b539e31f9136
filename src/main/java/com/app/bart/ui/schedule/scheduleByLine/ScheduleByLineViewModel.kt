/*
 * Loads one line's schedule for the chosen route, date and time and gives the screen that line's
 * first train, with each stop's station name filled in. Callers set the three choices with
 * setInitialValue and then observe getScheduleData, which reads them when it is called and passes
 * them to ScheduleRepository. loadingEvent is raised when a request starts and lowered when a
 * result with status 0 or 1 arrives.
 */
package com.app.bart.ui.schedule.scheduleByLine

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.app.bart.model.scheduleRoute.Root
import com.app.bart.model.scheduleRoute.TrainItem
import com.app.bart.model.station.StationResponse
import com.app.bart.ui.schedule.ScheduleRepository
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.SingleLiveEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ScheduleByLineViewModel(
    context: Application,
    private val scheduleStationRepository: ScheduleRepository
) : AndroidViewModel(context) {

    /**
     * Each choice is read only when getScheduleData is called, so changing one needs a new call to
     * fetch again; an unset choice is sent as an empty string.
     */
    val selectedRoute = SingleLiveEvent<String>()
    val selectedDate = SingleLiveEvent<String>()
    val selectedTime = SingleLiveEvent<String>()
    val selectedColor = SingleLiveEvent<String>()

    var loadingEvent = SingleLiveEvent<Boolean>()

    fun setInitialValue(route: String, date: String, time: String) {
        selectedRoute.value = route
        selectedDate.value = date
        selectedTime.value = time
    }

    /**
     * Builds a ScheduleByLineViewModel from the given application and repository, whatever
     * modelClass is asked for.
     */
    class Factory(
        private val application: Application,
        private val scheduleStationRepository: ScheduleRepository
    ) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>) =
            ScheduleByLineViewModel(application, scheduleStationRepository) as T
    }

    fun getScheduleData(): LiveData<TrainItem> {
        val lineData: MediatorLiveData<TrainItem> = MediatorLiveData()
        val rootData: MediatorLiveData<Root> = MediatorLiveData()
        loadingEvent.value = true
        // Every repository result returns the same lineData object, so the observer keeps one
        // source while its value is replaced.
        return Transformations.switchMap(
            scheduleStationRepository.getLineSchedule(
                selectedRoute.value ?: "",
                selectedDate.value ?: "",
                selectedTime.value ?: ""
            )
        ) {
            // Status 1 is a success: the loader stops and lineData holds an empty TrainItem until
            // the parsed train is set.
            if (it != null && it.status == 1) {
                lineData.value = TrainItem()
                loadingEvent.value = false
                it.data?.let { data ->
                    try {
                        rootData.value = it.data
                        // Only the route's first train is shown: with three trains, index 0 is
                        // taken, and an empty or missing list gives null, which later becomes an
                        // empty TrainItem.
                        val trainItem =
                            if ((it.data?.route?.train?.size ?: 0) > 0) it.data?.route?.train?.get(
                                0
                            ) else null

                        trainItem?.apply {
                            // Resolve each stop's station name from the cached station list
                            val turnsType = object : TypeToken<List<StationResponse>>() {}.type
                            val stations: List<StationResponse?>? = Gson().fromJson(
                                PrefsManager.get().getString("PREF_STATIONS", ""), turnsType
                            )
                            stop?.onEach { stop ->
                                stop?.apply {
                                    // A stop whose station abbreviation matches no cached station
                                    // gets a null routeName.
                                    routeName =
                                        stations?.firstOrNull { station -> station?.abbr == stop?.station }?.name
                                }
                            }
                        }

                        lineData.value = trainItem ?: TrainItem()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        lineData.value = TrainItem()
                    }
                }
            } else if (it != null && it.status == 0) {
                loadingEvent.value = false
                lineData.value = TrainItem()
            }
            lineData
        }
    }

    fun getTimings() = scheduleStationRepository.getTimings()

}
