/*
 * Maps a parking status request onto the shared LiveData. Success posts the ResponseParkingStatus
 * with status 1, an HTTP error posts the raw error body and message with 3, and a failed call
 * posts its throwable message with 4 for UnknownHostException or 0 otherwise.
 */
package com.app.bart.ui.parking.parkingFillDetails

import androidx.lifecycle.MutableLiveData

import com.app.bart.model.ApiResponse
import com.app.bart.model.parking.ResponseParkingStatus
import com.app.bart.utils.NetworkResponse

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckStatusParkingCallback(
    private val data: MutableLiveData<NetworkResponse<*>>) : Callback<ApiResponse<ResponseParkingStatus>> {

    override fun onFailure(call: Call<ApiResponse<ResponseParkingStatus>>?, t: Throwable?) {
        if (t is UnknownHostException) {
            data.value = NetworkResponse(4, t.message, t.message)
        } else {
            data.value = NetworkResponse(0, t?.message, t?.message)
        }
    }

    override fun onResponse(call: Call<ApiResponse<ResponseParkingStatus>>?, response: Response<ApiResponse<ResponseParkingStatus>>?) {
        if (response != null && response.isSuccessful) {
            // With a null body the cast yields null, and status 1 is still posted, so a successful
            // call can carry no payload at all.
            val dataOfItem = (response.body() as ApiResponse<*>?)?.data as ResponseParkingStatus?
            data.value = NetworkResponse(1, dataOfItem, "")
        } else {
            // response may be null here, in which case both the error text and the message are
            // null.
            val errorResponse = response?.errorBody()?.string()
            data.value = NetworkResponse(3, errorResponse, response?.message())
        }
    }
}
