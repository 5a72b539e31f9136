/*
 * Drives the sign-in flows end to end under Robolectric by tapping real views and fields, through
 * helpers inherited from SignedInTest. Those helpers open the log-in screen, type into fields,
 * wait on conditions and read the profile page and the saved token. Each test acts as a user
 * would, then checks the stored token, the visibility of the profile page's rows, and any toast or
 * dialog the step shows. Steps that wait on a server answer poll a condition with waitFor. Steps
 * that only post local UI work are settled by idling the main looper.
 */
package com.app.bart.ui.myBart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.app.bart.BartApp;
import com.app.bart.R;
import com.app.bart.SignedInTest;
import com.app.bart.ui.myBart.forgotPassword.ForgotPasswordDialogFragment;
import com.app.bart.ui.myBart.loginSignUp.LoginSignUpActivity;
import com.app.bart.ui.myBart.loginSignUp.SignUpActivity;
import com.app.bart.ui.myBart.loginSignUp.SignUpSuccessFragment;
import com.app.bart.ui.parking.loginAfterSignup.LoginAfterSignUpFragment;
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods;
import com.app.bart.ui.parking.paymentMethods.PaymentMethodsFragment;
import com.app.bart.utils.PrefsManager;
import com.auth0.android.result.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in from the profile icon, against the sign-in stand-in and its made-up users
 * (stubs/server/resources/stubserver/users.json): log in, a wrong password, log out, sign up,
 * forgot password.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends SignedInTest {

    @Test
    public void logInShowsTheSignedInRows() throws Exception {
        logIn(openLogin(), EMAIL, PASSWORD);

        View page = profile();
        // A non-empty token is the signed-in marker these tests check; the log-out and
        // wrong-password tests assert it empty instead.
        assertFalse(token().isEmpty());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvLogout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvEditProfile).getVisibility());
        // A signed-in page swaps the sign-in row for the log-out and edit rows, so tvProfile must
        // be GONE while the other two are VISIBLE.
        assertEquals(View.GONE, page.findViewById(R.id.tvProfile).getVisibility());
        String wishes = ((TextView) page.findViewById(R.id.tvWishes)).getText().toString();
        // endsWith leaves the words before the name free to change, and passing the text as the
        // message prints what was actually shown if the check fails.
        assertTrue(wishes, wishes.endsWith("Rowan Pellow"));
    }

    @Test
    public void logInWithSavedStationsAndNoCachedStationListSignsIn() throws Exception {
        // Rowan has a saved station, but the app holds no station list (as after a failed fetch):
        // the log-in still goes through
        LoginSignUpActivity login = openLogin();
        // The station list is cleared only once the start-up fetch's routes are saved, so the
        // emptied list is the state the log-in meets.
        waitFor(() -> !PrefsManager.Companion.get().getString("PREF_ROUTES", "").isEmpty()); // the start's fetch landed
        PrefsManager.Companion.get().save("PREF_STATIONS", "");
        logIn(login, EMAIL, PASSWORD);

        assertFalse(token().isEmpty());
        assertEquals(View.VISIBLE, profile().findViewById(R.id.tvLogout).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        LoginSignUpActivity login = openLogin();
        // Both fields sit inside the loginFragment container, so the lookup is scoped to it; the
        // password typed here does not match the account.
        type(login.findViewById(R.id.loginFragment), R.id.etEmail, EMAIL);
        type(login.findViewById(R.id.loginFragment), R.id.etPassword, "not-the-password");
        login.findViewById(R.id.tvLogin).performClick();

        // The toast carries the server's error text, and waiting for it also means the request has
        // finished before the remaining checks run.
        waitFor(() -> "Wrong email or password.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed log-in must leave the log-in activity open and store no token.
        assertFalse(login.isFinishing());
        assertTrue(token().isEmpty());
    }

    @Test
    public void logOutClearsTheSessionAndShowsTheSignInRow() throws Exception {
        logIn(openLogin(), EMAIL, PASSWORD);

        profile().findViewById(R.id.tvLogout).performClick();
        // Tapping log out only opens a confirmation dialog; its tvLogoutDialog button is what ends
        // the session.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tvLogoutDialog).performClick();

        View page = profile();
        assertTrue(token().isEmpty());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvProfile).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tvLogout).getVisibility());
        // Besides preferences and rows, the app-wide credentials manager must hold no valid
        // credentials, so the session is cleared there too.
        assertFalse(BartApp.credentialsManager.hasValidCredentials());
    }

    @Test
    public void signUpThenTheNewUserIsLoggedIn() throws Exception {
        LoginSignUpActivity login = openLogin();
        TextView link = login.findViewById(R.id.tvSignUp);
        Spanned text = (Spanned) link.getText();
        // The sign-up link is a ClickableSpan inside the text, not a view of its own, so the first
        // span's onClick is called directly.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        // Sign-up is started for a result, and Robolectric does not launch started activities, so
        // its intent is taken from the shadow and built by hand.
        Intent signUpIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup().get();

        String email = "juno.marsh@example.net";
        String password = "Meadow#Lark5";
        View form = signUp.findViewById(R.id.flContainer);
        type(form, R.id.etName, "Juno");
        type(form, R.id.etLastName, "Marsh");
        type(form, R.id.etEmail, email);
        type(form, R.id.etConfirmEmail, email);
        type(form, R.id.etPassword, password);
        // Email and password are each entered twice to fill the confirmation fields.
        type(form, R.id.etConfirmPassword, password);
        form.findViewById(R.id.tvSubmit).performClick();

        // LoginAfterSignUpFragment: the new address is filled in; the user types the password
        waitFor(() -> shown(signUp, LoginAfterSignUpFragment.class) != null);
        View loginAfter = shown(signUp, LoginAfterSignUpFragment.class).requireView();
        // The email field arrives filled with the address just registered, so only the password is
        // typed.
        assertEquals(email, ((EditText) loginAfter.findViewById(R.id.etEmail)).getText().toString());
        type(loginAfter, R.id.etPassword, password);
        loginAfter.findViewById(R.id.tvLogin).performClick();

        // payment methods: Skip
        waitFor(() -> signUp.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof PaymentMethodsFragment);
        View payment = signUp.getSupportFragmentManager().findFragmentById(R.id.flContainer).requireView();
        // Skip must be visible on this step so a new user can finish without adding a card.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.tvSkip).getVisibility());
        // the log-in's profile upload reports to this step: its answer is let in before Skip
        Thread.sleep(1000);
        // Idling after the sleep runs the callbacks that the upload's answer posted, so they reach
        // this step before Skip replaces it.
        shadowOf(signUp.getMainLooper()).idle();
        payment.findViewById(R.id.tvSkip).performClick();
        // Skip's fragment change is only posted, so the looper is idled before the container is
        // checked for the success fragment.
        shadowOf(signUp.getMainLooper()).idle();
        Fragment success = signUp.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        assertTrue(success instanceof SignUpSuccessFragment);
        success.requireView().findViewById(R.id.tvSubmit).performClick();

        assertTrue(signUp.isFinishing());
        // The finished sign-up returns RESULT_OK, the result the log-in screen receives from the
        // activity it started for a result.
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertFalse(token().isEmpty());
        // The profile saved under PREF_PROFILE_DATA is read back as a UserProfile; the first name
        // typed on the form must appear in its user metadata under first_name.
        UserProfile profile = PrefsManager.Companion.get().getObject("PREF_PROFILE_DATA", UserProfile.class);
        assertEquals(email, profile.getEmail());
        assertEquals("Juno", profile.getUserMetadata().get("first_name"));
    }

    @Test
    public void forgotPasswordShowsTheSentAlert() throws Exception {
        LoginSignUpActivity login = openLogin();
        DialogFragment forgot = openForgotPassword(login);
        type(forgot.requireView(), R.id.etEmail, EMAIL);
        forgot.requireView().findViewById(R.id.btnSubmit).performClick();

        // The reset answer comes back through the server, so the test waits for the alert dialog
        // that reports it.
        waitFor(() -> shown(login, AlertPaymentMethods.class) != null);
        View alert = shown(login, AlertPaymentMethods.class).requireView();
        // The sent message is shown in the tvFailReason field of the same alert type, even though
        // the request succeeded.
        assertEquals(login.getString(R.string.sent_email_to_reset_password),
                ((TextView) alert.findViewById(R.id.tvFailReason)).getText().toString());
    }

    @Test
    public void forgotPasswordWithNoEmailGetsTheAppsMessage() throws Exception {
        LoginSignUpActivity login = openLogin();
        DialogFragment forgot = openForgotPassword(login);
        // With the email left empty the app refuses before any request is made.
        forgot.requireView().findViewById(R.id.btnSubmit).performClick();

        // The toast is checked at once with no wait, and no alert may appear.
        assertEquals(login.getString(R.string.please_enter_email), ShadowToast.getTextOfLatestToast());
        assertNull(shown(login, AlertPaymentMethods.class));
    }

    private static DialogFragment openForgotPassword(LoginSignUpActivity login) {
        login.findViewById(R.id.tvForgotPassword).performClick();
        // The tap commits the dialog fragment asynchronously, so the looper is idled before shown
        // looks it up.
        shadowOf(login.getMainLooper()).idle();
        return shown(login, ForgotPasswordDialogFragment.class);
    }
}
