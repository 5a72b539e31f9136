/*
 * Wraps the parking API's saved-card, licence-plate, email and migration-confirmation calls, each
 * returning a fresh MutableLiveData that callers observe for the outcome. Every method reads the
 * API token from PrefsManager and passes it through getToken. It then sets status code 2
 * synchronously, enqueues a Retrofit call on the client for "parking_base_url", and later replaces
 * the value from the callback with code 1, 3, 4 or 0. No state is shared between calls apart from
 * the single instance kept in the companion object. The first value is assigned with setValue
 * before returning, so each method must be called on the main thread.
 */
package com.app.bart.ui.parking.addLicenceNumber

import androidx.lifecycle.MutableLiveData
import com.app.bart.model.ApiResponse
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.model.parking.VechileInfoForLicence
import com.app.bart.network.RetrofitClient
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.getToken
import com.google.gson.JsonObject
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no fields. All per-request state lives in the LiveData each method creates, so overlapping
 * requests never overwrite one another's results.
 */
class SavedLicenceCardsRepository {


    /**
     * Fetches saved payment cards, strips Purse entries from paymentTokens, and publishes the
     * filtered ResponseSavedCards as the code 1 payload.
     */
    fun getLicensePlates(): MutableLiveData<NetworkResponse<*>> {
        // A new object is made on each call, so observers of an earlier call's LiveData never see
        // this request's result.
        val liveData = MutableLiveData<NetworkResponse<*>>()
        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        // Set before the request starts, so an observer attached right after return sees code 2
        // first and the final code once the callback runs.
        liveData.value = NetworkResponse(2, null, "")
        // enqueue runs the request off the calling thread. On Android, Retrofit delivers
        // onResponse and onFailure on the main thread, which is why the callbacks can assign
        // liveData.value directly instead of using postValue.
        RetrofitClient.getApi("parking_base_url").getUserSavedCards(token).enqueue(object :
            Callback<ApiResponse<ResponseSavedCards>?> {
            override fun onResponse(call: Call<ApiResponse<ResponseSavedCards>?>?, response: Response<ApiResponse<ResponseSavedCards>?>?) {
                // isSuccessful covers HTTP 200 to 299. Any other status, or a null response, falls
                // through to code 3.
                if (response != null && response.isSuccessful) {
                    // Purse-type cards are dropped from the saved card list
                    (response.body() as ApiResponse<ResponseSavedCards>?)?.getData()?.paymentTokens?.removeAll {
                        it.cardType == "Purse"
                    }
                    // body() returns the same object that removeAll just edited, so the payload
                    // carries the filtered list. If the body or its data is null, the empty String
                    // fallback keeps the code 1 payload non-null.
                    liveData.value =
                        NetworkResponse(
                            1,
                            (response.body() as ApiResponse<ResponseSavedCards>?)?.getData() ?: "",
                            ""
                        )
                } else {
                    // errorBody().string() consumes the error stream, which can be read only once,
                    // so it must not be read anywhere else for this response. message() supplies
                    // the HTTP status text as the message.
                    liveData.value =
                        NetworkResponse(
                            3,
                            response?.errorBody()?.string(),
                            response?.message()
                        )
                }
            }

            override fun onFailure(call: Call<ApiResponse<ResponseSavedCards>?>?, t: Throwable?) {
                // UnknownHostException, thrown when the host name cannot be resolved, gets code 4
                // so callers can tell it apart from other I/O or conversion failures, which get
                // code 0. Both cases put the throwable's message in the payload and the message
                // slots.
                if (t is UnknownHostException) {
                    liveData.value =
                        NetworkResponse(4, t.message, t.message)
                } else {
                    liveData.value = NetworkResponse(0, t?.message, t?.message)
                }
            }
        })
        // Returned before the request completes. Only the callback fills in the final value.
        return liveData
    }

