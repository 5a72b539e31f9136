/*
 * Loads the redeem screen's data through three chained network calls and reports the result in a
 * LiveData, and separately redeems a reward. The chain fetches the point tiers, then the user's
 * balance, from which it builds a RedeemPoints summary, then the gift cards, which it wraps with
 * that summary in a GiftItem. Each step starts the next one only from its success callback, and
 * the shared homeItems list collects the RedeemPoints and then the GiftItem in that order. A
 * failure or unsuccessful response at any step posts a status-0 error and ends the chain; only the
 * last step posts status 1. The user-specific calls send the stored PREF_API_TOKEN as a bearer
 * header.
 */
package com.app.bart.ui.myBart.tripRewards.redeem

import androidx.lifecycle.MutableLiveData
import com.app.bart.R
import com.app.bart.model.ApiResponse
import com.app.bart.model.bartRewards.offers.PointValues
import com.app.bart.model.bartRewards.redeem.GiftCard
import com.app.bart.model.bartRewards.redeem.GiftItem
import com.app.bart.model.bartRewards.redeem.RedeemItem
import com.app.bart.model.bartRewards.redeem.RedeemPoints
import com.app.bart.network.RetrofitClient
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RedeemRepository {

    companion object {

        /**
         * Created lazily; after destroyInstance clears it, the next getInstance builds a new
         * repository.
         */
        private var INSTANCE: RedeemRepository? = null

        @JvmStatic
        fun destroyInstance() {
            INSTANCE = null
        }

        @JvmStatic
        fun getInstance(
        ): RedeemRepository {
            // The unlocked read is the fast path; the second check inside the lock stops a thread
            // that waited on the lock from replacing an instance another thread has just made.
            return INSTANCE ?: synchronized(RedeemRepository::class.java) {
                INSTANCE ?: RedeemRepository()
                    .also { INSTANCE = it }
            }
        }
    }

    /**
     * Returns a new LiveData at once; it gets one value later, when the chain finishes or a step
     * fails.
     */
    fun getData(): MutableLiveData<NetworkResponse<*>> {
        val data = MutableLiveData<NetworkResponse<*>>()
        getPointsValue(data, arrayListOf())
        return data
    }

    private fun getPointsValue(
        data: MutableLiveData<NetworkResponse<*>>,
        homeItems: ArrayList<RedeemItem>
    ) {
        RetrofitClient.getApi("perks_base_url").getPointsValue()
            .enqueue(object : Callback<ApiResponse<ArrayList<PointValues>>> {
                override fun onFailure(call: Call<ApiResponse<ArrayList<PointValues>>>, t: Throwable) {
                    data.value = NetworkResponse(0, null, "Error")
                }

                override fun onResponse(call: Call<ApiResponse<ArrayList<PointValues>>>, response: Response<ApiResponse<ArrayList<PointValues>>>?) {
                    if (response?.isSuccessful == true) {
                        // A null body or null data becomes an empty tier list, and the chain still
                        // continues to the balance call.
                        val apiResponse = response.body() as ApiResponse<*>?
                        val listPointsValue =
                            (apiResponse?.getData() as ArrayList<PointValues>?
                                ?: arrayListOf())
                        getUserPoints(listPointsValue, homeItems, data)
                    } else {
                        data.value =
                            NetworkResponse(0, null, "Error")
                    }
                }
            })
    }

    /**
     * Expects the tier list from getPointsValue, along with the same homeItems and LiveData that
     * the chain started with.
     */
    fun getUserPoints(
        arrayListPointsValue: ArrayList<PointValues>,
        homeItems: ArrayList<RedeemItem>,
        data: MutableLiveData<NetworkResponse<*>>
    ) {
        RetrofitClient.getApi("perks_base_url")
            .getUserPoints(
                "bearer " + PrefsManager.get().getString(
                    "PREF_API_TOKEN", ""
                )
            ).enqueue(
                object : Callback<ApiResponse<PointValues>> {
                    override fun onFailure(call: Call<ApiResponse<PointValues>>, t: Throwable) {
                        data.value = NetworkResponse(0, null, "Error")
                    }

                    override fun onResponse(
                        call: Call<ApiResponse<PointValues>>, response: Response<ApiResponse<PointValues>>?
                    ) {
                        if (response?.isSuccessful == true) {
                            val apiResponse = response.body() as ApiResponse<*>?
                            val userPoints =
                                (apiResponse?.getData() as PointValues?)
                            // A missing balance counts as 0 points.
                            val earnedPoints = userPoints?.points ?: 0L
                            // Picks the first tier, in list order, that the user cannot yet
                            // afford. For example, with tiers costing 1000, 2000 and 5000 and a
                            // balance of 1500, it picks the 2000 tier and nextGiftPoints becomes
                            // 500. If every tier is affordable or the list is empty, points is
                            // null and nextGiftPoints stays 0.
                            val points =
                                arrayListPointsValue.find { earnedPoints < it.points }
                            var nextGiftPoints = 0L
                            if(points != null) {
                                nextGiftPoints = points.points - earnedPoints
                                if (nextGiftPoints < 0) {
                                    nextGiftPoints = 0
                                }
                            }

                            // The colour follows the next tier's value; null, or any other value
                            // including 20, gets the last colour.
                            val color = when (points?.value) {
                                5L -> R.color.colorBlueDark
                                10L -> R.color.five_dollar_rewards
                                25L -> R.color.ten_dollar_rewards
                                else -> R.color.twentyfive_dollar_rewards
                            }
                            val pointsValue = RedeemPoints(
                                earnedPoints, nextGiftPoints, arrayListPointsValue, color
                            )
                            // The RedeemPoints summary goes into homeItems first, ahead of the
                            // GiftItem that getGftCards adds.
                            homeItems.add(pointsValue)

                            getGftCards(homeItems, data, pointsValue)

                        } else {
                            data.value =
                                NetworkResponse(0, null, "Error")
                        }
                    }
                }
            )
    }


    fun getGftCards(
        homeItems: ArrayList<RedeemItem>,
        data: MutableLiveData<NetworkResponse<*>>,
        pointsToRedeem: RedeemPoints
    ) {
        RetrofitClient.getApi("perks_base_url").getGiftCards()
            .enqueue(object : Callback<ApiResponse<ArrayList<GiftCard>>> {
                override fun onFailure(call: Call<ApiResponse<ArrayList<GiftCard>>>, t: Throwable) {
                    data.value = NetworkResponse(0, null, "Error")
                }

                override fun onResponse(call: Call<ApiResponse<ArrayList<GiftCard>>>, response: Response<ApiResponse<ArrayList<GiftCard>>>?) {
                    if (response?.isSuccessful == true) {
                        val apiResponse = response.body() as ApiResponse<*>?
                        val listGiftCards =
                            (apiResponse?.getData() as ArrayList<GiftCard>? ?: arrayListOf())
                        // GiftItem carries the same summary, so the card list can compare the
                        // balance with tier costs on its own.
                        homeItems.add(GiftItem(listGiftCards, pointsToRedeem))
                        // The only place status 1 is posted; the payload is homeItems holding the
                        // summary followed by the gift item.
                        data.value = NetworkResponse(1, homeItems, "")
                    } else {
                        data.value = NetworkResponse(0, null, "Error")
                    }
                }
            })
    }


    /**
     * Returns its own LiveData, which receives true on a successful response and a status-0 error
     * otherwise; the response body is not read.
     */
    fun redeemReward(rid: String, value: Int): MutableLiveData<NetworkResponse<*>> {
        val data =
            MutableLiveData<NetworkResponse<*>>()
        RetrofitClient.getApi("perks_base_url")
            .redeemReward(
                "bearer " + PrefsManager.get().getString(
                    "PREF_API_TOKEN", ""
                ), rid, value
            ).enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    data.value = NetworkResponse(0, null, "Error")

                }

                override fun onResponse(call: Call<Any>, response: Response<Any>?) {
                    if (response?.isSuccessful == true) {
                        data.value = NetworkResponse(1, true, "")
                    } else {
                        data.value = NetworkResponse(0, null, "Error")
                    }
                }

            })
        return data
    }
}
