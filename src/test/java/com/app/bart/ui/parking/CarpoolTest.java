/*
 * Covers the Parking tab's carpool tile and the carpool warnings list under Robolectric, building
 * on ParkingTest. Its helpers sign in, open the tab, tap views and wait for dialog fragments on
 * the main activity. Each test first sets the server clock to a weekday morning, and the two join
 * tests wait until the tile reads "Opens" before tapping. The checks read the views and dialogs
 * each tap produces: the issued carpool id, a renewed token, and the warning rows with their
 * alert.
 */
package com.app.bart.ui.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity;
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods;
import com.app.bart.ui.parking.transactionHistory.CarpoolWarningsHistoryDialogFragment;
import com.app.bart.utils.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Carpool: joining (the carpool id the server gives), and the list of carpool warnings. */
@RunWith(RobolectricTestRunner.class)
public class CarpoolTest extends ParkingTest {

    @Test
    public void carpoolTileJoinsTheCarpoolAndShowsTheNewId() throws Exception {
        setServerClock(WEEKDAY_MORNING);
        startSignedIn("oren.castellan@example.com", "Pebble#Reach22");
        View home = openParkingTab();
        // Waiting for "Opens" means the tile's status has loaded before the id row is checked and
        // the tile is tapped.
        waitFor(() -> "Opens".equals(text(home, R.id.tvProgramClosedCarpool)));
        assertEquals(View.GONE, home.findViewById(R.id.tvCarpoolId).getVisibility());

        home.findViewById(R.id.rlPayParkingCarpool).performClick();

        waitFor(() -> shown(main, CarpoolIdDialogFragment.class) != null);
        String id = text(shown(main, CarpoolIdDialogFragment.class).requireView(), R.id.tvId);
        // Only the id's shape is checked, CP followed by digits, because the number comes from the
        // server.
        assertTrue(id, id.matches("CP[0-9]+"));
        waitFor(() -> home.findViewById(R.id.tvCarpoolId).getVisibility() == View.VISIBLE);
        // The home row must end with the same id after a space, tying the dialog to the tile.
        assertTrue(text(home, R.id.tvCarpoolId).endsWith(" " + id));
    }

    /** The sign-in token has expired when the user taps the carpool tile: it is renewed and the join goes on. */
    @Test
    public void carpoolTileJoinsAfterRenewingAnExpiredToken() throws Exception {
        setServerClock(WEEKDAY_MORNING);
        startSignedIn("anselm.quiroga@example.com", "Basalt!Cove90");
        View home = openParkingTab();
        waitFor(() -> "Opens".equals(text(home, R.id.tvProgramClosedCarpool)));
        // The token is kept before it is marked expired, so the join can be shown to have replaced
        // it.
        String expired = token();
        // the token was saved two days ago: the app takes it as expired
        PrefsManager.Companion.get().save("PREF_EXPIRE_AT", System.currentTimeMillis() - 2 * 86_400_000L);

        home.findViewById(R.id.rlPayParkingCarpool).performClick();

        waitFor(() -> shown(main, CarpoolIdDialogFragment.class) != null);
        // A different token after the join shows the expired one was renewed and the join still
        // went on.
        assertNotEquals(expired, token());
        String id = text(shown(main, CarpoolIdDialogFragment.class).requireView(), R.id.tvId);
        assertTrue(id, id.matches("CP[0-9]+"));
    }

    @Test
    public void warningsListShowsTheUsersCarpoolWarningsLatestFirst() throws Exception {
        setServerClock(WEEKDAY_MORNING);
        startSignedIn("ambrose.tellefsen@example.com", "Lichen#Stone88");
        View home = openParkingTab();
        // The alert icon appearing marks the user's warnings as loaded.
        waitFor(() -> home.findViewById(R.id.ivAlertIcon).getVisibility() == View.VISIBLE);

        // the daily form's warning names the active warning as the list below does: no entry
        tap(home.findViewById(R.id.rlPayParkingDaily));
        waitFor(() -> starting(main, ParkingProcessActivity.class));
        // The daily tile starts ParkingProcessActivity, and its violationMsg extra must begin with
        // the no-entry message followed by the station's name in quotes.
        String warning = shadowOf(main).getNextStartedActivity().getStringExtra("violationMsg");
        assertTrue(warning, warning.startsWith(main.getString(R.string.dispute_msg_ne) + " \"Bayshore\""));

        home.findViewById(R.id.parkingViewCarpoolWarnings).performClick();

        waitFor(() -> shown(main, CarpoolWarningsHistoryDialogFragment.class) != null);
        DialogFragment warnings = shown(main, CarpoolWarningsHistoryDialogFragment.class);
        RecyclerView rows = warnings.requireView().findViewById(R.id.rvHistory);
        // The adapter can be null until the dialog loads, so the poll checks it before counting
        // the two rows.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        View latest = row(rows, 0);
        // Latest first: a late-entry row that is only a warning, above an earlier no-entry row
        // that is still active.
        assertEquals(main.getString(R.string.late_entry), text(latest, R.id.tvAmount));
        assertEquals("Cedar Ridge#47", text(latest, R.id.tvStation));
        assertEquals(main.getString(R.string.wo_voilation), text(latest, R.id.tvItem));
        View earlier = row(rows, 1);
        assertEquals(main.getString(R.string.no_entry), text(earlier, R.id.tvAmount));
        assertEquals(main.getString(R.string.active_status_voilation), text(earlier, R.id.tvItem));
        // a row's alert tells the warning's reason
        tap(shownRow(rows, 1));
        assertEquals("No faregate entry with your Clipper card within 30 minutes of paying for carpool parking.",
                text(await(main, AlertPaymentMethods.class).requireView(), R.id.tvFailReason));
    }
}
