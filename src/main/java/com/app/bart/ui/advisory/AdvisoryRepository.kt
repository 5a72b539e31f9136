/*
 * Wraps three advisory API calls, each returning a fresh MutableLiveData at once while the
 * Retrofit call runs asynchronously. When the callback fires, the LiveData receives a
 * NetworkResponse: code 1 with the body's root on an HTTP success, code 0 with "Error" on a
 * non-success status, or RemoteDataException's code and message when the call itself fails.
 * Observers therefore see nothing until that single value is set. A single shared instance comes
 * from getInstance.
 */
package com.app.bart.ui.advisory

import androidx.lifecycle.MutableLiveData
import com.app.bart.model.advisory.AdvisoryResponse
import com.app.bart.model.escalatorInfo.EscalatorReponse
import com.app.bart.network.RetrofitClient
import com.app.bart.ui.base.RemoteDataException
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.NetworkResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdvisoryRepository {

    /**
     * Each call builds a new LiveData and a new request, so calling it twice sends two requests;
     * cmd is passed through as given.
     */
    fun getAdvisoryInfo(cmd: String): MutableLiveData<NetworkResponse<*>> {
        val networkResponse: MutableLiveData<NetworkResponse<*>> =
            MutableLiveData<NetworkResponse<*>>()
        RetrofitClient.getApi("bart_base_url").getAdvisory(
            ApiConstants.KEY_BART_HEADER_ACCESS_KEY,
            ApiConstants.KEY_BART_API,
            cmd,
            "all",
            "y"
        ).enqueue(object : Callback<AdvisoryResponse> {
            override fun onFailure(call: Call<AdvisoryResponse>, t: Throwable) {
                val httpError = RemoteDataException(t)
                // setValue, unlike postValue, must run on the main thread, so this relies on
                // Retrofit delivering the callback there.
                networkResponse.value = NetworkResponse(httpError.code, null, httpError.message)
            }

            override fun onResponse(
                call: Call<AdvisoryResponse>, response: Response<AdvisoryResponse>
            ) {
                // A success status with no body still gives code 1, with null data, so callers
                // must null-check the data.
                networkResponse.value = if (response?.isSuccessful == true) {
                    NetworkResponse(
                        1,
                        response.body()?.root,
                        ""
                    )
                } else {
                    // The HTTP status code and error body are dropped here; callers see only code
                    // 0.
                    NetworkResponse(0, null, "Error")
                }
            }
        })
        return networkResponse
    }

    /**
     * Follows the same flow as getAdvisoryInfo, but sends "escalator" and parses into
     * EscalatorReponse.
     */
    fun getEscalatorData(cmd: String): MutableLiveData<NetworkResponse<*>> {
        val networkResponse: MutableLiveData<NetworkResponse<*>> =
            MutableLiveData<NetworkResponse<*>>()
        RetrofitClient.getApi("bart_base_url")
            .getEscalatorInfo(ApiConstants.KEY_BART_HEADER_ACCESS_KEY, ApiConstants.KEY_BART_API, cmd, "escalator", "y")
            .enqueue(object : Callback<EscalatorReponse> {
                override fun onFailure(call: Call<EscalatorReponse>, t: Throwable) {
                    val httpError = RemoteDataException(t)
                    networkResponse.value = NetworkResponse(httpError.code, null, httpError.message)
                }

                override fun onResponse(
                    call: Call<EscalatorReponse>, response: Response<EscalatorReponse>
                ) {
                    networkResponse.setValue(
                        if (response?.isSuccessful == true) (NetworkResponse(
                            1,
                            response.body()?.root,
                            ""
                        )) else NetworkResponse(0, null, "Error")
                    )
                }
            })
        return networkResponse
    }


    /**
     * Identical to getEscalatorData except that it calls getElevatorInfo with "elevator"; both
     * parse into EscalatorReponse.
     */
    fun getElevatorData(cmd: String): MutableLiveData<NetworkResponse<*>> {
        val networkResponse: MutableLiveData<NetworkResponse<*>> =
            MutableLiveData<NetworkResponse<*>>()
        RetrofitClient.getApi("bart_base_url")
            .getElevatorInfo(ApiConstants.KEY_BART_HEADER_ACCESS_KEY, ApiConstants.KEY_BART_API, cmd, "elevator", "y")
            .enqueue(object : Callback<EscalatorReponse> {
                override fun onFailure(call: Call<EscalatorReponse>, t: Throwable) {
                    val httpError = RemoteDataException(t)
                    networkResponse.value = NetworkResponse(httpError.code, null, httpError.message)
                }

                override fun onResponse(
                    call: Call<EscalatorReponse>, response: Response<EscalatorReponse>
                ) {
                    networkResponse.setValue(
                        if (response?.isSuccessful == true) (NetworkResponse(
                            1,
                            response.body()?.root,
                            ""
                        )) else NetworkResponse(0, null, "Error")
                    )
                }
            })
        return networkResponse
    }

    companion object {
        private var INSTANCE: AdvisoryRepository? = null

        @JvmStatic
        fun getInstance(): AdvisoryRepository {
            // The first check skips locking once the instance exists. The second check, inside the
            // lock, stops two threads that both saw null from each creating an instance.
            if (INSTANCE == null) {
                synchronized(AdvisoryRepository::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = AdvisoryRepository()
                    }
                }
            }
            return INSTANCE!!
        }

        @JvmStatic
        fun destroyInstance() {
            INSTANCE = null
        }
    }
}
