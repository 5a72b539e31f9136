/*
 * Exposes station details and real-time estimates to the UI as LiveData. getStationData and
 * getRealTimeEstimates each set loadingEvent to true, fetch a NetworkResponse stream from the
 * repository and switchMap it onto a long-lived MediatorLiveData, setting loadingEvent back to
 * false when a response with status 1 or 0 arrives. getStationInfo runs its own Retrofit call and
 * wraps the result in a NetworkResponse with status 1 or 0. Both fetch methods store their source
 * stream in the same networkResponseMutableLiveData field, so the later call replaces the earlier
 * one there.
 */
package com.app.bart.ui.stations.stationDetails

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.app.bart.model.advisory.RootAdvisory
import com.app.bart.model.stationDetails.Root
import com.app.bart.model.stationDetails.StationResponse
import com.app.bart.network.RetrofitClient
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.SingleLiveEvent

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StationInfoViewModel(
    context: Application,
    private val stationInfoRepository: StationInfoRepository
) :
    AndroidViewModel(context) {
    var loadingEvent = SingleLiveEvent<Boolean>()

    /**
     * Set by each fetch call before it is read; reading it before getStationData or
     * getRealTimeEstimates runs throws UninitializedPropertyAccessException.
     */
    private lateinit var networkResponseMutableLiveData: MutableLiveData<NetworkResponse<*>>
    private val stationData: MediatorLiveData<Root> = MediatorLiveData()
    private val advisoryData: MediatorLiveData<RootAdvisory> = MediatorLiveData()
    private val estimatesData: MediatorLiveData<com.app.bart.model.realTimeEstimate.Root> =
        MediatorLiveData()

    /**
     * Ignores modelClass and always builds a StationInfoViewModel, so requesting any other
     * ViewModel type through this factory fails with a ClassCastException at the caller.
     */
    class Factory(private val application: Application, private val stationInfoRepository: StationInfoRepository) :
        ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return StationInfoViewModel(application, stationInfoRepository) as T
        }
    }

    /**
     * Returns a new LiveData at once, with no value yet; it gets exactly one value when the
     * enqueued call completes.
     */
    fun getStationInfo(stationAbbr: String): MutableLiveData<NetworkResponse<*>> {
        val mutableLiveData = MutableLiveData<NetworkResponse<*>>()
        val call = RetrofitClient.getApi("bart_base_url").getStationInfo(
            ApiConstants.KEY_BART_HEADER_ACCESS_KEY,
            ApiConstants.KEY_BART_API,
            "stninfo",
            stationAbbr,
            "y"
        )
        call.enqueue(object : Callback<StationResponse?> {
            override fun onResponse(
                call: Call<StationResponse?>,
                response: Response<StationResponse?>
            ) {
                // A successful response whose body is null still yields status 1, with null data.
                if (response != null && response.isSuccessful) {
                    mutableLiveData.value =
                        NetworkResponse(
                            1,
                            response.body()?.root,
                            ""
                        )
                } else {
                    // Non-2xx responses and transport failures both map to status 0 with the
                    // "Error" message, so observers cannot tell them apart.
                    mutableLiveData.value =
                        NetworkResponse(0, null, "Error")
                }
            }

            override fun onFailure(call: Call<StationResponse?>, t: Throwable) {
                mutableLiveData.value = NetworkResponse(0, null, "Error")
            }
        }
        )
        return mutableLiveData
    }

    fun getStationData(origin: String): LiveData<Root> {
        loadingEvent.value = true
        networkResponseMutableLiveData = stationInfoRepository.getStationInfo(origin)
        // The lambda runs for each value of the repository stream, but only while the returned
        // LiveData is observed; it always hands back the same stationData, so every caller shares
        // one result holder.
        return Transformations.switchMap(networkResponseMutableLiveData) {
            if (it != null && it.status == 1) {
                // If status is 1 but data is null, nothing is set and loadingEvent stays true.
                it.data?.let {
                    loadingEvent.value = false
                    // The cast throws ClassCastException if the repository puts a different model
                    // type in data.
                    stationData.value =
                        it as Root?
                }
            } else if (it != null && it.status == 0) {
                loadingEvent.value = false
                // On failure stationData is set to null, so observers must handle a null Root.
                stationData.value = null as Root?
            }
            stationData
        }
    }

    fun getRealTimeEstimates(
        origin: String
    ): LiveData<com.app.bart.model.realTimeEstimate.Root> {
        loadingEvent.value = true
        networkResponseMutableLiveData = stationInfoRepository.getRealTimeEstimates(origin)
        return Transformations.switchMap(networkResponseMutableLiveData) {
            // Unlike getStationData, loadingEvent is cleared here before checking data, so a
            // status 1 response with null data still ends loading.
            if (it != null && it.status == 1) {
                loadingEvent.value = false
                it.data?.let {
                    estimatesData.value =
                        it as com.app.bart.model.realTimeEstimate.Root?
                }
            } else if (it != null && it.status == 0) {
                // On failure estimatesData keeps its previous value, so observers see the last
                // estimates, or nothing if none arrived yet.
                loadingEvent.value = false
            }
            estimatesData
        }
    }
}