    /**
     * Sends the whole VechileInfoForLicence, which may be null, to saveLicenceInfo. Result
     * handling matches getLicensePlates, except that nothing is filtered and the untyped data
     * becomes the code 1 payload.
     */
    fun addLicencePlate(requestLicence: VechileInfoForLicence?): MutableLiveData<NetworkResponse<*>> {
        val liveData = MutableLiveData<NetworkResponse<*>>()
        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        // Code 2 is set before enqueueing, as in every method here, so observers always see at
        // least two values.
        liveData.value = NetworkResponse(2, null, "")
        RetrofitClient.getApi("parking_base_url")
            .saveLicenceInfo(token, requestLicence)
            .enqueue(object : Callback<ApiResponse<Any>?> {
                override fun onResponse(call: Call<ApiResponse<Any>?>?, response: Response<ApiResponse<Any>?>?) {
                    if (response != null && response.isSuccessful) {
                        // A null body or missing data becomes an empty String rather than null.
                        liveData.value =
                            NetworkResponse(
                                1,
                                (response.body() as ApiResponse<Any>?)?.getData() ?: "",
                                ""
                            )
                    } else {
                        // Non-2xx responses carry the raw error body text as payload and the HTTP
                        // status text as message.
                        liveData.value =
                            NetworkResponse(
                                3,
                                response?.errorBody()?.string(),
                                response?.message()
                            )
                    }
                }

                override fun onFailure(call: Call<ApiResponse<Any>?>?, t: Throwable?) {
                    // Same split as getLicensePlates: code 4 for an unresolved host, code 0 for
                    // any other throwable.
                    if (t is UnknownHostException) {
                        liveData.value =
                            NetworkResponse(4, t.message, t.message)
                    } else {
                        liveData.value =
                            NetworkResponse(0, t?.message, t?.message)
                    }
                }
            })
        return liveData
    }

    /**
     * url is passed straight to editLicenceInfo alongside the token, so the caller decides the
     * exact endpoint for the plate being edited.
     */
    fun editLicencePlate(
        url: String,
        requestLicence: VechileInfoForLicence?
    ): MutableLiveData<NetworkResponse<*>> {
        val liveData = MutableLiveData<NetworkResponse<*>>()
        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        // Only the entry at index 0 of licencePlates is sent, not the wrapper object. A null
        // request or null list gives a null body. This lookup runs before code 2 is set, so
        // anything it throws reaches the caller directly and no LiveData is returned.
        val requestBody = requestLicence?.licencePlates?.get(0)
        liveData.value = NetworkResponse(2, null, "")
        RetrofitClient.getApi("parking_base_url")
            .editLicenceInfo(url, token, requestBody)
            .enqueue(object : Callback<ApiResponse<Any>?> {
                override fun onResponse(call: Call<ApiResponse<Any>?>?, response: Response<ApiResponse<Any>?>?) {
                    if (response != null && response.isSuccessful) {
                        liveData.value =
                            NetworkResponse(
                                1,
                                (response.body() as ApiResponse<Any>?)?.getData() ?: "",
                                ""
                            )
                    } else {
                        // The error body is consumed here once, as in the other methods.
                        liveData.value =
                            NetworkResponse(
                                3,
                                response?.errorBody()?.string(),
                                response?.message()
                            )
                    }
                }

                override fun onFailure(call: Call<ApiResponse<Any>?>?, t: Throwable?) {
                    // Code 4 for host resolution failure, code 0 otherwise.
                    if (t is UnknownHostException) {
                        liveData.value =
                            NetworkResponse(4, t.message, t.message)
                    } else {
                        liveData.value =
                            NetworkResponse(0, t?.message, t?.message)
                    }
                }
            })
        return liveData
    }

    /**
     * jsonBody is forwarded unchanged, so the caller is responsible for building its fields.
     */
    fun updateEmail(jsonBody: JsonObject): MutableLiveData<NetworkResponse<*>> {
        val liveData = MutableLiveData<NetworkResponse<*>>()
        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        liveData.value = NetworkResponse(2, null, "")
        RetrofitClient.getApi("parking_base_url").updateEmail(token, jsonBody).enqueue(object :
            Callback<ApiResponse<Any>?> {
            override fun onResponse(call: Call<ApiResponse<Any>?>?, response: Response<ApiResponse<Any>?>?) {
                if (response != null && response.isSuccessful) {
                    // The success payload is the untyped data, or an empty String when none is
                    // present.
                    liveData.value =
                        NetworkResponse(
                            1,
                            (response.body() as ApiResponse<Any>?)?.getData() ?: "",
                            ""
                        )
                } else {
                    liveData.value =
                        NetworkResponse(
                            3,
                            response?.errorBody()?.string(),
                            response?.message()
                        )
                }
            }

            override fun onFailure(call: Call<ApiResponse<Any>?>?, t: Throwable?) {
                // Same failure split into code 4 and code 0 as the methods above.
                if (t is UnknownHostException) {
                    liveData.value =
                        NetworkResponse(4, t.message, t.message)
                } else {
                    liveData.value = NetworkResponse(0, t?.message, t?.message)
                }
            }
        })
        return liveData
    }

