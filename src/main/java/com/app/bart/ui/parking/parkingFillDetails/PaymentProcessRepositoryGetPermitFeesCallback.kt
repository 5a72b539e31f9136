/*
 * Passes the result of a permit-fees call to the shared LiveData. Success posts status 1 with the
 * ResponseFeesPermitParking. A thrown UnknownHostException posts 4 and any other throwable posts
 * 0.
 */
package com.app.bart.ui.parking.parkingFillDetails

import androidx.lifecycle.MutableLiveData

import com.app.bart.model.ApiResponse
import com.app.bart.model.parking.ResponseFeesPermitParking
import com.app.bart.utils.NetworkResponse

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentProcessRepositoryGetPermitFeesCallback(
    private val data: MutableLiveData<NetworkResponse<*>>
) : Callback<ApiResponse<ResponseFeesPermitParking>> {
    override fun onFailure(call: Call<ApiResponse<ResponseFeesPermitParking>>, t: Throwable) {
        if (t is UnknownHostException) {
            data.value = NetworkResponse(4, t.message, t.message)
        } else {
            data.value = NetworkResponse(0, t.message, t.message)
        }
    }

    override fun onResponse(call: Call<ApiResponse<ResponseFeesPermitParking>>, response: Response<ApiResponse<ResponseFeesPermitParking>>) {
        if (response.isSuccessful) {
            // Null data is posted as null here, not replaced by an empty string as in the details
            // callback.
            data.value = NetworkResponse(
                1,
                (response.body() as ApiResponse<*>?)?.data as ResponseFeesPermitParking?,
                ""
            )
        } else {
            // The payload here is the integer HTTP status code and the message is the error body,
            // the reverse of the details callback, which posts the error body and HTTP message.
            data.value = NetworkResponse(
                3,
                response.code(),
                response.errorBody()?.string()
            )
        }
    }
}
