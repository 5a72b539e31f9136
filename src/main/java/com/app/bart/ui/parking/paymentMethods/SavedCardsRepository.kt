/*
 * Wraps the parking backend's card, station, permit and purchase calls, turning each asynchronous
 * Retrofit request into a new MutableLiveData of NetworkResponse that the caller observes. Every
 * method reads the stored API token from PrefsManager, passes it through getToken(), builds the
 * call from RetrofitClient.getApi("parking_base_url") and enqueues it. The callback then replaces
 * the LiveData value once. Status codes follow the class comment: UnknownHostException gives 4,
 * other transport failures give 0, a 2xx response gives 1 and other HTTP responses give 3. Only
 * getSavedCards and getStations map HTTP 401 to 5. Apart from the singleton instance the
 * repository keeps no state, so calls have no required order.
 */
package com.app.bart.ui.parking.paymentMethods

import androidx.lifecycle.MutableLiveData
import com.app.bart.model.ApiResponse
import com.app.bart.model.parking.RequestParkingPayment
import com.app.bart.model.parking.RequestRegisterPermitHolder
import com.app.bart.model.parking.ResponseParkingStatus
import com.app.bart.model.parking.ResponsePurseBalance
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.model.station.StationParking
import com.app.bart.model.station.StationResponse
import com.app.bart.model.tapAndGo.PurchaseRequest
import com.app.bart.model.tapAndGo.PurchaseResponse
import com.app.bart.network.RetrofitClient
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.getToken
import com.google.gson.JsonObject
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// NetworkResponse status codes: 0 failure, 1 success, 2 loading, 3 error, 4 no internet, 5 unauthorised
class SavedCardsRepository {
    /**
     * Lazily created process-wide singleton, so every screen shares one repository object.
     */
    companion object {
        /**
         * Volatile makes an instance written by one thread visible to other threads that read it
         * outside the lock.
         */
        @Volatile
        private var instance: SavedCardsRepository? = null

        /**
         * Double-checked locking: the unlocked check is the fast path once an instance exists. The
         * second check inside synchronized stops two threads that both saw null from each creating
         * an instance.
         */
        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: SavedCardsRepository().also { instance = it }
            }
    }


    /**
     * Fetches the user's saved payment tokens and hides purse entries before handing them to
     * observers.
     */
    fun getSavedCards(): MutableLiveData<NetworkResponse<*>> {
        var result = MutableLiveData<NetworkResponse<*>>()
        // Loading (2) is set synchronously, so an observer attached right after the call sees it
        // before the reply arrives.
        result.value = NetworkResponse(2, null, "")
        // A missing preference becomes "" before getToken() runs, so what is sent then depends on
        // that extension.
        val preference =PrefsManager.get().getString("PREF_API_TOKEN", "")
        val mToken = preference.getToken()

            RetrofitClient.getApi("parking_base_url").getUserSavedCards(mToken).enqueue(object :Callback<ApiResponse<ResponseSavedCards>>{
                override fun onFailure(call: Call<ApiResponse<ResponseSavedCards>>?, t: Throwable?) {
                    // An unresolved host, the usual symptom of no connectivity, becomes 4. Any
                    // other throwable, such as a timeout, becomes 0 with its message as both data
                    // and message.
                    if (t is UnknownHostException) {
                        result.value = NetworkResponse(4, t.message, t.message)
                    } else result.value = NetworkResponse(0, t?.message, t?.message)
                }

                override fun onResponse(call: Call<ApiResponse<ResponseSavedCards>>?, response: Response<ApiResponse<ResponseSavedCards>>?) {
                    // isSuccessful is true only for HTTP 200–299.
                    if (response?.isSuccessful == true) {
                        // Purse entries are not listed among the saved cards
                        var savedCards = (response.body() as ApiResponse<*>?)?.getData() as ResponseSavedCards?
                        savedCards?.paymentTokens?.removeAll { it.cardType == "Purse" }
                        // body() returns the same parsed object each time, so this second read
                        // already lacks the removed entries; for example, tokens [Visa, Purse,
                        // Mastercard] arrive as [Visa, Mastercard]. A null body or data becomes
                        // "", so observers must check the payload type.
                        var data = (response.body() as ApiResponse<*>?)?.getData() as ResponseSavedCards? ?:""
                        result.value = NetworkResponse(1,data, "")
                    }
                    else {
                        // A rejected token (401) gives status 5 with null data and message. Any
                        // other non-2xx gives 3 with the raw error body text and the HTTP reason
                        // phrase.
                        if (response?.code() == 401) {
                            result.value = NetworkResponse(5, null, null)
                        } else {
                            // errorBody().string() consumes and closes the body stream, so it can
                            // be read only once per response.
                            result.value = NetworkResponse(
                                3,
                                response?.errorBody()?.string(),
                                response?.message()
                            )
                        }
                    }
                }

            })
            return result

    }

    /**
     * Asks for the parking status for the given date string, which is sent unchanged. There is no
     * 401 branch here, so an unauthorised reply arrives as 3, not 5.
     */
    fun checkStatusParking(date: String): MutableLiveData<NetworkResponse<*>> {
        var result = MutableLiveData<NetworkResponse<*>>()
        result.value = NetworkResponse(2, null, "")
        val preference = PrefsManager.get().getString("PREF_API_TOKEN", "")
        val mToken = preference.getToken()

        RetrofitClient.getApi("parking_base_url").getParkingStatusAuth(mToken, date)
            .enqueue(object : Callback<ApiResponse<ResponseParkingStatus>> {
                override fun onFailure(call: Call<ApiResponse<ResponseParkingStatus>>?, t: Throwable?) {
                    if (t is UnknownHostException) {
                        result.value = NetworkResponse(4, t.message, t.message)
                    } else result.value = NetworkResponse(0, t?.message, t?.message)
                }

                override fun onResponse(call: Call<ApiResponse<ResponseParkingStatus>>?, response: Response<ApiResponse<ResponseParkingStatus>>?) {
                    if (response?.isSuccessful == true) {
                        // There is no "" fallback here, so a success with an empty body gives
                        // status 1 with null data.
                        var data =
                            (response.body() as ApiResponse<*>?)?.getData() as ResponseParkingStatus?
                        result.value = NetworkResponse(1, data, "")
                    } else {
                        result.value = NetworkResponse(
                            3,
                            response?.errorBody()?.string(),
                            response?.message()
                        )

                    }
                }

            })
        return result

    }


    /**
     * Loads stations for a program and permit type and converts them to StationResponse. Unlike
     * the other methods it sets no loading value, so the LiveData has no value until the callback
     * fires.
     */
    fun getStations(programType: String, permitType: String?): MutableLiveData<NetworkResponse<*>> {
        val result = MutableLiveData<NetworkResponse<*>>()
        val preference = PrefsManager.get().getString("PREF_API_TOKEN", "")
        val mToken = preference.getToken()
        // The first matching branch wins, and all four branches must produce the same Call type
        // because one callback handles them. Traces: ("PERM", "MONTHLY") takes the permit route.
        // ("DLY", "EV") takes the EV route, because EV is tested before DLY. ("DLY", null) takes
        // the tap-and-go route. ("PERM", null) falls through to the general route.
        val call = when {
            // A literal "MONTHLY" is sent, not the permitType variable, although at this point the
            // two are equal.
            programType == "PERM" && permitType == "MONTHLY" ->
                RetrofitClient.getApi("parking_base_url").getPermitParkingStations(
                    mToken,
                    "MONTHLY"
                )
            // Any program type with permitType "EV" ends up here, including "PERM" when the permit
            // type is not "MONTHLY".
            permitType == "EV" ->{
                RetrofitClient.getApi("parking_base_url").getEVParkingStations(
                    mToken,
                    programType,
                    permitType
                )
            }
            // The tap-and-go request receives only the program type; permitType is dropped.
            programType == "DLY" ->
                RetrofitClient.getApi("parking_base_url").getTapNGoStations(
                    mToken,
                    programType
                )

            else ->
                RetrofitClient.getApi("parking_base_url").getParkingStations(
                    mToken,
                    programType,
                    permitType
                )
        }

        // One callback serves all four station endpoints.
        call.enqueue(object : Callback<ApiResponse<ArrayList<StationParking>>> {
            override fun onFailure(call: Call<ApiResponse<ArrayList<StationParking>>>?, t: Throwable?) {
                if (t is UnknownHostException) {
                    result.value = NetworkResponse(4, t.message, t.message)
                } else {
                    result.value = NetworkResponse(0, t?.message, t?.message)
                }
            }

            override fun onResponse(call: Call<ApiResponse<ArrayList<StationParking>>>?, response: Response<ApiResponse<ArrayList<StationParking>>>?) {
                if (response?.isSuccessful == true) {
                    // Unchecked cast that allows null elements. A null element still maps to a
                    // StationResponse with null fields and station code 0.
                    val stations = (response.body() as ApiResponse<*>?)?.getData() as ArrayList<StationParking?>?
                    val rs =  stations?.map { it ->
                        StationResponse(
                            name = it?.stationName,
                            gtfs_latitude = it?.latitude ,
                            gtfs_longitude = it?.longitude ,
                            station_code = it?.stationCode?.toLong() ?: 0L,
                            daily_fee = it?.fees,
                            payment_message = it?.paymentMessage,
                            purse_fee = it?.purseFess,
                            purse_discount_amount  = it?.purseDiscount,
                            has_waitlist = it?.hasWaitlist,
                            permit_fee = it?.permitFee
                        )
                    }
                    // A null station list becomes an empty list, so status 1 always carries a list
                    // here. Each stationCode string is parsed with toLong, for example "12"
                    // becomes 12L and null becomes 0L; text that is not a whole number throws
                    // inside this callback.
                    result.value = NetworkResponse(1, rs ?: ArrayList<StationResponse>(), "")

                } else if (response?.code() == 401) {
                    // Status 5 with no payload, the same as in getSavedCards.
                    result.value = NetworkResponse(5, null, null)
                } else {
                    // Unlike the other methods, data holds the HTTP status code (Int) and message
                    // holds the error body text.
                    result.value = NetworkResponse(
                        3,
                        response?.code(),
                        response?.errorBody()?.string()
                    )
                }
            }
        })

        return result
    }


    /**
     * Posts a new payment token and publishes the saved-cards payload the server returns. Purse
     * entries are not filtered here, unlike in getSavedCards, and a 401 arrives as 3.
     */
    fun savedTokenToServer(requestParkingPayment: RequestParkingPayment): MutableLiveData<NetworkResponse<*>> {
        var result = MutableLiveData<NetworkResponse<*>>()
        val preference =PrefsManager.get().getString("PREF_API_TOKEN", "")
        val mToken = preference.getToken()
        result.value = NetworkResponse(2, null, "")
        RetrofitClient.getApi("parking_base_url").addPaymentToken(mToken, requestParkingPayment)
            .enqueue(object : Callback<ApiResponse<ResponseSavedCards>> {
                override fun onFailure(call: Call<ApiResponse<ResponseSavedCards>>?, t: Throwable?) {
                    if (t is UnknownHostException){
                         result.value = NetworkResponse(4, t.message, t.message)
                    }else
                    result.value = NetworkResponse(0, t?.message, t?.message)

                }

                override fun onResponse(call: Call<ApiResponse<ResponseSavedCards>>?, response: Response<ApiResponse<ResponseSavedCards>>?) {
                    if (response?.isSuccessful == true) {
                        // A null body or data becomes "", so the status-1 payload is either
                        // ResponseSavedCards or a String.
                        val data = (response.body() as ApiResponse<*>?)?.getData() as ResponseSavedCards? ?:""
                        result.value = NetworkResponse(1,data, "")
                    }
                    else{
                        result.value = NetworkResponse(3, response?.errorBody()?.string(), response?.message())

                    }
                }


            })
        return result


    }
    /**
     * Retrieves a client token string from the parking backend.
     */
    fun getClientToken(): MutableLiveData<NetworkResponse<*>> {
        val preference =PrefsManager.get().getString("PREF_API_TOKEN", "")
        val mToken = preference.getToken()
        val result = MutableLiveData<NetworkResponse<*>>()
        result.value = NetworkResponse(2, null, "")

        RetrofitClient.getApi("parking_base_url").getClientToken(mToken)
            .enqueue(object :Callback<ApiResponse<String>>{
                override fun onFailure(call: Call<ApiResponse<String>>?, t: Throwable?) {
                    if (t is UnknownHostException){
                        result.value = NetworkResponse(4, t.message, t.message)
                    }else
                    result.value = NetworkResponse(0, t?.message, t?.message)
                }

                override fun onResponse(call: Call<ApiResponse<String>>?, response: Response<ApiResponse<String>>?) {
                    if (response?.isSuccessful == true)
                    {
                        // A null body or data becomes "", so status 1 always carries a String.
                        val data = (response.body() as ApiResponse<*>?)?.getData() as String? ?:""
                        result.value =  NetworkResponse(1, data, "")
                    }else{
                        result.value = NetworkResponse(3, response?.errorBody()?.string(), response?.message())
                    }
                }

            })
       return result
    }
    /**
     * Deletes the saved card identified by tokenCard.
     */
    fun deleteTokenFromServer(tokenCard: String): MutableLiveData<NetworkResponse<*>> {
        val preference =PrefsManager.get().getString("PREF_API_TOKEN", "")
        val mToken = preference.getToken()
        val result = MutableLiveData<NetworkResponse<*>>()

        result.value = NetworkResponse(2, null, "")
        RetrofitClient.getApi("parking_base_url").deletePaymentToken(mToken, tokenCard)
            .enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>?, t: Throwable?) {
                    if (t is UnknownHostException){
                         result.value = NetworkResponse(4, t.message, t.message)
                    }else
                    result.value = NetworkResponse(0, t?.message, t?.message)
                }

                override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                    if (response?.isSuccessful == true) {
                        // Success carries the constant "success" instead of server data.
                        result.value = NetworkResponse(1, "success", "")
                    } else {
                        result.value = NetworkResponse(
                            3,
                            response?.errorBody()?.string(),
                            response?.message()
                        )
                    }
                }

            })
        return result

    }
    /**
     * Sends objectSelection unchanged as the update body for the card named by tokenCard. The
     * method reports only success or failure.
     */
    fun primarySecondarySelection(tokenCard: String, objectSelection:JsonObject): MutableLiveData<NetworkResponse<*>> {
        val preference =PrefsManager.get().getString("PREF_API_TOKEN", "")
        val mToken = preference.getToken()
        val result = MutableLiveData<NetworkResponse<*>>()

        result.value = NetworkResponse(2, null, "")
        RetrofitClient.getApi("parking_base_url").updatePaymentToken(mToken, tokenCard,objectSelection)
            .enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>?, t: Throwable?) {
                    if (t is UnknownHostException){
                         result.value = NetworkResponse(4, t.message, t.message)
                    }else
                    result.value = NetworkResponse(0, t?.message, t?.message)
                }

                override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                    if (response?.isSuccessful == true) {
                        // As with deletion, the constant "success" stands in for the ignored
                        // response body.
                        result.value = NetworkResponse(1, "success", "")
                    } else {
                        result.value = NetworkResponse(
                            3,
                            response?.errorBody()?.string(),
                            response?.message()
                        )
                    }
                }

            })
        return result
    }
    /**
     * Registers a permit holder from the given request.
     */
    fun registerPermitHolder(requestRegisterPermitHolder: RequestRegisterPermitHolder): MutableLiveData<NetworkResponse<*>> {
        val result = MutableLiveData<NetworkResponse<*>>()
        val preference =PrefsManager.get().getString("PREF_API_TOKEN", "")
        val mToken = preference.getToken()
        result.value = NetworkResponse(2, null, "")

        RetrofitClient.getApi("parking_base_url").registerPermitHolder(
            mToken,
            requestRegisterPermitHolder
        )
            .enqueue(object :Callback<ApiResponse<Any>>{
                override fun onFailure(call: Call<ApiResponse<Any>>?, t: Throwable?) {
                    if (t is UnknownHostException){
                         result.value = NetworkResponse(4, t.message, t.message)
                    }else
                    result.value = NetworkResponse(0, t?.message, t?.message)
                }

                override fun onResponse(call: Call<ApiResponse<Any>>?, response: Response<ApiResponse<Any>>?) {
                    if (response?.isSuccessful == true) {
                        // The data type is not fixed. A null body or data becomes "", otherwise
                        // observers receive whatever the converter parsed.
                        val data = (response.body() as ApiResponse<*>?)?.getData()?:""
                        result.value = NetworkResponse(1, data, "")

                    }else{
                        result.value = NetworkResponse(
                            3,
                            response?.errorBody()?.string(),
                            response?.message()
                        )

                    }

                }

            })

        return result
    }
