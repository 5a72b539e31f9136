/*
 * Converts a station list reply into StationResponse objects and posts them to the shared
 * LiveData. On success, each StationParking is mapped field by field into a StationResponse, and
 * the list is posted with status 1. A non-2xx reply posts 3 with the HTTP code and error body. A
 * thrown UnknownHostException posts 4 and any other throwable posts 0.
 */
package com.app.bart.ui.parking.parkingFillDetails

import androidx.lifecycle.MutableLiveData

import com.app.bart.model.ApiResponse
import com.app.bart.model.station.StationParking
import com.app.bart.model.station.StationResponse
import com.app.bart.utils.NetworkResponse

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentProcessRepositoryGetStationsCallback(private val data: MutableLiveData<NetworkResponse<*>>) : Callback<ApiResponse<ArrayList<StationParking>>> {
    override fun onFailure(call: Call<ApiResponse<ArrayList<StationParking>>>, t: Throwable) {
        if (t is UnknownHostException) {
            data.value = NetworkResponse(4, t.message, t.message)
        } else {
            data.value = NetworkResponse(0, t.message, t.message)
        }
    }

    override fun onResponse(call: Call<ApiResponse<ArrayList<StationParking>>>, response: Response<ApiResponse<ArrayList<StationParking>>>) {
        if (response.isSuccessful) {
            // This stays null unless the body has data, so a null body or null data posts an empty
            // list, not null or an empty string.
            var stationResponse: List<StationResponse>? = null

            val response1 = response.body() as ApiResponse<*>?
            response1?.data?.run {
                // map keeps the order and count of the input, so every StationParking, including a
                // null one, gives one StationResponse.
                stationResponse = (this as ArrayList<StationParking?>).map {
                    // A null element or null stationCode gives id 0L, and a null element gives
                    // null for every other field. The fields copy one to one, for example
                    // purse_fee from purseFess and purse_discount_amount from purseDiscount.
                    StationResponse(
                        it?.stationCode?.toLong() ?: 0L,
                        name = it?.stationName,
                        gtfs_latitude = it?.latitude,
                        gtfs_longitude = it?.longitude,
                        daily_fee = it?.fees,
                        payment_message = it?.paymentMessage,
                        purse_fee = it?.purseFess,
                        purse_discount_amount = it?.purseDiscount,
                        has_waitlist = it?.hasWaitlist,
                        permit_fee = it?.permitFee
                    )
                }
            }

            data.value = NetworkResponse(
                1,
                stationResponse ?: ArrayList(),
                ""
            )
        } else {
            // The payload is the integer HTTP status code and the message is the error body, the
            // same form the fees callback uses.
            data.value = NetworkResponse(
                3,
                response.code(),
                response.errorBody()?.string()
            )
        }
    }
}
