/*
 * Delivers the client token string fetched by SavedClipperCardsRepository.getClientToken to the
 * LiveData that method has already set to status 2. A 2xx reply yields the token unwrapped from
 * ApiResponse<String> with status 1; a non-2xx reply gives status 3 with the raw error body and
 * HTTP reason phrase; a thrown error gives 4 or 0.
 */
package com.app.bart.ui.parking.addClipperCardNumber

import androidx.lifecycle.MutableLiveData
import com.app.bart.model.ApiResponse
import com.app.bart.utils.NetworkResponse
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetClientTokenCallback(private val data: MutableLiveData<NetworkResponse<Any>?>) :
    Callback<ApiResponse<String>> {
    override fun onFailure(call: Call<ApiResponse<String>>?, t: Throwable?) {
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
        call: Call<ApiResponse<String>>?,
        response: Response<ApiResponse<String>>?
    ) {
        if (response != null && response.isSuccessful) {
            val response1 = response.body()
            // A missing body or token becomes an empty string, so observers cannot tell it apart
            // from an empty token.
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
