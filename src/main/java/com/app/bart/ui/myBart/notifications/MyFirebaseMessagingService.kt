package com.app.bart.ui.myBart.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import com.app.bart.R
import com.app.bart.ui.mainHome.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {


    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")

    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // There are two types of messages data messages and notification messages. Data messages are handled
        // here in onMessageReceived whether the app is in the foreground or background. Data messages are the type
        // traditionally used with GCM. Notification messages are only received here in onMessageReceived when the app
        // is in the foreground. When the app is in the background an automatically generated notification is displayed.
        // When the user taps on the notification they are returned to the app. Messages containing both notification
        // and data payloads are treated as notification messages. The Firebase console always sends notification
        // messages. For more see: https://firebase.google.com/docs/cloud-messaging/concept-options
        Log.d(TAG, "From: ${remoteMessage.from}")

        remoteMessage.data.isEmpty()
        Log.d(TAG, "Message data payload: " + remoteMessage.data)

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }
        // Also if you intend on generating your own notifications as a result of a received FCM
        // message, here is where that should be initiated. See sendNotification method below.
        sendNotification(remoteMessage.data,remoteMessage.notification)

    }


    private fun sendNotification(
        messageBody: Map<String, String>,
        notification: RemoteMessage.Notification?
    ) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val bundle = Bundle()
        // The type and body come from the data map while the title comes from the notification
        // payload, so a data-only message yields a null title.
        bundle.putString("notification_type", messageBody["notification_type"])
        bundle.putString("title", notification?.title)
        bundle.putString("body", messageBody["body"])
        intent.putExtras(bundle)
        // On S and above a PendingIntent must declare mutability, so FLAG_MUTABLE is passed there
        // and FLAG_ONE_SHOT only below S.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                this,
                System.currentTimeMillis().toInt(),
                intent,
                PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getActivity(
                this,
                System.currentTimeMillis().toInt(),
                intent,
                PendingIntent.FLAG_ONE_SHOT
            )
        }
        val channelId = getString(R.string.default_notification_channel_id)
        val soundUri = Settings.System.DEFAULT_NOTIFICATION_URI
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.logo_splash)
            .setContentTitle(notification?.title)
            .setContentText(notification?.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notification?.body))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setDefaults(Notification.DEFAULT_ALL)
            .setSound(soundUri, AudioManager.STREAM_NOTIFICATION)
            .setContentIntent(pendingIntent)
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from O; creating one whose id already exists does not change its
        // importance or sound, so edits here do not reach existing installs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                channelId,
                getString(R.string.bart_notifications),
                NotificationManager.IMPORTANCE_HIGH
            )
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            notificationChannel.setSound(soundUri, audioAttributes)
            notificationChannel.enableVibration(true)
            notificationChannel.enableLights(true)
            // Bypassing Do Not Disturb also depends on the user granting that access, so it may
            // not take effect.
            notificationChannel.setBypassDnd(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // The notification id is the truncated time, so every message posts a new notification
        // rather than replacing the last one.
        notificationManager.notify(System.currentTimeMillis().toInt(), notificationBuilder.build())

    }


    companion object {
        private const val TAG = "BartFirebaseMsgService"
    }

}
