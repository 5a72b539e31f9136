/*
 * Loads a device's notification logs, adds, updates or deletes its notification settings, deletes
 * the account and lists stations by parking type, publishing each result through LiveData for the
 * screen to observe. Most calls follow one path: show loading on the presenter, launch a coroutine
 * on the IO dispatcher, collect a NetworkState flow from the repository, hide loading, then either
 * post the result or pass the error's code and message to showError. Adding settings and fetching
 * logs first need the Firebase messaging token, which getFirebaseTokenAndPerformOperation fetches,
 * saves under "token" in PrefsManager and then uses to pick the request. Adding and updating a
 * setting both publish to responseSettingAdded, which clearSettingsLiveData resets to null.
 */
package com.app.bart.ui.myBart.notifications

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.app.bart.model.CommonModelResponse
import com.app.bart.model.notification.RequestNotificationData
import com.app.bart.model.notification.ResponseNotificationLogs
import com.app.bart.model.station.StationResponse
import com.app.bart.ui.base.BaseViewModel
import com.app.bart.ui.base.NetworkState
import com.app.bart.utils.PrefsManager
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationViewModel(private val dataManager: NotificationRepository) : BaseViewModel<INotificationPresenter>() {

    /**
     * Each private MutableLiveData is written only inside this class and exposed to observers
     * through a read-only LiveData property.
     */
    private val _responseNotificationList = MutableLiveData<ResponseNotificationLogs>()
    private val _responseSettingAdded = MutableLiveData<RequestNotificationData>()
    private val _responseStations = MutableLiveData<ArrayList<StationResponse>>()
    /**
     * On a successful delete, the caller's own Bundle is posted back unchanged rather than any
     * server data.
     */
    private val _responseDeleteNotification = MutableLiveData<Bundle>()
    var responseNotificationList: LiveData<ResponseNotificationLogs> = _responseNotificationList
    private val _deleteAccount = MutableLiveData<CommonModelResponse>()
    var deleteAccount: LiveData<CommonModelResponse> = _deleteAccount
    var responseSettingAdded: LiveData<RequestNotificationData> = _responseSettingAdded
    var responseStations: LiveData<ArrayList<StationResponse>> = _responseStations
    var responseDeleteNotificationSetting: LiveData<Bundle> = _responseDeleteNotification

    /**
     * Only the five setting types call addSettings with data; any other typeOperation, including
     * null, fetches logs and ignores data. For example, "News" sends addSettings(token, data), and
     * "Logs" sends getNotificationLogs(token).
     */
    fun getFirebaseTokenAndPerformOperation(
        typeOperation: String?,
        data: RequestNotificationData?
    ) {
        getPresenter()?.showLoading()
        // This try covers only exceptions thrown while requesting the token. The listener runs
        // later, so its failures are caught by the inner try.
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                try {
                    // task.result throws if the token task failed, which falls into the inner
                    // catch below.
                    val refreshToken = task.result
                    if (refreshToken != null) {
                        // The token is saved before the request is chosen, so it is stored even if
                        // the request later fails.
                        PrefsManager.get().save("token", refreshToken)
                        when (typeOperation) {
                            "StationDepartures",
                            "StationElevatorStatus",
                            "ServiceAdvisory",
                            "News",
                            "StationParkingAvailability" -> {
                                addSettings(refreshToken, data)
                            }
                            else -> {
                                getNotificationLogs(refreshToken)
                            }
                        }
                    }
                }
                catch (e:Exception){
                    // Both failure paths report a fixed code of 500 with the same message,
                    // whatever the underlying exception was.
                    getPresenter()?.hideLoading()
                    getPresenter()?.showError(500, "Error enabling your device for receiving notifications.")
                }
            }
        }
        catch (e:Exception){
            getPresenter()?.hideLoading()
            getPresenter()?.showError(500, "Error enabling your device for receiving notifications.")
        }
    }

    fun deleteAccountApi()
    {
        getPresenter()?.showLoading()
        // The work runs off the main thread, so results go out through postValue rather than
        // setting value directly.
        viewModelScope.launch(Dispatchers.IO) {
            dataManager.deleteAccount().collect {
                // Loading is hidden on every emission, whether it is a success or an error.
                getPresenter()?.hideLoading()
                when (it) {
                    is NetworkState.Success -> {
                        _deleteAccount.postValue(it.response)
                    }
                    is NetworkState.Error -> {
                        getPresenter()?.showError(it.exception.code, it.exception.message)
                    }
                }
            }
        }
    }
    /**
     * This is reached only after a token is fetched. It hides the loading that
     * getFirebaseTokenAndPerformOperation showed.
     */
    private fun getNotificationLogs(refreshToken: String) {
        viewModelScope.launch(Dispatchers.IO) {
            dataManager.getNotificationsList(refreshToken).collect {
                getPresenter()?.hideLoading()
                when (it) {
                    is NetworkState.Success -> {
                        _responseNotificationList.postValue(it.response)
                    }
                    is NetworkState.Error -> {
                        getPresenter()?.showError(it.exception.code, it.exception.message)
                    }
                }
            }
        }
    }

    private fun addSettings(refreshToken: String, jsonObject: RequestNotificationData?) {
        viewModelScope.launch(Dispatchers.IO) {
            dataManager.addSettings(refreshToken, jsonObject).collect {
                getPresenter()?.hideLoading()
                when (it) {
                    is NetworkState.Success -> {
                        // The request object that was sent is posted, not the response body, so
                        // observers see the settings as submitted.
                        _responseSettingAdded.postValue(jsonObject)
                    }
                    is NetworkState.Error -> {
                        getPresenter()?.showError(it.exception.code, it.exception.message)
                    }
                }
            }
        }
    }

    /**
     * No loading indicator is shown or hidden for this request.
     */
    fun getStations(parkingType: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            dataManager.getStationAsPerParking(parkingType).collect {
                when (it) {
                    is NetworkState.Success -> {
                        // Each station item is mapped field by field to StationResponse. A null
                        // stationCode becomes 0 instead of being parsed.
                        val stationList = it.response.getData()?.map { it ->
                            StationResponse(
                                name = it?.stationName,
                                gtfs_latitude = it?.latitude,
                                gtfs_longitude = it?.longitude,
                                station_code = it?.stationCode?.toLong() ?: 0,
                                abbr = it?.stationCodeAbbr,
                                daily_fee = it?.fees,
                                payment_message = it?.paymentMessage,
                                purse_fee = it?.purseFess,
                                purse_discount_amount = it?.purseDiscount,
                                routes = it?.routeDestination
                            )
                        }
                        // If getData() returns null, an empty list is posted, so observers receive
                        // a list rather than null.
                        _responseStations.postValue(ArrayList(stationList ?: ArrayList()))
                    }
                    is NetworkState.Error -> {
                        getPresenter()?.showError(it.exception.code, it.exception.message)
                    }
                }
            }
        }
    }

    fun deleteNotificationSetting(id: String, bundle: Bundle) {
        getPresenter()?.showLoading()
        viewModelScope.launch(Dispatchers.IO) {
            dataManager.deleteSetting(id).collect {
                getPresenter()?.hideLoading()
                when (it) {
                    is NetworkState.Success -> {

                        _responseDeleteNotification.postValue(bundle)
                    }
                    is NetworkState.Error -> {
                        getPresenter()?.showError(it.exception.code, it.exception.message)
                    }
                }
            }
        }
    }

    fun updateNotificationSettings(id: String, data: RequestNotificationData?) {
        getPresenter()?.showLoading()
        viewModelScope.launch(Dispatchers.IO) {
            // On success the submitted data goes to the same stream as addSettings, so observers
            // get both adds and updates through responseSettingAdded.
            dataManager.updateSettings(id, data).collect {
                getPresenter()?.hideLoading()
                when (it) {
                    is NetworkState.Success -> {
                        _responseSettingAdded.postValue(data)
                    }
                    is NetworkState.Error -> {
                        getPresenter()?.showError(it.exception.code, it.exception.message)
                    }
                }
            }
        }
    }

    class Factory constructor(private val notificationRepository: NotificationRepository) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is not checked, and a NotificationViewModel is built for any requested class.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return NotificationViewModel(notificationRepository) as T
        }
    }

    fun clearSettingsLiveData() {
        // Direct value assignment takes effect at once and must run on the main thread, unlike the
        // postValue calls made inside coroutines.
        _responseSettingAdded.value = null
    }

}
