package com.app.bart.ui.parking;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.app.bart.R;
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryDialogFragment;
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods;
import com.app.bart.utils.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallet's top-up from the Parking tab's wallet row, with the primary card: declined (unpaid). */
@RunWith(RobolectricTestRunner.class)
public class WalletTopUpTest extends ParkingTest {

    @Test
    public void walletTopUpWithThePrimaryCardIsDeclinedByDefault() throws Exception {
        setServerClock(WEEKDAY_MORNING);
        startSignedIn("greer.nakashima@example.com", "Tamarack!Ridge77");
        View home = openParkingTab();
        waitFor(() -> "$3.00".equals(text(home, R.id.tvPurseBalance))
                && !PrefsManager.Companion.get().getString("paymentTokenId", "").isEmpty());

        home.findViewById(R.id.rlPurseView).performClick();
        idle();
        Fragment summary = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(TransactionSummaryDialogFragment.class, summary.getClass());
        View page = summary.requireView();
        assertEquals(main.getString(R.string.add_funds_to_purse), text(page, R.id.tvTitle));
        ((SwitchCompat) page.findViewById(R.id.cbAuthorize)).setChecked(true);
        page.findViewById(R.id.tvContinue).performClick();

        waitFor(() -> shown(main, AlertPaymentMethods.class) != null);
        assertEquals("Your payment of $25.00 was declined by the card issuer.",
                text(shown(main, AlertPaymentMethods.class).requireView(), R.id.tvFailReason));
        assertEquals("$3.00", text(home, R.id.tvPurseBalance));
    }
}
