/*
 * Turns a permit-availability calendar reply into a result on the shared LiveData, choosing the
 * payload by permitType. For "DAILY" and "EV", the repository turns the data into a list of
 * disabled calendar days. An error reply for those types is rebuilt from startDate and still
 * posted with status 1. Every other type gets the raw data with status 1 on success, or status 3
 * with the error body on failure. A thrown UnknownHostException posts 4 and any other throwable
 * posts 0.
 */
package com.app.bart.ui.parking.parkingFillDetails

import androidx.lifecycle.MutableLiveData

import com.app.bart.model.ApiResponse
import com.app.bart.model.parking.ResponseCalendarAvailability
import com.app.bart.utils.NetworkResponse

import java.net.UnknownHostException
import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentProcessRepositoryGetPermitAvailabilityCalendarCallback(
    private val data: MutableLiveData<NetworkResponse<*>>,
    private val permitType: String,
    private val repository: PaymentProcessRepository,
    private val startDate: String
) : Callback<ApiResponse<ResponseCalendarAvailability>> {
    override fun onFailure(call: Call<ApiResponse<ResponseCalendarAvailability>>, t: Throwable) {
        if (t is UnknownHostException) {
            data.value = NetworkResponse(4, t.message, t.message)
        } else {
            data.value = NetworkResponse(0, t.message, t.message)
        }
    }

    override fun onResponse(call: Call<ApiResponse<ResponseCalendarAvailability>>, response: Response<ApiResponse<ResponseCalendarAvailability>>) {
        if (response.isSuccessful) {
            // Only the exact strings "DAILY" and "EV" take the conversion path. Any other value,
            // including a different case, posts the raw ResponseCalendarAvailability, which may be
            // null.
            if (permitType != "DAILY" && permitType != "EV") {
                data.value = NetworkResponse(
                    1,
                    (response.body() as ApiResponse<*>?)?.data as ResponseCalendarAvailability?,
                    ""
                )
            } else {
                // A new empty list is passed in for each reply, so every conversion starts with no
                // disabled dates.
                val listOfDisableDates = ArrayList<Calendar>()

                data.value = NetworkResponse(
                    1,
                    repository.getCalendarListOfDisableDates(
                        listOfDisableDates,
                        (response.body() as ApiResponse<*>?)?.data as ResponseCalendarAvailability?
                    ),
                    ""
                )
            }
        } else {
            // For DAILY or EV, a failed reply still gives status 1. Here the repository overload
            // takes startDate instead of server data.
            if (permitType == "DAILY" || permitType == "EV") {
                data.value = NetworkResponse(
                    1,
                    repository.getCalendarListOfDisableDates(
                        ArrayList(),
                        startDate
                    ),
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
}
