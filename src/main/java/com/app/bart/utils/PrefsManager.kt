/*
 * Wraps one private SharedPreferences file named Bart behind typed save and get methods, and
 * stores whole objects as Gson JSON strings. The companion holds a single instance that initialize
 * creates once from the application context. Every other call goes through get(), so initialize
 * must run first. Each save or remove opens its own editor and applies it, which updates the
 * in-memory values at once and writes to disk in the background. The companion also holds the key
 * names and a PrefKey annotation that lists many of them.
 */
package com.app.bart.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringDef
import com.google.gson.Gson
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The private constructor forces creation through initialize, so once that has run there is one
 * PrefsManager per process.
 */
class PrefsManager private constructor(context: Context) {

    private val PREFERENCENAME: String = "Bart"
    private val GSON = Gson()
    private var preferences: SharedPreferences

    init {
        preferences = context.getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE)
    }

    fun save(key: String, value: String) {
        // A save replaces whatever is stored under the key, even a value of another type, and
        // reading it later with the getter for the old type throws ClassCastException.
        preferences.edit().putString(key, value).apply()
    }

    fun save(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun save(key: String, value: Float) {
        preferences.edit().putFloat(key, value).apply()
    }

    fun save(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    fun save(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /**
     * This overload is chosen only for arguments not statically typed as String, Int, Float, Long
     * or Boolean. The object becomes its Gson JSON text (an object with field a = 1 becomes
     * {"a":1}) and is stored through the String overload, so getObject or getString can read it
     * back.
     */
    fun save(key: String, `object`: Any?) {
        // Null is refused with IllegalArgumentException rather than stored, so a caller that wants
        // to clear a key must call remove.
        if (`object` == null) {
            throw IllegalArgumentException("object is null")
        }
        val s = GSON.toJson(`object`)
        save(key, s)
    }

    fun getString(key: String, defValue: String?): String {
        // A missing key with a null defValue gives an empty string, so callers never see null
        // here, while getLoggedToken keeps the null.
        return preferences.getString(key, defValue) ?: ""
    }

    fun getLoggedToken(key: String, defValue: String?): String? {
        return preferences.getString(key, defValue)
    }

    fun getLong(key: String, defValue: Long): Long {
        return preferences.getLong(key, defValue)
    }

    fun getInt(key: String, defValue: Int): Int {
        return preferences.getInt(key, defValue)
    }

    fun getFloat(key: String, defValue: Float): Float {
        return preferences.getFloat(key, defValue)
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {

        return preferences.getBoolean(key, defValue)
    }

    /**
     * Returns null when the key is absent or when the stored text cannot be parsed into
     * objectClass, so a corrupt or outdated JSON value reads as missing instead of throwing.
     */
    fun <T> getObject(key: String, objectClass: Class<T>): T? {

        var `object`: T? = null
        val s = preferences.getString(key, null)
        if (s != null) {
            try {
                `object` = GSON.fromJson(s, objectClass)
            } catch (e: Exception) {
                `object` = null
            }

        }
        return `object`
    }

    fun removeAll() {
        // Clears every key in the Bart file, not just one group of keys.
        preferences.edit().clear().apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }


    companion object {

        /**
         * Only the string value is stored on disk, so renaming a constant changes nothing, but
         * changing its value leaves earlier data under the old key; PREF_PERK_SUBSCRIPTION, for
         * example, is stored as PREF_SUBSCRIPTION.
         */
        const val PREF_API_TOKEN: String = "PREF_API_TOKEN"
        const val PREF_API_ID_TOKEN: String = "PREF_API_ID_TOKEN"
        const val PREF_API_REFRESH_TOKEN: String = "PREF_API_REFRESH_TOKEN"
        const val PREF_FAV_LOCATIONS: String = "PREF_FAV_LOCATIONS"
        const val PREF_HOME_ADDRESS: String = "PREF_HOME_ADDRESS"
        const val PREF_WORK_ADDRESS: String = "PREF_WORK_ADDRESS"

        const val PREF_FAV_STATIONS: String = "PREF_FAV_STATIONS"
        const val PREF_FAV_TRIPS: String = "PREF_FAV_TRIPS"
        const val PREF_RECENT_TRIPS: String = "PREF_RECENT_TRIPS"

        const val PREF_ROUTES: String = "PREF_ROUTES"
        const val PREF_STATIONS: String = "PREF_STATIONS"
        const val PREF_CLOSEST_STATION: String = "PREF_CLOSEST_STATION"
        const val PREF_SERVICE_ALERT: String = "PREF_SERVICE_ALERT"
        const val PREF_TIME_MILLIS_RATING: String = "PREF_TIME_MILLIS_RATING"
        const val PREF_IS_RATING_SHOW_FIRST: String = "PREF_IS_RATING_SHOW_FIRST"
        const val PREF_PERK_SUBSCRIPTION: String = "PREF_SUBSCRIPTION"
        const val PREF_PROFILE_DATA: String = "PREF_PROFILE_DATA"
        const val PREF_PROFILE_DATA_UPDATED: String = "PREF_PROFILE_DATA_UPDATED"
        const val PREF_EXPIRE_MILLIS: String = "PREF_EXPIRE_MILLIS"
        const val PREF_EXPIRE_AT: String = "PREF_EXPIRE_AT"
        const val PREF_CLIENT_TOKEN: String = "PREF_CLIENT_TOKEN"
        const val PREF_PERMIT_MIGRATION: String = "PREF_PERMIT_MIGRATION"
        const val ACCOUNT_DELETION_REQUEST: String ="PREF_ACCOUNT_DELETION_REQUEST"
        const val PREF_CURRENT_LAT: String = "PREF_CURRENT_LAT"
        const val PREF_CURRENT_LNG: String = "PREF_CURRENT_LNG"


        const val PREF_WALK_REQ: String = "PREF_WALK_REQ"
        const val PREF_BIKE_REQ: String = "PREF_BIKE_REQ"
        const val PREF_CAR_REQ: String = "PREF_CAR_REQ"
        const val PREF_SCOOTER_REQ: String = "PREF_SCOOTER_REQ"

        const val PREF_LANGUAGE: String = "PREF_LANGUAGE"
        const val PREF_LANGUAGE_CODE: String = "PREF_LANGUAGE_CODE"

        const val PREF_STATION_SCHEDULE_DAY: String = "PREF_STATION_SCHEDULE_DAY"
        const val PREF_STATION_SCHEDULE_SAT: String = "PREF_STATION_SCHEDULE_SAT"
        const val PREF_STATION_SCHEDULE_SUN: String = "PREF_STATION_SCHEDULE_SUN"
        const val PREF_LINE_SCHEDULE_DAY: String = "PREF_LINE_SCHEDULE_DAY"
        const val PREF_LINE_SCHEDULE_SAT: String = "PREF_LINE_SCHEDULE_SAT"
        const val PREF_LINE_SCHEDULE_SUN: String = "PREF_LINE_SCHEDULE_SUN"

        const val PREF_DATE_CACHED_FOR_SCHEDULE: String = "PREF_DATE_CACHED_FOR_SCHEDULE"
        /**
         * Set only by initialize, so calling get() before initialize throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: PrefsManager
        private val isInitialized = AtomicBoolean()

        fun initialize(context: Context) {
            // getAndSet lets only the first caller, on any thread, build the instance, and later
            // calls with other contexts are ignored.
            if (!isInitialized.getAndSet(true)) {
                // The application context outlives any activity, so holding it does not keep a
                // screen alive.
                instance = PrefsManager(context.applicationContext)
            }
        }

        fun get(): PrefsManager {
            return instance
        }

        @StringDef(
            com.app.bart.utils.PrefsManager.PREF_API_TOKEN,
            com.app.bart.utils.PrefsManager.PREF_API_REFRESH_TOKEN,
            com.app.bart.utils.PrefsManager.PREF_FAV_LOCATIONS,
            com.app.bart.utils.PrefsManager.PREF_HOME_ADDRESS,
            com.app.bart.utils.PrefsManager.PREF_WORK_ADDRESS,
            com.app.bart.utils.PrefsManager.PREF_FAV_STATIONS,
            com.app.bart.utils.PrefsManager.PREF_FAV_TRIPS,
            com.app.bart.utils.PrefsManager.PREF_RECENT_TRIPS,
            com.app.bart.utils.PrefsManager.PREF_ROUTES,
            com.app.bart.utils.PrefsManager.PREF_STATIONS,
            com.app.bart.utils.PrefsManager.PREF_CLOSEST_STATION,
            com.app.bart.utils.PrefsManager.PREF_SERVICE_ALERT,
            com.app.bart.utils.PrefsManager.PREF_PERK_SUBSCRIPTION,
            com.app.bart.utils.PrefsManager.PREF_PROFILE_DATA,
            com.app.bart.utils.PrefsManager.PREF_PROFILE_DATA_UPDATED,
            com.app.bart.utils.PrefsManager.PREF_CLIENT_TOKEN,
            com.app.bart.utils.PrefsManager.PREF_PERMIT_MIGRATION,
            com.app.bart.utils.PrefsManager.ACCOUNT_DELETION_REQUEST,
            com.app.bart.utils.PrefsManager.PREF_CURRENT_LAT,
            com.app.bart.utils.PrefsManager.PREF_CURRENT_LNG,
            com.app.bart.utils.PrefsManager.PREF_WALK_REQ,
            com.app.bart.utils.PrefsManager.PREF_BIKE_REQ,
            com.app.bart.utils.PrefsManager.PREF_CAR_REQ,
            com.app.bart.utils.PrefsManager.PREF_SCOOTER_REQ,
            com.app.bart.utils.PrefsManager.PREF_LANGUAGE,
            com.app.bart.utils.PrefsManager.PREF_LANGUAGE_CODE,


            com.app.bart.utils.PrefsManager.PREF_STATION_SCHEDULE_DAY,
            com.app.bart.utils.PrefsManager.PREF_STATION_SCHEDULE_SAT,
            com.app.bart.utils.PrefsManager.PREF_STATION_SCHEDULE_SUN,

            com.app.bart.utils.PrefsManager.PREF_LINE_SCHEDULE_DAY,
            com.app.bart.utils.PrefsManager.PREF_LINE_SCHEDULE_SAT,
            com.app.bart.utils.PrefsManager.PREF_LINE_SCHEDULE_SUN,

            com.app.bart.utils.PrefsManager.PREF_DATE_CACHED_FOR_SCHEDULE,

            )
        @Retention(AnnotationRetention.SOURCE)
        annotation class PrefKey
    }
}
