/*
 * Maps the outcome of a Retrofit call returning ApiResponse<JsonObject> onto a NetworkResponse set
 * on the shared LiveData, whose first argument encodes the case: 4 for an unresolved host, 0 for
 * any other failure, 1 for success, 3 for a non-successful HTTP reply.
 */
package com.app.bart.ui.parking.parkingFillDetails

import androidx.lifecycle.MutableLiveData
import com.app.bart.model.ApiResponse
import com.app.bart.utils.NetworkResponse
import com.google.gson.JsonObject
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class JoinWaitingListCallback(private val data: MutableLiveData<NetworkResponse<*>>) :
    Callback<ApiResponse<JsonObject>> {
    override fun onFailure(call: Call<ApiResponse<JsonObject>>, t: Throwable?) {
        if (t is UnknownHostException)
            data.value = NetworkResponse(4, t.message, t.message)
        else
            data.value = NetworkResponse(0, t?.message, t?.message)
    }

    override fun onResponse(call: Call<ApiResponse<JsonObject>>, response: Response<ApiResponse<JsonObject>>?) {
        if (response != null && response.isSuccessful) {
            // The payload is the body's data, or an empty string when the body or its data is
            // null.
            data.value = NetworkResponse(
                1,
                (response.body() as ApiResponse<*>?)?.data as JsonObject? ?: "", ""
            )
        } else {
            data.value =
                NetworkResponse(3, response?.errorBody()?.string(), response?.message())
        }
    }
}
