/*
 * Reports the outcome of the employee-ID removal enqueued by
 * SavedClipperCardsRepository.deleteEmployeeId as one NetworkResponse on that method's LiveData,
 * which holds null until this runs. It unwraps the ResponseProfile from a 2xx body as status 1,
 * turns other replies into status 3 and turns thrown errors into 4 or 0.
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

class DeleteEmployeeIdCallback(private val data: MutableLiveData<NetworkResponse<Any>?>) :
    Callback<ApiResponse<ResponseProfile>> {
    override fun onFailure(call: Call<ApiResponse<ResponseProfile>>?, t: Throwable?) {
        // When t is null the check fails, so status 0 is set with null text in both message
        // fields.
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
            val res: Any = response1?.getData() ?: ""
            data.value = NetworkResponse(
                1,
                res,
                ""
            )
        } else {
            // errorBody().string() reads the whole error body, so the body can be consumed only
            // once per response.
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
