/*
 * Turns the result of the employee-ID update that SavedClipperCardsRepository.addEmployeeId
 * enqueues into one NetworkResponse on the LiveData that method returns. Retrofit calls one of the
 * two methods per call, so observers get a single value from here: 4 or 0 for a thrown error, 1
 * for a 2xx reply, 3 for any other reply.
 */
package com.app.bart.ui.parking.addClipperCardNumber

import androidx.lifecycle.MutableLiveData
import com.app.bart.model.ApiResponse
import com.app.bart.model.parking.ResponseProfile
import com.app.bart.utils.NetworkResponse
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddEmployeeIdCallback(private val data: MutableLiveData<NetworkResponse<Any>?>) :
    Callback<ApiResponse<ResponseProfile>> {
    override fun onFailure(call: Call<ApiResponse<ResponseProfile>>?, t: Throwable?) {
        // Only an UnknownHostException gets status 4; any other throwable, or a null one, gets
        // status 0.
        if (t is UnknownHostException) {
            data.value = NetworkResponse(
                4,
                t.message,
                t.message
            )
        } else {
            data.value = NetworkResponse(
                0,
                t?.message,
                t?.message
            )
        }
    }

    override fun onResponse(
        call: Call<ApiResponse<ResponseProfile>>?,
        response: Response<ApiResponse<ResponseProfile>>?
    ) {
        if (response != null && response.isSuccessful) {
            val response1 = response.body()
            // A 2xx reply with a null body or null data still counts as success, for example
            // NetworkResponse(1, "", "").
            val res: Any = response1?.getData() ?: ""
            data.value = NetworkResponse(
                1,
                res,
                ""
            )
        } else {
            val errStr = response?.errorBody()?.string()
            data.value =
                NetworkResponse(
                    3,
                    errStr,
                    response?.message()
                )
        }
    }
}
