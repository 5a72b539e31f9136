/*
 * Reports the result of a carpool ID check on the shared LiveData, and never reads the response
 * body. A successful check hands back, with status 1, the StallData given at construction.
 */
package com.app.bart.ui.parking.parkingFillDetails

import androidx.lifecycle.MutableLiveData

import com.app.bart.model.parking.StallData
import com.app.bart.utils.NetworkResponse

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckCarpoolIdCallback(
    private val data: MutableLiveData<NetworkResponse<*>>,
    private val stallData: StallData) : Callback<Any> {

    /**
     * Status 4 marks UnknownHostException and 0 any other throwable, and both put the message in
     * two fields.
     */
    override fun onFailure(call: Call<Any>, t: Throwable) {
        if (t is UnknownHostException) {
            data.value = NetworkResponse(4, t.message, t.message)
        } else {
            data.value = NetworkResponse(0, t.message, t.message)
        }
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if (response.isSuccessful) {
            data.value = NetworkResponse(1, stallData, "")

        } else {
            // errorBody().string() drains the error stream, which OkHttp lets you read only once.
            data.value =
                NetworkResponse(3, response.errorBody()?.string(), response.message())
        }
    }

}
