/*
 * A ViewModel that exposes one MediatorLiveData per request kind (saved cards, card saving, client
 * token, card deletion, primary/secondary choice, permit registration, tap purchase, refill,
 * parking status and stations) for the UI to observe. Each request method except
 * checkParkingStatus first checks session expiry through compareExpiry. On success it attaches the
 * repository's LiveData as a source of the matching mediator. Otherwise it attaches a local
 * LiveData already holding a NetworkResponse with status 5 and a call-specific payload, so
 * observers get either outcome through the same field. Each call adds a new source, and earlier
 * sources stay attached to the mediator.
 */
package com.app.bart.ui.parking.paymentMethods

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.app.bart.model.parking.RequestParkingPayment
import com.app.bart.model.parking.RequestRegisterPermitHolder
import com.app.bart.model.tapAndGo.PurchaseRequest
import com.app.bart.utils.DateUtils
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.SingleLiveEvent
import com.app.bart.utils.compareExpiry
import com.google.gson.JsonObject
import java.util.Calendar

class SavedCardsViewModel(private val repository: SavedCardsRepository) : ViewModel() {

    /**
     * A MediatorLiveData only listens to its sources while it has an active observer, so results
     * reach these fields only once the UI observes them.
     */
    var cardsLiveData: MediatorLiveData<NetworkResponse<*>> =
        MediatorLiveData()

    var savedCardsLiveData: MediatorLiveData<NetworkResponse<*>> =
        MediatorLiveData()

    var primarySecondarySelectionLiveData: MediatorLiveData<NetworkResponse<*>> =
        MediatorLiveData()

    var clientTokenMutableLiveData: MediatorLiveData<NetworkResponse<*>> =
        MediatorLiveData()

    var deleteCardMutableLiveData: MediatorLiveData<NetworkResponse<*>> =
        MediatorLiveData()

    var registerPermitHolderMutableLiveData: MediatorLiveData<NetworkResponse<*>> =
        MediatorLiveData()

    var purchaseTap: MediatorLiveData<NetworkResponse<*>> =
        MediatorLiveData()

    var refill: MediatorLiveData<NetworkResponse<*>> =
        MediatorLiveData()

    var parkingStatusLiveData: MediatorLiveData<NetworkResponse<*>> =
        MediatorLiveData()

    var stationsMutableLiveData: MediatorLiveData<NetworkResponse<*>> =
        MediatorLiveData()


    /**
     * These two events are read by getStations as query parameters; when selectedProgramType holds
     * no value, "5AM" is sent instead.
     */
    val selectedProgramType= SingleLiveEvent<String>()
    val selectedPermitTypeType= SingleLiveEvent<String>()

    fun getSavedCards() {

        // When this returns false, no request is made and observers receive a status-5 response
        // with a null payload.
        if (checkExpiryToken()) {
            savedCardsLiveData.addSource(
                repository.getSavedCards(),
                savedCardsLiveData::setValue
            )
        } else {
            // The value is set before addSource, so the mediator forwards it as soon as it
            // observes this source, without waiting for any network call.
            val error = MutableLiveData<NetworkResponse<*>>()
            error.value = NetworkResponse(5, null, "")
            savedCardsLiveData.addSource(
                error,
                savedCardsLiveData::setValue
            )
        }
    }

    fun checkParkingStatus() {
        // The request is built from the current time, formatted by DateUtils, at the moment of the
        // call.
        val dateFormatted = DateUtils.getFormattedDateForTripApi(Calendar.getInstance())
        // postValue hands each value to the main thread later, so if values arrive faster than
        // they are dispatched, only the last one is delivered.
        parkingStatusLiveData.addSource(
            repository.checkStatusParking(dateFormatted),
            parkingStatusLiveData::postValue
        )
    }

    fun getStations(){
        // This uses compareExpiry directly, which is the same check that checkExpiryToken wraps.
        if (compareExpiry()) {
            stationsMutableLiveData.addSource(
                repository.getStations(selectedProgramType.value?:"5AM",selectedPermitTypeType.value),
                stationsMutableLiveData::setValue
            )
        } else {
            val error = MutableLiveData<NetworkResponse<*>>()
            // The payload "StationsApi" lets an observer tell which call produced this status-5
            // response.
            error.value = NetworkResponse(5,"StationsApi", "")
            stationsMutableLiveData.addSource(
                error,
                stationsMutableLiveData::setValue
            )
        }

    }

