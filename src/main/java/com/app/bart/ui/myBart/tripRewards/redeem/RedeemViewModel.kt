/*
 * Loads the list of redeemable rewards and submits a redemption through RedeemRepository, handing
 * each result to the screen as LiveData. Each request sets loading to true. The mapping over the
 * repository's response sets it back to false for the handled statuses. Both methods reassign the
 * same response field, so a newer request replaces the source of an older one. When
 * compareExpiry() returns false, no offers request is made and unauthorized fires instead.
 */
package com.app.bart.ui.myBart.tripRewards.redeem

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.app.bart.model.bartRewards.redeem.RedeemItem
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.SingleLiveEvent
import com.app.bart.utils.compareExpiry

class RedeemViewModel(context: Application, private val mRedeemRepository: RedeemRepository) :
    AndroidViewModel(context) {
    /**
     * Reassigned on every request to the LiveData returned by the repository; it is never
     * initialized before the first getOffersData or redeemReward call.
     */
    private lateinit var networkResponseMutableLiveData: MutableLiveData<NetworkResponse<*>>
    val loading = SingleLiveEvent<Boolean>()
    val unauthorized = SingleLiveEvent<Boolean>()
    private val rewardsItem = MutableLiveData<ArrayList<RedeemItem>>()
    private val redeemSuccess = MutableLiveData<Boolean>()

    fun getOffersData(): LiveData<ArrayList<RedeemItem>> {
        loading.value = true
        if (compareExpiry()) {
            networkResponseMutableLiveData = mRedeemRepository.getData()
            // Status 1 with non-null data copies the list into rewardsItem, while statuses 0 and 5
            // only end loading; any other status, or a null response, leaves loading at true and
            // still re-emits rewardsItem.
            return Transformations.switchMap(networkResponseMutableLiveData) { response ->
                if (response != null && response.status == 1) {
                    loading.value = false
                    if (response.data != null) {
                        rewardsItem.value = response.data as ArrayList<RedeemItem>
                    }
                } else if (response != null && response.status == 0) {
                    loading.value = false
                } else if (response != null && response.status == 5) {
                    loading.value = false
                }
                rewardsItem
            }
        } else {
            // No request is made here, so the returned rewardsItem still holds whatever list an
            // earlier successful call stored.
            loading.value = false
            unauthorized.value = true
        }
        return rewardsItem
    }

    fun redeemReward(rid: String, value: Int): LiveData<Boolean> {
        loading.value = true
        networkResponseMutableLiveData = mRedeemRepository.redeemReward(rid, value)
        // Status 1 stores the Boolean payload in redeemSuccess, and status 0 only ends loading;
        // any other status leaves loading at true.
        return Transformations.switchMap(networkResponseMutableLiveData) { response ->
            if (response != null && response.status == 1) {
                loading.value = false
                if (response.data != null) {
                    redeemSuccess.value = response.data as Boolean
                }
            } else if (response != null && response.status == 0) {
                loading.value = false
            }
            redeemSuccess
        }
    }

    class Factory(
        private val application: Application,
        private val mRedeemRepository: RedeemRepository
    ) : ViewModelProvider.NewInstanceFactory() {

        /**
         * The requested modelClass is ignored and the result is cast unchecked, so this factory
         * only yields RedeemViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return RedeemViewModel(application, mRedeemRepository) as T
        }
    }

}
