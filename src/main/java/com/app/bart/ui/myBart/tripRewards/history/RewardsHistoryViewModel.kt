/*
 * Exposes trip history, offers history and reward points from RewardsHistoryRepository to the UI
 * as LiveData. Each getter asks the repository for a fresh NetworkResponse LiveData and stores it
 * in a shared field. It then maps that LiveData through switchMap, so successful payloads are
 * copied into a per-kind MutableLiveData that the caller observes. The two history getters first
 * check compareExpiry(); when it is false they make no request, raise an unauth event and hand
 * back the stored LiveData. The loading event is set true before a history request and false once
 * a response with status 1 or 0 arrives.
 */
package com.app.bart.ui.myBart.tripRewards.history

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.app.bart.model.ApiResponse
import com.app.bart.model.bartRewards.history.History
import com.app.bart.model.bartRewards.offers.Offers
import com.app.bart.model.bartRewards.offers.RewardItem
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.SingleLiveEvent
import com.app.bart.utils.compareExpiry

class RewardsHistoryViewModel(
    application: Application,
    private val mRewardsHistoryRepository: RewardsHistoryRepository
) : AndroidViewModel(application) {

    /**
     * Overwritten by every getter with the repository's latest request, so it only refers to the
     * most recent call; earlier switchMap results keep their own source.
     */
    private lateinit var networkResponseMutableLiveData: MutableLiveData<NetworkResponse<Any>>

    /**
     * Stores history data response
     */
    private val historyItem = MutableLiveData<ApiResponse<ArrayList<History>>>()

    /**
     * Stores offers history data response
     */
    private val offersHistoryItem = MutableLiveData<ApiResponse<ArrayList<Offers>>>()

    /**
     * Stores points response
     */
    private val points = MutableLiveData<ArrayList<RewardItem>>()

    private val pageNumber = SingleLiveEvent<Int>()

    /**
     * loading value
     */
    val loading = SingleLiveEvent<Boolean>()

    /**
     * UnAuth history value
     */
    val unauthHistroy = SingleLiveEvent<Boolean>()

    /**
     * Raised by getOffersHistory when compareExpiry() is false, separately from unauthHistroy,
     * which covers trip history.
     */
    val unauthRewardsHistroy = SingleLiveEvent<Boolean>()

    private val limit = 5

    /**
     * Get History Data
     */
    fun getHistoryData(
        maxDate: String?,
        minDate: String?,
        maxPoints: Int?,
        minPoints: Int?
    ): LiveData<ApiResponse<ArrayList<History>>> {
        if (compareExpiry()) {
            loading.value = true

            networkResponseMutableLiveData =
                mRewardsHistoryRepository.getTripHistory(maxDate, minDate, maxPoints, minPoints)

            // The lambda runs on each emission and always returns historyItem, so observers stay
            // on the same LiveData while its value is updated in place.
            val dataMediatorLiveData = Transformations.switchMap(
                networkResponseMutableLiveData
            ) { networkResponse: NetworkResponse<*>? ->

                if (networkResponse != null && networkResponse.status == 1) {
                    loading.value = false

                    if (networkResponse.data != null) {

                        historyItem.value =
                            networkResponse.data as ApiResponse<ArrayList<History>>?
                    }
                } else if (networkResponse != null && networkResponse.status == 0) {
                    // Status 0 only clears loading and keeps the previous history; any status
                    // other than 1 or 0 leaves loading true.
                    loading.value = false
                }

                historyItem
            }

            return dataMediatorLiveData
        } else {
            loading.value = false
            unauthHistroy.value = true

            // Returns the stored LiveData, so observers receive the last successful history, if
            // any, rather than new data.
            return historyItem
        }
    }

    /**
     * Get Offers History Data
     */
    fun getOffersHistory(
        maxDate: String?,
        minDate: String?,
        maxPoints: Int?,
        minPoints: Int?
    ): LiveData<ApiResponse<ArrayList<Offers>>> {
        if (compareExpiry()) {
            loading.value = true

            networkResponseMutableLiveData =
                mRewardsHistoryRepository.getOffersHistory(maxDate, minDate, maxPoints, minPoints)

            val dataMediatorLiveData = Transformations.switchMap(
                networkResponseMutableLiveData
            ) { networkResponse: NetworkResponse<*>? ->

                if (networkResponse != null && networkResponse.status == 1) {
                    loading.value = false

                    if (networkResponse.data != null) {

                        offersHistoryItem.value =
                            networkResponse.data as ApiResponse<ArrayList<Offers>>?
                    }
                } else if (networkResponse != null && networkResponse.status == 0) {
                    loading.value = false
                }

                offersHistoryItem
            }

            return dataMediatorLiveData
        } else {
            loading.value = false
            unauthRewardsHistroy.value = true

            return offersHistoryItem
        }
    }

    /**
     * Get user points
     */
    fun getPoints(): LiveData<ArrayList<RewardItem>> {
        // Unlike the history getters, there is no compareExpiry() check and no loading update; a
        // status other than 1 leaves points unchanged.
        networkResponseMutableLiveData = mRewardsHistoryRepository.getPoints()

        val dataMediatorLiveData = Transformations.switchMap(
            networkResponseMutableLiveData
        ) { networkResponse: NetworkResponse<*>? ->

            if (networkResponse != null && networkResponse.status == 1) {
                if (networkResponse.data != null)
                    points.value = networkResponse.data as ArrayList<RewardItem>
            }
            points
        }

        return dataMediatorLiveData
    }

    /**
     * Factory class
     */
    class Factory(
        private val application: Application,
        private val mRewardsHistoryRepository: RewardsHistoryRepository
    ) : ViewModelProvider.NewInstanceFactory() {

        /**
         * Builds a RewardsHistoryViewModel whatever modelClass is requested, so it only fits that
         * class.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return RewardsHistoryViewModel(application, mRewardsHistoryRepository) as T
        }
    }
}
