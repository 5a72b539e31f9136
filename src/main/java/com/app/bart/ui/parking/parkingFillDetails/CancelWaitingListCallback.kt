/*
 * Turns the result of a waiting-list cancel call into a NetworkResponse on the shared LiveData.
 * Status 1 carries the body's data, 3 the raw error body and HTTP message, 4 an
 * UnknownHostException message, and 0 any other failure's message.
 */
package com.app.bart.ui.parking.parkingFillDetails

import androidx.lifecycle.MutableLiveData

import com.app.bart.model.ApiResponse
import com.app.bart.utils.NetworkResponse

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CancelWaitingListCallback(
    private val data: MutableLiveData<NetworkResponse<*>>) : Callback<ApiResponse<Any>> {

    override fun onFailure(call: Call<ApiResponse<Any>>?, t: Throwable?) {
        if (t is UnknownHostException) {
            data.value =
                NetworkResponse(4, t.message, t.message)
        } else {
            data.value = NetworkResponse(0, t?.message, t?.message)
        }
    }

    override fun onResponse(call: Call<ApiResponse<Any>>?, response: Response<ApiResponse<Any>>?) {
        if (response != null && response.isSuccessful) {
            // A null body or null data is posted as an empty string, so a success payload is never
            // null.
            val dataOfItem = (response.body() as ApiResponse<*>?)?.data ?: ""
            data.value = NetworkResponse(1, dataOfItem, "")
        } else {
            val errorResponse = response?.errorBody()?.string()
            data.value = NetworkResponse(3, errorResponse, response?.message())
        }
    }
}
