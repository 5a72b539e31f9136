/*
 * Reads a permit-history reply and posts the result to the shared LiveData. On success, each
 * permit's comma-separated dateRange is split first. The repository's month grouping of those
 * dates and a flat list of them are both stored on the permit. The body's list is then posted with
 * status 1. A non-2xx reply posts status 3, an UnknownHostException posts 4 and any other
 * throwable posts 0.
 */
package com.app.bart.ui.parking.parkingFillDetails

import androidx.lifecycle.MutableLiveData

import com.app.bart.model.ApiResponse
import com.app.bart.model.parking.ResponsePermit
import com.app.bart.utils.NetworkResponse

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentProcessRepositoryGetHistoryPermitsCallback(
    private val data: MutableLiveData<NetworkResponse<*>>,
    private val repository: PaymentProcessRepository
) : Callback<ApiResponse<ArrayList<ResponsePermit>>> {
    /**
     * data.value is set directly, which LiveData allows only on the main thread; on Android,
     * Retrofit runs enqueued callbacks there.
     */
    override fun onFailure(call: Call<ApiResponse<ArrayList<ResponsePermit>>>, t: Throwable) {
        if (t is UnknownHostException) {
            data.value = NetworkResponse(4, t.message, t.message)
        } else {
            data.value = NetworkResponse(0, t.message, t.message)
        }
    }

    override fun onResponse(call: Call<ApiResponse<ArrayList<ResponsePermit>>>, response: Response<ApiResponse<ArrayList<ResponsePermit>>>) {
        if (response.isSuccessful) {
            val apiResponse = response.body() as ApiResponse<*>?

            apiResponse?.run {
                val permits = apiResponse.data as java.util.ArrayList<ResponsePermit>?

                permits?.run {
                    for (permit in this) {
                        // A dateRange of "a,b" gives ["a","b"]. A null dateRange leaves arr null,
                        // so splitByMonth receives null and the list built below stays empty.
                        val arr = permit.dateRange?.split(",")
                        permit.arrayListPermitDates = repository.splitByMonth(arr)
                        // The loop copies every split string, so arrayListCancelledDates starts
                        // with the same entries that went into splitByMonth.
                        val arr1 = ArrayList<String>()
                        if (arr != null) {
                            for (i in arr) {
                                arr1.add(i)
                            }
                        }
                        permit.arrayListCancelledDates = arr1
                    }
                }
            }

            // The same body is read again, so the posted permits carry the date lists set above. A
            // null body or null data posts an empty string instead of a list.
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
