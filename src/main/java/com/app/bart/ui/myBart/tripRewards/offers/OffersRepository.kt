/*
 * Loads the content of the rewards screen as a chain of asynchronous Retrofit calls to the
 * "perks_base_url" API, and also sends two single requests: one for a survey answer and one for
 * opting out. getData starts the chain, which fetches point thresholds, then the user's points,
 * then offers, the survey and campaigns. Each callback starts the next call and appends items to
 * one shared list. The list and the LiveData are created for each getData call and passed down the
 * chain, so only the last step, or an error in the first two steps, sets a value. Every request
 * sends the stored API token as a bearer header.
 */
package com.app.bart.ui.myBart.tripRewards.offers

import androidx.lifecycle.MutableLiveData
import com.app.bart.R
import com.app.bart.model.ApiResponse
import com.app.bart.model.bartRewards.offers.CampaignDataItem
import com.app.bart.model.bartRewards.offers.Campaign
import com.app.bart.model.bartRewards.offers.Offers
import com.app.bart.model.bartRewards.offers.PointValues
import com.app.bart.model.bartRewards.offers.Points
import com.app.bart.model.bartRewards.offers.RewardItem
import com.app.bart.model.bartRewards.offers.Survey
import com.app.bart.model.bartRewards.offers.Unsubscribe
import com.app.bart.network.RetrofitClient
import com.app.bart.utils.NetworkResponse
import com.app.bart.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OffersRepository {

    /**
     * Keeps one lazily built repository, and destroyInstance drops it so the next getInstance call
     * builds a fresh one.
     */
    companion object {

        @JvmStatic
        private var INSTANCE: OffersRepository? = null

        @JvmStatic
        fun destroyInstance() {
            INSTANCE = null
        }

        @JvmStatic
        fun getInstance(): OffersRepository =
            INSTANCE ?: synchronized(OffersRepository::class.java) {
                INSTANCE ?: OffersRepository().also { INSTANCE = it }
            }
    }

    /**
     * Returns the LiveData at once, before any request finishes, and observers get one value when
     * the chain ends.
     */
    fun getData(): MutableLiveData<NetworkResponse<*>> {

        val data = MutableLiveData<NetworkResponse<*>>()
        // Collects items in display order: the Points entry, then offers, the survey, the campaign
        // and finally Unsubscribe.
        val homeItems = ArrayList<RewardItem>()
        getPointsValue(data, homeItems)
        return data
    }

    /**
     * First step. A null body or null data gives an empty threshold list rather than an error, so
     * the chain still goes on.
     */
    private fun getPointsValue(
        data: MutableLiveData<NetworkResponse<*>>,
        homeItems: ArrayList<RewardItem>
    ) {
        RetrofitClient.getApi("perks_base_url").getPointsValue()
            .enqueue(object : Callback<ApiResponse<ArrayList<PointValues>>> {
                override fun onResponse(call: Call<ApiResponse<ArrayList<PointValues>>>?, response: Response<ApiResponse<ArrayList<PointValues>>>?) {
                    if (response != null && response.isSuccessful) {
                        val apiResponse = response.body() as ApiResponse<*>?
                        val arrayList = (apiResponse?.getData() as ArrayList<PointValues>?) ?: ArrayList()
                        val pointValue = arrayList
                        getUserPoints(pointValue, homeItems, data)
                    } else {
                        val errorMsg = response?.errorBody()?.string() ?: ""
                        // A failed response at this step ends the chain with status 3 and the
                        // server's error text, and none of the later requests are made.
                        data.setValue(NetworkResponse(3, errorMsg, "Error"))
                    }
                }

                override fun onFailure(call: Call<ApiResponse<ArrayList<PointValues>>>?, t: Throwable?) {
                    // A transport failure ends the chain with status 0 and no data.
                    data.setValue(NetworkResponse(0, null, "Error"))
                }
            })
    }

    /**
     * Second step: fetches the user's balance, finds the next threshold and adds the Points item
     * before calling getRewardOffers.
     */
    internal fun getUserPoints(
        arrayListPointsValue: ArrayList<PointValues>,
        homeItems: ArrayList<RewardItem>,
        data: MutableLiveData<NetworkResponse<*>>
    ) {
        RetrofitClient.getApi("perks_base_url").getUserPoints("bearer " + PrefsManager.get().getString("PREF_API_TOKEN", ""))
            .enqueue(object : Callback<ApiResponse<PointValues>> {
                override fun onResponse(call: Call<ApiResponse<PointValues>>?, response: Response<ApiResponse<PointValues>>?) {
                    if (response != null && response.isSuccessful) {
                        val apiResponse = response.body() as ApiResponse<*>?
                        val points = (apiResponse?.getData() as PointValues?)?.points ?: 0L
                        var pointValue: PointValues? = null
                        // Takes the first threshold strictly above the balance, which is the next
                        // one only if thresholds come in ascending order of points; for example, a
                        // balance of 120 with thresholds 100, 250 and 500 picks 250.
                        for (s in arrayListPointsValue) {
                            if (points < s.points) {
                                pointValue = s
                                break
                            }
                        }
                        // With the example above this gives 250 minus 120 = 130. If no threshold
                        // is above the balance, pointValue is null, the subtraction goes negative
                        // and is clamped to 0.
                        var nextTipPoints: Long = (pointValue?.points ?: 0L).minus(points)
                        if (nextTipPoints < 0) {
                            nextTipPoints = 0
                        }
                        // The color follows the value of the chosen threshold: 5 gives
                        // colorBlueDark, 10 gives five_dollar_rewards, 20 or 25 gives
                        // ten_dollar_rewards, and any other value, including no threshold found,
                        // gives twentyfive_dollar_rewards.
                        var color = R.color.colorBlueDark
                        if (pointValue?.value == 5L) {
                            color = R.color.colorBlueDark
                        } else if (pointValue?.value == 10L) {
                            color = R.color.five_dollar_rewards
                        } else if (pointValue?.value == 25L || pointValue?.value == 20L) {
                            color = R.color.ten_dollar_rewards
                        } else {
                            color = R.color.twentyfive_dollar_rewards
                        }
                        // The item carries the balance, the gap to the next threshold, the full
                        // threshold list and the chosen color.
                        homeItems.add(Points(points, nextTipPoints, arrayListPointsValue, color))
                        getRewardOffers(homeItems, data)
                    } else {
                        val errorMsg = response?.errorBody()?.string()
                        // As in the first step, a failed balance request ends the chain with
                        // status 3, and no Points item is added.
                        data.setValue(NetworkResponse(3, errorMsg, "Error"))
                    }
                }

                override fun onFailure(call: Call<ApiResponse<PointValues>>?, t: Throwable?) {
                    data.setValue(NetworkResponse(0, null, "Error"))
                }
            })
    }

    /**
     * Third step. Unlike the first two steps, every outcome here moves on to getSurvey, including
     * a failed, empty or unsuccessful response, so offers may be absent from the list.
     */
    internal fun getRewardOffers(
        homeItems: ArrayList<RewardItem>,
        data: MutableLiveData<NetworkResponse<*>>
    ) {
        RetrofitClient.getApi("perks_base_url").getRewardsOffers("bearer " + PrefsManager.get().getString("PREF_API_TOKEN", ""))
            .enqueue(object : Callback<ApiResponse<ArrayList<Offers>>> {
                override fun onResponse(call: Call<ApiResponse<ArrayList<Offers>>>?, response: Response<ApiResponse<ArrayList<Offers>>>?) {
                    if (response != null && response.isSuccessful) {
                        val apiResponse = response.body() as ApiResponse<*>?
                        val rewardList = (apiResponse?.getData() as ArrayList<Offers>?)
                        if (!rewardList.isNullOrEmpty()) {
                            // Copies each offer, with the last argument true only for the one at
                            // index 0.
                            for ((index, item) in rewardList.withIndex()) {
                                homeItems.add(
                                    Offers(
                                        item.average,
                                        item.late,
                                        item.station,
                                        item.early,
                                        item.expiration,
                                        index == 0
                                    )
                                )
                            }
                        }
                    }
                    getSurvey(homeItems, data)
                }

                override fun onFailure(call: Call<ApiResponse<ArrayList<Offers>>>?, t: Throwable?) {
                    getSurvey(homeItems, data)
                }
            })

    }

    /**
     * Fourth step: adds a Survey item only when the response carries one whose survey field is
     * non-null, then continues to getCampaign whether or not the request succeeded.
     */
    private fun getSurvey(
        homeItems: ArrayList<RewardItem>,
        data: MutableLiveData<NetworkResponse<*>>
    ) {
        RetrofitClient.getApi("perks_base_url").getSurvey("bearer " + PrefsManager.get().getString("PREF_API_TOKEN", ""))
            .enqueue(object : Callback<ApiResponse<Survey>> {
                override fun onResponse(call: Call<ApiResponse<Survey>>?, response: Response<ApiResponse<Survey>>?) {
                    if (response != null && response.isSuccessful) {
                        val apiResponse = response.body() as ApiResponse<*>?
                        val surveyList = (apiResponse?.getData() as Survey?)
                        if (surveyList != null) {
                            if (surveyList.survey != null) {
                                homeItems.add(
                                    Survey(
                                        surveyList.survey,
                                        surveyList.responses,
                                        surveyList.qid,
                                        surveyList.points,
                                        surveyList.cid,
                                        surveyList.expiration
                                    )
                                )
                            }
                        }
                    }
                    getCampaign(homeItems, data)
                }

                override fun onFailure(call: Call<ApiResponse<Survey>>?, t: Throwable?) {
                    getCampaign(homeItems, data)
                }
            })
    }

    /**
     * Last step: posts status 1 with the gathered list whatever happened to offers, the survey or
     * the campaign.
     */
    private fun getCampaign(
        homeItems: ArrayList<RewardItem>,
        data: MutableLiveData<NetworkResponse<*>>
    ) {
        RetrofitClient.getApi("perks_base_url").getCampaign("bearer " + PrefsManager.get().getString("PREF_API_TOKEN", ""))
            .enqueue(object : Callback<ApiResponse<ArrayList<CampaignDataItem>>> {
                override fun onResponse(call: Call<ApiResponse<ArrayList<CampaignDataItem>>>?, response: Response<ApiResponse<ArrayList<CampaignDataItem>>>?) {
                    if (response != null && response.isSuccessful) {
                        val apiResponse = response.body() as ApiResponse<*>?
                        val campaignList =
                            (apiResponse?.getData() as ArrayList<CampaignDataItem>?) ?: ArrayList()
                        // campaignList is never null here because of the fallback above, and an
                        // empty list adds no Campaign item.
                        if (!campaignList.isNullOrEmpty()) {
                            homeItems.add(Campaign(campaignList))
                        }
                    }
                    // Unsubscribe is appended only when a response arrives; on a transport failure
                    // the list is posted without it.
                    homeItems.add(Unsubscribe())
                    data.setValue(NetworkResponse(1, homeItems, ""))
                }

                override fun onFailure(call: Call<ApiResponse<ArrayList<CampaignDataItem>>>?, t: Throwable?) {
                    data.setValue(NetworkResponse(1, homeItems, ""))
                }
            })
    }

    /**
     * Sends a survey answer on its own new LiveData, separate from the getData chain. Success
     * posts status 1 with true, and both an unsuccessful response and a transport failure post
     * status 0.
     */
    fun submitSurveyAnswer(
        cid: String,
        qid: String,
        answer: String
    ): MutableLiveData<NetworkResponse<*>> {
        val data = MutableLiveData<NetworkResponse<*>>()
        RetrofitClient.getApi("perks_base_url")
            .submitSurveyAnswer("bearer " + PrefsManager.get().getString("PREF_API_TOKEN", ""), cid, qid, answer)
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                    if (response != null && response.isSuccessful) {
                        data.setValue(NetworkResponse(1, true, ""))
                    } else {
                        data.setValue(NetworkResponse(0, null, "Error"))
                    }
                }

                override fun onFailure(call: Call<Any>?, t: Throwable?) {
                    data.setValue(NetworkResponse(0, null, "Error"))
                }
            })
        return data
    }

    /**
     * Follows the same pattern as submitSurveyAnswer for the opt-out request: status 1 with true
     * on success, and status 0 otherwise.
     */
    fun optOutPerksProgram(): MutableLiveData<NetworkResponse<*>> {
        val data = MutableLiveData<NetworkResponse<*>>()
        RetrofitClient.getApi("perks_base_url").optOut("bearer " + PrefsManager.get().getString("PREF_API_TOKEN", ""))
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
                    if (response != null && response.isSuccessful) {
                        data.setValue(NetworkResponse(1, true, ""))
                    } else {
                        data.setValue(NetworkResponse(0, null, "Error"))
                    }
                }

                override fun onFailure(call: Call<Any>?, t: Throwable?) {
                    data.setValue(NetworkResponse(0, null, "Error"))
                }
            })
        return data
    }


}
