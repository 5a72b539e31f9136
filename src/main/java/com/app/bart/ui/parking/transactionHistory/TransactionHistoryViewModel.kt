/*
 * Relays repository results into MediatorLiveData fields that the UI observes, one field per kind
 * of request. Before calling the repository, most request methods check compareExpiry(). When that
 * check is false, they attach a local MutableLiveData that already holds a status-5
 * NetworkResponse, so observers still get a value. Program type and sort order are read from the
 * SingleLiveEvent fields at request time. Each call adds a new source to the same mediator, and
 * earlier sources are never removed.
 */
package com.app.bart.ui.parking.transactionHistory

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.app.bart.utils.DateUtils
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.SingleLiveEvent
import com.app.bart.utils.compareExpiry
import java.util.Calendar

class TransactionHistoryViewModel(private val transactionHistoryRepository: TransactionHistoryRepository) :
    ViewModel() {
    /**
     * Read only when a request is built; a null value falls back to the default literal in that
     * request, "5AM" for program type and "DESC" for sort order.
     */
    val selectedProgramType = SingleLiveEvent<String>()
    val selectedSortOrder = SingleLiveEvent<String>()
    /**
     * Every call to the matching request method adds one more source here, so every emission from
     * any earlier source still overwrites this value.
     */
    var transactionHistoryLiveData: MediatorLiveData<NetworkResponse<*>> = MediatorLiveData()
    var pdfBufferLiveData: MediatorLiveData<NetworkResponse<*>> = MediatorLiveData()
    var savedCardsUserData: MediatorLiveData<NetworkResponse<*>> = MediatorLiveData()
    var warningsHistoryLiveData: MediatorLiveData<NetworkResponse<*>> = MediatorLiveData()
    var parkingStatusLiveData: MediatorLiveData<NetworkResponse<*>> = MediatorLiveData()
    var joinCarpoolLiveData: MediatorLiveData<NetworkResponse<*>> = MediatorLiveData()

    fun getTransactionHistory(skip: Long, filter: String, transactionType: String) {
        if(compareExpiry()) {
            transactionHistoryLiveData.addSource(
                transactionHistoryRepository.getHistory(
                    selectedProgramType.value ?: "5AM", selectedSortOrder.value ?: "DESC", skip,
                    filter, transactionType
                )
            ) {
                transactionHistoryLiveData.value = it
            }
        } else {
            // expired session: emit a response with status 5 instead of calling the repository
            val data = MutableLiveData<NetworkResponse<*>>()
            data.value = NetworkResponse<Any>(5,null,"")
            transactionHistoryLiveData.addSource(data){
                transactionHistoryLiveData.value = it
            }
        }
    }

    fun getPDFFileBuffer(
        skip: Long,
        filter: String,
        transactionType: String,
        date_from: String,
        date_to: String
    ) {
        if(compareExpiry()) {
            pdfBufferLiveData.addSource(
                transactionHistoryRepository.getPDFFileBuffer(
                    selectedSortOrder.value ?: "DESC",
                    skip,
                    filter,
                    transactionType,
                    date_from,
                    date_to
                )
            ) {
                pdfBufferLiveData.value = it
            }
        }else{
            val data = MutableLiveData<NetworkResponse<*>>()
            data.value = NetworkResponse<Any>(5,null,"")
            pdfBufferLiveData.addSource(data){
                pdfBufferLiveData.value = it
            }
        }
    }

    fun getWarningHistory(skip: Long) {
        if(compareExpiry()){
            warningsHistoryLiveData.addSource(
                transactionHistoryRepository.getParkingWarningHistory(
                    skip,
                    selectedSortOrder.value ?: "DESC"
                )
            ) {
                warningsHistoryLiveData.value = it
            }
        }else{
            val data = MutableLiveData<NetworkResponse<*>>()
            data.value = NetworkResponse<Any>(5,null,"")
            warningsHistoryLiveData.addSource(data){
                warningsHistoryLiveData.value = it
            }
        }

    }

    fun checkParkingStatus(ssoIdMap: HashMap<String, String>): MediatorLiveData<NetworkResponse<*>> {
        // The expiry check applies only when the map has an "sso_id" key. For example, a map
        // without "sso_id" always reaches the repository, even after expiry, while {"sso_id": …}
        // with a failed check gets status 5.
        if(ssoIdMap.containsKey("sso_id") && !compareExpiry()){
            val data = MutableLiveData<NetworkResponse<*>>()
            data.value = NetworkResponse<Any>(5,null,"")
            parkingStatusLiveData.addSource(data){
                // Unlike the other methods, this one uses postValue, so the update is queued to
                // the main thread instead of being set right away.
                parkingStatusLiveData.postValue(it)
            }
        } else {
            parkingStatusLiveData.addSource(
                transactionHistoryRepository.checkStatusParking(
                    DateUtils.getFormattedDateForTripApi(Calendar.getInstance()),
                    ssoIdMap
                )
            ) {
                parkingStatusLiveData.postValue(it)
            }
        }
        // Returns the shared field itself, so the returned object and parkingStatusLiveData
        // deliver the same emissions.
        return parkingStatusLiveData
    }

    /**
     * The only request method that calls the repository without any compareExpiry() check.
     */
    fun joinCarpool(){
        joinCarpoolLiveData.addSource(
            transactionHistoryRepository.joinCarpool()
        ) {
            joinCarpoolLiveData.value = it
        }
    }

    fun getSavedCards() {
        if(compareExpiry()) {
            savedCardsUserData.addSource(transactionHistoryRepository.getLicensePlates()) {
                savedCardsUserData.value = it
            }
        } else {
            val data = MutableLiveData<NetworkResponse<*>>()
            // Unlike the other status-5 responses, this one carries "userDetails" as its second
            // argument instead of null.
            data.value = NetworkResponse<Any>(5,"userDetails","")
            savedCardsUserData.addSource(data){
                savedCardsUserData.value = it
            }
        }
    }
}
