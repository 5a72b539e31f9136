/*
 * Wraps parking-related REST calls (transaction history, report PDFs, warning history, parking
 * status, carpool joining and saved cards) so that each call's result arrives through a LiveData.
 * Every public method builds a fresh MutableLiveData, starts an asynchronous Retrofit call and
 * returns at once; the enqueued callback later replaces the value with a success, HTTP-error or
 * transport-failure NetworkResponse. Callers observe the returned object rather than waiting for a
 * return value. No state is shared between calls apart from the singleton instance and the stored
 * API token, which is read from PrefsManager on each call.
 */
package com.app.bart.ui.parking.transactionHistory

import androidx.lifecycle.MutableLiveData
import com.app.bart.model.ApiResponse
import com.app.bart.model.parking.ResponseParkingStatus
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.model.parking.ResponseTransactionHistory
import com.app.bart.model.parking.UserCarpoolResponse
import com.app.bart.network.RetrofitClient
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.getToken
import java.net.UnknownHostException
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// NetworkResponse status codes used here: 2 loading, 1 success, 3 failed response,
// 4 unknown host, 0 error, 6 empty page.
class TransactionHistoryRepository {


    /**
     * Lazily created single instance shared by all callers; the repository itself holds no
     * per-call state.
     */
    companion object {
        /**
         * Volatile makes a write to instance from one thread visible to others, which the unlocked
         * first check in getInstance relies on.
         */
        @Volatile
        private var instance: TransactionHistoryRepository? = null

        /**
         * Double-checked locking: the common path returns without locking, and only the first
         * concurrent callers enter the synchronized block, where the second null check stops a
         * second instance from being built.
         */
        fun getInstance(): TransactionHistoryRepository {
            return instance ?: synchronized(this) {
                instance ?: TransactionHistoryRepository().also { instance = it }
            }
        }

    }

    /**
     * Fetches one page of up to 20 transactions; skip is sent as the offset, so a caller paging
     * forward would pass 0, 20, 40 and so on, while programType, filter and transactionType go
     * through as the type, paymentType and transactionType query values.
     */
    fun getHistory(
        programType: String, sortOrder: String, skip: Long, filter: String,
        transactionType: String
    ): MutableLiveData<NetworkResponse<*>> {
        // The token is read on each call rather than cached, so a token saved after login is
        // picked up by the next request; a missing preference falls back to an empty string before
        // getToken is applied.
        val token: String =getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        val data = MutableLiveData<NetworkResponse<*>>()
        // Setting value directly (not postValue) emits the loading state synchronously, so this
        // method must be called on the main thread, as LiveData setValue requires.
        data.value = NetworkResponse(2, null, "")
        val response: Call<ResponseTransactionHistory> = RetrofitClient.getApi(
            "parking_base_url"
        ).getTransactionReport(
            token,
            type = programType,
            limit = 20,
            skip = skip,
            sortOrder = sortOrder,
            paymentType = filter,
            transactionType = transactionType
        )
        // On Android, Retrofit runs enqueue callbacks on the main thread, which is why the
        // callbacks below can assign data.value directly.
        response.enqueue(object : Callback<ResponseTransactionHistory> {
            override fun onResponse(
                call: Call<ResponseTransactionHistory>,
                response: Response<ResponseTransactionHistory>
            ) {
                // A successful HTTP status is reported as success even if the body is null; the
                // raw body object is passed through unchanged.
                if (response != null && response.isSuccessful) {
                    data.value =
                        NetworkResponse(1, response.body(), "")
                } else {
                    // The error body is read as a string here; an OkHttp ResponseBody can be read
                    // only once, so it is no longer available afterwards.
                    data.value = NetworkResponse(
                        3,
                        response?.errorBody()?.string(),
                        response?.message()
                    )
                }
            }

            override fun onFailure(call: Call<ResponseTransactionHistory>, t: Throwable) {
                // UnknownHostException, which is raised when the host name cannot be resolved, for
                // example with no connectivity, is given its own code so the UI can tell it apart
                // from other failures.
                if (t is UnknownHostException) {
                    data.value = NetworkResponse(
                        4,
                        t.message,
                        t.message
                    )
                } else {
                    data.value = NetworkResponse(
                        0,
                        t.message,
                        t.message
                    )
                }
            }
        })
        // Returned before the request completes; observers first see the loading state and then
        // exactly one final result.
        return data
    }

