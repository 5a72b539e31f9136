/*
 * Starts each parking API call asynchronously and hands the caller a fresh LiveData that the
 * matching Callback class fills in when the reply arrives. Every method reads the stored API token
 * from preferences, builds the endpoint through RetrofitClient for the parking base URL and
 * enqueues the call, so nothing blocks the caller. Three methods seed the LiveData with status 2
 * before enqueueing; getSavedCards, addEmployeeId and deleteEmployeeId leave it null until their
 * callback runs.
 */
package com.app.bart.ui.parking.addClipperCardNumber

import androidx.lifecycle.MutableLiveData
import com.app.bart.model.parking.RequestEmployeeId
import com.app.bart.model.parking.RequestParkingPayment
import com.app.bart.network.RetrofitClient
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.token

class SavedClipperCardsRepository {
    companion object {
        @Volatile
        private var instance: SavedClipperCardsRepository? = null
        fun getInstance(): SavedClipperCardsRepository {
            return instance ?: synchronized(this) {
                instance ?: SavedClipperCardsRepository().also { instance = it }
            }
        }
    }


    fun getSavedCards(): MutableLiveData<NetworkResponse<Any>?> {
        // A new LiveData per call means each caller observes only its own request; calling twice
        // sends two requests.
        val data = MutableLiveData<NetworkResponse<Any>?>()
        val token = PrefsManager.get().getString("PREF_API_TOKEN", "").token
        val parkingEndPoints =
            RetrofitClient.getApi("parking_base_url").getUserSavedCards(token)
        parkingEndPoints.enqueue(GetSavedCardsCallback(data))

        return data
    }

    fun addEmployeeId(employeeId: RequestEmployeeId): MutableLiveData<NetworkResponse<Any>?> {
        val data = MutableLiveData<NetworkResponse<Any>?>()
        val token = PrefsManager.get().getString("PREF_API_TOKEN", "").token
        val parkingEndPoints =
            RetrofitClient.getApi("parking_base_url").updateEmployeeID(token, employeeId)
        parkingEndPoints.enqueue(AddEmployeeIdCallback(data))

        return data
    }

    fun deleteEmployeeId(): MutableLiveData<NetworkResponse<Any>?> {
        val data = MutableLiveData<NetworkResponse<Any>?>()
        val token = PrefsManager.get().getString("PREF_API_TOKEN", "").token
        val parkingEndPoints =
            RetrofitClient.getApi("parking_base_url").deleteBartEmployeeId(token)
        parkingEndPoints.enqueue(DeleteEmployeeIdCallback(data))

        return data
    }

    fun savedTokenToServer(requestParkingPayment: RequestParkingPayment): MutableLiveData<NetworkResponse<Any>?> {
        val data = MutableLiveData<NetworkResponse<Any>?>()
        val token = PrefsManager.get().getString("PREF_API_TOKEN", "").token
        // Using setValue rather than postValue means this method must run on the main thread;
        // observers attached after it returns see status 2 until the callback replaces it.
        data.value = NetworkResponse(2, null, "")
        val parkingEndPoints = RetrofitClient.getApi("parking_base_url")
            .addPaymentToken(token, requestParkingPayment)
        parkingEndPoints.enqueue(SavedTokenToServerCallback(data))

        return data
    }


    fun getClientToken(): MutableLiveData<NetworkResponse<Any>?> {
        val token = PrefsManager.get().getString("PREF_API_TOKEN", "").token
        val data = MutableLiveData<NetworkResponse<Any>?>()
        data.value = NetworkResponse(2, null, "")
        val parkingEndPoints = RetrofitClient.getApi("parking_base_url")
            .getClientToken(token)
        parkingEndPoints.enqueue(GetClientTokenCallback(data))
        return data
    }

    /**
     * tokenCard is passed to deletePaymentToken as given, separately from the API token read from
     * preferences.
     */
    fun deleteTokenFromServer(tokenCard: String): MutableLiveData<NetworkResponse<Any>?> {
        val token = PrefsManager.get().getString("PREF_API_TOKEN", "").token
        val data = MutableLiveData<NetworkResponse<Any>?>()
        data.value = NetworkResponse(2, null, "")
        val parkingEndPoints = RetrofitClient.getApi("parking_base_url")
            .deletePaymentToken(token, tokenCard)
        parkingEndPoints.enqueue(DeleteTokenFromServerCallback(data))


        return data
    }
}
