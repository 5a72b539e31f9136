/*
 * Wraps the Auth0 login and the parking backend calls. Each method returns a new MutableLiveData
 * of NetworkResponse, sets it to status 2 right away, and replaces that value later from an
 * asynchronous callback. loginCheck signs in with Auth0 and fetches the user profile, and only
 * after both succeed does it store the tokens in PrefsManager. The payment, reservation, permit,
 * client-token and receipt calls read PREF_API_TOKEN back from there, so they rely on an earlier
 * successful login. Every Retrofit callback maps its outcome the same way: 1 for a successful HTTP
 * response, 3 for an unsuccessful one, 4 for UnknownHostException and 0 for any other failure.
 */
package com.app.bart.ui.parking.parkingTransactionSummary

import androidx.lifecycle.MutableLiveData
import com.app.bart.BartApp
import com.app.bart.model.ApiResponse
import com.app.bart.model.parking.RequestNewParking
import com.app.bart.model.parking.RequestParkingPayment
import com.app.bart.model.parking.RequestReceipt
import com.app.bart.model.parking.RequestRegisterPermitHolder
import com.app.bart.model.parking.ResponseParkingPayment
import com.app.bart.model.parking.ResponseReserveParking
import com.app.bart.network.RetrofitClient
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.getToken
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.BaseCallback
import com.auth0.android.result.Credentials
import com.auth0.android.result.UserProfile
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps no request state of its own. Each call builds its own LiveData, so two calls never share a
 * result stream, and an observer sees only the call it subscribed to.
 */
class TransactionSummaryRepository {

    companion object {
        // For Singleton instantiation
        @Volatile
        private var instance: TransactionSummaryRepository? = null

        /**
         * Double-checked locking: the fast path skips the lock once instance is set. The second
         * null check inside synchronized stops two threads that both saw null from each creating a
         * repository.
         */
        fun getInstance() = instance ?: synchronized(this) {
            instance ?: TransactionSummaryRepository().also { instance = it }
        }
    }


    /**
     * Runs two chained asynchronous steps: a password login, then a userInfo request with the
     * returned access token. The result moves from 2 to 1 only when both succeed, and to 0 if
     * either fails, carrying the error description.
     */
    fun loginCheck(
            email: String,
            password: String,
            domain: String
    ): MutableLiveData<NetworkResponse<*>> {
        val data = MutableLiveData<NetworkResponse<*>>()
        // Kept outside the callbacks so the inner userInfo callback can still read the tokens from
        // the outer login result after that callback has returned.
        var payload: Credentials? = null
        // Uses setValue, which LiveData only accepts on the main thread, so this method must be
        // called from there. Observers get status 2 before any network result arrives.
        data.value = NetworkResponse(2, null, "")
        // The scope includes offline_access, which is what asks Auth0 for a refresh token. The
        // audience is built by inserting domain into the format string, so domain must be a bare
        // host name without a scheme or a trailing slash.
        BartApp.AUTHO_CLIENT.login(
                email,
                password, ApiConstants.CONNECTION_NAME
        )
                .setScope("openid profile offline_access read:current_user update:current_user_metadata")
                .setAudience(String.format("https://%s/api/v2/", domain))
                .start(object : BaseCallback<Credentials, AuthenticationException> {
                    override fun onFailure(error: AuthenticationException) {
                        // Uses postValue rather than setValue, so the update is safe from whatever
                        // thread the Auth0 SDK calls back on. A null description becomes an empty
                        // string.
                        data.postValue(NetworkResponse(0, error?.description ?: "", ""))
                    }

                    override fun onSuccess(p: Credentials?) {
                        payload = p
                        // A separate AuthenticationAPIClient built from BartApp.AUTH0 performs the
                        // profile request. If the credentials carry no access token, an empty
                        // string is sent and the request is expected to fail into onFailure.
                        val client = AuthenticationAPIClient(BartApp.AUTH0)
                        client.userInfo((payload?.accessToken ?: ""))
                                .start(object : BaseCallback<UserProfile, AuthenticationException> {
                                    override fun onSuccess(p: UserProfile?) {
                                        // Tokens are saved only here, after the profile is
                                        // fetched. If userInfo fails, PrefsManager keeps whatever
                                        // tokens an earlier login stored, and every later call in
                                        // this class reads them.
                                        PrefsManager.get().save("PREF_API_TOKEN", payload?.accessToken
                                                ?: "")
                                        PrefsManager.get().save("PREF_API_ID_TOKEN", payload?.idToken
                                                ?: "")
                                        PrefsManager.get().save("PREF_API_REFRESH_TOKEN", payload?.refreshToken
                                                ?: "")
                                        // Stores the wall-clock time of saving. Together with
                                        // PREF_EXPIRE_MILLIS, this is what readers of these prefs
                                        // have to combine to work out expiry.
                                        PrefsManager.get().save("PREF_EXPIRE_AT", System.currentTimeMillis())
                                        // Stores expiresIn exactly as Auth0 returned it, with no
                                        // unit conversion, or 0 when the credentials are null.
                                        PrefsManager.get().save("PREF_EXPIRE_MILLIS", payload?.expiresIn
                                                ?: 0)
                                        // The success value is the UserProfile, not the
                                        // Credentials. Callers get tokens only through
                                        // PrefsManager.
                                        data.postValue(NetworkResponse(1, p, ""))
                                    }

                                    override fun onFailure(error: AuthenticationException) {
                                        // Reached when the login succeeded but the profile request
                                        // failed. Observers cannot tell this case apart from a
                                        // failed login, since both give status 0.
                                        data.postValue(NetworkResponse(0, error.description, ""))
                                    }
                                })
                    }
                })

        return data
    }

