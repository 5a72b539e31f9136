/*
 * Builds a Firebase RemoteMessage by hand for each notification type and passes it straight to the
 * messaging service. It then replays the posted notification's content intent into the running
 * MainActivity and checks which activity starts, and with which extras. All four taps share one
 * MainActivity controller. So each tap first clears earlier notifications, and reads the next
 * started activity from that same activity's shadow.
 */
package com.app.bart.ui.myBart.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.app.bart.ServerTest;
import com.app.bart.model.station.StationResponse;
import com.app.bart.ui.advisory.AdvisoryActivity;
import com.app.bart.ui.mainHome.MainActivity;
import com.app.bart.ui.stations.stationDetails.StationInfoActivity;
import com.app.bart.ui.webView.WebViewActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A push message shows a notification; tapping it brings the main screen back, which opens the
 * screen for the message's type.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends ServerTest {

    @Test
    public void eachTypeOpensItsScreen() {
        // setup() takes the activity through create, start and resume, so the later newIntent
        // calls reach a live, resumed screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // Advisory types send an empty body, so the type alone picks the screen; the page extra
        // tells service advisories (0) apart from elevator status (1).
        Intent opened = tap(main, "ServiceAdvisory", "");
        assertEquals(AdvisoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("page", -1));

        opened = tap(main, "StationElevatorStatus", "");
        assertEquals(AdvisoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("page", -1));

        // The station abbreviation travels in the body and comes back parcelled as a
        // StationResponse under "closest_station".
        opened = tap(main, "StationDepartures", "HBPT");
        assertEquals(StationInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("HBPT", ((StationResponse) opened.getParcelableExtra("closest_station")).getAbbr());

        // For News the body is a page address, passed on unchanged as EXTRA_URL.
        opened = tap(main, "News", "http://127.0.0.1:8089/pages/news");
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/pages/news", opened.getStringExtra("EXTRA_URL"));
    }

    /** Delivers a message of this type, taps its notification; returns the screen it opens. */
    private static Intent tap(ActivityController<MainActivity> main, String type, String body) {
        NotificationManager manager = main.get().getSystemService(NotificationManager.class);
        // Clears the previous tap's notification, so the lookup below reads this message's
        // notification and not an older one.
        manager.cancelAll();
        Bundle message = new Bundle();
        // The gcm.n. keys make up the message's notification part (title and body);
        // notification_type and body are plain data entries.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Notice: " + type);
        message.putString("gcm.n.body", "Details inside");
        message.putString("notification_type", type);
        message.putString("body", body);
        // setupService creates the service, and calling onMessageReceived directly skips real
        // Firebase delivery.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));

        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Notice: " + type, shown.extras.getString(Notification.EXTRA_TITLE));
        // Delivers the pending intent's saved intent through newIntent, as a tap does when it
        // brings the existing main screen back.
        main.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        // getNextStartedActivity consumes the intent, so each call sees only the activity its own
        // tap started; null here makes the caller's getComponent throw.
        return shadowOf(main.get()).getNextStartedActivity();
    }
}
