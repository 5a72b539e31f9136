/*
 * Checks the Parking tab's home against a stub server whose clock each test sets. Signed in, the
 * tiles show their status and hours, and the greeting, wallet balance, plate, carpool id and
 * account rows fill in. Signed out, a tile opens the login gate, and signing in there starts the
 * flow that was tapped. At midday the early-bird and carpool programmes read Closed while daily
 * reads Opens, and at the weekend all three read Free, where a tile opens the free-parking notice.
 */
package com.app.bart.ui.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.app.bart.R;
import com.app.bart.ui.mainHome.MainActivity;
import com.app.bart.ui.parking.loginBeforeParking.LoginPayParkingFragment;
import com.app.bart.ui.parking.parkingMain.FreeParkingDialogFragment;
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Parking tab's home: status tiles, greeting, wallet, account rows; the login gate. */
@RunWith(RobolectricTestRunner.class)
public class ParkingHomeTest extends ParkingTest {

    /**
     * The stub account's credentials, shared by the signed-in test and the login-gate test.
     */
    static final String FENNA = "fenna.lowther@example.com";
    static final String FENNA_PASSWORD = "Bramble#Hill17";

    @Test
    public void signedInHomeShowsTheDaysStatusGreetingWalletAndRows() throws Exception {
        setServerClock(WEEKDAY_MORNING);
        startSignedIn(FENNA, FENNA_PASSWORD);
        View home = openParkingTab();

        // The balance and the plate come from separate requests, so both are awaited before the
        // tiles are read.
        waitFor(() -> "$12.50".equals(text(home, R.id.tvPurseBalance))
                && "7FEN701".equals(text(home, R.id.tvLicenseSubHeading)));
        // Early-bird and daily both read Opens, with hours of 5 to 10 AM and 5 AM to 3 PM.
        assertEquals("Opens", text(home, R.id.tvProgramClosed));
        assertEquals("5:00 AM - 10:00 AM", text(home, R.id.tvTimings));
        assertEquals("Opens", text(home, R.id.tvProgramClosedDaily));
        assertEquals("5:00 AM - 3:00 PM", text(home, R.id.tvTimingsDaily));
        assertEquals("Opens", text(home, R.id.tvProgramClosedCarpool));
        // Only the ending is checked, since the text holds more than the id.
        assertTrue(text(home, R.id.tvCarpoolId).endsWith("CP1701"));
        assertTrue(text(home, R.id.tvWishes).endsWith(" Fenna Lowther!"));
        assertEquals("Fenna's Clipper card | 1701170117", text(home, R.id.tvClipperSubHeading));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlClipperView).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlLicenseView).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlTapView).getVisibility());
    }

    @Test
    public void signedOutTileOpensTheLoginGateThenGoesOnToTheFlowTapped() throws Exception {
        setServerClock(WEEKDAY_MORNING);
        // Built without signing in, and assigned to the inherited main that the helpers read.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = openParkingTab();
        waitFor(() -> "Opens".equals(text(home, R.id.tvProgramClosed)));
        // Signed out, the greeting is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.tvWishes).getVisibility());

        // The early-bird tile sends a signed-out user to the login gate.
        home.findViewById(R.id.rlPayParking).performClick();
        idle();
        DialogFragment gate = shown(main, LoginPayParkingFragment.class);
        type(gate.requireView(), R.id.etEmail, FENNA);
        type(gate.requireView(), R.id.etPassword, FENNA_PASSWORD);
        gate.requireView().findViewById(R.id.tvLogin).performClick();

        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
        // takes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ParkingProcessActivity.class.getName(), next.getComponent().getClassName());
        // After login the flow tapped before starts without a second tap, typed as
        // EarlyBirdParking.
        assertEquals("EarlyBirdParking", next.getStringExtra("TYPE_PARKING"));
        // Signing in through the gate also fills the greeting on the home already shown.
        assertTrue(text(home, R.id.tvWishes).endsWith(" Fenna Lowther!"));
    }

    @Test
    public void programmesCloseOutsideTheirHoursAndAreFreeAtWeekends() throws Exception {
        setServerClock("2026-12-16T12:00"); // a Wednesday noon: daily parking only
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = openParkingTab();
        // The tile first reads the program_closed string; waiting for that to change waits for the
        // status to arrive.
        waitFor(() -> !main.getString(R.string.program_closed).equals(text(home, R.id.tvProgramClosed)));
        // At noon only daily parking, open until 3 PM, still reads Opens.
        assertEquals("Closed", text(home, R.id.tvProgramClosed));
        assertEquals("Opens", text(home, R.id.tvProgramClosedDaily));
        assertEquals("Closed", text(home, R.id.tvProgramClosedCarpool));

        setServerClock("2026-12-19T07:00"); // a Saturday
        // A new MainActivity is built after the clock changes, and main is reassigned, so the tab
        // loads again.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View saturday = openParkingTab();
        waitFor(() -> !main.getString(R.string.program_closed).equals(text(saturday, R.id.tvProgramClosed)));
        assertEquals("Free", text(saturday, R.id.tvProgramClosed));
        assertEquals("Free", text(saturday, R.id.tvProgramClosedDaily));
        assertEquals("Free", text(saturday, R.id.tvProgramClosedCarpool));
        // a tile on a free day says so
        tap(saturday.findViewById(R.id.rlPayParking));
        // On a free day the tile opens the free-parking notice instead of the gate or the purchase
        // flow.
        View free = shown(main, FreeParkingDialogFragment.class).requireView();
        assertEquals(main.getString(R.string.parking_is_free), text(free, R.id.tvTitleWarn));
        assertEquals(main.getString(R.string.parking_is_free_today), text(free, R.id.tvFailReason));
    }
}
