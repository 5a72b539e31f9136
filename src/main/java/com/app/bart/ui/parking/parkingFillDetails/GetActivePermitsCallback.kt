/*
 * Loads active permits, prepares each permit's date lists in place, then posts the list to the
 * shared LiveData with status 1. HTTP errors post the raw error body with 3, and failed calls post
 * the throwable message with 4 for UnknownHostException or 0 otherwise. The repository supplies
 * splitByMonth for grouping dates.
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

class GetActivePermitsCallback(
    private val data: MutableLiveData<NetworkResponse<*>>,
    private val repository: PaymentProcessRepository
) : Callback<ApiResponse<ArrayList<ResponsePermit>>> {

    override fun onFailure(call: Call<ApiResponse<ArrayList<ResponsePermit>>>?, t: Throwable?) {
        if (t is UnknownHostException) {
            data.value = NetworkResponse(4, t.message, t.message)
        } else {
            data.value = NetworkResponse(0, t?.message, t?.message)
        }
    }

    override fun onResponse(call: Call<ApiResponse<ArrayList<ResponsePermit>>>?, response: Response<ApiResponse<ArrayList<ResponsePermit>>>?) {
        if (response != null && response.isSuccessful) {
            (response.body() as ApiResponse<*>?)?.data?.apply {
                with(this as ArrayList<ResponsePermit>) {
                    this.forEach { responsePermit: ResponsePermit ->
                        val arrayList = responsePermit.dateRange?.split(",")
                        responsePermit.arrayListPermitDates = repository.splitByMonth(arrayList)
                        // The cancelled-dates list is reset first so that it holds exactly one
                        // copy of every date. With a null dateRange it stays empty.
                        responsePermit.arrayListCancelledDates = arrayListOf()
                        arrayList?.forEach { responsePermit.arrayListCancelledDates.add(it) }
                    }
                }
            }
            // The cast is unchecked. A null body or data posts an empty string instead of a list.
            val dataOfItem = (response.body() as ApiResponse<*>?)?.data as ArrayList<ResponsePermit>? ?: ""
            data.value = NetworkResponse(1, dataOfItem, "")
        } else {
            val errorResponse = response?.errorBody()?.string()
            data.value = NetworkResponse(3, errorResponse, response?.message())
        }
    }
}
