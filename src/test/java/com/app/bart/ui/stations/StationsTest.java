/*
 * Drives the main activity under Robolectric, switches its bottom navigation to the stations tab,
 * and checks the station list, search, favourites and the details screen that a row starts for a
 * result. The helpers share state: openStationsTab must run first and sets the activity, and
 * openDetails records the intent that close later uses to hand the result back. The main looper is
 * idled by hand after UI actions, because posted work runs only when the test lets it. Server time
 * and polling come from TransitTest, and station data is read from preferences.
 */
package com.app.bart.ui.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.BartApp;
import com.app.bart.R;
import com.app.bart.ui.TransitTest;
import com.app.bart.model.station.StationResponse;
import com.app.bart.ui.mainHome.MainActivity;
import com.app.bart.ui.stations.stationDetails.StationDetailsFragment;
import com.app.bart.ui.stations.stationDetails.StationInfoActivity;
import com.app.bart.utils.PrefsManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The stations tab, reached from the app's start, and the station details it opens. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest extends TransitTest {

    /**
     * Set by openStationsTab; openDetails and close use it to find the started details screen and
     * to deliver its result.
     */
    private MainActivity activity;
    /**
     * Intent of the latest details screen opened by openDetails; close passes it to receiveResult
     * so the result matches that request.
     */
    private Intent detailsIntent;

    private StationFragment openStationsTab() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab is switched.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrefsManager.Companion.get().remove("PREF_FAV_STATIONS"); // the preferences outlive a test
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.stationFragment);
        // Runs the fragment change posted by the tab selection, so getSecondFragment returns the
        // shown stations fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSecondFragment();
    }

    /**
     * Reads each row's station name in adapter order, after idling so that updates from search or
     * favourite changes are applied first.
     */
    private static List<String> names(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // Relies on row laying the list out tall enough for every position to have a holder; an
        // unbound position would throw.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.tvStationName)).getText().toString());
        }
        return names;
    }

    private static android.view.View row(RecyclerView list, int position) {
        // Measuring and laying the list out by hand at 1080 by 20,000 pixels binds holders for
        // every row that fits in that height, so rows far down the list can be found.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20_000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the station the row shows, as the app starts its details: for a result. */
    private StationInfoActivity openDetails(RecyclerView list, int position) {
        // Robolectric records the start-for-result instead of launching it, so the recorded intent
        // is fetched and the screen is built by hand with the same extras.
        row(list, position).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        detailsIntent = started.intent;
        StationInfoActivity details = Robolectric.buildActivity(StationInfoActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // the tabs come 200 ms later
        return details;
    }

    /** Leaves the details screen and hands its result back to the stations tab. */
    private void close(StationInfoActivity details) {
        // Back finishes the screen; the result code and intent it left are read from its shadow
        // and delivered to the main activity.
        details.onBackPressed();
        shadowOf(activity).receiveResult(detailsIntent,
                shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        // Lets the stations tab react to the result, such as redrawing its lists, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the full list, a search filter, and then the first station's address, its three tabs,
     * the loaded data and the map address.
     */
    @Test
    public void listSearchAndAStationsInformationDeparturesAndMap() throws Exception {
        setServerClock("2026-12-15T11:00"); // a Tuesday morning: trains run
        StationFragment stations = openStationsTab();
        RecyclerView list = stations.requireView().findViewById(R.id.rvStations);
        // The test data gives 13 stations, with 12th Street in the first row.
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals("12th Street", names(list).get(0));

        ((SearchView) stations.requireView().findViewById(R.id.searchView)).setQuery("park", false);
        list = stations.requireView().findViewById(R.id.rvStations);
        // The lowercase query "park" matches "Summit Park", so matching ignores case in this case.
        assertEquals(List.of("Summit Park"), names(list));

        ((SearchView) stations.requireView().findViewById(R.id.searchView)).setQuery("", false);
        // An empty query brings back the full list, so row 0 is again 12th Street.
        list = stations.requireView().findViewById(R.id.rvStations);
        StationInfoActivity details = openDetails(list, 0);
        assertTrue(((TextView) details.findViewById(R.id.tvDropDown)).getText().toString().startsWith("3 College Crescent,"));
        TabLayout tabs = details.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Information", tabs.getTabAt(0).getText().toString());
        assertEquals("Departures", tabs.getTabAt(1).getText().toString());
        assertEquals("Map", tabs.getTabAt(2).getText().toString());

        TextView transit = details.findViewById(R.id.tvTransitData);
        RecyclerView departures = details.findViewById(R.id.rvDepartures);
        ImageView picture = details.findViewById(R.id.ivStationImage);
        // The transit text, the departure rows and the station picture arrive asynchronously;
        // waitFor polls until all three are present.
        waitFor(() -> transit.getText().length() > 0
                && departures.getAdapter() != null && departures.getAdapter().getItemCount() > 0
                && picture.getDrawable() != null);
        // The map tab loads a viewer address built from a base URL in remote config plus the
        // station's file, here 12th.pdf.
        assertEquals("https://docs.google.com/gview?embedded=true&url="
                        + BartApp.Companion.getFirebaseRemoteInstance().getString("bart_stations_map_base_url") + "12th.pdf",
                shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Adds a favourite from the details screen, checks that it moves between the lists and is
     * saved, removes it again, and then checks that an eighth favourite is refused.
     */
    @Test
    public void favouriteFromTheDetailsRemoveOnTheStationsTabAndAtMostSeven() throws Exception {
        StationFragment stations = openStationsTab();
        RecyclerView list = stations.requireView().findViewById(R.id.rvStations);
        StationInfoActivity details = openDetails(list, 0);
        details.findViewById(R.id.ivStar).performClick();
        close(details);
        RecyclerView favourites = stations.requireView().findViewById(R.id.rvFavStations);
        assertEquals(List.of("12th Street"), names(favourites));
        assertFalse(names(stations.requireView().findViewById(R.id.rvStations)).contains("12th Street"));
        // The favourite is stored as JSON that holds the station's abbr, 12TH.
        assertTrue(PrefsManager.Companion.get().getString("PREF_FAV_STATIONS", "").contains("\"abbr\":\"12TH\""));

        // The option icon on a favourite row removes it, so the station returns to the main list
        // and leaves the saved preference.
        row(favourites, 0).findViewById(R.id.ivFavOption).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) stations.requireView().findViewById(R.id.rvFavStations)).getAdapter().getItemCount());
        assertTrue(names(stations.requireView().findViewById(R.id.rvStations)).contains("12th Street"));
        assertFalse(PrefsManager.Companion.get().getString("PREF_FAV_STATIONS", "").contains("12TH"));

        StationResponse[] all = new Gson().fromJson( // seven other stations are favourites already
                PrefsManager.Companion.get().getString("PREF_STATIONS", ""), StationResponse[].class);
        // Indices 1 to 7 give exactly seven favourites and leave out the first stored station.
        PrefsManager.Companion.get().save("PREF_FAV_STATIONS", new Gson().toJson(Arrays.copyOfRange(all, 1, 8)));
        details = openDetails(stations.requireView().findViewById(R.id.rvStations), 0);
        details.findViewById(R.id.ivStar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Over the limit, the star shows a dialog tagged ErrorFragment instead of saving the
        // station.
        DialogFragment message = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("ErrorFragment");
        assertNotNull(message);
        assertTrue(textOf(message.requireView()).contains("You can save up to seven favorite stations."));
        assertFalse(PrefsManager.Companion.get().getString("PREF_FAV_STATIONS", "").contains("12TH"));
    }

    /** A user opens a station and goes back before its data arrives: the late answers must not crash the app. */
    @Test
    public void backBeforeTheStationDataArrivesLeavesTheLateAnswersHarmless() throws Exception {
        StationFragment stations = openStationsTab();
        // Starts the details screen without openDetails, so the 250 ms idle does not run and no
        // data arrives early.
        row(stations.requireView().findViewById(R.id.rvStations), 0).performClick();
        ActivityController<StationInfoActivity> details = Robolectric.buildActivity(StationInfoActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        // the information tab comes 200 ms later and asks for the data; nothing else runs before Back
        while (details.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof StationDetailsFragment && f.getView() != null)) {
            // Runs one posted task at a time, so the loop stops as soon as the information
            // fragment has its view.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        details.get().onBackPressed();
        // Destroying through the controller means the activity is gone when the delayed replies
        // come.
        details.pause().stop().destroy();
        Thread.sleep(1000); // the server's answers come in after the screen has gone
        // Idling delivers the late callbacks; the test passes as long as none of them throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects text depth first: a TextView gives its text, a ViewGroup joins its children with a
     * newline after each, and any other view gives an empty string.
     */
    private static String textOf(android.view.View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) text.append(textOf(group.getChildAt(i))).append('\n');
        }
        // For example, a group holding TextViews "A" and "B" gives "A\nB\n".
        return text.toString();
    }
}