    /**
     * Sends a parking payment. The type string goes to paymentParking next to the request body,
     * and the request object is sent unchanged.
     */
    fun makePayment(requestParkingPayment: RequestParkingPayment, type: String): MutableLiveData<NetworkResponse<*>> {
        val data = MutableLiveData<NetworkResponse<*>>()
        data.value = NetworkResponse(2, null, "")
        // Reads the token that loginCheck saved and passes it through getToken(). Before any
        // login, this reads the empty default.
        val token: String = PrefsManager.get().getString("PREF_API_TOKEN", "").getToken()
        RetrofitClient.getApi("parking_base_url").paymentParking(token, type, requestParkingPayment)
                .enqueue(object : Callback<ApiResponse<ResponseParkingPayment>> {
                    override fun onResponse(call: Call<ApiResponse<ResponseParkingPayment>>, response: Response<ApiResponse<ResponseParkingPayment>>?) {
                        // Retrofit on Android calls back on the main thread, which is why setValue
                        // is used in these callbacks. isSuccessful covers status codes 200 to 299;
                        // anything else goes to status 3.
                        if (response != null && response.isSuccessful) {
                            // If the body or its data is null, the success value becomes an empty
                            // string instead of a ResponseParkingPayment. Observers must check the
                            // type before casting.
                            val apiResponse: ApiResponse<ResponseParkingPayment>? = response.body() as ApiResponse<ResponseParkingPayment>?
                            data.value = NetworkResponse(
                                    1,
                                    apiResponse?.data ?: "",
                                    ""
                            )
                        } else {
                            // errorBody().string() reads and closes the OkHttp body stream, so it
                            // can be read only once. The raw error text becomes the value and the
                            // HTTP reason phrase becomes the message.
                            data.value = NetworkResponse(
                                    3,
                                    response?.errorBody()?.string(),
                                    response?.message()
                            )
                        }
                    }

                    // Called when no HTTP response arrived at all, as with I/O errors or a
                    // cancelled call. The throwable message fills both the value and the message
                    // fields.
                    override fun onFailure(call: Call<ApiResponse<ResponseParkingPayment>>, t: Throwable?) {
                        // UnknownHostException, which is raised when the host name cannot be
                        // resolved, gets its own status 4, so the UI can treat it apart from other
                        // failures that end in 0.
                        when (t) {
                            is UnknownHostException ->
                                data.value = NetworkResponse(
                                        4,
                                        t.message,
                                        t.message
                                )
                            else -> data.value = NetworkResponse(0, t?.message, t?.message)
                        }
                    }
                })

        return data
    }

