/*
 * Fetches advisory, escalator and elevator data through AdvisoryRepository and turns each
 * NetworkResponse into a typed LiveData that the UI can observe. Each getter asks the repository
 * for a new response LiveData and stores it in the shared networkResponseMutableLiveData field. It
 * then switchMaps that response onto a per-kind MediatorLiveData that only holds the last good
 * payload. The escalator and elevator getters both raise loadingEscalator before the request and
 * lower it once a response with status 1 or 0 arrives, so the two share one loading flag.
 */
package com.app.bart.ui.advisory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.app.bart.model.advisory.RootAdvisory
import com.app.bart.model.escalatorInfo.Root
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.SingleLiveEvent

class AdvisoryViewModel(private val context: Application, private val advisoryRepository: AdvisoryRepository) : AndroidViewModel(context) {

    /**
     * These are used as plain holders: no sources are added, so their value changes only inside
     * the switchMap lambdas. The same instance is returned for every response, so it keeps the
     * last payload if a later response carries no data.
     */
    private var advisoryData = MediatorLiveData<RootAdvisory>()
    private  var escalatorData = MediatorLiveData<Root>()
    private  var elevatorNewData = MediatorLiveData<Root>()
    var loadingEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()
    var loadingEscalator: SingleLiveEvent<Boolean> = SingleLiveEvent()


    /**
     * Each getter overwrites this field, so it only refers to the most recent request, while the
     * LiveData returned by an earlier call keeps the source it was built from.
     */
    private lateinit var networkResponseMutableLiveData: MutableLiveData<NetworkResponse<*>>

    fun getAdvisoryData(cmd: String): LiveData<RootAdvisory> {
        networkResponseMutableLiveData = advisoryRepository.getAdvisoryInfo(cmd)
        return Transformations.switchMap(networkResponseMutableLiveData) {
            if (it != null) {
                if (it.status == 1) {
                    if (it.data != null) {
                        advisoryData.value = it.data as RootAdvisory?

                    }
                } else it.status

            }
            advisoryData
        }
    }

    fun getEscalatorData(cmd: String): LiveData<Root> {
        loadingEscalator.value = true
        networkResponseMutableLiveData = advisoryRepository.getEscalatorData(cmd)
        return Transformations.switchMap(networkResponseMutableLiveData) {
            if (it != null) {
                when {
                    // A status 1 response with null data lowers the flag but leaves escalatorData
                    // unchanged, and any status other than 1 or 0 leaves the flag true.
                    it.status == 1 -> {
                        loadingEscalator.value = false

                        if (it.data != null) {
                            escalatorData.value = it.data as Root?
                        }
                    }
                    it.status == 0 -> {
                        loadingEscalator.value = false
                    }
                }
            }
            escalatorData
        }
    }

    fun getElevatorNewData(cmd: String): LiveData<Root> {
        loadingEscalator.value = true
        networkResponseMutableLiveData = advisoryRepository.getElevatorData(cmd)
        return Transformations.switchMap(networkResponseMutableLiveData) {
            if (it != null) {
                when {
                    it.status == 1 -> {
                        loadingEscalator.value = false
                        if (it.data != null) {
                            elevatorNewData.value = it.data as Root?
                        }
                    }
                    it.status == 0 -> {
                        loadingEscalator.value = false
                    }
                }
            }
            elevatorNewData
        }
    }

    class Factory(private val application: Application,
                  private val advisoryRepository: AdvisoryRepository) :
            ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AdvisoryViewModel(application, advisoryRepository) as T
        }
    }
}
