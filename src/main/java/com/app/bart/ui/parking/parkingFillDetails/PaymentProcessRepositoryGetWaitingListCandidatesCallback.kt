/*
 * Passes a waiting-list reply to the shared LiveData as a NetworkResponse. Success posts status 1
 * with the list of ResponseWaitingList entries. A non-2xx reply posts 3 with the error body and
 * HTTP message. A thrown UnknownHostException posts 4 and any other throwable posts 0.
 */
package com.app.bart.ui.parking.parkingFillDetails

import com.app.bart.model.parking.ResponseWaitingList
import androidx.lifecycle.MutableLiveData

import com.app.bart.model.ApiResponse
import com.app.bart.utils.NetworkResponse

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentProcessRepositoryGetWaitingListCandidatesCallback(
    private val data: MutableLiveData<NetworkResponse<*>>
) : Callback<ApiResponse<ArrayList<ResponseWaitingList>>> {
    override fun onFailure(call: Call<ApiResponse<ArrayList<ResponseWaitingList>>>, t: Throwable) {
        if (t is UnknownHostException) {
            data.value = NetworkResponse(4, t.message, t.message)
        } else {
            data.value = NetworkResponse(0, t.message, t.message)
        }
    }

    override fun onResponse(call: Call<ApiResponse<ArrayList<ResponseWaitingList>>>, response: Response<ApiResponse<ArrayList<ResponseWaitingList>>>) {
        if (response.isSuccessful) {
            // The list is posted as received, with no changes. A null body or null data posts an
            // empty string, not an empty list, so readers must handle both types.
            data.value = NetworkResponse(
                1,
                (response.body() as ApiResponse<*>?)?.data as ArrayList<*>? ?: "",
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
