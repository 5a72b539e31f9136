package com.app.bart.ui.mainHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.model.station.StationResponse;
import com.app.bart.ui.TransitTest;
import com.app.bart.ui.stations.StationFragment;
import com.app.bart.ui.stations.stationDetails.StationInfoActivity;
import com.app.bart.utils.PrefsManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The home tab: the start station's departures, a favourite's, their refresh, and a station chosen
 * in its search, as the stand-in server computes them. The home tab does this work once its map is
 * ready, which the Maps stand-in reports at once. (A screen wide enough for whole station names.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeDeparturesTest extends TransitTest {

    private MainActivity activity;

    /** The app's start, with no favourites kept from another test (the preferences outlive it). */
    private RecyclerView start() {
        HomeFragment.Companion.setBlink(false); // static: a search in another test leaves it set
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrefsManager.Companion.get().remove("PREF_FAV_STATIONS");
        return activity.getFirstFragment().requireView().findViewById(R.id.bottom_sheet);
    }

    private static View row(RecyclerView list, int position) {
        // Null for a row that isn't laid out; callers treat that as "not there yet".
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView;
    }

    /** The stations list's row of that name (the list laid out whole). */
    private static View stationRow(RecyclerView stations, String name) {
        // measure(0, 0) means UNSPECIFIED both ways. The 20 000 px tall layout lets every row be
        // bound, so each one can be found by position.
        stations.measure(0, 0);
        stations.layout(0, 0, 1080, 20_000);
        for (int i = 0; i < stations.getAdapter().getItemCount(); i++) {
            // Names must match exactly, case included.
            if (text(row(stations, i), R.id.tvStationName).equals(name)) return row(stations, i);
        }
        throw new AssertionError(name + " is not listed");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row's departures, one line each, or "" while it has none. */
    private static String departures(RecyclerView list, int position) {
        View row = row(list, position);
        RecyclerView estimates = row == null ? null : row.findViewById(R.id.rvTrainEstimates);
        // No row or no adapter yet reads as no departures, so waitFor keeps polling.
        if (estimates == null || estimates.getAdapter() == null) return "";
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < estimates.getAdapter().getItemCount(); i++) {
            View line = row(estimates, i);
            // Lines without a laid-out view are skipped. Each line is the destination, a space,
            // then the first expected time.
            if (line != null) lines.append(text(line, R.id.tvTrainFromTo)).append(' ').append(text(line, R.id.tvTimeExpected1)).append('\n');
        }
        return lines.toString();
    }

    @Test
    public void chosenStationShowsItsDepartures() throws Exception {
        setServerClock("2026-12-15T11:00"); // a Tuesday morning: trains run
        RecyclerView list = start();
        HomeFragment home = activity.getFirstFragment();

        // Read back from what the main screen stored; index 0 is whichever station it stored
        // first.
        StationResponse[] stations = new Gson().fromJson(
                PrefsManager.Companion.get().getString("PREF_STATIONS", ""), StationResponse[].class);
        // Called directly, as a pick in the search would.
        home.onStationItemSelected(stations[0]);

        waitFor(() -> !departures(list, 0).isEmpty());
        RecyclerView estimates = row(list, 0).findViewById(R.id.rvTrainEstimates);
        assertTrue(estimates.isShown());
        TextView destination = row(estimates, 0).findViewById(R.id.tvTrainFromTo);
        assertFalse(destination.getText().toString().isEmpty());
    }

    /** With no location, the start station's departures; its refresh asks the server again. */
    @Test
    public void startStationsDeparturesAndTheirRefresh() throws Exception {
        setServerClock("2026-12-15T11:00");
        RecyclerView list = start();
        waitFor(() -> !departures(list, 0).isEmpty());
        // With no location, the first row is the start station, marked as the closest.
        assertEquals("12th Street", text(row(list, 0), R.id.tvStations));
        assertEquals(activity.getString(R.string.closest_station), text(row(list, 0), R.id.tvNearbyHint));
        String at11 = departures(list, 0);

        // Four minutes later by the server's clock, so refreshed departures differ from the
        // earlier ones.
        setServerClock("2026-12-15T11:04");
        long tapped = System.currentTimeMillis();
        row(list, 0).findViewById(R.id.tvUpdateMsg).performClick();
        // Waits for a list that differs from the earlier one; a merely non-empty list would pass
        // at once with the old departures.
        waitFor(() -> !departures(list, 0).isEmpty() && !departures(list, 0).equals(at11));
        // Only a refresh within five seconds of the tap counts; a later change comes from the
        // tab's own timer.
        assertTrue("refreshed by the tab's own timer, not the tap", System.currentTimeMillis() - tapped < 5_000);
    }

    /** A station picked in the home tab's search (the stations list) shows its departures. */
    @Test
    public void stationSearchedFromHomeShowsItsDepartures() throws Exception {
        setServerClock("2026-12-15T11:00");
        RecyclerView list = start();
        waitFor(() -> !departures(list, 0).isEmpty());

        activity.getFirstFragment().requireView().findViewById(R.id.tvSearch).performClick();
        // Runs the tab switch that the click queued.
        shadowOf(Looper.getMainLooper()).idle();
        StationFragment stations = activity.getSecondFragment();
        assertTrue(stations.isVisible());
        // Clicking a row in the second tab's stations list takes that station back to home.
        stationRow(stations.requireView().findViewById(R.id.rvStations), "Market Square").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getFirstFragment().isVisible());
        // The first row changes from the start station to the searched one, with its departures.
        waitFor(() -> row(list, 0) != null && text(row(list, 0), R.id.tvStations).equals("Market Square")
                && !departures(list, 0).isEmpty());
        assertEquals(activity.getString(R.string.searched_station), text(row(list, 0), R.id.tvNearbyHint));
    }

    /**
     * The start station starred on home, Market Square starred on its details: both are kept, and
     * home shows the favourite's departures under the start station's. An eighth gets the app's message.
     */
    @Test
    public void favouritesFromHomeAndFromTheDetailsShowTheirDepartures() throws Exception {
        setServerClock("2026-12-15T11:00");
        RecyclerView list = start();
        waitFor(() -> !departures(list, 0).isEmpty());
        // The star saves the start station at once, with no wait.
        row(list, 0).findViewById(R.id.ivImageFav).performClick();
        assertTrue(PrefsManager.Companion.get().getString("PREF_FAV_STATIONS", "").contains("\"abbr\":\"12TH\""));

        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        tabs.setSelectedItemId(R.id.stationFragment);
        shadowOf(Looper.getMainLooper()).idle();
        stationRow(activity.getSecondFragment().requireView().findViewById(R.id.rvStations), "Market Square").performClick();
        // The details screen was started for a result; it is built by hand from its intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        StationInfoActivity details = Robolectric.buildActivity(StationInfoActivity.class, started.intent).setup().get();
        details.findViewById(R.id.ivStar).performClick();
        // Back sets the details' result, which is handed to the main screen below.
        details.onBackPressed();
        shadowOf(activity).receiveResult(started.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        tabs.setSelectedItemId(R.id.homeFragment);
        shadowOf(Looper.getMainLooper()).idle();

        // Row 1 is the favourite; row 0 stays the start station.
        waitFor(() -> row(list, 1) != null && text(row(list, 1), R.id.tvStations).equals("Market Square"));
        assertEquals("12th Street", text(row(list, 0), R.id.tvStations));
        assertEquals(activity.getString(R.string.fav_station), text(row(list, 1), R.id.tvNearbyHint));
        row(list, 1).performClick(); // unfolds the favourite's departures
        waitFor(() -> !departures(list, 1).isEmpty());
        assertTrue(row(list, 1).findViewById(R.id.rvTrainEstimates).isShown());

        row(list, 0).findViewById(R.id.ivImageFav).performClick(); // the start station is no favourite again
        assertFalse(PrefsManager.Companion.get().getString("PREF_FAV_STATIONS", "").contains("12TH"));

        // seven favourites, none of them the start station: its star gets the app's message
        StationResponse[] all = new Gson().fromJson(
                PrefsManager.Companion.get().getString("PREF_STATIONS", ""), StationResponse[].class);
        // copyOfRange(all, 1, 8) takes indexes 1 to 7, seven entries. A stored list shorter than
        // eight is padded with nulls.
        PrefsManager.Companion.get().save("PREF_FAV_STATIONS", new Gson().toJson(Arrays.copyOfRange(all, 1, 8)));
        // An eighth favourite is refused: the star shows an alert and nothing is saved.
        row(list, 0).findViewById(R.id.ivImageFav).performClick();
        TextView message = null; // the alert's, whichever loading dialog a refresh shows after it
        // The last shown dialog with a message view wins, so a loading dialog without one doesn't
        // replace it.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            message = shown.findViewById(android.R.id.message) != null ? shown.findViewById(android.R.id.message) : message;
        }
        // `message` stays null if no alert showed, and this line then throws.
        assertEquals("You can save up to seven favorite stations.", message.getText().toString());
        assertFalse(PrefsManager.Companion.get().getString("PREF_FAV_STATIONS", "").contains("12TH"));
    }
}
