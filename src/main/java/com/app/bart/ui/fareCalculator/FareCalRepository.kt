/*
 * Starts the fare request and hands back a LiveData that FareInfoCallback fills when the call
 * finishes, so the method returns before any result exists. A single shared instance is kept in
 * the companion object.
 */
package com.app.bart.ui.fareCalculator

import androidx.lifecycle.MutableLiveData
import com.app.bart.network.RetrofitClient
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.NetworkResponse

class FareCalRepository {
    fun getFareInfo(
        origin: String,
        dest: String,
        date: String
    ): MutableLiveData<NetworkResponse<*>> {
        val data = MutableLiveData<NetworkResponse<*>>()
        RetrofitClient.getApi("bart_base_url")
            .getFare(
                ApiConstants.KEY_BART_API,
                "fare", origin, dest, date,
                "y", ApiConstants.KEY_BART_HEADER_ACCESS_KEY
            )
            .enqueue(FareInfoCallback(data))
        return data
    }

    companion object {
        private var INSTANCE: FareCalRepository? = null

        @JvmStatic
        fun getInstance(): FareCalRepository =
            INSTANCE ?: synchronized(FareCalRepository::class.java) {
                INSTANCE ?: FareCalRepository()
                    .also { INSTANCE = it }
            }

        @JvmStatic
        fun destroyInstance() {
            INSTANCE = null
        }
    }
}
