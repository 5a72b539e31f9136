/*
 * Pushes the locally cached favourite stations, favourite trips, carpool ids and subscription flag
 * into the Auth0 user metadata, then rewrites the cached favourites from the preferences that were
 * sent. updateMetaInfo and updateMetaInfoClipper each read the access token on a background thread
 * through doAsync. They check it with compareExpiry, build the metadata map through
 * setFavStations, setFavTrips and setMap, and call UsersAPIClient.updateMetadata. An expired token
 * goes to renewToken, which refreshes the credentials and calls back into the matching update
 * method. Results reach a shared listener kept in this object and, for updateMetaInfo, an optional
 * listener passed with the call.
 */
package com.app.bart.utils

import android.app.Activity
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.loginSignUp.Prefrences
import com.app.bart.model.station.StationResponse
import com.app.bart.model.tripPlanner.SavedStation
import com.app.bart.model.tripPlanner.TripSaved
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.BaseCallback
import com.auth0.android.management.ManagementException
import com.auth0.android.management.UsersAPIClient
import com.auth0.android.result.Credentials
import com.auth0.android.result.UserProfile
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.jetbrains.anko.doAsync

/**
 * Being a singleton, the object holds one listener for every caller, so whichever screen set it
 * last receives all success and failure callbacks.
 */
object UpdateMetaInfo  {
    interface OnUpdateSuccessListener{
        fun onUpdateSuccess(data:Any? = null)
        fun onUpdateFailure()
    }
    private var onUpdateSuccessListener : OnUpdateSuccessListener? =null

    /**
     * Replaces any earlier listener; passing null stops the shared callbacks.
     */
    fun setUpdateSuccessListener(obj: OnUpdateSuccessListener?) {
        onUpdateSuccessListener = obj
    }
    fun updateMetaInfo(
        context: Activity?,
        onUpdateSuccessListenerInner:OnUpdateSuccessListener?=null
    ){
        var loadingDialog: LoadingDialog? = null
        // runOnUiThread runs the block at once when already on the UI thread, so in that case the
        // dialog exists before doAsync starts.
        context?.runOnUiThread {
            loadingDialog = LoadingDialog(context)
        }
        doAsync {
            // An empty token means no signed-in session; the else branch then reports success to
            // both listeners without any network call.
            val apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
            if (apiToken.isNotEmpty()) {

                // A true result proceeds with the current token; false goes through renewToken,
                // which calls this method again after a successful renewal.
                if(compareExpiry()) {
                    context?.runOnUiThread {
                        loadingDialog?.setLoading(true, context)
                    }
                    val listFavs = ArrayList<SavedStation>()
                    val listTrips = ArrayList<TripSaved>()
                    setFavStations(listFavs)
                    setFavTrips(listTrips)
                    val data = HashMap<String, Any?>()
                    val dataProfile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
                    // Gson returns null for an empty string, so a profile without a preferences
                    // entry gives null preferences and setMap then omits the preferences key.
                    val preferences = Gson().fromJson(dataProfile?.userMetadata?.get("preferences") as? String ?: "", Prefrences::class.java)
                    setMap(data, dataProfile, listFavs, listTrips, preferences)
                    // With no cached profile, the id sent is an empty string.
                    UsersAPIClient(BartApp.AUTH0, apiToken).updateMetadata(/*user_id*/dataProfile?.getId()?:"", data.toMutableMap())
                        .start(object : BaseCallback<UserProfile, ManagementException> {
                            override fun onSuccess(profile: UserProfile?) {
                                // preferences was filled with listFavs and listTrips inside
                                // setMap, so this writes the same lists that were just uploaded
                                // back into the favourite caches.
                                setStations(preferences?.favorite_stations)
                                setTrips(preferences?.favorite_trips)
                                // The profile returned by the server replaces the cached one, so
                                // the next call reads the updated metadata.
                                PrefsManager.get().save("PREF_PROFILE_DATA", profile)
                                onUpdateSuccessListener?.onUpdateSuccess(null)
                                onUpdateSuccessListenerInner?.onUpdateSuccess(null)
                                context?.runOnUiThread {
                                    loadingDialog?.setLoading(false, context)
                                }
                            }

                            override fun onFailure(error: ManagementException) {
                                error.printStackTrace()
                                context?.runOnUiThread {
                                    loadingDialog?.setLoading(false, context)
                                }
                                onUpdateSuccessListener?.onUpdateFailure()
                                onUpdateSuccessListenerInner?.onUpdateFailure()
                            }
                        })
                }else{
                    // An expired token is renewed first, and renewToken calls updateMetaInfo again
                    // on success, passing the inner listener on. A renewal that fails reaches
                    // both the shared listener and the inner one.
                    renewToken(context,true, onUpdateSuccessListenerInner = onUpdateSuccessListenerInner)
                }
            }
            else{
                onUpdateSuccessListener?.onUpdateSuccess(null)
                onUpdateSuccessListenerInner?.onUpdateSuccess(null)
            }
            }
    }


