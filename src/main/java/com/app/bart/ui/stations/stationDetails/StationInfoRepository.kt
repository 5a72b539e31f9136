/*
 * Runs two Retrofit requests against the API resolved by the "bart_base_url" key, one for a
 * station's details and one for its real-time estimates. Each method returns a fresh
 * MutableLiveData at once and fills it later from the callback. A successful HTTP response gives
 * status 1 with the body's root and an empty message. A transport failure or an unsuccessful
 * status gives status 0, null and "Error". A single shared instance comes from getInstance and is
 * dropped by destroyInstance, which StationInfoActivity calls in onDestroy.
 */
package com.app.bart.ui.stations.stationDetails

import androidx.lifecycle.MutableLiveData
import com.app.bart.model.realTimeEstimate.RealTimeEstimateResponse
import com.app.bart.model.stationDetails.StationResponse
import com.app.bart.network.RetrofitClient
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback

class StationInfoRepository {


    /**
     * stationAbbr is sent as given, and the returned LiveData stays empty until the call
     * completes.
     */
    fun getStationInfo(stationAbbr: String): MutableLiveData<NetworkResponse<*>> {
        val listData = MutableLiveData<NetworkResponse<*>>()

        RetrofitClient.getApi("bart_base_url").getStationInfo(
            ApiConstants.KEY_BART_HEADER_ACCESS_KEY,
            ApiConstants.KEY_BART_API,
            "stnaccess",
            stationAbbr,
            "y"

        ).enqueue(object : Callback<StationResponse?> {
            // Any Throwable, such as no network or a parse error, becomes the same status 0
            // result, and its detail is dropped.
            override fun onFailure(call: Call<StationResponse?>, t: Throwable) {
                listData.value = NetworkResponse(0,null,"Error")
            }

            override fun onResponse(
                call: Call<StationResponse?>,
                response: retrofit2.Response<StationResponse?>?
            ) {
                // A successful response with a null body still yields status 1, with a null
                // payload.
                if (response != null && response.isSuccessful) {
                    val lang = PrefsManager.get().getString("PREF_LANGUAGE_CODE","en")
                    if(lang=="es" || lang == "zh"){
                        listData.value = NetworkResponse(1,response.body()?.root,"")
                    }else{
                        listData.value = NetworkResponse(1,response.body()?.root,"")

                    }


                } else {
                    listData.value = NetworkResponse(0,null,"Error")

                }
            }
        })
        return listData
    }

    /**
     * Follows the same pattern as getStationInfo, with a new LiveData for each call, so repeated
     * calls never share results.
     */
    fun getRealTimeEstimates(stationAbbr: String): MutableLiveData<NetworkResponse<*>> {
        val listData = MutableLiveData<NetworkResponse<*>>()

        // Arguments are positional, and this request passes the header access key last, unlike
        // getStationInfo.
        RetrofitClient.getApi("bart_base_url").getRealTimeEstimate(
            ApiConstants.KEY_BART_API,
            "etd",
            stationAbbr,
            "y",
            ApiConstants.KEY_BART_HEADER_ACCESS_KEY

        ).enqueue(object : Callback<RealTimeEstimateResponse?> {
            override fun onFailure(call: Call<RealTimeEstimateResponse?>, t: Throwable) {
                listData.value = NetworkResponse(0,null,"Error")
            }

            // Retrofit on Android delivers these callbacks on the main thread, which setting value
            // requires.
            override fun onResponse(
                call: Call<RealTimeEstimateResponse?>,
                response: retrofit2.Response<RealTimeEstimateResponse?>?
            ) {
                if (response != null && response.isSuccessful) {

                    val lang = PrefsManager.get().getString("PREF_LANGUAGE_CODE","en")
                    if(lang=="es" || lang == "zh"){
                        listData.value = NetworkResponse(1,response.body()?.root,"")
                    }else{
                        listData.value = NetworkResponse(1,response.body()?.root,"")

                    }

                } else {
                    listData.value = NetworkResponse(0,null,"Error")
                }
            }
        })
        return listData
    }

    companion object{
        private var instance: StationInfoRepository? = null
        @JvmStatic
        fun getInstance(): StationInfoRepository {
            // The outer check skips the lock once the instance exists. The inner check stops two
            // threads that both saw null from creating two instances.
            if(instance==null)
                synchronized(StationInfoRepository::class.java){
                    if (instance==null)
                        instance = StationInfoRepository()
                }
            return instance!!
        }

        @JvmStatic
        fun destroyInstance(){
            // Calls already in flight are not cancelled, and their callbacks still post to the
            // LiveData they already returned.
            instance= null
        }
    }
}
