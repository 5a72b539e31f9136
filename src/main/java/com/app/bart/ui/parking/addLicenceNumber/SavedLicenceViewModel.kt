/*
 * Lets the UI run licence-plate operations (list, add, edit, confirm, deactivate) and an email
 * update, with one MediatorLiveData field per operation. Each public method first calls
 * checkExpiryToken. When it returns true, the method asks the repository for a LiveData and
 * attaches it to that operation's mediator, so every value the repository emits is copied through.
 * When it returns false, the repository is skipped. Sources are never removed here, so repeated
 * calls keep adding sources to the same mediator.
 */
package com.app.bart.ui.parking.addLicenceNumber

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.app.bart.model.parking.VechileInfoForLicence
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.compareExpiry
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonObject

/**
 * The repository passed in supplies the LiveData for each operation; this class only chooses
 * between that LiveData and the fallback, and routes the result.
 */
class SavedLicenceViewModel(private val repositoryLicence: SavedLicenceCardsRepository) :
    ViewModel() {
    /**
     * These mediators are filled only through addSource, never set directly, so they hold either a
     * repository result or the status 5 fallback.
     */
    var savedCardsLiveData: MediatorLiveData<NetworkResponse<*>> = MediatorLiveData()
    var addedLicenceLiveData: MediatorLiveData<NetworkResponse<*>> = MediatorLiveData()
    var editLicenceLiveData: MediatorLiveData<NetworkResponse<*>> = MediatorLiveData()
    var confirmLicenceLiveData: MediatorLiveData<NetworkResponse<*>> = MediatorLiveData()
    var deactivateLicenceLiveData: MediatorLiveData<NetworkResponse<*>> = MediatorLiveData()
    var editEmailLiveData: MediatorLiveData<NetworkResponse<*>> = MediatorLiveData()
    fun getSavedCards() {
        if (checkExpiryToken()) {
            val data = repositoryLicence.getLicensePlates()
            // A MediatorLiveData only observes its sources while it has active observers, so
            // values emitted while nothing observes savedCardsLiveData are forwarded later or not
            // at all.
            savedCardsLiveData.addSource(data, savedCardsLiveData::setValue)
        } else {
            // Token check failed: publish a status 5 response without calling the repository
            savedCardsLiveData.addSource(MutableLiveData(
            NetworkResponse(5, null,"")
        ), savedCardsLiveData::setValue)
        }
    }

    fun addLicencePlate(licenceInfoRequest: VechileInfoForLicence?) {
        if (checkExpiryToken()) {
            val data = repositoryLicence.addLicencePlate(licenceInfoRequest)
            addedLicenceLiveData.addSource(data, addedLicenceLiveData::setValue)
        } else {
            // Token check failed: publish a status 5 response without calling the repository
            addedLicenceLiveData.addSource(MutableLiveData(
                NetworkResponse(5, null,"")
            ), addedLicenceLiveData::setValue)
        }

    }

    fun editLicencePlate(urlToEdit: String, licenceInfoRequest: VechileInfoForLicence?) {
        if (checkExpiryToken()) {
            val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val baseUrl = mFirebaseRemoteConfig.getString("parking_base_url")
            // replaceFirst removes the first "/" wherever it occurs, not only a leading one. For
            // example, "/plates/7" becomes "plates/7", but "plates/7" becomes "plates7". The
            // remainder is appended to parking_base_url from Remote Config.
            val url = baseUrl + urlToEdit.replaceFirst("/", "")

            val data = repositoryLicence.editLicencePlate(url, licenceInfoRequest)
            editLicenceLiveData.addSource(data, editLicenceLiveData::setValue)
        } else {
            // Token check failed: publish a status 5 response without calling the repository
            editLicenceLiveData.addSource(MutableLiveData(
                NetworkResponse(5, null,"")
            ), editLicenceLiveData::setValue)
        }

    }

    /**
     * Its fallback response passes "UpdateEmail" as the second argument, where the other plate
     * operations pass null.
     */
    fun updateEmail(jsonBody: JsonObject) {
        if (checkExpiryToken()) {
            val data = repositoryLicence.updateEmail(jsonBody)
            editEmailLiveData.addSource(data, editEmailLiveData::setValue)
        } else {
            // Token check failed: publish a status 5 response without calling the repository
            editEmailLiveData.addSource(MutableLiveData(
                NetworkResponse(5, "UpdateEmail","")
            ), editEmailLiveData::setValue)
        }

    }

    /**
     * Its fallback response passes "Confirm" as the second argument.
     */
    fun confirmLicencePlate() {
        if (checkExpiryToken()) {
            val data = repositoryLicence.confirmLicencePlate()
            confirmLicenceLiveData.addSource(data, confirmLicenceLiveData::setValue)
        } else {
            // Token check failed: publish a status 5 response without calling the repository
            confirmLicenceLiveData.addSource(MutableLiveData(
                NetworkResponse(5, "Confirm","")
            ), confirmLicenceLiveData::setValue)
        }

    }

    fun deactivateLicencePlate(plateId: String) {
        if (checkExpiryToken()) {
            val data = repositoryLicence.deactivateLicencePlate(plateId)
            deactivateLicenceLiveData.addSource(data, deactivateLicenceLiveData::setValue)
        } else {
            // Token check failed: publish a status 5 response without calling the repository
            deactivateLicenceLiveData.addSource(MutableLiveData(
                NetworkResponse(5, null,"")
            ), deactivateLicenceLiveData::setValue)
        }

    }

    /**
     * Returns whatever compareExpiry gives; true lets every public method reach the repository.
     */
    private fun checkExpiryToken(): Boolean {
        return compareExpiry()
    }
}