    fun saveCardToServer(requestParkingPayment: RequestParkingPayment) {
        if (checkExpiryToken()) {
            cardsLiveData.addSource(
                repository.savedTokenToServer(requestParkingPayment),
                cardsLiveData::setValue
            )
        } else {
            val error = MutableLiveData<NetworkResponse<*>>()
            error.value = NetworkResponse(5, null, "")
            cardsLiveData.addSource(
                error,
                cardsLiveData::setValue
            )
        }
    }

    fun getClientToken() {
        if (checkExpiryToken()) {
            clientTokenMutableLiveData.addSource(
                repository.getClientToken(),
                clientTokenMutableLiveData::setValue
            )
        } else {
            val error = MutableLiveData<NetworkResponse<*>>()
            error.value = NetworkResponse(5, null, "")
            clientTokenMutableLiveData.addSource(
                error,
                clientTokenMutableLiveData::setValue
            )
        }
    }

    fun deleteToken(token: String) {
        if (checkExpiryToken()) {
            deleteCardMutableLiveData.addSource(
                repository.deleteTokenFromServer(token),
                deleteCardMutableLiveData::setValue
            )
        } else {
            val error = MutableLiveData<NetworkResponse<*>>()
            error.value = NetworkResponse(5, null, "")
            deleteCardMutableLiveData.addSource(
                error,
                deleteCardMutableLiveData::setValue
            )
        }
    }


    /**
     * The selection JSON goes to the repository together with the card token.
     */
    fun setPrimarySecondary(token: String, objectSelection: JsonObject) {
        if (checkExpiryToken()) {
            primarySecondarySelectionLiveData.addSource(
                repository.primarySecondarySelection(token,objectSelection),
                primarySecondarySelectionLiveData::setValue
            )
        } else {
            // This writes the token into the caller's own JsonObject, so the error payload carries
            // the selection and the token together, and the caller's object keeps the added
            // property.
            objectSelection.addProperty("token",token)
            val error = MutableLiveData<NetworkResponse<*>>()
            error.value = NetworkResponse(5,objectSelection, "")
            primarySecondarySelectionLiveData.addSource(
                error,
                primarySecondarySelectionLiveData::setValue
            )
        }
    }


    fun registerMonthlyPermitHolder(requestRegisterPermitHolder: RequestRegisterPermitHolder) {
        if (checkExpiryToken()) {
            registerPermitHolderMutableLiveData.addSource(
                repository.registerPermitHolder(requestRegisterPermitHolder),
                registerPermitHolderMutableLiveData::setValue
            )
        } else {
            val error = MutableLiveData<NetworkResponse<*>>()
            // The original request is returned as the payload, so an observer receiving status 5
            // still has everything needed to send it again.
            error.value = NetworkResponse(5,requestRegisterPermitHolder, "")
            registerPermitHolderMutableLiveData.addSource(
                error,
                registerPermitHolderMutableLiveData::setValue
            )
        }
    }


    fun purchaseTap(purchaseRequest: PurchaseRequest) {
        if (checkExpiryToken()) {
            purchaseTap.addSource(
                repository.purchaseTap(purchaseRequest),
                purchaseTap::setValue
            )
        } else {
            val error = MutableLiveData<NetworkResponse<*>>()
            error.value = NetworkResponse(5, purchaseTap, "")
            purchaseTap.addSource(
                error,
                purchaseTap::setValue
            )
        }
    }

    fun refill(purchaseRequest: RequestParkingPayment, purseID: String?) {
        if (checkExpiryToken()) {
            refill.addSource(
                repository.refill(purchaseRequest,purseID ?: ""),
                refill::setValue
            )
        } else {
            val error = MutableLiveData<NetworkResponse<*>>()
            error.value = NetworkResponse(5, refill, "")
            refill.addSource(
                error,
                refill::setValue
            )
        }
    }


    /**
     * Every request method except getStations and checkParkingStatus goes through this wrapper.
     * checkParkingStatus runs no expiry check at all.
     */
    private fun checkExpiryToken(): Boolean {
        return compareExpiry()
    }

}
