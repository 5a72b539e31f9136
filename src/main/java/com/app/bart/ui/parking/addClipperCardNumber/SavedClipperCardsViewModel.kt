/*
 * Exposes add and delete requests for an employee ID to observers through two MediatorLiveData
 * fields. Each request first calls compareExpiry. When it returns true, the repository's LiveData
 * is attached as a source. Otherwise a locally built NetworkResponse with code 5 is attached, so
 * observers read one stream either way.
 */
package com.app.bart.ui.parking.addClipperCardNumber

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.app.bart.model.parking.RequestEmployeeId
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.compareExpiry

class SavedClipperCardsViewModel(
    private val repositoryClipper: SavedClipperCardsRepository,
) :
    ViewModel() {

    var deleteEmployeeIDMutableLiveData: MediatorLiveData<NetworkResponse<Any>> = MediatorLiveData()
    var addEmployeeIDMutableLiveData: MediatorLiveData<NetworkResponse<Any>> = MediatorLiveData()

    fun addEmployeeId(employeeId: RequestEmployeeId) {
        if (checkExpiryToken()) {
            addEmployeeIDMutableLiveData.addSource(
                repositoryClipper.addEmployeeId(employeeId),
                addEmployeeIDMutableLiveData::setValue
            )
        } else {
            // The value is set before addSource; MediatorLiveData forwards a source's current
            // value once it has an active observer, so observers still receive this response.
            val liveData: MutableLiveData<NetworkResponse<Any>> = MutableLiveData()
            liveData.value = NetworkResponse(5, null, "")
            addEmployeeIDMutableLiveData.addSource(liveData, addEmployeeIDMutableLiveData::setValue)
        }
    }

    fun deleteEmployeeId() {
        if (checkExpiryToken()) {
            deleteEmployeeIDMutableLiveData.addSource(
                repositoryClipper.deleteEmployeeId(),
                deleteEmployeeIDMutableLiveData::setValue
            )
        } else {
            // Same local response path as in addEmployeeId, routed into the delete stream instead.
            val liveData: MutableLiveData<NetworkResponse<Any>> = MutableLiveData()
            liveData.value = NetworkResponse(5, null, "")
            deleteEmployeeIDMutableLiveData.addSource(
                liveData,
                deleteEmployeeIDMutableLiveData::setValue
            )
        }
    }


    /**
     * Both operations share this single gate, and its result alone picks the repository call or
     * the local response.
     */
    private fun checkExpiryToken(): Boolean {
        return compareExpiry()
    }
}
