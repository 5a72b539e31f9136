/*
 * Passes the result of a permit-details call to the shared LiveData as a NetworkResponse. Success
 * posts status 1 with the ResponsePermitDetails. A non-2xx reply posts 3 with the error body text
 * and HTTP message. A thrown failure posts 4 for UnknownHostException and 0 for anything else.
 */
package com.app.bart.ui.parking.parkingFillDetails

import androidx.lifecycle.MutableLiveData

import com.app.bart.model.ApiResponse
import com.app.bart.model.parking.ResponsePermitDetails
import com.app.bart.utils.NetworkResponse

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentProcessRepositoryGetPermitDetailsCallback(
    private val data: MutableLiveData<NetworkResponse<*>>
) : Callback<ApiResponse<ResponsePermitDetails>> {
    override fun onFailure(call: Call<ApiResponse<ResponsePermitDetails>>, t: Throwable) {
        if (t is UnknownHostException) {
            data.value = NetworkResponse(4, t.message, t.message)
        } else {
            data.value = NetworkResponse(0, t.message, t.message)
        }
    }

    override fun onResponse(call: Call<ApiResponse<ResponsePermitDetails>>, response: Response<ApiResponse<ResponsePermitDetails>>) {
        if (response.isSuccessful) {
            // When the body or its data is null, an empty string is posted in place of the
            // details, still with status 1.
            data.value = NetworkResponse(
                1,
                (response.body() as ApiResponse<*>?)?.data as ResponsePermitDetails? ?: "",
                ""
            )
        } else {
            data.value = NetworkResponse(
                3,
                response.errorBody()?.string(),
                response.message()
            )
        }
    }
}
