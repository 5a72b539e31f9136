/*
 * Passes a saved-cards reply to the shared LiveData. On success, the token list is filtered before
 * the ResponseSavedCards is posted with status 1. A non-2xx reply posts 3 with the error body and
 * HTTP message. A thrown UnknownHostException posts 4 and any other throwable posts 0.
 */
package com.app.bart.ui.parking.parkingFillDetails

import androidx.lifecycle.MutableLiveData

import com.app.bart.model.ApiResponse
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.utils.NetworkResponse

import java.net.UnknownHostException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentProcessRepositoryGetSavedCardsCallback(
    private val data: MutableLiveData<NetworkResponse<*>>
) : Callback<ApiResponse<ResponseSavedCards>> {
    override fun onFailure(call: Call<ApiResponse<ResponseSavedCards>>, t: Throwable) {
        if (t is UnknownHostException) {
            data.value = NetworkResponse(4, t.message, t.message)
        } else {
            data.value = NetworkResponse(0, t.message, t.message)
        }
    }

    override fun onResponse(call: Call<ApiResponse<ResponseSavedCards>>, response: Response<ApiResponse<ResponseSavedCards>>) {
        // removeAll edits the body's own paymentTokens list, so the object posted below is already
        // filtered. A null body, data or token list skips the filter.
        if (response.isSuccessful) {
            (response.body() as ApiResponse<*>?)?.data?.run {
                (this as ResponseSavedCards?)?.paymentTokens?.run {
                    this.removeAll { it.cardType == "Purse" } // purse cards are left out of the list
                }
            }

            // A null body or null data posts an empty string with status 1.
            data.value = NetworkResponse(
                1,
                (response.body() as ApiResponse<*>?)?.data as ResponseSavedCards? ?: "",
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