    /**
     * Differs from updateMetaInfo in that it shows no dialog, reads PREF_PROFILE_DATA_UPDATED,
     * hands requestData to the shared listener and has no per-call listener; with an empty token
     * no listener is called at all.
     */
    fun updateMetaInfoClipper(context: Activity?,requestData:Any?=null){
        doAsync {
            val apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
            if (apiToken.isNotEmpty()) {

                if (compareExpiry()) {
                    val listFavs = ArrayList<SavedStation>()
                    val listTrips = ArrayList<TripSaved>()
                    setFavStations(listFavs)
                    setFavTrips(listTrips)
                    val data = HashMap<String, Any?>()
                    val dataProfile = PrefsManager.get().getObject("PREF_PROFILE_DATA_UPDATED", UserProfile::class.java)
                    val preferences = Gson().fromJson(dataProfile?.userMetadata?.get("preferences") as? String ?: "", Prefrences::class.java)
                    setMap(data, dataProfile, listFavs, listTrips, preferences)
                    UsersAPIClient(BartApp.AUTH0, apiToken).updateMetadata(/*user_id*/dataProfile?.getId()?:"", data.toMutableMap())
                        .start(object : BaseCallback<UserProfile, ManagementException> {
                            override fun onSuccess(profile: UserProfile?) {
                                setStations(preferences?.favorite_stations)
                                setTrips(preferences?.favorite_trips)
                                PrefsManager.get().save("PREF_PROFILE_DATA", profile)
                                onUpdateSuccessListener?.onUpdateSuccess(requestData)
                            }

                            override fun onFailure(error: ManagementException) {
                                error.printStackTrace()
                                onUpdateSuccessListener?.onUpdateFailure()
                            }
                        })
                } else {
                    // The flags route a successful renewal back into updateMetaInfoClipper with
                    // the same requestData.
                    renewToken(context, false, requestData,true)
                }
            }
        }
    }

    private fun setMap(
        data: HashMap<String, Any?>,
        dataProfile: UserProfile?,
        listFavs: ArrayList<SavedStation>,
        listTrips: ArrayList<TripSaved>,
        preferences: Prefrences?
    ) {


        //get cop ids
        var CopIds = ArrayList<String?>()
        // Carpool ids are stored as a JSON array string; an empty preference leaves the list
        // empty.
        var saved = PrefsManager.get().getString("carpoolIdCop","")
        if(saved.isNotEmpty()){
            CopIds = Gson().fromJson(saved, ArrayList::class.java) as ArrayList<String?>
        }

        preferences?.let {
            preferences.opt_in = preferences.opt_in
            // These assignments change the caller's preferences object itself, which is what the
            // success callbacks rely on when they read favorite_stations and favorite_trips
            // afterwards.
            preferences.favorite_stations = listFavs
            preferences.favorite_trips = listTrips
            preferences.carpoolIdsCoop =CopIds as ArrayList<String>
            data["preferences"] = Gson().toJson(preferences)
        }
        // A missing field is sent as an empty string, so each update carries all five keys.
        data["first_name"] = dataProfile?.userMetadata?.get("first_name") ?: ""
        data["mobile"] = dataProfile?.userMetadata?.get("mobile") ?: ""
        data["additional_clipper_ids"] =dataProfile?.userMetadata?.get("additional_clipper_ids") ?: ""
        data["clipper_id"] = dataProfile?.userMetadata?.get("clipper_id") ?: ""
        data["last_name"] = dataProfile?.userMetadata?.get("last_name") ?: ""
        // With no saved flag the subscription is sent as false.
        data["is_incentive_subscribed"] = PrefsManager.get().getBoolean("PREF_SUBSCRIPTION", false)
    }

    /**
     * Appends the trips parsed from PREF_FAV_TRIPS to the given list; an empty preference or a
     * null parse adds nothing.
     */
    private fun setFavTrips(listTrips: ArrayList<TripSaved>) {
    val favTrips = PrefsManager.get().getString("PREF_FAV_TRIPS", "")
    if (favTrips.isNotEmpty()) {
        val listType = object : TypeToken<ArrayList<TripSaved>>() {}.type
        val mPlanPojo: List<TripSaved>? = Gson().fromJson(favTrips, listType)
        mPlanPojo?.forEach {
            listTrips.add(it)
        }
    }

}

