/*
 * Sends asynchronous Retrofit requests for location search, trip planning and walk routes. Each
 * public call returns a MutableLiveData at once, and its callback later fills that with a
 * NetworkResponse holding a status number, a body and a message. getTrips turns TripOptions, the
 * mode flags and the origin/destination types into a query map: walk-limit strings, a products
 * bitmask, a groupFilter, and id, extId or coordinate keys chosen per type pair. After each trip
 * reply or failure, saveRequest stores the request URL in preferences under a key picked by mode.
 * A companion object holds one lazily created shared instance.
 */
package com.app.bart.ui.planTrip

import androidx.lifecycle.MutableLiveData

import com.app.bart.model.tripLocationSearch.LocationResponse
import com.app.bart.model.tripPlanner.TripOptions
import com.app.bart.model.tripPlanner.TripResponse
import com.app.bart.network.RetrofitClient
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import kotlin.math.pow

class PlanTripRepository {

    /**
     * Holds the most recent location-search call so the next getLocations can cancel it first; it
     * is replaced on each search and never reset to null.
     */
    private var callLocations: Call<LocationResponse>? = null

    /**
     * Status 1 with the body is posted only for a successful HTTP response. Any other response, or
     * a null one, gets status 0 with the message "Error".
     */
    fun getLocations(input: String): MutableLiveData<NetworkResponse<*>> {
        val data = MutableLiveData<NetworkResponse<*>>()

        // Cancelling makes Retrofit report the old call through onFailure, which posts nothing, so
        // the LiveData handed out for a superseded search never receives a value.
        if (callLocations != null) {
            callLocations!!.cancel()
        }


        // The language code comes from preferences and falls back to "en" when none is saved; the
        // same lookup is repeated in getTrips and getTripPathForWalk.
        callLocations = RetrofitClient.getApi("plantrips_base_url_v2").locationSearch(
            ApiConstants.KEY_ACCESS_ID,
            input,
            PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"),
            "json"
        )
        callLocations?.enqueue(object : Callback<LocationResponse> {
            override fun onFailure(call: Call<LocationResponse>, t: Throwable) {

            }

            override fun onResponse(
                call: Call<LocationResponse>,
                response: Response<LocationResponse>?
            ) {
                if (response != null && response.isSuccessful) {
                    data.value = NetworkResponse(1, response.body(), "")
                } else {
                    data.value = NetworkResponse(0, null, "Error")
                }
            }

        })
        return data
    }

