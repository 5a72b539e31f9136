/*
 * Drives the main screen under Robolectric. Each test builds MainActivity with setup, reads its
 * views and taps them. A tap that launches a screen is checked through the shadow activity's queue
 * of started intents, and the launched screen is then built from that same intent so its own
 * start-up runs. The drawer checks depend on settle, which moves the main looper's clock on in
 * steps and lets the drawer compute its scroll, because a slide does not finish from the click
 * alone. The advisory test uses inherited helpers to set the server clock and to poll until a
 * condition holds.
 */
package com.app.bart.ui.mainHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.app.bart.BartApp;
import com.app.bart.R;
import com.app.bart.ui.MapImageView;
import com.app.bart.ui.TransitTest;
import com.app.bart.ui.advisory.AdvisoryActivity;
import com.app.bart.ui.fareCalculator.FareCalculatorActivity;
import com.app.bart.ui.myBart.FeedbackActivity;
import com.app.bart.ui.reportIssue.ReportIssueMainActivity;
import com.app.bart.ui.schedule.ScheduleActivity;
import com.app.bart.ui.webView.WebViewActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TransitTest {

    @Test
    public void appOpensOnTheHomeTabWithFourTabsAndTheSideMenu() throws Exception {
        // setup takes the activity through create, start and resume, so the bottom navigation's
        // menu is inflated before it is read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        // Positions 0 and 3 pin the first and last of the four tabs; the middle two are not
        // checked.
        assertEquals(4, tabs.size());
        assertEquals(R.id.homeFragment, tabs.getItem(0).getItemId());
        assertEquals(R.id.parkingFragment, tabs.getItem(3).getItemId());
        assertNotNull(activity.findViewById(R.id.nav_view));
    }

    /** The advisory the server has in force shows under the toolbar; its title folds it, its dot opens the advisories. */
    @Test
    public void theCurrentAdvisoryShowsOnTheMainScreen() throws Exception {
        setServerClock("2026-12-15T11:00"); // a Tuesday: only the Airport Terminal notice is in force
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView advisory = activity.findViewById(R.id.tvData);
        // This first wait runs on the wall clock for about nine real seconds, so the text poll
        // after it only has to cover the last second before the app's first request, plus the
        // reply.
        long start = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - start > 9_000); // the app first asks 10 s after its start
        // Only the opening words are compared, so the rest of the notice's wording can change
        // without affecting this check.
        waitFor(() -> advisory.getText().toString().startsWith("The west entrance at Airport Terminal is closed"));
        // isShown is true only when the view and all its ancestors are visible, so this also
        // proves the advisory panel itself is open.
        assertTrue(advisory.isShown());

        // The title is clicked twice: the first click hides the text and the second shows it
        // again, which proves the fold toggles rather than collapsing once.
        activity.findViewById(R.id.tvColorTitle).performClick();
        assertFalse(advisory.isShown());
        activity.findViewById(R.id.tvColorTitle).performClick();
        assertTrue(advisory.isShown());

        // getNextStartedActivity removes and returns the oldest intent not yet taken, so this
        // expects nothing else to have been started since the activity was built.
        activity.findViewById(R.id.tvDot).performClick();
        assertEquals(AdvisoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachSideMenuItemOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The logo opens the drawer, but the open is animated, so isDrawerOpen is checked only
        // after settle has run the slide.
        activity.findViewById(R.id.ivLogo).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // The side-menu entries sit in the navigation view's header layout, not in its Menu, so
        // they are looked up by id inside header view 0.
        View menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        // In each row, the third value is a remote-config key whose string must equal the URL that
        // the opened screen's WebView loaded last; null means that screen has no page to check.
        Object[][] items = { // the item, its screen, the setting naming the page it shows
                {R.id.tvServiceAdvisories, AdvisoryActivity.class, null},
                {R.id.tvFareCalculator, FareCalculatorActivity.class, null},
                {R.id.tvBartScheduleTimeTable, ScheduleActivity.class, null},
                {R.id.tvBartMap, MapImageView.class, "system_map_url"},
                {R.id.tvNews, WebViewActivity.class, "news_url"},
                {R.id.tvHotCarLink, WebViewActivity.class, "report_hot_car"},
                {R.id.tvLostAndFound, WebViewActivity.class, "lost_and_found_url"},
                {R.id.tvFrequentlyAsked, WebViewActivity.class, "rider_faq_url"},
                {R.id.tvBarTable, WebViewActivity.class, "bartable_url"},
                {R.id.tvGiveFeedback, FeedbackActivity.class, null},
                {R.id.tvReportIssue, ReportIssueMainActivity.class, null}};
        for (Object[] item : items) {
            // Each click is followed at once by getNextStartedActivity, which consumes that
            // intent, so each row's check sees only its own launch.
            menu.findViewById((Integer) item[0]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            // The screen is built from the very intent the menu started, so any extras the menu
            // put on it reach the screen as they would on a device.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) item[1], started).setup().get();
            if (item[2] != null) {
                // The expected URL is read from the same remote-config instance the app uses, so
                // the check follows whatever value the config holds instead of a fixed address.
                assertEquals(BartApp.Companion.getFirebaseRemoteInstance().getString((String) item[2]),
                        shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
            }
        }

        menu.findViewById(R.id.tvBarWatch).performClick(); // not installed here: its store page
        Intent store = shadowOf(activity).getNextStartedActivity();
        // With the watch app absent, the menu falls back to a view intent whose URI has the market
        // scheme, the Android store's scheme.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());

        // The header image closes the drawer, and after settle the start drawer must be shut.
        menu.findViewById(R.id.imageView).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    /** Runs the drawer's slide to its end: frames come as the clock moves on. */
    private static void settle(DrawerLayout drawer) {
        // Forty frames of 25 ms give one second of looper time in all; computeScroll after each
        // step moves the drawer by the time that has passed, since no real frames call it here.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            drawer.computeScroll();
        }
    }
}
