/*
 * Wraps the app's notification, account and station requests in cold flows, each of which emits
 * one NetworkState produced by BaseDataManager's apiCall. A request is sent only when its flow is
 * collected, and again on each new collection. The API client is built once per repository with
 * the "parking_base_url" key. A shared instance is created lazily by getInstance and dropped by
 * destroyInstance.
 */
package com.app.bart.ui.myBart.notifications

import com.app.bart.model.ApiResponse
import com.app.bart.model.CommonModelResponse
import com.app.bart.model.notification.RequestNotificationData
import com.app.bart.model.notification.ResponseNotificationLogs
import com.app.bart.model.station.StationParking
import com.app.bart.network.BartApi
import com.app.bart.network.RetrofitClient
import com.app.bart.ui.base.BaseDataManager
import com.app.bart.ui.base.NetworkState
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.getToken
import com.google.gson.JsonObject

import java.util.ArrayList

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class NotificationRepository : BaseDataManager() {

    /**
     * Built when the repository is constructed, so every flow from the same instance reuses this
     * one client.
     */
    private val notificationApis: BartApi = RetrofitClient.getApi("parking_base_url")

    fun getNotificationsList(token: String): Flow<NetworkState<ResponseNotificationLogs>> =
        flow {
            emit(
                apiCall {
                    notificationApis.getNotifications(token)
                }
            )
        }

    fun deleteAccount(): Flow<NetworkState<CommonModelResponse>> =
        flow {
            // The stored token is read when the flow is collected, not when deleteAccount is
            // called, so a token saved in between is still picked up; a missing preference falls
            // back to an empty string before getToken runs.
            val token = PrefsManager.get().getString("PREF_API_TOKEN", "").getToken()
            emit(
                apiCall {
                    notificationApis.deleteAccount(token)
                }
            )
        }


    /**
     * A null jsonObject is passed straight to the API call unchanged.
     */
    fun addSettings(token: String,jsonObject: RequestNotificationData?): Flow<NetworkState<ApiResponse<Any>>> =
        flow {
            emit(
                apiCall {
                    notificationApis.addNotificationSetting(token,jsonObject)
                }
            )
        }


    // Without a parking type, all stations are fetched instead.
    fun getStationAsPerParking(parkingType: String?): Flow<NetworkState<ApiResponse<ArrayList<StationParking>>>> =
        flow {
            if (parkingType == null)
                emit(
                    apiCall {
                        notificationApis.getStationsWithoutAuth()
                    }
                )
            else
                emit(
                    apiCall {
                        notificationApis.getParkingStationsWithoutAuth(parkingType)
                    }
                )
        }

    /**
     * Unlike the list and add calls, no token is passed here; the request is identified by id
     * alone.
     */
    fun deleteSetting(id: String): Flow<NetworkState<JsonObject>> =
        flow {
            emit(
                apiCall {
                    notificationApis.deleteNotification(id)
                }
            )
        }


    fun updateSettings(id: String,jsonObject: RequestNotificationData?): Flow<NetworkState<ApiResponse<Any>>> =
        flow {
            emit(
                apiCall {
                    notificationApis.updateNotificationSettings(id,jsonObject)
                }
            )
        }

    companion object {

        private var instance: NotificationRepository? = null

        @JvmStatic
        fun getInstance() = instance ?: synchronized(this) {
            instance ?: NotificationRepository().also {
                instance = it
            }
        }

        @JvmStatic
        fun destroyInstance() {
            // The next getInstance call builds a fresh repository, and with it a new API client.
            instance = null
        }
    }
}
