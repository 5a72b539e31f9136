/*
 * Reports the outcome of a Retrofit call returning ApiResponse<ResponseSavedCards> as a
 * NetworkResponse on the shared LiveData, with the same case codes: 4 unresolved host, 0 other
 * failure, 1 success, 3 non-successful HTTP reply.
 */
package com.app.bart.ui.parking.parkingFillDetails

import androidx.lifecycle.MutableLiveData
import com.app.bart.model.ApiResponse
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.utils.NetworkResponse
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateTapAndGoSubscriptionCallback(private val data: MutableLiveData<NetworkResponse<*>>) :
    Callback<ApiResponse<ResponseSavedCards>> {
    override fun onFailure(call: Call<ApiResponse<ResponseSavedCards>>, t: Throwable?) {
        if (t is UnknownHostException)
            // Assigning value rather than posting it requires this callback to run on the main
            // thread, where Retrofit's Android callbacks arrive by default.
            data.value = NetworkResponse(4, t.message, t.message)
        else
            data.value = NetworkResponse(0, t?.message, t?.message)
    }

    override fun onResponse(call: Call<ApiResponse<ResponseSavedCards>>, response: Response<ApiResponse<ResponseSavedCards>>?) {
        if (response != null && response.isSuccessful) {
            data.value = NetworkResponse(
                1,
                (response.body() as ApiResponse<*>?)?.data as ResponseSavedCards? ?: "", ""
            )
        } else {
            // A null response yields null error text and a null message.
            data.value =
                NetworkResponse(3, response?.errorBody()?.string(), response?.message())
        }
    }
}