    /* originType / destType: ADR, POI or S; together they decide whether ids,
       external ids or coordinates are sent for origin and destination. */
    fun getTrips(
        tripOptions: TripOptions, destType: String, originType: String, originId: String, destId: String,
        originLat: String, originLong: String, destLat: String, destLong: String, date: String,
        time: String, isArrival: String, isWalk: String,
        isDriveOrigin: String, isBike: String, scrlBack: String = "", scrlFrwd: String = ""
    ): MutableLiveData<NetworkResponse<*>> {
        val data = MutableLiveData<NetworkResponse<*>>()

        // Each walk string is "1" followed by getDistance and getSpeed, e.g. "1/2mi" with "Fast"
        // gives "1,0,804,50". The origin and destination strings are built from the same options,
        // so they are always equal.
        val originWalkStr = "1" + getDistance(tripOptions.walkingDistance) + getSpeed(tripOptions.walkingSpeed)
        val destWalkStr = "1" + getDistance(tripOptions.walkingDistance) + getSpeed(tripOptions.walkingSpeed)
        if (isBike != "0") {
            getDistance(tripOptions.cyclingDistance)
            getSpeed(tripOptions.cyclingSpeed)
        }
        if (isDriveOrigin != "0") {
            getDistance(tripOptions.carDistance)
            getSpeed(tripOptions.drivingSpeed)
        }
        val isBicycleTransport = tripOptions.isBicycleTransport


        // Sum of the selected mode bits, e.g. BART plus bus gives 128 + 32 = 160; with no mode
        // selected it is 0.
        val transitResources = getTransitValue(tripOptions)

        var groupFilter: String
        // Precedence is walk, then drive, then bike, each tested against "1". When none is "1" the
        // scooter group is used. For bike, isBicycleTransport picks between taking the bike along
        // and parking it.
        groupFilter = if (isWalk == "1") {
            "OEV"
        } else if (isDriveOrigin == "1") {
            "CARPARK_OEV_WALK"
        } else if (isBike == "1") {
            if (isBicycleTransport) "BIKE_OEV_BIKE" else "BIKEPARK_OEV_WALK"
        } else {
            "SCOOTER_OEV_SCOOTER"
        }

        val params = hashMapOf<String, String>()
        // gisProducts is sent only for the scooter group and only when it is non-empty.
        if (groupFilter == "SCOOTER_OEV_SCOOTER" && tripOptions.gisProducts.isNotEmpty()
        ) {
            params["gisProducts"] = tripOptions.gisProducts

        }

        params["accessId"] = ApiConstants.KEY_ACCESS_ID
        params["date"] = date
        params["time"] = time
        params["searchForArrival"] = isArrival
        params["lang"] = PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
        params["format"] = "json"
        params["poly"] = "1"
        params["passlist"] = "1"
        params["products"] = "$transitResources"
        params["groupFilter"] = groupFilter



        // Paging context: scrlBack wins when both are given. With both empty, no context key is
        // sent and the search starts fresh.
        if (scrlBack.isNotEmpty()) {
            params["context"] = scrlBack
        } else if (scrlFrwd.isNotEmpty()) {
            params["context"] = scrlFrwd
        }

        // Walk limits are sent only for walking or the scooter group; the car and bike groups send
        // none. In the scooter branch destWalk takes originWalkStr, which holds the same value.
        if (isWalk == "1") {
            params["originWalk"] = originWalkStr
            params["destWalk"] = destWalkStr
            params["totalWalk"] = destWalkStr
        } else if (groupFilter == "SCOOTER_OEV_SCOOTER") {
            params["originWalk"] = originWalkStr
            params["destWalk"] = originWalkStr
            params["totalWalk"] = destWalkStr
        }
        // A direct trip sets maxChange to 0. Otherwise the key is left out.
        if (tripOptions.isDirectTrip) {
            params["maxChange"] = "0"
        }

        // Address to address: each end is sent by id when its id is non-empty, otherwise by its
        // lat/long pair. This gives four combinations.
        if (originType == "ADR" && destType == "ADR") {
            if (originId.isNotEmpty()  && destId.isNotEmpty()) {
                params["originId"] = originId
                // originType: ADR, since id/loc is entered.
                params["destId"] = destId
                // destType: ADR.
            } else if (destId.isNotEmpty() ) {
                params["originCoordLat"] = originLat
                // originType: ADR, but no id yet.
                params["originCoordLong"] = originLong
                params["destId"] = destId
                // destType: ADR.
            } else if (originId.isNotEmpty() ) {
                params["originId"] = originId // originType: ADR
                params["destCoordLat"] = destLat // destType: ADR but no id yet
                params["destCoordLong"] = destLong
            } else {
                params["originCoordLat"] = originLat
                // originType: ADR, but no id yet.
                params["originCoordLong"] = originLong
                params["destCoordLat"] = destLat // destType: ADR but no id yet
                params["destCoordLong"] = destLong
            }
        } else if (originType == "ADR" && destType == "POI") {
            // A POI destination is always sent by destId; only the address origin falls back to
            // coordinates when its id is empty.
            if (originId.isNotEmpty() ) {
                params["originId"] = originId
                // originType: ADR, since id/loc is entered.
                params["destId"] = destId
                // destType: POI.
            } else {
                params["originCoordLat"] = originLat
                // originType: ADR, but no id yet.
                params["originCoordLong"] = originLong
                params["destId"] = destId
                // destType: POI.
            }
        } else if (originType == "ADR" && destType == "S") {
            // Station ends are sent as ext ids (destExtId, originExtId) rather than plain ids.
            if (originId.isNotEmpty()) {
                params["originId"] = originId
                // originType: ADR, since id/loc is entered.
                params["destExtId"] = destId
                // destType: S.
            } else {
                params["originCoordLat"] = originLat
                // originType: ADR, but no id yet.
                params["originCoordLong"] = originLong
                params["destExtId"] = destId
                // destType: S.
            }
            // "unsharp" is set to "1" for every pair that includes a station and for the fallback
            // branch at the end.
            params["unsharp"] = "1"
        } else if (originType == "S" && destType == "S") {
            // Station to station sends both ext ids as given, with no coordinate fallback, even if
            // one is empty.
            params["originExtId"] = originId
            // originType: S.
            params["destExtId"] = destId
            // destType: S.
            params["unsharp"] = "1"

        } else if (originType == "S" && destType == "ADR") {
            // Station to address: the address destination falls back to coordinates when destId is
            // empty, while the station origin always uses originExtId.
            if (destId.isNotEmpty()) {
                params["originExtId"] = originId
                // originType: S.
                params["destId"] = destId
                // destType: ADR.
            } else {
                params["destCoordLat"] = destLat // destType: ADR but no id yet
                params["destCoordLong"] = destLong
                params["originExtId"] = originId
                // originType: S.
            }
            params["unsharp"] = "1"

        } else if (originType == "S" && destType == "POI") {
            // Station to POI: both ends are sent by identifier, with no coordinate fallback.
            params["destId"] = destId
            // destType: POI.
            params["originExtId"] = originId
            // originType: S.
            params["unsharp"] = "1"
        } else if (originType == "POI" && destType == "POI") {
            // POI to POI: both ends are sent as plain ids, and no "unsharp" key is added.
            params["destId"] = destId
            // destType: POI.
            params["originId"] = originId
            // originType: POI.

        } else if (originType == "POI" && destType == "ADR") {
            // POI to address: the POI origin is always sent by id, and the address destination
            // uses coordinates when destId is empty.
            if (destId.isNotEmpty()) {
                params["originId"] = originId
                // originType: POI.
                params["destId"] = destId
                // destType: ADR.
            } else {
                params["originId"] = originId
                // originType: POI.
                params["destCoordLong"] = destLong
                // destType: ADR but no id yet
                params["destCoordLat"] = destLat
                // destType: ADR but no id yet
            }
        } else {
            // Covers every pair not matched above, such as POI to station or any unknown type: the
            // origin is sent as a plain id and the destination as an ext id.
            params["originId"] = originId
            params["destExtId"] = destId
            params["unsharp"] = "1"

        }



        // Both callbacks call saveRequest before posting. Transport failure posts status 0 with
        // the exception message. Success posts 1 with the body. An HTTP 500 posts 3 with an empty
        // message, and other error codes post 3 with the error body text.
        RetrofitClient.getApi("plantrips_base_url_v2").getTrips(params)
            .enqueue(object : Callback<TripResponse> {
                override fun onFailure(call: Call<TripResponse>, t: Throwable?) {
                    saveRequest(isWalk, isBike, isDriveOrigin, call)
                    data.value = NetworkResponse(0, null, t?.localizedMessage)
                }

                override fun onResponse(
                    call: Call<TripResponse>, response: Response<TripResponse>?
                ) {
                    saveRequest(isWalk, isBike, isDriveOrigin, call)
                    if (response != null && response.isSuccessful) {
                        val tripResponse = response.body()
                        data.value = NetworkResponse(1, tripResponse, "")
                    } else if (response != null && response.code() == 500) {
                        data.value = NetworkResponse(3, null, "")
                    } else {
                        data.value =
                            NetworkResponse(3, null, response?.errorBody()?.string())
                    }
                }

            })
        return data
    }

