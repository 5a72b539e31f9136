/*
 * Drives the parking purchase flow through the UI. Each test sets the server clock, signs in, taps
 * one programme tile on the Parking tab, picks a station on the payment form, types a stall number
 * and pays. The private helpers form one path: programme reaches the filled-in form, authorize
 * taps a pay button and confirms the summary dialog, and pay adds the wait for the success dialog
 * with its order id. The tests then check the dialogs the app shows, the texts they carry, and
 * what is kept afterwards in preferences or on a reopened Parking tab.
 */
package com.app.bart.ui.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.app.bart.R;
import com.app.bart.model.station.StationResponse;
import com.app.bart.ui.mainHome.MainActivity;
import com.app.bart.ui.parking.parkingFillDetails.InvalidStallNumberDialogFragment;
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity;
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment;
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSuccessDialogFragment;
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryDialogFragment;
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods;
import com.app.bart.ui.parking.paymentMethods.ChoosePaymentMethodActivity;
import com.app.bart.ui.parking.paymentMethods.PaymentMethodsFragment;
import com.app.bart.utils.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Parking for the day from the Parking tab's programme tiles: early bird (a stall the station
 * has, an e-mailed receipt), carpool (the passenger's carpool id), paid from a new wallet, a card
 * added from the form when there is none, and the billing stand-in's default decline.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingPurchaseTest extends ParkingTest {

    /**
     * Every test here passes this value to setServerClock before signing in, because programme
     * waits for the chosen tile's status text to read Opens.
     */
    private static final String MORNING = WEEKDAY_MORNING;

    /**
     * A stall number the station rejects must show the invalid-stall dialog, and re-enter must
     * leave the field empty. An accepted number then goes through the summary to success and on to
     * the e-mail receipt confirmation.
     */
    @Test
    public void earlyBirdChecksTheStallPaysAndEmailsTheReceipt() throws Exception {
        setServerClock(MORNING);
        // The tests that expect a success screen call setPaid(true); the no-card and decline tests
        // leave it unset.
        setPaid(true);
        View form = programme("tamsin.arkwright@example.com", "Cobble#Path31", R.id.rlPayParking, "Bayshore");
        ParkingProcessActivity process = (ParkingProcessActivity) form.getContext();

        // 2000 is rejected for Bayshore. The expected message is built from the same string
        // resource with the entered number, the station and two further values, so changing that
        // resource's arguments breaks the assertion.
        type(form, R.id.etStallNumber, "2000");
        tap(form.findViewById(R.id.btnPayNow));
        View invalid = await(process, InvalidStallNumberDialogFragment.class).requireView();
        assertEquals(process.getString(R.string.invalid_stall_number, "2000", "Bayshore", "1", "1450"),
                ((TextView) invalid.findViewById(R.id.tvFailReason)).getText().toString());
        tap(invalid.findViewById(R.id.tvReenter));
        // Re-enter must clear the stall field rather than keep the rejected number.
        assertEquals("", ((EditText) form.findViewById(R.id.etStallNumber)).getText().toString());

        type(form, R.id.etStallNumber, "17");
        // 17 is accepted, so pay reaches the success dialog, whose amount line shows the early
        // bird charge of $3.50.
        View success = pay(process, form, R.id.btnPayNow);
        assertEquals("$3.50", ((TextView) success.findViewById(R.id.tvParkingAmount)).getText().toString());
        // The receipt confirmation reuses AlertPaymentMethods, so the success text is read from
        // its tvFailReason view.
        tap(success.findViewById(R.id.tvEmailReceipt));
        View sent = await(process, AlertPaymentMethods.class).requireView();
        assertEquals(process.getString(R.string.email_send_success),
                ((TextView) sent.findViewById(R.id.tvFailReason)).getText().toString());
    }

    /**
     * Entering the payer's own carpool id must be refused with an alert and no summary dialog; the
     * passenger's id then goes through and is kept.
     */
    @Test
    public void carpoolNeedsThePassengersCarpoolId() throws Exception {
        setServerClock(MORNING);
        setPaid(true);
        View form = programme("tamsin.arkwright@example.com", "Cobble#Path31", R.id.rlPayParkingCarpool, "Summit Park");
        ParkingProcessActivity process = (ParkingProcessActivity) form.getContext();
        type(form, R.id.etStallNumber, "40");
        type(form, R.id.etCarpoolNumber, "CP1501"); // the payer's own
        tap(form.findViewById(R.id.btnPayNow));
        View alert = await(process, AlertPaymentMethods.class).requireView();
        assertEquals("Enter the carpool ID of your passenger, not your own.",
                ((TextView) alert.findViewById(R.id.tvFailReason)).getText().toString());
        // Checks that the refusal stops the flow before the summary dialog is shown.
        assertNull(shownFragment(process, TransactionSummaryDialogFragment.class));

        type(form, R.id.etCarpoolNumber, "CP1502");
        // pay itself asserts the success dialog and its order id, so reaching the next line means
        // the purchase with CP1502 completed.
        pay(process, form, R.id.btnPayNow);
        // the app keeps the passenger's id for the next time
        assertTrue(PrefsManager.Companion.get().getString("carpoolIdCop", "").contains("CP1502"));
    }

    /**
     * Pays with rlMakePursePayment instead of Pay Now. The success dialog reports the amount
     * loaded and the balance left, and a newly built main screen must show the same balance.
     */
    @Test
    public void payFromANewWalletLoadedByCard() throws Exception {
        setServerClock(MORNING);
        setPaid(true);
        View form = programme("piers.lindqvist@example.com", "Ferry#Bell48", R.id.rlPayParking, "Foxglove");
        ParkingProcessActivity process = (ParkingProcessActivity) form.getContext();
        type(form, R.id.etStallNumber, "9");
        View success = pay(process, form, R.id.rlMakePursePayment);
        // the new wallet is loaded by card with what it lacks, the wallet's fare ($3.00 less
        // $0.25), then pays it; the Parking tab, opened anew, shows the balance the server kept
        assertEquals("$2.75", text(success, R.id.tvAmountAddedToPurse));
        assertEquals("$0.00", text(success, R.id.tvPurseBalance));
        // Replacing main makes openParkingTab act on a new main screen, so the balance below comes
        // from a new load rather than from views already shown.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = openParkingTab();
        // Waits for the day's status on the new tab, as programme does, before reading the
        // balance.
        waitFor(() -> "Opens".equals(text(home, R.id.tvProgramClosed)));
        assertEquals("$0.00", text(home, R.id.tvPurseBalance));
    }

    /**
     * Without setPaid, Pay Now shows the add-payment alert instead of a summary. OK opens
     * ChoosePaymentMethodActivity, and the card added there is sent back to the form.
     */
    @Test
    public void payWithoutACardAsksForOneAndTheCardAddedBecomesTheFormsCard() throws Exception {
        setServerClock(MORNING);
        View form = programme("odile.brennan@example.com", "Quarry!Lane62", R.id.rlPayParking, "Bayshore");
        ParkingProcessActivity process = (ParkingProcessActivity) form.getContext();
        type(form, R.id.etStallNumber, "21");
        tap(form.findViewById(R.id.btnPayNow));
        View alert = await(process, AlertPaymentMethods.class).requireView();
        assertEquals(process.getString(R.string.payment_method_title), text(alert, R.id.tvHeader));
        assertEquals(process.getString(R.string.please_add_payment_method), text(alert, R.id.tvFailReason));

        tap(alert.findViewById(R.id.tvOkay));
        ChoosePaymentMethodActivity choose = started(process, ChoosePaymentMethodActivity.class);
        addCard(choose, await(choose, PaymentMethodsFragment.class).requireView(), "4111111111111111");
        waitFor(choose::isFinishing); // the card added goes back to the form
        // The chooser and the form's activity were built separately, so the chooser's result is
        // handed back by hand with receiveResult. The form then names 4111111111111111 by brand
        // and last four digits: Visa ending in 1111.
        shadowOf(process).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("Visa ending in 1111", text(form, R.id.tvPaymentMethodName));
    }

    /**
     * Without setPaid, the authorized charge for the daily tile is declined. The alert quotes
     * $2.50, and no success dialog appears.
     */
    @Test
    public void theBillingStandInDeclinesByDefault() throws Exception {
        setServerClock(MORNING);
        View form = programme("anselm.quiroga@example.com", "Basalt!Cove90", R.id.rlPayParkingDaily, "Cedar Grove");
        ParkingProcessActivity process = (ParkingProcessActivity) form.getContext();
        type(form, R.id.etStallNumber, "300");
        authorize(process, form, R.id.btnPayNow);
        View declined = await(process, AlertPaymentMethods.class).requireView();
        assertEquals("Your payment of $2.50 was declined by the card issuer.",
                ((TextView) declined.findViewById(R.id.tvFailReason)).getText().toString());
        assertNull(shownFragment(process, TransactionSuccessDialogFragment.class));
    }

    /** The Parking tab's tile, once the day's status has come, then the form with its station picked. */
    private View programme(String email, String password, int tile, String station) throws Exception {
        View parking = openParking(email, password);
        // The tile is tapped only once its own status text, chosen by programmeText, reads Opens.
        waitFor(() -> programmeText(parking, tile).equals("Opens"));
        tap(parking.findViewById(tile));
        // The app may start other activities first; starting skips them until
        // ParkingProcessActivity is next, and started then builds it from its intent.
        waitFor(() -> starting(main, ParkingProcessActivity.class));
        ParkingProcessActivity process = started(main, ParkingProcessActivity.class);
        View form = await(process, PaymentProcessFragment.class).requireView();
        waitFor(() -> ((TextView) form.findViewById(R.id.tvPaymentMethodName)).getText().length() > 0); // the saved cards came
        // The station picker lists StationResponse items, and the one whose name equals the
        // argument is tapped.
        pick(form.findViewById(R.id.llStation), (StationResponse s) -> station.equals(s.getName()));
        return form;
    }

    private static String programmeText(View parking, int tile) {
        // The carpool and daily tiles each map to their own status text; any other tile,
        // rlPayParking included, falls back to tvProgramClosed.
        int status = tile == R.id.rlPayParkingCarpool ? R.id.tvProgramClosedCarpool
                : tile == R.id.rlPayParkingDaily ? R.id.tvProgramClosedDaily : R.id.tvProgramClosed;
        return text(parking, status);
    }

    /** Pays with the button, authorizes in the summary; returns the success screen. */
    private static View pay(ParkingProcessActivity process, View form, int button) throws Exception {
        authorize(process, form, button);
        View success = await(process, TransactionSuccessDialogFragment.class).requireView();
        // Every successful purchase must carry an order id containing ORD-.
        assertTrue(((TextView) success.findViewById(R.id.tvOrderId)).getText().toString().contains("ORD-"));
        return success;
    }

    /** Pays with the button and authorizes the charge in the summary. */
    private static void authorize(ParkingProcessActivity process, View form, int button) throws Exception {
        tap(form.findViewById(button));
        View summary = await(process, TransactionSummaryDialogFragment.class).requireView();
        ((SwitchCompat) summary.findViewById(R.id.cbAuthorize)).setChecked(true);
        tap(summary.findViewById(R.id.tvContinue));
    }
}
