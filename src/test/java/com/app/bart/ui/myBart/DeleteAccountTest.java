/*
 * Checks the delete-account flow from a signed-in user's profile screen. requestDeletion taps the
 * delete row and then the confirmation dialog's button; alert polls until the result fragment is
 * added under the profile page, and text reads its reason line. One test expects a sent request to
 * sign the user out, and expects a second sign-in to get the pending-request message with no new
 * request. The other test sends the deactivation itself over HTTP first, then expects the server's
 * refusal text and an intact session.
 */
package com.app.bart.ui.myBart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.bart.R;
import com.app.bart.SignedInTest;
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** Delete account from the profile screen: the parking server's deactivation request. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest extends SignedInTest {

    @Test
    public void aDeletionRequestLogsOutAndIsNotSentTwice() throws Exception {
        String email = "bryony.kell@example.com";
        String password = "Copper#Wren52";
        startSignedIn(email, password);

        View alert = requestDeletion();
        assertEquals(FirebaseRemoteConfig.getInstance().getString("account_delete_alert_message"), text(alert));
        // Without this check, an empty config value would equal an empty alert and the comparison
        // above would prove nothing.
        assertFalse(text(alert).isEmpty());
        alert.findViewById(R.id.tvOkay).performClick();
        // An empty token is how the test detects the dropped session; the profile screen then
        // shows its signed-out row.
        assertTrue(token().isEmpty());
        assertEquals(View.VISIBLE, profile().findViewById(R.id.tvProfile).getVisibility());

        // signed in again, the account shows the pending request: the app tells so and sends none
        startSignedIn(email, password);
        // No confirmation dialog is tapped this time, so the alert must come straight from the
        // delete row when a request is already pending.
        profile().findViewById(R.id.tvDeleteAccount).performClick();
        alert = alert();
        assertEquals(FirebaseRemoteConfig.getInstance().getString("delete_account_access_alert"), text(alert));
        assertFalse(text(alert).isEmpty());
    }

    @Test
    public void aRefusedRequestShowsTheServersDetailAndKeepsTheSession() throws Exception {
        startSignedIn("esme.larkin@example.com", "Willow!Creek19");
        // the deletion was requested from another device since this one signed in
        HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:8089/users/deactivate").openConnection();
        // The request goes directly to the parking server with this session's bearer token, so the
        // account is marked before the app asks.
        other.setRequestMethod("POST");
        other.setRequestProperty("Authorization", "Bearer " + token());
        // A 200 confirms the server took this first request, which makes the app's own request the
        // second one for the account.
        assertEquals(200, other.getResponseCode());

        View alert = requestDeletion();
        // The alert shows the server's detail text word for word, not a configured message.
        assertEquals("A request to delete this account is already being processed.", text(alert));
        alert.findViewById(R.id.tvOkay).performClick();
        // The token survives the refusal, so a failed deletion must leave the user signed in.
        assertFalse(token().isEmpty());
    }

    /** The profile screen's delete row, then the confirmation; returns the result alert. */
    private View requestDeletion() throws Exception {
        profile().findViewById(R.id.tvDeleteAccount).performClick();
        // getLatestDialog returns the newest dialog shown; its tvLogoutDialog view is the
        // confirming button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLogoutDialog).performClick();
        return alert();
    }

    private View alert() throws Exception {
        // The alert appears only after the server replies, so it is polled for rather than read at
        // once.
        waitFor(() -> alertFragment() != null);
        return alertFragment().requireView();
    }

    private Fragment alertFragment() {
        // The alert is a child of the profile page, and both fragments are found by their classes'
        // canonical names used as tags, so both must have been added under those tags.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(MyBartFragment.class.getCanonicalName());
        Fragment f = page.getChildFragmentManager().findFragmentByTag(AlertPaymentMethods.class.getCanonicalName());
        // A fragment that is found but not added counts as absent, so requireView is never reached
        // for one without a view.
        return f != null && f.isAdded() ? f : null;
    }

    private static String text(View alert) {
        return ((TextView) alert.findViewById(R.id.tvFailReason)).getText().toString();
    }
}
