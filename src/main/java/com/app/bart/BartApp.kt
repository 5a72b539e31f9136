/*
 * Sets up process-wide services when the application starts and keeps them in companion-object
 * globals for the rest of the app. onCreate first checks the system's low-memory flag and exits if
 * it is set. Otherwise it creates the review manager and Firebase, and starts Crashlytics and
 * Sentry on a background coroutine. It then initializes Maps with this class as the renderer
 * callback, builds the Auth0 client before the credentials manager that depends on it, and finally
 * sets up PrefsManager. The lateinit fields are usable only after this sequence, and the LiveData
 * fields serve as shared channels between screens.
 */
package com.app.bart

import android.app.ActivityManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.multidex.MultiDexApplication
import com.app.bart.model.LiveDataModelValue
import com.app.bart.utils.PrefsManager
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationAPIClient
import com.auth0.android.authentication.storage.CredentialsManager
import com.auth0.android.authentication.storage.SharedPreferencesStorage
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.sentry.Sentry
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

class BartApp : MultiDexApplication() , OnMapsSdkInitializedCallback {


    override fun onCreate() {
        // Assigned first so code reading the companion can reach the application instance; nothing
        // clears it afterwards.
        bartContext = this
        // Not enough memory to run: tell the user and quit
        if (getAvailableMemory().lowMemory) {
            Toast.makeText(
                this@BartApp,
                this@BartApp.getString(R.string.memory_full_message),
                Toast.LENGTH_LONG
            ).show()
            exitProcess(0)
        }

        this.let {
            managerReviewFlow = ReviewManagerFactory.create(it)
        }

        FirebaseApp.initializeApp(this)
        // GlobalScope.launch uses the default background dispatcher, so onCreate does not wait;
        // Crashlytics collection and the Sentry setup may finish after onCreate has returned.
        GlobalScope.launch {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
            disableSentryFewLogs()
        }

        // Passing this registers onMapsSdkInitialized, which receives the renderer actually
        // chosen; LATEST is only a request.
        MapsInitializer.initialize(
            applicationContext,
            MapsInitializer.Renderer.LATEST,
            this
        )

        // setAuthClient assigns AUTH0 and AUTHO_CLIENT, which initCredentialsStorage reads;
        // swapping these calls would throw UninitializedPropertyAccessException.
        setAuthClient()
        initCredentialsStorage()
        PrefsManager.initialize(this)
        super.onCreate()
    }

    private fun getAvailableMemory(): ActivityManager.MemoryInfo {
        // getMemoryInfo fills the passed object in place, so the returned value is a snapshot
        // taken at call time.
        val activityManager: ActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo
    }

    private fun setAuthClient() {
        AUTH0 = Auth0(
            this.getString(R.string.com_auth0_client_id),
            this.getString(R.string.com_auth0_domain)
        )
        AUTH0.isOIDCConformant = true
        AUTH0.isLoggingEnabled = false
        AUTHO_CLIENT = AuthenticationAPIClient(AUTH0)
    }

    private fun initCredentialsStorage() {
        // Initialize CredentialsStorage after creating AUTHO_CLIENT
        credentialsManager = CredentialsManager(AUTHO_CLIENT, SharedPreferencesStorage(applicationContext))
    }

    companion object {
        /**
         * Fetched once, on first access, through a synchronized lazy.
         */
        val firebaseRemoteInstance: FirebaseRemoteConfig by lazy {
            FirebaseRemoteConfig.getInstance()
        }

        var isServiceRunning: Boolean = false
        var bartContext: BartApp? = null
        var appWidgetIds: IntArray? = null
        var widgetAppManager: AppWidgetManager? = null
        var tabNGoSubcription: Boolean = false
        var serviceAdvisoryData: String? = null

        /**
         * Assigned only during onCreate; reading any of them earlier throws.
         */
        lateinit var AUTH0: Auth0
        lateinit var AUTHO_CLIENT: AuthenticationAPIClient
        lateinit var credentialsManager: CredentialsManager
        lateinit var managerReviewFlow: ReviewManager

        /**
         * Shared by the whole process: setValue must run on the main thread, and postValue is used
         * from other threads.
         */
        val favUnfavStationsLiveData = MutableLiveData<String>()
        val favUnfavTripsLiveData = MutableLiveData<String>()
        val uiWishesLiveData = MutableLiveData<String>()
        val updatePurseLiveData = MutableLiveData<String>()
        val pointsOfferChangeLiveData = MutableLiveData<String>()
        val pointsChangeLiveData = MutableLiveData<String>()
        val updatePaymentAndClipperLiveData = MutableLiveData<String>()
        val updateLicenseNumberLiveData = MutableLiveData<String>()
        val backLiveData = MutableLiveData<LiveDataModelValue>()
        val clipperIDLiveData = MutableLiveData<String>()
        var marginToolBar = 0

    }

    fun disableSentryFewLogs() {
        // Configures the global Sentry SDK: stack traces are attached to events, while session
        // tracking, interaction tracing, performance traces (sample rate 0.0) and client reports
        // are all off.
        Sentry.init { options ->
            options.dsn =  "YOUR_SENTRY_DSN"
            options.isAttachStacktrace = true
            options.isEnableAutoSessionTracking = false
            options.isEnableUserInteractionTracing = false
            options.tracesSampleRate = 0.0
            options.isSendClientReports = false
        }

    }

    override fun onMapsSdkInitialized(p0: MapsInitializer.Renderer) {
        // Only logs which renderer was chosen; app behaviour does not change with it.
        when (p0) {
            MapsInitializer.Renderer.LATEST -> Log.d("MapsDemo", "The latest version of the renderer is used.")
            MapsInitializer.Renderer.LEGACY -> Log.d("MapsDemo", "The legacy version of the renderer is used.")
        }
    }
}