    /**
     * Turns each cached StationResponse into a SavedStation with its name and abbr, using empty
     * strings for null fields or null entries.
     */
    private fun setFavStations(listFavs: ArrayList<SavedStation>) {
        val list = object : TypeToken<ArrayList<StationResponse>>() {}.type
        var favStations : ArrayList<StationResponse?> = arrayListOf()
        try {
            favStations = Gson().fromJson(PrefsManager.get().getString("PREF_FAV_STATIONS", ""), list)
        }catch(e:Exception){
            e.printStackTrace()
        }
        favStations.forEach {
            listFavs.add(SavedStation(it?.name ?: "", it?.abbr ?: ""))
        }
    }


    /**
     * When the device is offline, only a message dialog is shown; offline or with no refresh
     * token, neither listener is called.
     */
    fun renewToken(context: Activity?, isUpdateMetaInfo: Boolean, requestData:Any?=null,isUpdateClipperMetaInfo:Boolean=false,onUpdateSuccessListenerInner:OnUpdateSuccessListener?=null){
        if (!context.isOnline()) {
            context?.showDialogMessage(context.getString(R.string.internet_appers_offline))
        } else {
            val apiRefreshToken = PrefsManager.get().getString("PREF_API_REFRESH_TOKEN", "")
            if (apiRefreshToken.isNotEmpty()) {
                val authenticationAPIClientRefreshToken = AuthenticationAPIClient(
                    BartApp.AUTH0
                )
                PrefsManager.get().remove("PREF_CLIENT_TOKEN")
                authenticationAPIClientRefreshToken.renewAuth(apiRefreshToken)
                    .start(object : BaseCallback<Credentials, AuthenticationException> {
                        override fun onSuccess(result: Credentials?) {
                            //save all tokens
                            PrefsManager.get().save("PREF_API_TOKEN", result?.accessToken?:"")
                            result?.let { BartApp.credentialsManager.saveCredentials(it) }
                            // The renewal time and the credentials' expiresIn are stored together
                            // for a later expiry check; a missing expiresIn is saved as 0.
                            PrefsManager.get().save("PREF_EXPIRE_AT", System.currentTimeMillis())
                            PrefsManager.get().save("PREF_EXPIRE_MILLIS", result?.expiresIn?:0L)
                            // isUpdateMetaInfo is checked first, so it wins when both flags are
                            // true; with neither set, the shared listener gets success with
                            // requestData.
                            if (isUpdateMetaInfo) {
                                updateMetaInfo(context,onUpdateSuccessListenerInner)
                            }else if(isUpdateClipperMetaInfo){
                                updateMetaInfoClipper(context,requestData)
                            } else {
                                onUpdateSuccessListener?.onUpdateSuccess(requestData)
                            }
                        }

                        // Both listeners hear about the failure, unlike the offline path, which
                        // calls neither.
                        override fun onFailure(error: AuthenticationException) {
                            error?.printStackTrace()
                            FirebaseCrashlytics.getInstance().log(error?.description?:"EROROR")
                            onUpdateSuccessListener?.onUpdateFailure()
                            onUpdateSuccessListenerInner?.onUpdateFailure()
                        }
                    })
            }
        }
    }

    /**
     * A null list leaves PREF_FAV_TRIPS untouched, while an empty list is saved as an empty JSON
     * array.
     */
    private fun setTrips(arrayList: ArrayList<TripSaved>?) {
        if (arrayList!=null) {
            val json = Gson().toJson(arrayList)
            PrefsManager.get().save("PREF_FAV_TRIPS",json)
        }
    }

    private fun setStations(arrayList: ArrayList<SavedStation>?) {
        // A null or empty list leaves PREF_FAV_STATIONS as it was.
        if (!arrayList.isNullOrEmpty()) {
            val list = object : TypeToken<List<StationResponse>>() {}.type
            val data: List<StationResponse> = Gson().fromJson(PrefsManager.get().getString("PREF_STATIONS", ""), list)
            val tempList = ArrayList<StationResponse?>()

            // mark each saved station as favourite in the cached station list
            arrayList.forEach {
                // Saved stations are matched by shortname against the cached abbr. For favourites
                // A and B where only A is cached, tempList becomes [A marked is_fav, null], and
                // setFavStations later reads that null as a station with empty name and abbr.
                val data2 = data.find { f -> it.shortname == f?.abbr }
                // The flag is set only on the parsed copies that go into PREF_FAV_STATIONS;
                // PREF_STATIONS itself is not saved again.
                data2?.is_fav = true
                tempList.add(data2)
            }
            PrefsManager.get().save("PREF_FAV_STATIONS", Gson().toJson(tempList))
        }
    }
}
