/*
 * Fetches a station's schedule for the selected route, date and time, then splits its items into
 * north and south lists for the UI. Call setInitialValue before getData, because getData reads
 * those three events and sends blank strings for any that are unset. When a fetch succeeds,
 * getData also loads station info and copies its route and platform lists onto closestStation.
 * getFormattedData then colours the items and filters them by those routes into lineData. Status 0
 * posts an empty Station instead, and loadingEvent is cleared on both paths.
 */
package com.app.bart.ui.schedule.scheduleByStation

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.app.bart.model.routes.RouteItem
import com.app.bart.model.scheduleStation.Root
import com.app.bart.model.scheduleStation.Station
import com.app.bart.model.station.NorthPlatforms
import com.app.bart.model.station.NorthRoutes
import com.app.bart.model.station.SouthPlatforms
import com.app.bart.model.station.SouthRoutes
import com.app.bart.model.station.StationResponse
import com.app.bart.ui.schedule.ScheduleRepository
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.SingleLiveEvent
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken

class ScheduleByStationViewModel(
	context: Application,
	private val scheduleStationRepository: ScheduleRepository
) :
	AndroidViewModel(context) {
	/**
	 * Replaced on each getData call by a new repository request.
	 */
	private lateinit var networkResponseMutableLiveData: MutableLiveData<NetworkResponse<Root?>>
	/**
	 * Every switchMap result returns this same object, so repeated getData calls all push into one
	 * LiveData.
	 */
	internal val lineData = MediatorLiveData<Station>()
	val selectedRoute = SingleLiveEvent<String>()
	val selectedDate = SingleLiveEvent<String>()
	val selectedTime = SingleLiveEvent<String>()
	var loadingEvent = SingleLiveEvent<Boolean>()
	var rootData = MediatorLiveData<Root?>()

	fun setInitialValue(route: String, date: String, time: String) {
		selectedRoute.value = route
		selectedDate.value = date
		selectedTime.value = time
	}

	fun getData(closestStation: StationResponse?): LiveData<Station> {
		loadingEvent.value = true
		networkResponseMutableLiveData = scheduleStationRepository.getStationSchedule(
			selectedRoute.value ?: "",
			selectedDate.value ?: "",
			selectedTime.value ?: ""
		)

		// A null response, or a status other than 0 or 1, leaves both loadingEvent and lineData
		// unchanged.
		return Transformations.switchMap(networkResponseMutableLiveData) { response ->
			if (response != null && response.status == 1) {
				loadingEvent.value = false
				if (response.data != null) {
					val data = response.data
					// A blank abbreviation is sent when closestStation is null. Every emission
					// from this source reruns the copying and formatting below.
					scheduleStationRepository.getStationInfo(closestStation?.abbr ?: "")
						.observeForever { resource ->
							val detailData = (resource?.data)
							// Each block is independent, so one field that is null or not a
							// LinkedTreeMap fails its cast without affecting the others. When a
							// block fails, the earlier value on closestStation stays in place.
							try {
								closestStation?.north_routes =
									NorthRoutes((detailData?.stations?.station?.northRoutes as LinkedTreeMap<String, List<String>>)["route"])
							} catch (e: Exception) {

							}
							try {
								closestStation?.south_routes =
									SouthRoutes((detailData?.stations?.station?.southRoutes as LinkedTreeMap<String, List<String>>)["route"])
							} catch (e: Exception) {

							}
							try {
								closestStation?.north_platforms =
									NorthPlatforms((detailData?.stations?.station?.northPlatforms as LinkedTreeMap<String, List<String>>)["platform"])
							} catch (e: Exception) {

							}
							try {
								closestStation?.south_platforms =
									SouthPlatforms((detailData?.stations?.station?.southPlatforms as LinkedTreeMap<String, List<String>>)["platform"])
							} catch (e: Exception) {

							}
							// rootData is set first because the next line formats from
							// rootData.value.
							rootData.value = data
							lineData.value = getFormattedData(rootData.value, closestStation)
						}
				}
			} else if (response != null && response.status == 0) {
				loadingEvent.value = false
				lineData.value = Station()
			}
			lineData
		}
	}

	/**
	 * Reads the cached route list from preferences as JSON, so the route colours come from
	 * whatever routes were stored last.
	 */
	fun getFormattedData(root: Root?, closestStation: StationResponse?): Station {
		val typeRouteList = object : TypeToken<List<RouteItem>>() {}.type
		val routesList: List<RouteItem>? =
			Gson().fromJson(
				PrefsManager.get().getString("PREF_ROUTES", ""), typeRouteList
			)

		val typeStationList = object : TypeToken<List<StationResponse>>() {}.type
		val stationScheduleList: List<StationResponse>? =
			Gson().fromJson(
				PrefsManager.get().getString("PREF_STATIONS", ""), typeStationList
			)

		// map is used only for its side effects on the items. Each routeName becomes
		// trainHeadStation, and hexColor comes from the first route whose routeID equals the
		// item's line. With no matching route, hexColor becomes null and the adapter falls back to
		// its default colour.
		root?.station?.item?.map {
			it?.routeName = it?.trainHeadStation
			it?.hexColor =
				routesList?.firstOrNull { routeItem -> routeItem?.routeID == it?.line }?.hexcolor
		}

		// A null closestStation or a null route list filters every item out. A null root yields
		// null lists, which the fragment treats as empty. An item whose line appears in both route
		// lists lands in both itemNorth and itemSouth.
		val northRoutePosition = closestStation?.north_routes
		val southRoutePosition = closestStation?.south_routes

		// Keep only the items whose line is served by the station's north / south routes
		val itemNorth = root?.station?.item?.filter { item ->
			northRoutePosition?.route?.firstOrNull { route -> item?.line == route } != null
		}

		val itemSouth = root?.station?.item?.filter { item ->
			southRoutePosition?.route?.firstOrNull { route -> item?.line == route } != null
		}
		return Station().apply {
			this.itemNorth = itemNorth
			this.itemSouth = itemSouth
		}
	}

	/**
	 * Supplies the application and repository the constructor needs. The cast ignores modelClass,
	 * so every requested class receives this view model.
	 */
	class Factory(
		private val application: Application,
		private val scheduleStationRepository: ScheduleRepository
	) :
		ViewModelProvider.NewInstanceFactory() {
		override fun <T : ViewModel> create(modelClass: Class<T>): T {
			@Suppress("UNCHECKED_CAST")
			return ScheduleByStationViewModel(application, scheduleStationRepository) as T
		}
	}
}
