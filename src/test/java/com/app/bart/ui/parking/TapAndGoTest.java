/*
 * Drives the parking tab's Tap & Go flow under Robolectric, from enabling it on the daily payment
 * form through managing and disabling it on the main screen's Tap & Go row. The helpers run in a
 * fixed order: signIn sets the server clock, signs in and opens the parking tab; openSetUp builds
 * the payment form from the intent main started, stores it in form, and walks the info dialog to
 * the account dialog; waitForAccount polls that dialog's view model until its data has loaded.
 * Dialogs are looked up by their class name used as fragment tag, and dialog() treats a found but
 * not added fragment as absent.
 */
package com.app.bart.ui.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.app.bart.R;
import com.app.bart.ui.mainHome.MainActivity;
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity;
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModel;
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods;
import com.app.bart.ui.parking.tapandgo.AccountsTapAndGoFragment;
import com.app.bart.ui.parking.tapandgo.EnableTapAndGoInfoFragment;
import com.app.bart.ui.parking.tapandgo.SuccessTapAndGoInfoFragment;
import com.app.bart.ui.parking.tapandgo.TapAndGoDialogConfirmFragment;
import com.app.bart.ui.parking.tapandgo.UnsubscribeDialogConfirmFragment;
import com.app.bart.utils.InjectorUtils;
import com.app.bart.utils.NetworkResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Tap &amp; Go: enabled from the daily parking form's "Set up Tap &amp; Go" (the user has a plate,
 * a Clipper card, a primary card and a wallet above the threshold), then managed from the Parking
 * tab's Tap &amp; Go row and disabled there.
 */
@RunWith(RobolectricTestRunner.class)
public class TapAndGoTest extends ParkingTest {

    /**
     * The payment form built by openSetUp; later steps of the same test look up its dialogs and
     * check its finish through this field, so openSetUp must run first.
     */
    private ParkingProcessActivity form;

    @Test
    public void tapAndGoIsEnabledFromThePaymentFormThenManagedAndDisabled() throws Exception {
        View home = signIn("dorian.achterberg@example.com", "Marram#Dune66", "6DOR706");
        DialogFragment enable = openSetUp(home, "6DOR706");
        // During set-up the account screen hides the authorize row; the same fragment class on the
        // manage path shows it and hides Confirm instead.
        assertEquals(View.GONE, enable.requireView().findViewById(R.id.llAuthorize).getVisibility());
        enable.requireView().findViewById(R.id.tvConfirm).performClick();
        // Confirm goes through network requests, so the success dialog is polled for rather than
        // expected right after the click.
        waitFor(() -> dialog(form, SuccessTapAndGoInfoFragment.class) != null);
        dialog(form, SuccessTapAndGoInfoFragment.class).requireView().findViewById(R.id.tvSubmit).performClick();
        assertTrue(form.isFinishing());
        // Submitting the success dialog finishes the form and starts the main activity; the false
        // default means a missing TapnGoSubscribed extra fails the check.
        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("TapnGoSubscribed", false));

