/*
 * Publishes the reply to the payment-token add enqueued by
 * SavedClipperCardsRepository.savedTokenToServer, overwriting the status-2 value that method
 * seeds. The returned ResponseSavedCards is forwarded unfiltered with status 1, unlike
 * GetSavedCardsCallback, which first drops Purse entries.
 */
package com.app.bart.ui.parking.addClipperCardNumber

import androidx.lifecycle.MutableLiveData
import com.app.bart.model.ApiResponse
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.utils.NetworkResponse
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SavedTokenToServerCallback(private val data: MutableLiveData<NetworkResponse<Any>?>) :
    Callback<ApiResponse<ResponseSavedCards>> {
    /**
     * A thrown error carries the throwable's message in both text fields; UnknownHostException
     * maps to 4 and everything else to 0.
     */
    override fun onFailure(call: Call<ApiResponse<ResponseSavedCards>>?, t: Throwable?) {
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
        call: Call<ApiResponse<ResponseSavedCards>>?,
        response: Response<ApiResponse<ResponseSavedCards>>?
    ) {
        if (response != null && response.isSuccessful) {
            val response1 = response.body()
            val res: Any =
                response1?.getData() ?: ""
            data.value = NetworkResponse(
                1,
                res,
                ""
            )
        } else {
            // A non-2xx reply gives status 3 with the error body text and the HTTP reason phrase;
            // a null response yields nulls in both.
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