    /**
     * Needs no input beyond the stored token. It calls confirmLicenseForMigration and reports
     * through the same status codes as the other methods.
     */
    fun confirmLicencePlate(): MutableLiveData<NetworkResponse<*>> {
        val liveData = MutableLiveData<NetworkResponse<*>>()
        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        liveData.value = NetworkResponse(2, null, "")
        RetrofitClient.getApi("parking_base_url").confirmLicenseForMigration(token).enqueue(object :
            Callback<ApiResponse<Any>?> {
            override fun onResponse(call: Call<ApiResponse<Any>?>?, response: Response<ApiResponse<Any>?>?) {
                // Any 2xx status counts as confirmed. The data is passed through without
                // inspection.
                if (response != null && response.isSuccessful) {
                    liveData.value =
                        NetworkResponse(
                            1,
                            (response.body() as ApiResponse<Any>?)?.getData() ?: "",
                            ""
                        )
                } else {
                    liveData.value =
                        NetworkResponse(
                            3,
                            response?.errorBody()?.string(),
                            response?.message()
                        )
                }
            }

            override fun onFailure(call: Call<ApiResponse<Any>?>?, t: Throwable?) {
                // Code 4 for an unresolved host, code 0 for every other failure.
                if (t is UnknownHostException) {
                    liveData.value =
                        NetworkResponse(4, t.message, t.message)
                } else {
                    liveData.value = NetworkResponse(0, t?.message, t?.message)
                }
            }
        })
        return liveData
    }

    /**
     * Chooses between two endpoints. A non-empty plateId goes to deactivateLicence with that id,
     * while an empty one calls deactivateLicenceWithoutId with only the token. For example, "42"
     * takes the first branch and "" takes the second.
     */
    fun deactivateLicencePlate(plateId: String): MutableLiveData<NetworkResponse<*>> {
        val liveData = MutableLiveData<NetworkResponse<*>>()
        val token = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
        liveData.value = NetworkResponse(2, null, "")
        // Only emptiness is checked. A blank string such as " " still counts as non-empty and is
        // sent as an id.
        if (plateId.isNotEmpty()) {
            RetrofitClient.getApi("parking_base_url").deactivateLicence(token, plateId).enqueue(object :
                Callback<ApiResponse<Any>?> {
                override fun onResponse(call: Call<ApiResponse<Any>?>?, response: Response<ApiResponse<Any>?>?) {
                    if (response != null && response.isSuccessful) {
                        liveData.value =
                            NetworkResponse(
                                1,
                                (response.body() as ApiResponse<Any>?)?.getData() ?: "",
                                ""
                            )
                    } else {
                        liveData.value =
                            NetworkResponse(
                                3,
                                response?.errorBody()?.string(),
                                response?.message()
                            )
                    }
                }

                override fun onFailure(call: Call<ApiResponse<Any>?>?, t: Throwable?) {
                    if (t is UnknownHostException) {
                        liveData.value =
                            NetworkResponse(4, t.message, t.message)
                    } else {
                        liveData.value =
                            NetworkResponse(0, t?.message, t?.message)
                    }
                }
            })
        } else {
            // This branch's callback duplicates the one above, so any change to status handling
            // must be made in both.
            RetrofitClient.getApi("parking_base_url").deactivateLicenceWithoutId(token).enqueue(object :
                Callback<ApiResponse<Any>?> {
                override fun onResponse(call: Call<ApiResponse<Any>?>?, response: Response<ApiResponse<Any>?>?) {
                    if (response != null && response.isSuccessful) {
                        liveData.value =
                            NetworkResponse(
                                1,
                                (response.body() as ApiResponse<Any>?)?.getData() ?: "",
                                ""
                            )
                    } else {
                        liveData.value =
                            NetworkResponse(
                                3,
                                response?.errorBody()?.string(),
                                response?.message()
                            )
                    }
                }

                override fun onFailure(call: Call<ApiResponse<Any>?>?, t: Throwable?) {
                    if (t is UnknownHostException) {
                        liveData.value =
                            NetworkResponse(4, t.message, t.message)
                    } else {
                        liveData.value =
                            NetworkResponse(0, t?.message, t?.message)
                    }
                }
            })
        }
        // Both branches return the same LiveData, which already holds code 2 at this point.
        return liveData
    }

    /**
     * Holds the process-wide repository created on first use.
     */
    companion object {
        @Volatile
        private var instance: SavedLicenceCardsRepository? = null

        fun getInstance(): SavedLicenceCardsRepository {
            // Double-checked locking: the outer check skips the lock once the instance exists. The
            // inner check stops two threads that both saw null from each creating an instance.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = SavedLicenceCardsRepository()
                    }
                }
            }
            return instance ?: SavedLicenceCardsRepository()
        }
    }


}