    /**
     * Requests a report in PDF form for a date range with the same paging and filter values as
     * getHistory, and hands back the raw response stream rather than a parsed model.
     */
    fun getPDFFileBuffer(
        sortOrder: String,
        skip: Long,
        filter: String,
        transactionType: String,
        date_from: String,
        date_to: String
    ): MutableLiveData<NetworkResponse<Any>> {
        val token: String =
            getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        val data = MutableLiveData<NetworkResponse<Any>>()
        data.value = NetworkResponse(2, null, "")
        val response: Call<ResponseBody> = RetrofitClient.getApi(
             "parking_base_url"
        ).getPDFFile(
            token,
            limit = 20,
            skip = skip,
            sortOrder = sortOrder,
            paymentType = filter,
            transactionType = transactionType,
            date_from = date_from,
            date_to = date_to
        )
        // The ResponseBody is passed to the observer unread, so the observer has to read the file
        // bytes from it.
        response.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response != null && response.isSuccessful) {
                    data.value =
                        NetworkResponse(1, response.body(), "")
                } else {
                    data.value = NetworkResponse(
                        3,
                        response?.errorBody()?.string(),
                        response?.message()
                    )
                }
            }

            override fun onFailure(
                call: Call<ResponseBody>,
                t: Throwable
            ) {
                if (t is UnknownHostException) {
                    data.value = NetworkResponse(
                        4,
                        t.message,
                        t.message
                    )
                } else {
                    data.value = NetworkResponse(
                        0,
                        t.message,
                        t.message
                    )
                }
            }
        })
        return data
    }

    /**
     * Loads one page of up to 20 parking warnings and, unlike the other calls, separates an empty
     * result from a filled one.
     */
    fun getParkingWarningHistory(
        skip: Long,
        sort: String
    ): MutableLiveData<NetworkResponse<*>> {
        val token: String =
            getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        val data = MutableLiveData<NetworkResponse<*>>()
        data.value = NetworkResponse(2, null, "")
        val response: Call<ResponseTransactionHistory> = RetrofitClient.getApi(
            "parking_base_url"
        ).getParkingWarningReport(
            token,
            limit = 20,
            skip = skip,
            sortOrder = sort
        )
        response.enqueue(object : Callback<ResponseTransactionHistory> {
            override fun onResponse(
                call: Call<ResponseTransactionHistory>,
                response: Response<ResponseTransactionHistory>
            ) {
                if (response != null && response.isSuccessful) {
                    // A null data list and an empty list are treated alike; for example, a body
                    // with data = [] is reported with code 6 instead of 1, so the screen can show
                    // an empty state.
                    if (response.body()?.data == null || response.body()?.data!!
                            .isEmpty()
                    ) {
                        data.value =
                            NetworkResponse(6, response.body(), "")
                    } else {
                        data.value =
                            NetworkResponse(1, response.body(), "")
                    }
                } else {
                    data.value = NetworkResponse(
                        3,
                        response?.errorBody()?.string(),
                        response?.message()
                    )
                }
            }

            override fun onFailure(call: Call<ResponseTransactionHistory>, t: Throwable) {
                if (t is UnknownHostException) {
                    data.value = NetworkResponse(
                        4,
                        t.message,
                        t.message
                    )
                } else {
                    data.value = NetworkResponse(
                        0,
                        t.message,
                        t.message
                    )
                }
            }
        })
        return data
    }

    /**
     * Checks parking status for a date, choosing the authenticated or anonymous endpoint by
     * whether the map has an "sso_id" key; the value stored under that key is never read.
     */
    fun checkStatusParking(
        date: String,
        ssoIdMap: HashMap<String, String>
    ): MutableLiveData<NetworkResponse<*>> {
        val data = MutableLiveData<NetworkResponse<*>>()
        data.value = NetworkResponse(2, null, "")
        val response: Call<ApiResponse<ResponseParkingStatus>>
        // Only the authenticated branch reads the token, so an anonymous status check works
        // without any stored token.
        if (ssoIdMap.containsKey("sso_id")) {
            val token: String =
                getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
            response = RetrofitClient.getApi(
                "parking_base_url"
            ).getParkingStatusAuth(token, date)
        } else {
            response = RetrofitClient.getApi( "parking_base_url")
                .getParkingStatus(date)
        }

        response.enqueue(object : Callback<ApiResponse<ResponseParkingStatus>> {
            override fun onResponse(
                call: Call<ApiResponse<ResponseParkingStatus>>,
                response: Response<ApiResponse<ResponseParkingStatus>>
            ) {
                // The ApiResponse wrapper is unwrapped with getData(), so observers receive only
                // the parking status model, or null if the body or its data is missing.
                if (response != null && response.isSuccessful) {
                    data.value =
                        NetworkResponse(
                            1,
                            response.body()?.getData(),
                            ""
                        )
                } else {
                    data.value = NetworkResponse(
                        3,
                        response?.errorBody()?.string(),
                        response?.message()
                    )
                }
            }

            override fun onFailure(
                call: Call<ApiResponse<ResponseParkingStatus>>,
                t: Throwable
            ) {
                if (t is UnknownHostException) {
                    data.value = NetworkResponse(
                        4,
                        t.message,
                        t.message
                    )
                } else {
                    data.value = NetworkResponse(
                        0,
                        t.message,
                        t.message
                    )
                }
            }
        })
        return data
    }


    /**
     * Sends a join-carpool request for the signed-in user and emits the unwrapped
     * UserCarpoolResponse on success.
     */
    fun joinCarpool(): MutableLiveData<NetworkResponse<*>> {
        val data = MutableLiveData<NetworkResponse<*>>()
        data.value = NetworkResponse(2, null, "")
        val token: String =
            getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        // Uses the same loading, success, error and failure code mapping as the other calls in
        // this class.
        val response: Call<ApiResponse<UserCarpoolResponse>>
        response = RetrofitClient.getApi(
            "parking_base_url"
        ).joinCarpool(token)
        response.enqueue(object : Callback<ApiResponse<UserCarpoolResponse>> {
            override fun onResponse(
                call: Call<ApiResponse<UserCarpoolResponse>>,
                response: Response<ApiResponse<UserCarpoolResponse>>
            ) {
                if (response != null && response.isSuccessful) {
                    data.value =
                        NetworkResponse(
                            1,
                            response.body()?.getData(),
                            ""
                        )
                } else {
                    data.value = NetworkResponse(
                        3,
                        response?.errorBody()?.string(),
                        response?.message()
                    )
                }
            }

            override fun onFailure(
                call: Call<ApiResponse<UserCarpoolResponse>>,
                t: Throwable
            ) {
                if (t is UnknownHostException) {
                    data.value = NetworkResponse(
                        4,
                        t.message,
                        t.message
                    )
                } else {
                    data.value = NetworkResponse(
                        0,
                        t.message,
                        t.message
                    )
                }
            }
        })
        return data
    }

    /**
     * Fetches the user's saved payment entries and filters them before emitting; no loading state
     * is set first, so observers see nothing until the callback runs.
     */
    fun getLicensePlates(): MutableLiveData<NetworkResponse<*>> {
        val data = MutableLiveData<NetworkResponse<*>>()
        val token: String =
            getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        val response: Call<ApiResponse<ResponseSavedCards>>
        response = RetrofitClient.getApi( "parking_base_url").getUserSavedCards(token)
        response.enqueue(object : Callback<ApiResponse<ResponseSavedCards>> {
            override fun onResponse(
                call: Call<ApiResponse<ResponseSavedCards>>,
                response: Response<ApiResponse<ResponseSavedCards>>
            ) {
                // The list is filtered in place on the parsed body before it is wrapped, so the
                // emitted object already lacks the removed entries.
                if (response != null && response.isSuccessful) {
                    // Purse entries are not license plates
                    response.body()?.getData()?.paymentTokens?.removeAll { it.cardType == "Purse" }
                    // If the body or its data is null, an empty string is emitted with the success
                    // code, so observers must check the payload type before casting.
                    data.value =
                        NetworkResponse(
                            1,
                            response.body()?.getData() ?: "",
                            ""
                        )
                } else {
                    // A server error (HTTP 500) is reported with the generic error code 0, the
                    // same code as a non-DNS transport failure; any other unsuccessful status gets
                    // code 3.
                    if (response.code() == 500) {
                        data.value = NetworkResponse(
                            0,
                            response.errorBody()?.string(),
                            response.message()
                        )
                    } else {
                        data.value = NetworkResponse(
                            3,
                            response?.errorBody()?.string(),
                            response?.message()
                        )
                    }


                }
            }

            override fun onFailure(
                call: Call<ApiResponse<ResponseSavedCards>>,
                t: Throwable
            ) {
                // Transport failures follow the same split as in the other methods: unresolved
                // host gives code 4, anything else gives code 0, with the exception message as
                // both payload and message.
                if (t is UnknownHostException) {
                    data.value = NetworkResponse(
                        4,
                        t.message,
                        t.message
                    )
                } else {
                    data.value = NetworkResponse(
                        0,
                        t.message,
                        t.message
                    )
                }
            }
        })
        return data
    }
}
