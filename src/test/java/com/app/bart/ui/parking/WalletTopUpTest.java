/*
 * Tests the wallet top-up from the Parking tab through the shared topUp helper. It signs in at a
 * weekday-morning clock and waits until both the balance and a stored payment token are present.
 * It then taps the wallet row, checks that the add-funds summary opened, authorizes it and
 * continues. Left unpaid, an AlertPaymentMethods dialog gives the decline reason and the balance
 * stays as it was. With setPaid(true), the success dialog adds 25.00 to the earlier 30.00, giving
 * 55.00.
 */
package com.app.bart.ui.parking;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.app.bart.R;
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSuccessDialogFragment;
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryDialogFragment;
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods;
import com.app.bart.utils.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The wallet's top-up from the Parking tab's wallet row, with the primary card: declined (unpaid),
 * and paid (the success screen's earlier, added and new balance).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTopUpTest extends ParkingTest {

    @Test
    public void walletTopUpWithThePrimaryCardIsDeclinedByDefault() throws Exception {
        View home = topUp("greer.nakashima@example.com", "Tamarack!Ridge77", "$3.00");
        waitFor(() -> shown(main, AlertPaymentMethods.class) != null);
        assertEquals("Your payment of $25.00 was declined by the card issuer.",
                text(shown(main, AlertPaymentMethods.class).requireView(), R.id.tvFailReason));
        // The same home view is read after the decline, so an unchanged balance shows that nothing
        // was added.
        assertEquals("$3.00", text(home, R.id.tvPurseBalance));
    }

    @Test
    public void paidWalletTopUpShowsTheEarlierAddedAndNewBalance() throws Exception {
        setPaid(true);
        topUp("dorian.achterberg@example.com", "Marram#Dune66", "$30.00");
        View success = await(main, TransactionSuccessDialogFragment.class).requireView();
        assertEquals("$30.00", text(success, R.id.tvPrevAmountAddedToPurse));
        assertEquals("$25.00", text(success, R.id.tvAmountAddedToPurse));
        // The new balance is the earlier balance plus the amount added: 30.00 + 25.00 = 55.00.
        assertEquals("$55.00", text(success, R.id.tvPurseBalance));
    }

    /** The wallet row, once the balance and the primary card have come; the summary, authorized and sent. */
    private View topUp(String email, String password, String balance) throws Exception {
        setServerClock(WEEKDAY_MORNING);
        startSignedIn(email, password);
        View home = openParkingTab();
        // Waiting for a non-empty paymentTokenId as well as the balance means the primary card has
        // loaded before the row is tapped.
        waitFor(() -> balance.equals(text(home, R.id.tvPurseBalance))
                && !PrefsManager.Companion.get().getString("paymentTokenId", "").isEmpty());

        home.findViewById(R.id.rlPurseView).performClick();
        idle();
        // The summary is looked up in the container rather than as a shown dialog, and its class
        // is asserted so that any other screen fails at once.
        Fragment summary = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(TransactionSummaryDialogFragment.class, summary.getClass());
        View page = summary.requireView();
        assertEquals(main.getString(R.string.add_funds_to_purse), text(page, R.id.tvTitle));
        ((SwitchCompat) page.findViewById(R.id.cbAuthorize)).setChecked(true);
        page.findViewById(R.id.tvContinue).performClick();
        return home;
    }
}