    /**
     * Chooses the preference key in the order walk, bike, drive, each tested against "1", and uses
     * the scooter key when none matches. An empty string is saved when the call or its URL is
     * null.
     */
    private fun saveRequest(isWalk: String?, isBike: String?, isDriveOrigin:String?, call: Call<TripResponse>?) {
        if (isWalk == "1") {
            PrefsManager.get().save(
                "PREF_WALK_REQ", call?.request()?.url()?.url()?.toExternalForm() ?: ""
            )
        } else if (isBike == "1") {
            PrefsManager.get().save(
                "PREF_BIKE_REQ", call?.request()?.url()?.url()?.toExternalForm() ?: ""
            )
        } else if (isDriveOrigin == "1") {
            PrefsManager.get().save(
                "PREF_CAR_REQ", call?.request()?.url()?.url()?.toExternalForm() ?: ""
            )
        }
        else {
            PrefsManager.get().save(
                "PREF_SCOOTER_REQ", call?.request()?.url()?.url()?.toExternalForm() ?: ""
            )
        }
    }

    // Builds the products bitmask from the selected transit modes.
    private fun getTransitValue(tripOptions: TripOptions): Long {
        // Bit values: tram 256, BART 128, ferry 64, bus 32, regional train 8, cable car 4.
        // Selecting all six gives 484. Powers of two up to 2^8 are exact in a Double, so toLong
        // loses nothing.
        var transitValue = 0.0

        if (tripOptions.isTransitBart) {
            transitValue += 2.0.pow(7.0)
        }
        if (tripOptions.isTransitCableCar) {
            transitValue += 2.0.pow(2.0)
        }
        if (tripOptions.isTransitRegionalTrain) {
            transitValue += 2.0.pow(3.0)
        }
        if (tripOptions.isTransitTram) {
            transitValue += 2.0.pow(8.0)
        }
        if (tripOptions.isTransitFerry) {
            transitValue += 2.0.pow(6.0)
        }
        if (tripOptions.isTransitBus) {
            transitValue += 2.0.pow(5.0)
        }
        return transitValue.toLong()
    }

