package com.app.bart.network

import com.app.bart.BartApp
import com.app.bart.utils.PrefsManager
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the API for one server. The key names a Remote Config value that holds the server's base
 * URL (bart_base_url, schedule_base_url, plantrips_base_url_v2, parking_base_url, perks_base_url,
 * bart_oauth_base_url). The request last sent is kept in the preferences under "request", where
 * RemoteDataException reads it when it reports a failure.
 */
object RetrofitClient {

    /**
     * Cached per key and base URL, so a changed Remote Config value builds a new API instead of
     * reusing the one built for the old URL.
     */
    private val apis = HashMap<String, BartApi>()

    /**
     * One client shared by every API built here, with 30-second connect and read timeouts.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                // Each request overwrites the one saved before it, so only the latest is kept.
                PrefsManager.get().save("request", request.method() + " " + request.url())
                chain.proceed(request)
            }
            .build()
    }

    /**
     * Synchronized because the cache is a plain HashMap, and getOrPut is not atomic.
     */
    @Synchronized
    fun getApi(key: String): BartApi {
        val baseUrl = BartApp.firebaseRemoteInstance.getString(key)
        return apis.getOrPut("$key $baseUrl") {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                // Answers reach the callers on the main thread, as Retrofit does on its own only on
                // a device (it tells Android apart by the Dalvik VM name, which a JVM host lacks)
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(BartApi::class.java)
        }
    }
}
