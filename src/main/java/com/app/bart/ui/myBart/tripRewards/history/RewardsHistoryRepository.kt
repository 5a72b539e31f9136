/*
 * Fetches rewards data from the perks service through Retrofit and returns each result as a
 * MutableLiveData of NetworkResponse. Every request is queued asynchronously, so the returned
 * LiveData starts empty and later gets one value: status 1 with the payload on success, or status
 * 0 with null and "Error" on failure or a non-2xx response. getPoints is a two-step chain: it
 * loads the reward tiers, then getUserPointsHistory loads the user's balance and posts one Points
 * item built from both. Both history methods send the same paging and filter map, with a bearer
 * token read from PrefsManager.
 */
package com.app.bart.ui.myBart.tripRewards.history

import androidx.lifecycle.MutableLiveData
import com.app.bart.R
import com.app.bart.model.ApiResponse
import com.app.bart.model.bartRewards.history.History
import com.app.bart.model.bartRewards.offers.Offers
import com.app.bart.model.bartRewards.offers.PointValues
import com.app.bart.model.bartRewards.offers.Points
import com.app.bart.model.bartRewards.offers.RewardItem
import com.app.bart.network.RetrofitClient
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RewardsHistoryRepository {

    companion object {
        /**
         * Lazily created shared repository; getInstance checks it once before taking a lock on the
         * class object and again inside the lock before creating one.
         */
        private var instance: RewardsHistoryRepository? = null
        @JvmStatic
        fun getInstance(): RewardsHistoryRepository = instance ?: synchronized(
                RewardsHistoryRepository::class.java
        ) {
            instance ?: RewardsHistoryRepository().also { instance = it }
        }

        @JvmStatic
        fun destroyInstance() {
            // Clears the shared reference so the next getInstance call builds a fresh repository.
            instance = null
        }
    }

    /**
     * The LiveData is created here and passed down to getUserPointsHistory, so observers get a
     * value only after both requests finish or one of them fails.
     */
    fun getPoints(): MutableLiveData<NetworkResponse<Any>> {
        val homeRouteModel = arrayListOf<RewardItem>()
        val liveData = MutableLiveData<NetworkResponse<Any>>()

        val apiInterface = RetrofitClient.getApi("perks_base_url")
        apiInterface.getPointsValue().enqueue(object : Callback<ApiResponse<ArrayList<PointValues>>> {
            override fun onResponse(call: Call<ApiResponse<ArrayList<PointValues>>>, response: Response<ApiResponse<ArrayList<PointValues>>>?) {
                if (response != null && response.isSuccessful) {
                    // A null body yields an empty tier list, which getUserPointsHistory then
                    // treats as having no next tier.
                    val apiResponse = response.body() as ApiResponse<*>?
                    val arrayListPointsValue =
                            (apiResponse?.getData() ?: arrayListOf<PointValues>()) as ArrayList<PointValues>

                    getUserPointsHistory(liveData, homeRouteModel, arrayListPointsValue)
                } else {
                    liveData.value = NetworkResponse(0, null, "Error")
                }
            }

            override fun onFailure(call: Call<ApiResponse<ArrayList<PointValues>>>, t: Throwable) {
                liveData.value = NetworkResponse(0, null, "Error")
            }
        })
        return liveData
    }

    internal fun getUserPointsHistory(
        liveData: MutableLiveData<NetworkResponse<Any>>,
        homeRouteModel: ArrayList<RewardItem>,
        arrayListPointsValue: ArrayList<PointValues>
    ) {
        val apiInterface = RetrofitClient.getApi("perks_base_url")

        apiInterface.getUserPoints(
                "bearer ${PrefsManager.get().getString(
                        "PREF_API_TOKEN",
                        ""
                )}"
        ).enqueue(object : Callback<ApiResponse<PointValues>> {
            override fun onResponse(call: Call<ApiResponse<PointValues>>, response: Response<ApiResponse<PointValues>>?) {
                if (response != null && response.isSuccessful) {
                    val apiResponse = response.body() as ApiResponse<*>?
                    val points = (apiResponse?.getData() as PointValues?)?.points ?: 0L
                    // The next tier is the first one in list order whose points exceed the
                    // balance, and the remainder is that tier minus the balance: for tiers 500,
                    // 1000, 2500 and a balance of 700 it is 1000 - 700 = 300. With no higher tier,
                    // the default 0 minus the balance goes negative and is clamped to 0 below.
                    var pointsNextReward =
                            (arrayListPointsValue.firstOrNull { points < it.points })?.points
                                    ?: 0L
                    pointsNextReward -= points
                    if (pointsNextReward < 0) {
                        pointsNextReward = 0L
                    }

                    // The colour follows the next tier's value: 5 gives colorBlueDark, 10 gives
                    // five_dollar_rewards, 25 gives ten_dollar_rewards, and any other value or no
                    // next tier keeps twentyfive_dollar_rewards.
                    var color = R.color.twentyfive_dollar_rewards
                    val nextReward = arrayListPointsValue.firstOrNull { points < it.points }

                    if (nextReward?.value == 5L) {
                        color = R.color.colorBlueDark
                    } else if (nextReward?.value == 10L) {
                        color = R.color.five_dollar_rewards
                    } else if (nextReward?.value == 25L) {
                        color = R.color.ten_dollar_rewards
                    }

                    // homeRouteModel is new for each getPoints call, so the posted list holds just
                    // this one Points item.
                    homeRouteModel.add(Points(points, pointsNextReward, arrayListPointsValue, color))

                    liveData.value = NetworkResponse(1, homeRouteModel, "")
                } else {
                    liveData.value = NetworkResponse(0, null, "Error")
                }
            }

            override fun onFailure(call: Call<ApiResponse<PointValues>>, t: Throwable) {
                liveData.value = NetworkResponse(0, null, "Error")
            }
        })
    }

    fun getTripHistory(
        maxDate: String?,
        minDate: String?,
        maxPoints: Int?,
        minPoints: Int?
    ): MutableLiveData<NetworkResponse<Any>> {
        val liveData = MutableLiveData<NetworkResponse<Any>>()
        // Sends active as false and pages from record 0 with a limit of 1000, so one call never
        // asks for more than 1000 records.
        val map = hashMapOf<String, Any>(
                "active" to false,
                "skip" to 0,
                "limit" to 1000
        )
        // Date bounds are added only when non-empty and point bounds only when non-null, so an
        // unset filter is left out of the query instead of sent blank.
        if (!minDate.isNullOrEmpty()) {
            map["min_timestamp"] = minDate
        }

        if (!maxDate.isNullOrEmpty()) {
            map["max_timestamp"] = maxDate
        }

        minPoints?.let { map["min_points"] = it }
        maxPoints?.let { map["max_points"] = it }

        val apiInterface = RetrofitClient.getApi("perks_base_url")
        apiInterface.getTripHistory(
                "bearer ${PrefsManager.get().getString(
                        "PREF_API_TOKEN",
                        ""
                )}",
                map
        ).enqueue(object : Callback<ApiResponse<ArrayList<History>>> {
            override fun onResponse(call: Call<ApiResponse<ArrayList<History>>>, response: Response<ApiResponse<ArrayList<History>>>?) {
                if (response != null && response.isSuccessful) {
                    // The whole ApiResponse body is posted rather than its unwrapped data, so
                    // observers unwrap the History list themselves. A null body still yields
                    // status 1.
                    liveData.value = NetworkResponse(1, response.body(), "")
                } else {
                    liveData.value =
                            NetworkResponse(0, null, "Error")
                }
            }

            override fun onFailure(call: Call<ApiResponse<ArrayList<History>>>, t: Throwable) {
                liveData.value =
                        NetworkResponse(0, null, "Error")
            }
        })
        return liveData
    }

    fun getOffersHistory(
        maxDate: String?,
        minDate: String?,
        maxPoints: Int?,
        minPoints: Int?
    ): MutableLiveData<NetworkResponse<Any>> {
        // Builds the same query map as getTripHistory; only the endpoint and the response type
        // differ.
        val map = hashMapOf<String, Any>(
                "active" to false,
                "skip" to 0,
                "limit" to 1000
        )
        if (!minDate.isNullOrEmpty()) {
            map["min_timestamp"] = minDate
        }

        if (!maxDate.isNullOrEmpty()) {
            map["max_timestamp"] = maxDate
        }

        minPoints?.let { map["min_points"] = it }
        maxPoints?.let { map["max_points"] = it }

        val liveData = MutableLiveData<NetworkResponse<Any>>()
        val apiInterface = RetrofitClient.getApi("perks_base_url")
        apiInterface.getOffersHistory(
                "bearer ${PrefsManager.get().getString(
                        "PREF_API_TOKEN",
                        ""
                )}", map
        ).enqueue(object : Callback<ApiResponse<ArrayList<Offers>>> {
            override fun onResponse(call: Call<ApiResponse<ArrayList<Offers>>>, response: Response<ApiResponse<ArrayList<Offers>>>?) {
                if (response != null && response.isSuccessful) {
                    // As in getTripHistory, the raw ApiResponse body is posted for observers to
                    // unwrap, and a null body still counts as success.
                    liveData.value = NetworkResponse(1, response.body(), "")
                } else {
                    liveData.value = NetworkResponse(0, null, "Error")
                }
            }

            override fun onFailure(call: Call<ApiResponse<ArrayList<Offers>>>, t: Throwable) {
                liveData.value = NetworkResponse(0, null, "Error")
            }
        })

        return liveData
    }
}
