/*
 * Passes a station-stalls reply to the shared LiveData. Success posts status 1 with the
 * StationStall data, which may be null. A non-2xx reply posts 3 with the error body and HTTP
 * message. A thrown UnknownHostException posts 4 and any other throwable posts 0.
 */
package com.app.bart.ui.parking.parkingFillDetails

import androidx.lifecycle.MutableLiveData

import com.app.bart.model.ApiResponse
import com.app.bart.model.station.StationStall
import com.app.bart.utils.NetworkResponse

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentProcessRepositoryGetStationStallsCallback(
    private val data: MutableLiveData<NetworkResponse<*>>
) : Callback<ApiResponse<StationStall>> {
    override fun onFailure(call: Call<ApiResponse<StationStall>>, t: Throwable) {
        if (t is UnknownHostException) {
            data.value = NetworkResponse(4, t.message, t.message)
        } else {
            data.value = NetworkResponse(0, t.message, t.message)
        }
    }

    override fun onResponse(call: Call<ApiResponse<StationStall>>, response: Response<ApiResponse<StationStall>>) {
        if (response.isSuccessful) {
            // A null body or null data is posted as null, with no empty-string fallback.
            data.value = NetworkResponse(
                1,
                (response.body() as ApiResponse<*>?)?.data as StationStall?,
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