    /**
     * Any value other than "Slow" or "Fast", including an empty one, maps to ",100".
     */
    private fun getSpeed(speed: String): String {
        return if (speed == "Slow") {
            ",150"
        } else if (speed == "Fast") {
            ",50"
        } else {
            ",100"
        }
    }

    /**
     * Mile labels map to metre figures after ",0,", e.g. "2mi" gives ",0,3216". Any unlisted label
     * falls back to the "1/4mi" value of 402.
     */
    private fun getDistance(distance: String): String {
        return when (distance) {
            "1/4mi" -> ",0,402"
            "1/2mi" -> ",0,804"
            "3/4mi" -> ",0,1207"
            "1mi" -> ",0,1608"
            "2mi" -> ",0,3216"
            "5mi" -> ",0,8040"
            "10mi" -> ",0,16080"
            "15mi" -> ",0,24120"
            else -> ",0,402"
        }
    }

    /**
     * Requests a route for the given gis string. Status 1 is posted for a successful response. Any
     * error response, 500 included, posts 3 with the error body text, and transport failure posts
     * 0 with the exception message.
     */
    fun getTripPathForWalk(gis: String): MutableLiveData<NetworkResponse<*>> {
        val data = MutableLiveData<NetworkResponse<*>>()
        RetrofitClient.getApi("plantrips_base_url_v2").getWalkRoute(
            ApiConstants.KEY_ACCESS_ID, gis,
            "json", 1, PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
        ).enqueue(object : Callback<TripResponse> {
            override fun onFailure(call: Call<TripResponse>, t: Throwable?) {
                data.value = NetworkResponse(0, null, t?.localizedMessage)
            }

            override fun onResponse(
                call: Call<TripResponse>,
                response: Response<TripResponse>?
            ) {
                if (response != null && response.isSuccessful) {
                    val predictionObject = response.body()
                    data.value = NetworkResponse(1, predictionObject, "")
                } else {
                    data.value =
                        NetworkResponse(3, null, response?.errorBody()?.string())
                }

            }
        })
        return data
    }

    companion object {
        /**
         * Shared instance, created on first getInstance and cleared by destroyInstance.
         */
        private var instance: PlanTripRepository? = null
        @JvmStatic
        fun getInstance(): PlanTripRepository {
            // The first null check skips the lock once an instance exists. The second check inside
            // synchronized keeps two racing callers from building separate repositories.
            return instance ?: synchronized(PlanTripRepository::class.java) {
                instance ?: PlanTripRepository().also { instance = it }
            }
        }

        @JvmStatic
        fun destroyInstance() {
            // After this, getInstance builds a new repository with no stored callLocations, so a
            // search still pending on the old one is not cancelled by later searches.
            instance = null
        }
    }

}
