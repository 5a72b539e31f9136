/*
 * Holds the trip-planning form state and turns repository calls into LiveData results for the
 * screen. The selected* and is*Route events are the shared input that each trip query reads at the
 * moment it is called, so they must be set before getTrips, getScooterTrips, getCarTrips or
 * getWalkTrips runs. Every query sets a loading event to true, asks PlanTripRepository for a
 * NetworkResponse LiveData, and maps it through switchMap into a typed result. On success the
 * loading flag is cleared; trip queries also post error messages to a matching error event. Trip
 * lists are regrouped by checksum before they are emitted.
 */
package com.app.bart.ui.planTrip

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.app.bart.model.tripLocationSearch.LocationResponse
import com.app.bart.model.tripPlanner.TripItem
import com.app.bart.model.tripPlanner.TripOptions
import com.app.bart.model.tripPlanner.TripResponse
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.SingleLiveEvent

/**
 * Built through the nested Factory, which supplies the Application and the repository.
 */
class PlanTripViewModel(context: Application, private val planTripRepository: PlanTripRepository) :
    AndroidViewModel(context) {

    /**
     * Each request method overwrites this with the repository's newest LiveData. It is lateinit,
     * so it holds a value only after the first such call. Earlier sources stay reachable only
     * through the switchMap created in their own call.
     */
    private lateinit var networkResponseMutableLiveData: MutableLiveData<NetworkResponse<*>>
    /**
     * Form inputs written by the screen and read by the trip queries; this Int is sent to the
     * repository as its decimal string.
     */
    val selectedIsArrival = SingleLiveEvent<Int>()
    val isWalkRoute = SingleLiveEvent<String>()
    val isBicycleRoute = SingleLiveEvent<String>()
    val isDrivingRoute = SingleLiveEvent<String>()
    val selectedDate = SingleLiveEvent<String>()
    val selectedTime = SingleLiveEvent<String>()
    val selectedOriginLat = SingleLiveEvent<String>()
    val selectedOriginLng = SingleLiveEvent<String>()
    val selectedOriginId = SingleLiveEvent<String>()
    val selectedDestId = SingleLiveEvent<String>()
    val selectedDestLat = SingleLiveEvent<String>()
    val selectedDestLng = SingleLiveEvent<String>()
    val selectedOriginType = SingleLiveEvent<String>()
    val selectedOriginName = SingleLiveEvent<String>()
    val selectedDestName = SingleLiveEvent<String>()
    val selectedDestType = SingleLiveEvent<String>()
    /**
     * There are four loading and error sets. The plain pair serves getTrips, and its loading flag
     * also serves getLocationsData and getLocationsPathFromGis. The Scooter, Car and Walk pairs
     * serve their own methods, so those lists can load with independent spinners and messages.
     */
    var loadingEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()
    var loadingEventTripScooter: SingleLiveEvent<Boolean> = SingleLiveEvent()
    var loadingEventTripCar: SingleLiveEvent<Boolean> = SingleLiveEvent()
    var loadingEventTripWalk: SingleLiveEvent<Boolean> = SingleLiveEvent()
    var errorEvent: SingleLiveEvent<String> = SingleLiveEvent()
    var errorEventWalk: SingleLiveEvent<String> = SingleLiveEvent()
    var errorEventCar: SingleLiveEvent<String> = SingleLiveEvent()
    var errorEventScooter: SingleLiveEvent<String> = SingleLiveEvent()


    /**
     * Emits a LocationResponse for the typed input. Status 1 with data sets the result, and status
     * 0 only clears the loading flag and emits nothing. Any other status leaves the loading flag
     * set.
     */
    fun getLocationsData(input: String): LiveData<LocationResponse> {
        val result = MutableLiveData<LocationResponse>()

        loadingEvent.value = true

        networkResponseMutableLiveData = planTripRepository.getLocations(input)
        // switchMap subscribes to the repository LiveData only while the returned LiveData is
        // observed, so the loading flag is cleared only if the caller observes it. The lambda
        // returns the same result object every time, so switchMap keeps a single source.
        val listingResponse = Transformations.switchMap(networkResponseMutableLiveData) { response ->
            if (response != null && response.status == 1) {
                loadingEvent.value = false
                if (response.data != null) {
                    var pathResponse = response.data
                    // data is untyped, so it is cast here; any other type in data throws
                    // ClassCastException inside the observer.
                    pathResponse = pathResponse as LocationResponse
                    result.value = pathResponse
                }
            } else if (response != null && response.status == 0) {
                loadingEvent.value = false
            }
            result
        }

        return listingResponse
    }

    /**
     * Reads every selected* field at call time, using an empty string for any unset value and "0"
     * for an unset selectedIsArrival. Later changes to those fields affect only later calls.
     */
    fun getTrips(tripOptions: TripOptions, scrollF: String, scrollB: String): LiveData<TripResponse> {
        val result = MediatorLiveData<TripResponse>()

        loadingEvent.value = true

        // The repository receives scrollB before scrollF, the reverse of this method's parameter
        // order.
        networkResponseMutableLiveData = planTripRepository.getTrips(
            tripOptions,
            selectedDestType.value ?: "",
            selectedOriginType.value ?: "",
            selectedOriginId.value ?: "",
            selectedDestId.value ?: "",
            selectedOriginLat.value ?: "",
            selectedOriginLng.value ?: "",
            selectedDestLat.value ?: "",
            selectedDestLng.value ?: "",
            selectedDate.value ?: "",
            selectedTime.value ?: "",
            (selectedIsArrival.value ?: 0).toString(),
            isWalkRoute.value ?: "",
            isDrivingRoute.value ?: "",
            isBicycleRoute.value ?: "",
            scrollB,
            scrollF
        )
        val listingResponse = Transformations.switchMap(networkResponseMutableLiveData) { response ->
            if (response != null && response.status == 1) {
                loadingEvent.value = false
                if (response.data != null) {
                    var pathResponse = response.data
                    pathResponse = pathResponse as TripResponse

                    val trips = pathResponse.trip

                    // groupBy keeps keys in first-seen order and members in their original order,
                    // so flattening puts trips that share a checksum next to each other. For
                    // checksums A, B, A the list becomes A, A, B. A null item or a null checksum
                    // is grouped under the null key.
                    val groupedTrips = trips?.groupBy { it?.checksum }

                    val flattenedTripList: MutableList<TripItem> = mutableListOf()

                    groupedTrips?.values?.forEach { tripList ->
                        flattenedTripList.addAll(tripList)
                    }

                    // The response object is changed in place before it is emitted.
                    pathResponse.trip = flattenedTripList

                    result.value = pathResponse
                }
            } else if (response != null && response.status == 0) {
                // Statuses 0 and 3 take the same path: the message goes to errorEvent and loading
                // stops, while result gets no new value.
                errorEvent.value = response.errorMessage
                loadingEvent.value = false
            } else if (response != null && response.status == 3) {
                errorEvent.value = response.errorMessage
                loadingEvent.value = false
            }
            result
        }

        return listingResponse
    }

    /**
     * Same flow as getTrips but with the Scooter loading and error events. The bicycle argument is
     * always an empty string here, not isBicycleRoute.
     */
    fun getScooterTrips(tripOptions: TripOptions, scrollF: String, scrollB: String): LiveData<TripResponse> {
        val result = MediatorLiveData<TripResponse>()

        loadingEventTripScooter.value = true

        networkResponseMutableLiveData = planTripRepository.getTrips(
            tripOptions,
            selectedDestType.value ?: "",
            selectedOriginType.value ?: "",
            selectedOriginId.value ?: "",
            selectedDestId.value ?: "",
            selectedOriginLat.value ?: "",
            selectedOriginLng.value ?: "",
            selectedDestLat.value ?: "",
            selectedDestLng.value ?: "",
            selectedDate.value ?: "",
            selectedTime.value ?: "",
            (selectedIsArrival.value ?: 0).toString(),
            isWalkRoute.value ?: "",
            isDrivingRoute.value ?: "",
            "",
            scrollB,
            scrollF
        )
        val listingResponse = Transformations.switchMap(networkResponseMutableLiveData) { response ->
            if (response != null && response.status == 1) {
                loadingEventTripScooter.value = false
                if (response.data != null) {
                    var pathResponse = response.data
                    pathResponse = pathResponse as TripResponse

                    val trips = pathResponse.trip

                    val groupedTrips = trips?.groupBy { it?.checksum }

                    val flattenedTripList: MutableList<TripItem> = mutableListOf()

                    groupedTrips?.values?.forEach { tripList ->
                        flattenedTripList.addAll(tripList)
                    }

                    pathResponse.trip = flattenedTripList

                    result.value = pathResponse
                }
            } else if (response != null && response.status == 0) {
                errorEventScooter.value = response.errorMessage
                loadingEventTripScooter.value = false
            } else if (response != null && response.status == 3) {
                errorEventScooter.value = response.errorMessage
                loadingEventTripScooter.value = false
            }
            result
        }

        return listingResponse
    }

    /**
     * Same request and regrouping as getTrips; only the loading and error events differ, so the
     * car list can load alongside the others.
     */
    fun getCarTrips(tripOptions: TripOptions, scrollF: String, scrollB: String): LiveData<TripResponse> {
        val result = MediatorLiveData<TripResponse>()

        loadingEventTripCar.value = true

        networkResponseMutableLiveData = planTripRepository.getTrips(
            tripOptions,
            selectedDestType.value ?: "",
            selectedOriginType.value ?: "",
            selectedOriginId.value ?: "",
            selectedDestId.value ?: "",
            selectedOriginLat.value ?: "",
            selectedOriginLng.value ?: "",
            selectedDestLat.value ?: "",
            selectedDestLng.value ?: "",
            selectedDate.value ?: "",
            selectedTime.value ?: "",
            (selectedIsArrival.value ?: 0).toString(),
            isWalkRoute.value ?: "",
            isDrivingRoute.value ?: "",
            isBicycleRoute.value ?: "",
            scrollB,
            scrollF
        )
        val listingResponse = Transformations.switchMap(networkResponseMutableLiveData) { response ->
            if (response != null && response.status == 1) {
                loadingEventTripCar.value = false
                if (response.data != null) {
                    var pathResponse = response.data
                    pathResponse = pathResponse as TripResponse

                    val trips = pathResponse.trip

                    val groupedTrips = trips?.groupBy { it?.checksum }

                    val flattenedTripList: MutableList<TripItem> = mutableListOf()

                    groupedTrips?.values?.forEach { tripList ->
                        flattenedTripList.addAll(tripList)
                    }

                    pathResponse.trip = flattenedTripList

                    result.value = pathResponse
                }
            } else if (response != null && response.status == 0) {
                errorEventCar.value = response.errorMessage
                loadingEventTripCar.value = false
            } else if (response != null && response.status == 3) {
                errorEventCar.value = response.errorMessage
                loadingEventTripCar.value = false
            }
            result
        }

        return listingResponse
    }

    /**
     * Same request as getTrips, using the Walk events, but the regrouping also filters each
     * shared-checksum group by its alternative flag.
     */
    fun getWalkTrips(tripOptions: TripOptions, scrollF: String, scrollB: String): LiveData<TripResponse> {
        val result = MediatorLiveData<TripResponse>()

        loadingEventTripWalk.value = true

        networkResponseMutableLiveData = planTripRepository.getTrips(
            tripOptions,
            selectedDestType.value ?: "",
            selectedOriginType.value ?: "",
            selectedOriginId.value ?: "",
            selectedDestId.value ?: "",
            selectedOriginLat.value ?: "",
            selectedOriginLng.value ?: "",
            selectedDestLat.value ?: "",
            selectedDestLng.value ?: "",
            selectedDate.value ?: "",
            selectedTime.value ?: "",
            (selectedIsArrival.value ?: 0).toString(),
            isWalkRoute.value ?: "",
            isDrivingRoute.value ?: "",
            isBicycleRoute.value ?: "",
            scrollB,
            scrollF
        )
        val listingResponse = Transformations.switchMap(networkResponseMutableLiveData) { response ->
            if (response != null && response.status == 1) {
                loadingEventTripWalk.value = false
                if (response.data != null) {
                    var pathResponse = response.data
                    pathResponse = pathResponse as TripResponse

                    val trips = pathResponse.trip

                    val groupedTrips = trips?.groupBy { it?.checksum }

                    val flattenedTripList: MutableList<TripItem> = mutableListOf()

                    groupedTrips?.values?.forEach { tripList ->
                        if (tripList.size > 1) {

                            // A group of one is kept as it is, even if that trip is an
                            // alternative. In a larger group only items whose alternative is
                            // exactly false survive, so a null flag is dropped too. For a group
                            // flagged false, true, null only the first stays, and a group of only
                            // true values adds nothing.
                            val trips = tripList.toMutableList()

                            // Among trips with the same checksum, keep only the non-alternative ones
                            trips.retainAll { it?.alternative == false }

                            flattenedTripList.addAll(trips)
                        } else {
                            flattenedTripList.addAll(tripList)
                        }
                    }

                    pathResponse.trip = flattenedTripList

                    result.value = pathResponse
                }
            } else if (response != null && response.status == 0) {
                errorEventWalk.value = response.errorMessage
                loadingEventTripWalk.value = false
            } else if (response != null && response.status == 3) {
                errorEventWalk.value = response.errorMessage
                loadingEventTripWalk.value = false
            }
            result
        }

        return listingResponse
    }

    /**
     * Fetches a path for the given gis string through getTripPathForWalk. Unlike the trip methods,
     * status 0 emits an empty TripResponse so observers still receive a value, and no error
     * message is posted.
     */
    fun getLocationsPathFromGis(gis: String): LiveData<TripResponse> {
        val result = MediatorLiveData<TripResponse>()

        loadingEvent.value = true

        networkResponseMutableLiveData = planTripRepository.getTripPathForWalk(gis)
        val listingResponse = Transformations.switchMap(networkResponseMutableLiveData) { response ->
            if (response != null && response.status == 1) {
                loadingEvent.value = false
                if (response.data != null) {
                    var pathResponse = response.data
                    pathResponse = pathResponse as TripResponse

                    result.value = pathResponse
                }
            } else if (response != null && response.status == 0) {
                loadingEvent.value = false
                // Emitting an empty object instead of nothing lets observers tell a finished
                // failed request apart from one still pending.
                result.value = TripResponse()
            }
            result
        }

        return listingResponse
    }

    /**
     * Supplies the constructor arguments that ViewModelProvider's default no-argument creation
     * cannot provide.
     */
    class Factory(
        private val application: Application,
        private val planTripRepository: PlanTripRepository
    ) :
        ViewModelProvider.NewInstanceFactory() {

        /**
         * Ignores modelClass and always builds a new PlanTripViewModel with an unchecked cast to
         * T, so the result is correctly typed only when modelClass is PlanTripViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PlanTripViewModel(
                application,
                planTripRepository
            ) as T
        }
    }
}
