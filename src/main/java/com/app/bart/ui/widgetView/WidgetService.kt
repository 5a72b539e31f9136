/*
 * Runs as a widget-backing service that hands each widget collection a DataProviderInner factory
 * and, on a "START" intent, promotes itself to a foreground service with a notification. Once
 * started, it posts a self-rescheduling runnable on the main looper that pushes an empty options
 * Bundle to every id in BartApp.appWidgetIds every 15 seconds. BartApp.isServiceRunning is shared
 * state: START sets it, and it gates channel creation. onDestroy clears it, cancels the same
 * notification id and stops the loop.
 */
package com.app.bart.ui.widgetView

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.core.app.NotificationCompat

import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.ui.mainHome.MainActivity

class WidgetService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return DataProviderInner(this, intent)
    }

    /**
     * Any action other than "START", including a null intent, skips straight to the default return
     * value.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        println("ACTION:  " + intent?.action)

        when (intent?.action) {
            "START" -> {
                val notificationIntent = Intent(this, MainActivity::class.java)
                val pendingIntent: PendingIntent
                // FLAG_IMMUTABLE only exists from API 23 (M), so older versions fall back to
                // FLAG_ONE_SHOT.
                pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.getActivity(
                        this, 0, notificationIntent,
                        PendingIntent.FLAG_IMMUTABLE
                    )
                } else {
                    PendingIntent.getActivity(
                        this, 0, notificationIntent,
                        PendingIntent.FLAG_ONE_SHOT
                    )
                }
                val CHANNEL_ID = "WIDGET_SERVICE"
                // NotificationCompat uses the channel from O on and ignores it before.
                val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getText(R.string.app_name))
                    .setContentText(getText(R.string.widget_background_service_message))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setTicker(getText(R.string.ok))
                    .build()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationManager =
                        getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
                    val serviceChannel = NotificationChannel(
                        CHANNEL_ID,
                        "WIDGET",
                        NotificationManager.IMPORTANCE_HIGH
                    )

                    // The channel is registered only when the flag is still false, so a repeated
                    // START while running skips this call.
                    if (!BartApp.isServiceRunning)
                        notificationManager?.createNotificationChannel(serviceChannel)
                }
                BartApp.isServiceRunning = true
                // Must come after the notification and channel are built. The id 144688 must match
                // the one cancelled in onDestroy.
                startForeground(144688, notification)
                // The first tick runs as soon as the main looper picks it up, and later ticks come
                // from the runnable reposting itself.
                mainHandler.post(runnable)
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }


    /**
     * The handler is bound to the main looper, so the runnable runs on the main thread and
     * onDestroy can remove it from the same queue.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    val runnable: Runnable = object : Runnable {
        override fun run() {
            println("Service Running")
            val mainViews = RemoteViews(packageName, R.layout.updating_widget)

            // If either the id list or the manager is null, no widget is touched, but the loop
            // still reschedules.
            BartApp.appWidgetIds?.forEach {
                BartApp.widgetAppManager?.updateAppWidgetOptions(it, Bundle())
            }

            // Reposting 15000 ms (15 s) ahead keeps the loop alive until removeCallbacks in
            // onDestroy.
            mainHandler.postDelayed(this, 15000)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        println("SERVICE DESTROY")
        // Clearing the flag lets the next START register the channel again before going
        // foreground.
        BartApp.isServiceRunning = false
        val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
        mNotificationManager?.cancel(144688)
        mainHandler.removeCallbacks(runnable)
    }
}