    /**
     * Same flow as makePayment, but it calls paymentParkingPurse and writes deviceData into the
     * caller's request object before sending. The object stays changed after the call.
     */
    fun makePaymentPurse(requestParkingPayment: RequestParkingPayment, type: String, deviceData: String): MutableLiveData<NetworkResponse<*>> {
        val data = MutableLiveData<NetworkResponse<*>>()
        data.value = NetworkResponse(2, null, "")
        requestParkingPayment.deviceData = deviceData
        val token: String = PrefsManager.get().getString("PREF_API_TOKEN", "").getToken()
        RetrofitClient.getApi("parking_base_url").paymentParkingPurse(token, type, requestParkingPayment)
                .enqueue(object : Callback<ApiResponse<ResponseParkingPayment>> {
                    override fun onResponse(call: Call<ApiResponse<ResponseParkingPayment>>, response: Response<ApiResponse<ResponseParkingPayment>>?) {
                        if (response != null && response.isSuccessful) {
                            // Unlike makePayment, a null body or data stays null here and is not
                            // replaced by an empty string, so observers of this call must handle a
                            // null success value.
                            val apiResponse: ApiResponse<ResponseParkingPayment>? = response.body() as ApiResponse<ResponseParkingPayment>?
                            data.value = NetworkResponse(
                                    1,
                                    apiResponse?.data,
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

                    override fun onFailure(call: Call<ApiResponse<ResponseParkingPayment>>, t: Throwable?) {
                        when (t) {
                            is UnknownHostException ->
                                data.value = NetworkResponse(
                                        4,
                                        t.message,
                                        t.message
                                )
                            else -> data.value = NetworkResponse(0, t?.message, t?.message)
                        }
                    }
                })
        return data
    }

    /**
     * Same flow as the other payment calls, sent to paymentParkingPurseWithoutParking without a
     * type argument.
     */
    fun makePaymentPurseWithoutParking(requestParkingPayment: RequestParkingPayment, deviceData: String): MutableLiveData<NetworkResponse<*>> {
        val data = MutableLiveData<NetworkResponse<*>>()
        data.value = NetworkResponse(2, null, "")
        requestParkingPayment.deviceData = deviceData
        // Clears ssoId, amount and nonce on the caller's object before sending. A request object
        // reused afterwards for makePayment or makePaymentPurse would no longer carry those
        // fields.
        requestParkingPayment.ssoId = null
        requestParkingPayment.amount = null
        requestParkingPayment.deviceData = null
        requestParkingPayment.nonce = null
        val token: String = PrefsManager.get().getString("PREF_API_TOKEN", "").getToken()
        RetrofitClient.getApi("parking_base_url").paymentParkingPurseWithoutParking(token, requestParkingPayment)
                .enqueue(object : Callback<ApiResponse<ResponseParkingPayment>> {
                    override fun onResponse(call: Call<ApiResponse<ResponseParkingPayment>>, response: Response<ApiResponse<ResponseParkingPayment>>?) {
                        if (response != null && response.isSuccessful) {
                            val apiResponse: ApiResponse<ResponseParkingPayment>? = response.body() as ApiResponse<ResponseParkingPayment>?
                            data.value = NetworkResponse(
                                    1,
                                    apiResponse?.data ?: "",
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

                    override fun onFailure(call: Call<ApiResponse<ResponseParkingPayment>>, t: Throwable?) {
                        when (t) {
                            is UnknownHostException ->
                                data.value = NetworkResponse(
                                        4,
                                        t.message,
                                        t.message
                                )
                            else -> data.value = NetworkResponse(0, t?.message, t?.message)
                        }
                    }
                })
        return data
    }

    /**
     * Same flow and the same field clearing as makePaymentPurseWithoutParking. The only difference
     * is the endpoint, paymentParkingPurseWithoutParkingReplenishment.
     */
    fun makePaymentPurseWithoutParkingReplenishment(requestParkingPayment: RequestParkingPayment, deviceData: String): MutableLiveData<NetworkResponse<*>> {
        val data = MutableLiveData<NetworkResponse<*>>()
        data.value = NetworkResponse(2, null, "")
        // As in the previous method, the passed request object is changed in place before the
        // request is sent.
        requestParkingPayment.deviceData = deviceData
        requestParkingPayment.ssoId = null
        requestParkingPayment.amount = null
        requestParkingPayment.deviceData = null
        requestParkingPayment.nonce = null
        val token: String = PrefsManager.get().getString("PREF_API_TOKEN", "").getToken()
        RetrofitClient.getApi("parking_base_url").paymentParkingPurseWithoutParkingReplenishment(token, requestParkingPayment)
                .enqueue(object : Callback<ApiResponse<ResponseParkingPayment>> {
                    override fun onResponse(call: Call<ApiResponse<ResponseParkingPayment>>, response: Response<ApiResponse<ResponseParkingPayment>>?) {
                        if (response != null && response.isSuccessful) {
                            val apiResponse: ApiResponse<ResponseParkingPayment>? = response.body() as ApiResponse<ResponseParkingPayment>?
                            data.value = NetworkResponse(
                                    1,
                                    apiResponse?.data ?: "",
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

                    override fun onFailure(call: Call<ApiResponse<ResponseParkingPayment>>, t: Throwable?) {
                        when (t) {
                            is UnknownHostException ->
                                data.value = NetworkResponse(
                                        4,
                                        t.message,
                                        t.message
                                )
                            else -> data.value = NetworkResponse(0, t?.message, t?.message)
                        }
                    }
                })
        return data
    }


    /**
     * Picks one of four reservation endpoints from requestParking.programType. All four share one
     * callback, which publishes ResponseReserveParking data.
     */
    fun reserveParking(requestParking: RequestNewParking): MutableLiveData<NetworkResponse<*>> {
        val data = MutableLiveData<NetworkResponse<*>>()
        val token: String = PrefsManager.get().getString("PREF_API_TOKEN", "").getToken()
        // Status 2 is set after the token read but before any network call, so observers still see
        // it first.
        data.value = NetworkResponse(2, null, "")
        // Assigned in every when branch, so it is always set before enqueue.
        var networkCall: Call<ApiResponse<ResponseReserveParking>>
        when (requestParking.programType) {
            "5AM" -> {
                networkCall = RetrofitClient.getApi("parking_base_url").reserveParking(token, requestParking)
            }
            "CARP" -> {
                networkCall = RetrofitClient.getApi("parking_base_url").reserveCarpoolParking(token, requestParking)
            }
            "PERM" -> {
                // For PERM, six fields are cleared before sending, programType among them. For
                // example, a request with programType "PERM" goes to reservePermitParking, but if
                // the same object is passed again its programType is null, so it falls to
                // reserveDailyParking.
                requestParking.carpoolIdCo = null
                requestParking.limitCheck = null
                requestParking.stallNumber = null
                requestParking.programType = null
                requestParking.timeCheckIn = null
                requestParking.payee = null
                networkCall = RetrofitClient.getApi("parking_base_url").reservePermitParking(token, requestParking)
            }
            else -> {
                // Any other value, null included, is sent as a daily reservation. Branch matching
                // is exact and case-sensitive, so "perm" also lands here.
                networkCall = RetrofitClient.getApi("parking_base_url").reserveDailyParking(token, requestParking)
            }
        }
        networkCall.enqueue(object : Callback<ApiResponse<ResponseReserveParking>> {
            override fun onResponse(call: Call<ApiResponse<ResponseReserveParking>>, response: Response<ApiResponse<ResponseReserveParking>>?) {
                if (response != null && response.isSuccessful) {
                    // No cast is needed because networkCall already has the exact response type. A
                    // missing body or missing data becomes an empty string.
                    val apiResponse: ApiResponse<ResponseReserveParking>? = response.body()
                    data.value = NetworkResponse(
                            1,
                            apiResponse?.data ?: "",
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

            override fun onFailure(call: Call<ApiResponse<ResponseReserveParking>>, t: Throwable?) {
                when (t) {
                    is UnknownHostException ->
                        data.value = NetworkResponse(
                                4,
                                t.message,
                                t.message
                        )
                    else -> data.value = NetworkResponse(0, t?.message, t?.message)
                }
            }
        })
        return data
    }


    /**
     * Registers a permit holder with the request body as given. The response data is typed Any, so
     * observers get whatever the converter produced, or an empty string when it is absent.
     */
    fun registerPermitHolder(requestRegisterPermitHolder: RequestRegisterPermitHolder, ssoId: String): MutableLiveData<NetworkResponse<*>> {
        val data = MutableLiveData<NetworkResponse<*>>()
        val token: String = PrefsManager.get().getString("PREF_API_TOKEN", "").getToken()
        data.value = NetworkResponse(2, null, "")
        // Only the token and requestRegisterPermitHolder reach the API. The ssoId argument is not
        // used in the request.
        RetrofitClient.getApi("parking_base_url").registerPermitHolder(token, requestRegisterPermitHolder)
                .enqueue(object : Callback<ApiResponse<Any>> {
                    override fun onResponse(call: Call<ApiResponse<Any>>, response: Response<ApiResponse<Any>>?) {
                        if (response != null && response.isSuccessful) {
                            val apiResponse: ApiResponse<Any>? = response.body() as ApiResponse<Any>?
                            data.value = NetworkResponse(
                                    1,
                                    apiResponse?.data ?: "",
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

                    override fun onFailure(call: Call<ApiResponse<Any>>, t: Throwable?) {
                        when (t) {
                            is UnknownHostException -> data.value = NetworkResponse(
                                    4,
                                    t.message,
                                    t.message
                            )
                            else -> data.value = NetworkResponse(0, t?.message, t?.message)
                        }
                    }
                })

        return data
    }

    /**
     * Fetches a client token string from the parking API. On success the value is that string, or
     * an empty string if the body or data is missing.
     */
    fun getClientToken(): MutableLiveData<NetworkResponse<*>> {
        val token = PrefsManager.get().getString("PREF_API_TOKEN", "").getToken()
        val data = MutableLiveData<NetworkResponse<*>>()
        data.value = NetworkResponse(2, null, "")
        RetrofitClient.getApi("parking_base_url").getClientToken(token)
                .enqueue(object : Callback<ApiResponse<String>> {
                    override fun onResponse(call: Call<ApiResponse<String>>, response: Response<ApiResponse<String>>?) {
                        if (response != null && response.isSuccessful) {
                            // The cast only widens the declared type to nullable. A body that is
                            // not an ApiResponse would have failed earlier, in the converter.
                            val apiResponse = response.body() as ApiResponse<String>?
                            data.value = NetworkResponse(
                                    1,
                                    apiResponse?.data ?: "",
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

                    override fun onFailure(call: Call<ApiResponse<String>>, t: Throwable?) {
                        when (t) {
                            is UnknownHostException ->
                                data.value = NetworkResponse(
                                        4,
                                        t.message,
                                        t.message
                                )
                            else -> data.value = NetworkResponse(0, t?.message, t?.message)
                        }
                    }
                })
        return data
    }


    /**
     * Asks the backend to email the receipt for transactionId, wrapping the id in a RequestReceipt
     * body.
     */
    fun sendEmailReceipt(transactionId: String): MutableLiveData<NetworkResponse<*>> {
        val token = PrefsManager.get().getString("PREF_API_TOKEN", "").getToken()
        val data = MutableLiveData<NetworkResponse<*>>()
        data.value = NetworkResponse(2, null, "")
        RetrofitClient.getApi("parking_base_url").emailParkingReceipt(token, RequestReceipt(transactionId))
                .enqueue(object : Callback<Any> {
                    override fun onResponse(call: Call<Any>, response: Response<Any>?) {
                        if (response != null && response.isSuccessful) {
                            // Any successful status yields true, whatever the body holds, so true
                            // means the server accepted the request, not that an email was
                            // delivered.
                            data.value = NetworkResponse(
                                    1,
                                    true, ""
                            )
                        } else {
                            // Error handling matches the other calls: status 3 carries the raw
                            // error text and the HTTP reason phrase.
                            data.value = NetworkResponse(
                                    3,
                                    response?.errorBody()?.string(),
                                    response?.message()
                            )
                        }
                    }

                    // Failures without a response follow the same split: 4 for
                    // UnknownHostException and 0 for anything else.
                    override fun onFailure(call: Call<Any>, t: Throwable?) {
                        when (t) {
                            is UnknownHostException ->
                                data.value = NetworkResponse(
                                        4,
                                        t.message,
                                        t.message
                                )
                            else -> data.value = NetworkResponse(0, t?.message, t?.message)
                        }
                    }
                })

        return data
    }


}
