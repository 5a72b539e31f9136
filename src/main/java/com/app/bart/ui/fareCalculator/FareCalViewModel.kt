/*
 * Holds the chosen origin, destination and date, asks FareCalRepository for fares, and exposes the
 * parsed Root through LiveData while toggling loading. setInitialValue must run before
 * getFareData, or empty strings are sent. Factory supplies the application and repository when the
 * ViewModel is created.
 */
package com.app.bart.ui.fareCalculator

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.SingleLiveEvent

class FareCalViewModel(
    context: Application, private val fareRepository: FareCalRepository
) : AndroidViewModel(context) {

    private lateinit var networkResponseMutableLiveData: MutableLiveData<NetworkResponse<*>>
    /**
     * Shared across every getFareData call, so each returned LiveData emits from this same source.
     */
    private var fareData = MediatorLiveData<com.app.bart.model.fare.Root>()

    val selectedOrigin: SingleLiveEvent<String> = SingleLiveEvent()
    val selectedDestination: SingleLiveEvent<String> = SingleLiveEvent()
    val selectedDate: SingleLiveEvent<String> = SingleLiveEvent()
    val loading: SingleLiveEvent<Boolean> = SingleLiveEvent()

    fun setInitialValue(orig: String, dest: String, date: String) {
        selectedOrigin.value = orig
        selectedDestination.value = dest
        selectedDate.value = date
    }

    /**
     * Each call enqueues a new request at once. The switchMap body, which clears loading and fills
     * fareData, runs only while the returned LiveData is observed.
     */
    fun getFareData(): LiveData<com.app.bart.model.fare.Root> {
        loading.value = true
        networkResponseMutableLiveData = fareRepository.getFareInfo(
            selectedOrigin.value ?: "",
            selectedDestination.value ?: "",
            selectedDate.value ?: ""
        )
        return Transformations.switchMap(networkResponseMutableLiveData) { response ->
            when {
                // Status 1 marks success from FareInfoCallback. A null data leaves the previous
                // fareData value in place.
                response?.status == 1 -> {
                    loading.value = false


                    response.run {
                        if (this.data != null)

                            fareData.value = this.data as com.app.bart.model.fare.Root


                    }
                }
                // Status 0 marks a failure, and fareData is cleared so observers receive null.
                response?.status == 0 -> {
                    loading.value = false


                    response.run {
                        fareData.value = null
                    }
                }
            }
            // Returned for any status, so an unmatched status emits whatever fareData held before.
            return@switchMap fareData
        }
    }

    class Factory(
        private val application: Application,
        private val fareRepository: FareCalRepository
    ) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return FareCalViewModel(
                application,
                fareRepository
            ) as T
        }
    }
}
