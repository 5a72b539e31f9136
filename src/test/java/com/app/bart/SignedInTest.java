package com.app.bart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.bart.ui.mainHome.MainActivity;
import com.app.bart.ui.myBart.MyBartFragment;
import com.app.bart.ui.myBart.loginSignUp.LoginSignUpActivity;
import com.app.bart.utils.PrefsManager;

import org.robolectric.Robolectric;

/**
 * Tests of the signed-in jobs: the app's start, then a log-in through the profile icon with one of
 * the stand-in server's made-up users (stubs/server/resources/stubserver/users.json).
 */
public abstract class SignedInTest extends ServerTest {

    /**
     * A user that the server's user list holds; the signed-in tests log in with these.
     */
    protected static final String EMAIL = "rowan.pellow@example.com";
    protected static final String PASSWORD = "Lantern#2041";

    /**
     * Set by openLogin, which must run before logIn: logIn hands the login result back to this
     * activity.
     */
    protected MainActivity main;
    /**
     * The intent the profile screen started for a result. receiveResult needs this same intent to
     * match that request.
     */
    protected Intent loginIntent;

    /** The app's start and a log-in from the profile screen; returns the main screen. */
    protected MainActivity startSignedIn(String email, String password) throws Exception {
        logIn(openLogin(), email, password);
        return main;
    }

    /** The app's start, the profile icon, then the profile screen's sign-in row. */
    protected LoginSignUpActivity openLogin() {
        // setup() runs create, start and resume, so the main screen's views exist before the
        // clicks below.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        profile().findViewById(R.id.tvProfile).performClick();
        // Robolectric records the started activity without starting it, so the login screen is
        // built from this intent. The call fails here if the click started nothing.
        loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LoginSignUpActivity.class, loginIntent).setup().get();
    }

    /** The profile screen (MyBartFragment), opened from the main screen's profile icon once. */
    protected View profile() {
        String tag = MyBartFragment.class.getCanonicalName();
        // The icon is clicked only while the profile fragment isn't there, so repeated calls reuse
        // the open screen.
        if (main.getSupportFragmentManager().findFragmentByTag(tag) == null) {
            main.findViewById(R.id.ivProfile).performClick();
            // Runs the queued fragment transaction; without it the lookup below finds nothing and
            // fails.
            shadowOf(main.getMainLooper()).idle();
        }
        return main.getSupportFragmentManager().findFragmentByTag(tag).requireView();
    }

    /** Logs in on the login screen and hands its result back to the profile screen. */
    protected void logIn(LoginSignUpActivity login, String email, String password) throws Exception {
        type(login.findViewById(R.id.loginFragment), R.id.etEmail, email);
        type(login.findViewById(R.id.loginFragment), R.id.etPassword, password);
        login.findViewById(R.id.tvLogin).performClick();
        // The log-in ends the screen only after the server has answered, so the result code is
        // read after that.
        waitFor(login::isFinishing);
        // Only the result code goes back; the data is null.
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
    }

    protected static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    protected static String token() {
        // "" while no token is stored.
        return PrefsManager.Companion.get().getString("PREF_API_TOKEN", "");
    }

    /** The dialog of this class that the activity shows, tagged with its class name, or null. */
    protected static DialogFragment shown(FragmentActivity activity, Class<? extends DialogFragment> type) {
        // Only a dialog tagged with its own canonical class name is found.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getCanonicalName());
        // A fragment the manager still holds but no longer has added counts as not shown.
        return f != null && f.isAdded() ? (DialogFragment) f : null;
    }
}
