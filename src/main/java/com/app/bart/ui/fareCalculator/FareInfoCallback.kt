/*
 * Translates the Retrofit outcome of the fare call into a NetworkResponse set on the shared
 * LiveData. A 2xx response gives status 1 with the body's root; any other response or a failure
 * gives status 0, null data and "Error".
 */
package com.app.bart.ui.fareCalculator

import androidx.lifecycle.MutableLiveData
import com.app.bart.model.fare.FareResponse
import com.app.bart.utils.NetworkResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FareInfoCallback(private val data: MutableLiveData<NetworkResponse<*>>) :
    Callback<FareResponse> {
    override fun onFailure(call: Call<FareResponse>?, t: Throwable?) {
        data.value = NetworkResponse(0, null, "Error")
    }

    override fun onResponse(
        call: Call<FareResponse>?,
        response: Response<FareResponse>?
    ) {
        if (response?.isSuccessful == true) {
            data.value = NetworkResponse(1, response.body()?.root, "")
        } else data.value = NetworkResponse(0, null, "Error")
    }

}
