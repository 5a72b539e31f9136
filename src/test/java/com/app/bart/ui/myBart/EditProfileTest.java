/*
 * Exercises the edit-profile flow for a signed-in user. openEditProfile taps the edit row, builds
 * EditProfileActivity from the intent started for a result, passes the password dialog and waits
 * for it to close. form then finds the sign-up fragment's view, where the tests type new values
 * and submit. One test expects a new name and address to log the user out and to work at the next
 * sign-in. The other enters the inherited EMAIL, which the server already holds, and expects its
 * message with the session kept.
 */
package com.app.bart.ui.myBart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.app.bart.R;
import com.app.bart.SignedInTest;
import com.app.bart.ui.myBart.loginSignUp.PasswordConfirmationDialogFragment;
import com.app.bart.ui.myBart.loginSignUp.SignUpFragment;
import com.app.bart.ui.parking.loginAfterSignup.LoginAfterSignUpFragment;
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Edit profile from the profile screen: the password check, then the form saves the names through
 * the sign-in profile and a new address through the parking server, which logs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends SignedInTest {

    @Test
    public void newNameAndEmailAreSavedAndTheUserIsLoggedOut() throws Exception {
        String password = "Quarry#Fern38";
        startSignedIn("tamsin.vale@example.com", password);
        EditProfileActivity edit = openEditProfile(password);

        View form = form(edit);
        // Only the first name changes, so the greeting later must end with the new first name
        // followed by the unchanged surname.
        type(form, R.id.etName, "Tamsyn");
        type(form, R.id.etEmail, "tamsin.vale@example.net");
        type(form, R.id.etConfirmEmail, "tamsin.vale@example.net");
        form.findViewById(R.id.tvSubmit).performClick();

        // logged out; the sign-in prompt offers the new address
        waitFor(() -> shown(edit, LoginAfterSignUpFragment.class) != null);
        assertTrue(token().isEmpty());
        // The sign-in prompt shown after logout must be prefilled with the new address, not the
        // old one.
        assertEquals("tamsin.vale@example.net", ((EditText) shown(edit, LoginAfterSignUpFragment.class)
                .requireView().findViewById(R.id.etEmail)).getText().toString());

        // the account now signs in with the new address and holds the new name
        startSignedIn("tamsin.vale@example.net", password);
        String wishes = ((TextView) profile().findViewById(R.id.tvWishes)).getText().toString();
        // The whole greeting is the failure message, so a mismatch shows what was actually
        // displayed.
        assertTrue(wishes, wishes.endsWith("Tamsyn Vale"));
    }

    @Test
    public void anAddressInUseShowsTheServersDetailAndKeepsTheSession() throws Exception {
        String password = "Slate!Bloom61";
        startSignedIn("orrin.hale@example.com", password);
        EditProfileActivity edit = openEditProfile(password);

        View form = form(edit);
        // EMAIL is the inherited account's address, already registered, so the server refuses the
        // change.
        type(form, R.id.etEmail, EMAIL);
        type(form, R.id.etConfirmEmail, EMAIL);
        form.findViewById(R.id.tvSubmit).performClick();

        waitFor(() -> shown(edit, AlertPaymentMethods.class) != null);
        assertEquals("A user with this email address already exists.",
                ((TextView) shown(edit, AlertPaymentMethods.class).requireView().findViewById(R.id.tvFailReason))
                        .getText().toString());
        // A refused address change must not log the user out.
        assertFalse(token().isEmpty());
    }

    /** The profile screen's edit row, then the password check. */
    private EditProfileActivity openEditProfile(String password) throws Exception {
        profile().findViewById(R.id.tvEditProfile).performClick();
        // The profile row starts the editor for a result, so its intent is taken with
        // getNextStartedActivityForResult.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The password check is expected to be up as soon as the editor is set up, before the form
        // can be used.
        DialogFragment check = shown(edit, PasswordConfirmationDialogFragment.class);
        type(check.requireView(), R.id.etPassword, password);
        check.requireView().findViewById(R.id.tvContinue).performClick();
        // The dialog closing is the sign that the password was accepted; while it stays open the
        // wait cannot succeed.
        waitFor(() -> shown(edit, PasswordConfirmationDialogFragment.class) == null);
        return edit;
    }

    /** The personal-info page: the sign-up form in edit mode. */
    private static View form(EditProfileActivity edit) {
        // The editor holds its pages as fragments, and the first SignUpFragment is the
        // personal-info page; if none is present, an AssertionError names the missing page.
        for (Fragment f : edit.getSupportFragmentManager().getFragments()) {
            if (f instanceof SignUpFragment) {
                return f.requireView();
            }
        }
        throw new AssertionError("no personal-info page");
    }
}
