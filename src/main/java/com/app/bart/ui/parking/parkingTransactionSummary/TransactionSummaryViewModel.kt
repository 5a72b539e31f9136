/*
 * Exposes parking payment, reservation, permit registration, client-token and email-receipt
 * operations to the UI as LiveData. Each method gets a LiveData from TransactionSummaryRepository
 * and adds it as a source of the matching MediatorLiveData field, which forwards each value with
 * setValue. Reservation, email and permit registration first call checkExpiryToken. If it returns
 * false, they publish a locally built NetworkResponse with status 5 instead of calling the
 * repository. Values only flow while the mediator has an active observer, because MediatorLiveData
 * listens to its sources only then.
 */
package com.app.bart.ui.parking.parkingTransactionSummary

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.app.bart.model.parking.RequestNewParking
import com.app.bart.model.parking.RequestParkingPayment
import com.app.bart.model.parking.RequestRegisterPermitHolder
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.compareExpiry

class TransactionSummaryViewModel(
    private val transactionSummaryRepository: TransactionSummaryRepository
) : ViewModel() {

    /**
     * Each field is the single stream the UI observes for one operation. Sources are never
     * removed, so every source added by earlier calls stays attached and its later values still
     * reach the same mediator.
     */
    var makePaymentLiveData = MediatorLiveData<NetworkResponse<*>>()
    var makePaymentPurseLiveData = MediatorLiveData<NetworkResponse<*>>()
    var makePaymentPurseWithoutParkingLiveData = MediatorLiveData<NetworkResponse<*>>()
    var reserveParkingMutableLiveData = MediatorLiveData<NetworkResponse<*>>()
    var registerPermitHolderMutableLiveData = MediatorLiveData<NetworkResponse<*>>()
    var clientTokenMutableLiveData = MediatorLiveData<NetworkResponse<*>>()
    var sendEmailMutableLiveData = MediatorLiveData<NetworkResponse<*>>()


    /**
     * The type string is handed to the repository unchanged. This method does no expiry check,
     * unlike reserveParking.
     */
    fun makePayment(requestParkingPayment: RequestParkingPayment,type:String) {
        makePaymentLiveData.addSource(
            transactionSummaryRepository.makePayment(requestParkingPayment,type),
            makePaymentLiveData::setValue
        )
    }

    fun makePaymentPurse(requestParkingPayment: RequestParkingPayment, type: String, deviceData: String) {
        makePaymentPurseLiveData.addSource(
            transactionSummaryRepository.makePaymentPurse(
                requestParkingPayment,
                type,
                deviceData
            ),
            makePaymentPurseLiveData::setValue
        )
    }

    fun makePaymentPurseWithoutParking(requestParkingPayment: RequestParkingPayment, deviceData: String) {
        makePaymentPurseWithoutParkingLiveData.addSource(
            transactionSummaryRepository.makePaymentPurseWithoutParking(
                requestParkingPayment,
                deviceData
            ), makePaymentPurseWithoutParkingLiveData::setValue
        )
    }
    
    /**
     * This writes into the same mediator as makePaymentPurseWithoutParking. Observers of that
     * field cannot tell which of the two calls produced a value.
     */
    fun makePaymentPurseWithoutParkingReplenishment(requestParkingPayment: RequestParkingPayment, deviceData: String) {
        makePaymentPurseWithoutParkingLiveData.addSource(
            transactionSummaryRepository.makePaymentPurseWithoutParkingReplenishment(
                requestParkingPayment,
                deviceData
            ), makePaymentPurseWithoutParkingLiveData::setValue
        )
    }

    /**
     * The repository is called only when checkExpiryToken returns true. Otherwise the request
     * object travels back to the observer inside the status-5 response.
     */
    fun reserveParking(requestNewParking: RequestNewParking) {
        if (checkExpiryToken()) {
            reserveParkingMutableLiveData.addSource(
                transactionSummaryRepository.reserveParking(requestNewParking),
                reserveParkingMutableLiveData::setValue
            )
        } else {
            // Expired token: publish status 5 instead of calling the repository
            val error = MutableLiveData<NetworkResponse<*>>()
            // The value is set before addSource. The mediator therefore receives it as soon as it
            // is active, without any network call.
            error.value = NetworkResponse(5, requestNewParking, "")
            reserveParkingMutableLiveData.addSource(
                error,
                reserveParkingMutableLiveData::setValue
            )
        }
    }

    /**
     * Has no expiry check. Every call adds a new repository source.
     */
    fun getClientToken() {
        clientTokenMutableLiveData.addSource(
            transactionSummaryRepository.getClientToken(),
            clientTokenMutableLiveData::setValue
        )
    }

    fun sendEmail(transactionId: String) {
        if (checkExpiryToken()) {
            sendEmailMutableLiveData.addSource(
                transactionSummaryRepository.sendEmailReceipt(transactionId),
                sendEmailMutableLiveData::setValue
            )
        } else {
            val error = MutableLiveData<NetworkResponse<*>>()
            // The second argument is the fixed label "emailReceipt" rather than the transactionId,
            // so observers distinguish this failure by that label.
            error.value = NetworkResponse(5, "emailReceipt", "")
            sendEmailMutableLiveData.addSource(
                error,
                sendEmailMutableLiveData::setValue
            )
        }
    }

    fun registerMonthlyPermitHolder(requestRegisterPermitHolder: RequestRegisterPermitHolder, ssoId: String) {
        if (checkExpiryToken()) {
            registerPermitHolderMutableLiveData.addSource(
                transactionSummaryRepository.registerPermitHolder(requestRegisterPermitHolder, ssoId),
                registerPermitHolderMutableLiveData::setValue
            )
        } else {
            val error = MutableLiveData<NetworkResponse<*>>()
            // The permit request itself is returned in the status-5 response. The ssoId is not
            // included.
            error.value = NetworkResponse(5, requestRegisterPermitHolder, "")
            registerPermitHolderMutableLiveData.addSource(
                error,
                registerPermitHolderMutableLiveData::setValue
            )
        }
    }


    /**
     * Returns compareExpiry's result directly. True lets the guarded methods call the repository,
     * and false makes them publish status 5.
     */
    private fun checkExpiryToken(): Boolean {
        return compareExpiry()
    }

}
