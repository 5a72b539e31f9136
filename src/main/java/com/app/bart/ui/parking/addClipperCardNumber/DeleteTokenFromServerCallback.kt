/*
 * Reports the outcome of the payment-token delete enqueued by
 * SavedClipperCardsRepository.deleteTokenFromServer, replacing the status-2 value that method
 * seeds. The body type is Any and is never read, so success is judged by the HTTP code alone.
 */
package com.app.bart.ui.parking.addClipperCardNumber

import androidx.lifecycle.MutableLiveData
import com.app.bart.utils.NetworkResponse
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeleteTokenFromServerCallback(private val data: MutableLiveData<NetworkResponse<Any>?>) :
    Callback<Any> {
    override fun onFailure(call: Call<Any>?, t: Throwable?) {
        if (t is UnknownHostException) {
            data.value =
                NetworkResponse(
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

    override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
        if (response != null && response.isSuccessful) {
            // Any 2xx reply, whatever its body holds, yields the fixed payload "success".
            data.value =
                NetworkResponse(1, "success", "")
        } else {
            // A null response also lands here, giving status 3 with nulls in both text fields.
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
