/*
 * Turns repository responses into LiveData for the offers screen. Each public call starts a
 * request through OffersRepository, keeps its response LiveData and returns a switchMap over it.
 * The switchMap lambda reads the response status, clears a loading flag, raises error events and
 * fills a result holder field, which it then returns. Because those holders are fields, repeated
 * calls emit into the same object.
 */
package com.app.bart.ui.myBart.tripRewards.offers

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.app.bart.model.bartRewards.offers.RewardItem
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.SingleLiveEvent

class OffersViewModel(
    context: Application,
    private val mOffersRepository: OffersRepository
) : AndroidViewModel(context) {
    /**
     * Reassigned by every public call, so it holds only the latest request's response; being
     * lateinit, it must not be read before one of those calls runs.
     */
    private lateinit var networkResponseMutableLiveData: MutableLiveData<NetworkResponse<*>>

    private val rewardsItem = MutableLiveData<ArrayList<RewardItem>>()
    private val submitSuccess = MutableLiveData<Boolean>()
    private val optOutSuccess = MutableLiveData<Boolean>()

    /**
     * loading covers the offers list fetch, while loadingFull covers survey submit and opt-out.
     */
    val loading: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val loadingFull: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val errorServer: SingleLiveEvent<String> = SingleLiveEvent()
    val error: SingleLiveEvent<String> = SingleLiveEvent()
    val unauthorized: SingleLiveEvent<Boolean> = SingleLiveEvent()


    // Response status codes: 1 = success, 0 = server error, 3 = error with message
    fun getOffersData(): LiveData<ArrayList<RewardItem>> {
        // Set before the request and cleared only when a status of 1, 0 or 3 arrives, so a null
        // response or any other status leaves it true.
        loading.value = true
        networkResponseMutableLiveData = mOffersRepository.getData()
        return Transformations.switchMap(
            networkResponseMutableLiveData
        ) { it ->
            when {
                it != null && it.status == 1 -> {
                    loading.value = false
                    if (it.data != null) {
                        // For example, a status 1 response carrying a list of three RewardItem
                        // values stores that list here, and the returned LiveData emits those
                        // three; a null data field keeps the previous list.
                        rewardsItem.value = it.data as ArrayList<RewardItem>
                    }
                }
                it != null && it.status == 0 -> {
                    loading.value = false
                    errorServer.value = "Internal server error"
                }
                it != null && it.status == 3 -> {
                    loading.value = false
                    error.value = it.data as String
                }

            }
            // Returned on every emission, including unmatched statuses, so observers receive the
            // current list again.
            rewardsItem
        }
    }

    fun submitSurveyAnswer(cid: String, qid: String, answer: String): LiveData<Boolean> {
        loadingFull.value = true
        networkResponseMutableLiveData = mOffersRepository.submitSurveyAnswer(cid, qid, answer)
        return Transformations.switchMap(networkResponseMutableLiveData) { it ->
            when {
                it != null && it.status == 1 -> {
                    loadingFull.value = false
                    if (it.data != null) {
                        submitSuccess.value = it.data as Boolean
                    }
                }
                // Status 0 only stops the spinner: no error event is sent and submitSuccess keeps
                // its last value.
                it != null && it.status == 0 -> {
                    loadingFull.value = false
                }

            }
            submitSuccess
        }
    }

    fun optOutUser(): LiveData<Boolean> {
        loadingFull.value = true
        networkResponseMutableLiveData = mOffersRepository.optOutPerksProgram()
        return Transformations.switchMap(networkResponseMutableLiveData) { it ->
            when {
                it != null && it.status == 1 -> {
                    loadingFull.value = false
                    if (it.data != null) {
                        optOutSuccess.value = it.data as Boolean
                    }
                }
                it != null && it.status == 0 -> {
                    loadingFull.value = false
                }

            }
            optOutSuccess
        }
    }

    class Factory(
        private val application: Application,
        private val mOffersRepository: OffersRepository
    ) :
        ViewModelProvider.NewInstanceFactory() {
        /**
         * The cast is unchecked because create ignores modelClass and always builds an
         * OffersViewModel.
         */
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return OffersViewModel(application, mOffersRepository) as T
        }
    }
}
