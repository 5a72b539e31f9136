/*
 * Handles the preview of a permit cancellation. On success it takes the refund fee from the
 * ResponsePreviewCancel body and attaches it to a copy of the reservation given at construction,
 * then posts that with status 1. HTTP errors post status 3 and failed calls post 4 for
 * UnknownHostException or 0 otherwise.
 */
package com.app.bart.ui.parking.parkingFillDetails

import androidx.lifecycle.MutableLiveData

import com.app.bart.model.ApiResponse
import com.app.bart.model.parking.ResponsePermitReservation
import com.app.bart.model.parking.ResponsePreviewCancel
import com.app.bart.utils.NetworkResponse

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeletePreviewPermitCallback(
    private val data: MutableLiveData<NetworkResponse<*>>,
    private val dataPermitReservation: ResponsePermitReservation?) : Callback<ApiResponse<ResponsePreviewCancel>> {

    override fun onFailure(call: Call<ApiResponse<ResponsePreviewCancel>>?, t: Throwable?) {
        if (t is UnknownHostException) {
            data.value = NetworkResponse(4, t.message, t.message)
        } else {
            data.value = NetworkResponse(0, t?.message, t?.message)
        }
    }

    override fun onResponse(call: Call<ApiResponse<ResponsePreviewCancel>>?, response: Response<ApiResponse<ResponsePreviewCancel>>?) {
        if (response != null && response.isSuccessful) {
            val dataOfItem = (response.body() as ApiResponse<*>?)?.data as ResponsePreviewCancel?
            val tempData = dataPermitReservation?.copy()
            // If the body or its data is null, refundCharge is set to null rather than left as it
            // was.
            tempData?.refundCharge = dataOfItem?.refundFees
            // With no reservation at construction, status 1 is still posted, but with an empty
            // string as the payload.
            data.value = NetworkResponse(1, tempData ?: "", "")
        } else {
            val errorResponse = response?.errorBody()?.string()
            data.value = NetworkResponse(3, errorResponse, response?.message())
        }
    }
}
