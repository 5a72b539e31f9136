/*
 * Handles the saved-cards fetch enqueued by SavedClipperCardsRepository.getSavedCards, filtering
 * the card list before publishing it. On a 2xx reply it edits the ResponseSavedCards inside the
 * body in place and then publishes that same object with status 1. Other replies give status 3,
 * and thrown errors give 4 or 0.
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

class GetSavedCardsCallback(private val data: MutableLiveData<NetworkResponse<Any>?>) :
    Callback<ApiResponse<ResponseSavedCards>> {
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
            // Purse cards are not offered as saved payment cards
            response1?.getData()?.paymentTokens?.removeAll { it.cardType == "Purse" }

            // body() returns the same parsed object as before, so this already lacks Purse
            // entries; for example, tokens typed A, Purse, B leave A, B.
            val response2 = response.body()
            val res: Any = response2?.getData() ?: ""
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