        // Lets the main screen process the result before the row's visibility is read; signIn
        // asserted this row was gone beforehand.
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlTapView).getVisibility());
        home.findViewById(R.id.rlTapView).performClick();
        idle();
        DialogFragment manage = dialog(main, AccountsTapAndGoFragment.class);
        waitForAccount(manage, "6DOR706");
        assertEquals(View.VISIBLE, manage.requireView().findViewById(R.id.llAuthorize).getVisibility());
        assertEquals(View.GONE, manage.requireView().findViewById(R.id.tvConfirm).getVisibility());
        // Compared as the exact text the account screen shows for the card.
        assertEquals("1706170617", text(manage.requireView(), R.id.tvClipperCards));
        SwitchCompat on = manage.requireView().findViewById(R.id.tapAndGoSwitch);
        assertTrue(on.isChecked());

        // Clicking the checked switch does not turn it off at once: it opens an unsubscribe
        // confirmation, and only its Submit hides the row and brings up the payment-methods alert.
        on.performClick();
        idle();
        shown(main, UnsubscribeDialogConfirmFragment.class).requireView().findViewById(R.id.tvSubmit).performClick();
        waitFor(() -> home.findViewById(R.id.rlTapView).getVisibility() == View.GONE);
        assertTrue(shown(main, AlertPaymentMethods.class) != null);
    }

    /** The screen turns while the disable confirmation shows: its Disable still turns Tap & Go off. */
    @Test
    public void disableConfirmedAfterTheScreenTurnsTurnsTapAndGoOff() throws Exception {
        View home = signIn("dorian.achterberg@example.com", "Marram#Dune66", "6DOR706");
        openSetUp(home, "6DOR706").requireView().findViewById(R.id.tvConfirm).performClick();
        waitFor(() -> dialog(form, SuccessTapAndGoInfoFragment.class) != null);
        dialog(form, SuccessTapAndGoInfoFragment.class).requireView().findViewById(R.id.tvSubmit).performClick();
        idle();
        home.findViewById(R.id.rlTapView).performClick();
        idle();
        DialogFragment manage = dialog(main, AccountsTapAndGoFragment.class);
        waitForAccount(manage, "6DOR706");
        manage.requireView().findViewById(R.id.tapAndGoSwitch).performClick();
        idle();

        // After the re-creation, main points at the new activity, so the confirmation dialog is
        // looked up on the instance restored from saved state.
        turnScreen();
        shown(main, UnsubscribeDialogConfirmFragment.class).requireView().findViewById(R.id.tvSubmit).performClick();
        // The alert's message is checked against the app's own string resource, not a literal.
        waitFor(() -> shown(main, AlertPaymentMethods.class) != null);
        assertEquals(main.getString(R.string.you_have_disabled_the_tap_and_go_feature_to_receive_a_refund_of_your_wallet_balance_please_contact_us),
                text(shown(main, AlertPaymentMethods.class).requireView(), R.id.tvFailReason));
    }

    @Test
    public void walletBelowTheThresholdIsRefilledFirstAndTheDeclinedRefillLeavesTapAndGoOff() throws Exception {
        // This user's wallet is below the threshold, so Confirm leads to the refill confirmation
        // instead of the success dialog.
        View home = signIn("lorcan.vesterholt@example.com", "Shingle#Bay10", "3LOR710");
        DialogFragment enable = openSetUp(home, "3LOR710");
        enable.requireView().findViewById(R.id.tvConfirm).performClick();
        idle();

        // Cast and used directly; unlike dialog(), this lookup does not check isAdded.
        DialogFragment refill = (DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag(TapAndGoDialogConfirmFragment.class.getCanonicalName());
        // Submit reads the wallet's purse id and the primary card, which its own requests bring
        PaymentProcessViewModel model = new ViewModelProvider(refill,
                InjectorUtils.INSTANCE.providePaymentProcessViewModelFactory()).get(PaymentProcessViewModel.class);
        // The provider keyed on the refill dialog returns the instance already stored for that
        // owner, so these LiveData values are the dialog's own requests; Submit before both have
        // answered would act on missing data.
        waitFor(() -> answered(model.getParkingStatusLiveData().getValue())
                && answered(model.getSavedCardsLiveData().getValue()));
        ((SwitchCompat) refill.requireView().findViewById(R.id.cbAuthorize)).setChecked(true);
        // The authorize switch is checked first so Submit goes on to the payment.
        refill.requireView().findViewById(R.id.tvSubmit).performClick();
        waitFor(() -> shown(form, AlertPaymentMethods.class) != null);
        // The declined refill is reported in the alert with its amount.
        assertEquals("Your payment of $25.00 was declined by the card issuer.",
                text(shown(form, AlertPaymentMethods.class).requireView(), R.id.tvFailReason));
        // No success dialog means Tap & Go was not enabled.
        assertTrue(dialog(form, SuccessTapAndGoInfoFragment.class) == null);
    }

    /** Turns the screen: the main screen is re-created from its saved state, and becomes main. */
    private void turnScreen() {
        // The old instance is kept so the loop can tell the new one apart; if no other resumed
        // MainActivity is found, main stays as it was.
        MainActivity before = main;
        main.recreate();
        idle();
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (a instanceof MainActivity && a != before) {
                main = (MainActivity) a;
            }
        }
    }

    /** Signs in and opens the Parking tab, once the daily tile and the user's plate are shown. */
    private View signIn(String email, String password, String plate) throws Exception {
        // Fixes the server clock so the daily tile reads "Opens" in the wait below.
        setServerClock(WEEKDAY_MORNING);
        startSignedIn(email, password);
        View home = openParkingTab();
        waitFor(() -> "Opens".equals(text(home, R.id.tvProgramClosedDaily))
                && plate.equals(text(home, R.id.tvLicenseSubHeading)));
        // Every test starts with Tap & Go off: its row on the parking tab is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.rlTapView).getVisibility());
        return home;
    }

    /** The daily tile's payment form, its Set up Tap & Go, Next: the Tap & Go account screen. */
    private DialogFragment openSetUp(View home, String plate) throws InterruptedException {
        home.findViewById(R.id.rlPayParkingDaily).performClick();
        // Robolectric records the started activity without launching it, so the form is built by
        // hand from that intent; getNextStartedActivity consumes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        form = Robolectric.buildActivity(ParkingProcessActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The Set up button sits in the fragment hosted in the form's container.
        form.getSupportFragmentManager().findFragmentById(R.id.container).requireView()
                .findViewById(R.id.btnSetupTnG).performClick();
        idle();
        dialog(form, EnableTapAndGoInfoFragment.class).requireView().findViewById(R.id.tvSubmit).performClick();
        idle();
        DialogFragment account = dialog(form, AccountsTapAndGoFragment.class);
        waitForAccount(account, plate);
        return account;
    }

    /** Waits until the Tap & Go account screen has the user's plate, card and wallet. */
    private static void waitForAccount(DialogFragment account, String plate) throws InterruptedException {
        // Same owner, same view model instance the account dialog already uses, so its purse
        // balance can be polled.
        PaymentProcessViewModel model = new ViewModelProvider(account,
                InjectorUtils.INSTANCE.providePaymentProcessViewModelFactory()).get(PaymentProcessViewModel.class);
        // Waits for the plate, the card text and a purse balance whose status is 1, the value
        // treated as answered.
        waitFor(() -> plate.equals(text(account.requireView(), R.id.tvVehicles))
                && "Visa ending in 1111".equals(text(account.requireView(), R.id.tvPaymentMethods))
                && model.getPurseBalance().getValue() != null && model.getPurseBalance().getValue().getStatus() == 1);
    }

    /**
     * Null means the request has not produced a value yet; only status 1 counts as answered.
     */
    private static boolean answered(NetworkResponse<?> response) {
        return response != null && response.getStatus() == 1;
    }

    /** The dialog of this class that the activity shows, tagged with its class's name, or null. */
    private static DialogFragment dialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        // A tag lookup can still return a dismissed dialog, so anything not added is reported as
        // null.
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getName());
        return f != null && f.isAdded() ? f : null;
    }
}