/**
 * Submits a tap-and-go purchase and publishes the PurchaseResponse.
 */
fun purchaseTap(purchaseRequest: PurchaseRequest): MutableLiveData<NetworkResponse<*>> {
    val result = MutableLiveData<NetworkResponse<*>>()
    val preference =PrefsManager.get().getString("PREF_API_TOKEN", "")
    val mToken = preference.getToken()
    result.value = NetworkResponse(2, null, "")

    RetrofitClient.getApi("parking_base_url").purchaseTap(mToken, purchaseRequest)
        .enqueue(object : Callback<ApiResponse<PurchaseResponse>> {
            override fun onFailure(call: Call<ApiResponse<PurchaseResponse>>?, t: Throwable?) {
                if (t is UnknownHostException){
                     result.value = NetworkResponse(4, t.message, t.message)
                }else
                result.value = NetworkResponse(0, t?.message, t?.message)
            }

            override fun onResponse(call: Call<ApiResponse<PurchaseResponse>>?, response: Response<ApiResponse<PurchaseResponse>>?) {
                if (response?.isSuccessful == true) {
                    // The cast is to a nullable PurchaseResponse and null becomes "", so observers
                    // must check the type before using the payload.
                    val data = (response.body() as ApiResponse<*>?)?.getData() as PurchaseResponse? ?:""
                    result.value= NetworkResponse(1, data, "")

                } else{
                    result.value = NetworkResponse(
                        3,
                        response?.errorBody()?.string(),
                        response?.message()
                    )
                }

            }

        })
    return result
}
    /**
     * Tops up the purse identified by purseID, charging with the given payment request. On success
     * it publishes the resulting purse balance.
     */
    fun refill(purchaseRequest: RequestParkingPayment, purseID: String): MutableLiveData<NetworkResponse<*>> {
        val result = MutableLiveData<NetworkResponse<*>>()
        val preference =PrefsManager.get().getString("PREF_API_TOKEN", "")
        val mToken = preference.getToken()
        result.value = NetworkResponse(2, null, "")

        RetrofitClient.getApi("parking_base_url").refill(mToken, purseID, purchaseRequest)
            .enqueue(object :Callback<ApiResponse<ResponsePurseBalance>>{
                override fun onFailure(call: Call<ApiResponse<ResponsePurseBalance>>?, t: Throwable?) {
                    if (t is UnknownHostException){
                        result.value = NetworkResponse(4, t.message, t.message)
                    }else
                    result.value = NetworkResponse(0, t?.message, t?.message)

                }

                override fun onResponse(call: Call<ApiResponse<ResponsePurseBalance>>?, response: Response<ApiResponse<ResponsePurseBalance>>?) {
                    if (response?.isSuccessful == true) {
                        // A null body or data becomes "" instead of a ResponsePurseBalance.
                        val mData = (response.body() as ApiResponse<*>?)?.getData() as ResponsePurseBalance? ?:""
                        result.value = NetworkResponse(1, mData, "")
                    } else {
                        // Without a 401 branch, an expired token is reported as the generic 3 with
                        // the error body and reason phrase.
                        result.value = NetworkResponse(
                            3,
                            response?.errorBody()?.string(),
                            response?.message()
                        )
                    }
                }

            })
        return result


    }
}
