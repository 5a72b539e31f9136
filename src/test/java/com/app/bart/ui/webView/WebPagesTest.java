/*
 * Tests two web screens. MapImageView shows the advisory banner and loads the system map address
 * from remote config. WebViewActivity, started through its companion start helper, shows the given
 * title and url. The @After step clears the advisory on BartApp's companion, which outlives any
 * one activity.
 */
package com.app.bart.ui.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.bart.BartApp;
import com.app.bart.R;
import com.app.bart.ui.MapImageView;
import com.app.bart.ui.TransitTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends TransitTest {

    @After
    public void clearAdvisory() {
        BartApp.Companion.setServiceAdvisoryData(null);
    }

    /** The system map page loads the map address and shows the advisory banner once there is one. */
    @Test
    public void systemMapShowsTheAdvisoryBanner() {
        // The advisory is set before the activity is built, and the banner is visible right after
        // setup.
        BartApp.Companion.setServiceAdvisoryData("Red line trains are delayed.");
        MapImageView map = Robolectric.buildActivity(MapImageView.class).setup().get();
        assertEquals(View.VISIBLE, map.findViewById(R.id.rlMain).getVisibility());
        assertEquals("Red line trains are delayed.", ((TextView) map.findViewById(R.id.tvData)).getText().toString());
        // The expected address comes from the remote-config key system_map_url, so the test does
        // not fix the url itself.
        assertEquals(BartApp.Companion.getFirebaseRemoteInstance().getString("system_map_url"),
                shadowOf((WebView) map.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** A page opened with a url and title; a tel: link in it goes to the dialer. */
    @Test
    public void webPageLoadsItsUrlAndDialsPhoneLinks() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain activity calls start; the intent it launches is then used to build
        // WebViewActivity with the url and title.
        WebViewActivity.Companion.start(caller, "http://127.0.0.1:8089/pages/tickets", "BART tickets");
        Intent started = shadowOf(caller).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals("BART tickets", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("http://127.0.0.1:8089/pages/tickets", shadowOf(web).getLastLoadedUrl());

        // The client returns true for a tel: link, so the WebView does not load it; instead an
        // ACTION_DIAL intent with the same uri is started.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:5105551234"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5105551234", dial.getDataString());
    }
}
