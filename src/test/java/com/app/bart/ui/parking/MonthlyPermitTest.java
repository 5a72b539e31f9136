/*
 * Buys a monthly permit at one station through the purchase flow and hands the result back to the
 * permits screen. It checks the new row's station and its primary and secondary cards. It then
 * swaps the two cards through the edit screen and the card picker, and confirms the row reflects
 * the swap. Finally it cancels the permit and checks that the row stays listed, marked as
 * canceled. Each activity result moves between screens by hand, so every step waits on the views
 * it reads next.
 */
package com.app.bart.ui.parking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.model.station.StationResponse;
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity;
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment;
import com.app.bart.ui.parking.parkingFillDetails.monthlyPermit.EditPaymentMonthlyPermitActivity;
import com.app.bart.ui.parking.parkingFillDetails.monthlyPermit.MonthlyActivePermitsFragment;
import com.app.bart.ui.parking.parkingFillDetails.monthlyPermit.MonthlyPermitDetailsActivity;
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSuccessDialogFragment;
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryDialogFragment;
import com.app.bart.ui.parking.paymentMethods.MonthlyPermitPaymentActivity;
import com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A monthly permit from the Parking tab's permit tile: bought with the primary and secondary
 * cards, its payment methods changed, then cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthlyPermitTest extends ParkingTest {

    @Test
    public void buyMonthlyPermitChangeItsCardsAndCancelIt() throws Exception {
        // The server clock is pinned, so the purchase and the listing do not depend on the day the
        // test runs.
        setServerClock("2026-12-15T09:00");
        setPaid(true);
        MonthlyPermitDetailsActivity permits = monthlyPermits("leopold.varga@example.com", "Granite!Keel19");

        tap(permits.findViewById(R.id.tvPurchasePermit));
        ParkingProcessActivity process = started(permits, ParkingProcessActivity.class);
        View form = await(process, PaymentProcessFragment.class).requireView();
        // Waiting for the user's plate shows the form has loaded the account's defaults before a
        // station is picked.
        waitFor(() -> "5LVG505".contentEquals(((TextView) form.findViewById(R.id.tvLicenceNumber)).getText()));
        // pick chooses the entry under llStation whose StationResponse matches the predicate.
        pick(form.findViewById(R.id.llStation), (StationResponse s) -> "Foxglove".equals(s.getName()));
        // This only waits for an amount to appear: any text longer than one character passes, and
        // the price itself is not checked.
        waitFor(() -> ((TextView) form.findViewById(R.id.tvPaymentAmount)).getText().length() > 1);
        tap(form.findViewById(R.id.btnPayNow));
        // Pay now opens the summary, whose authorize switch has to be on before continue is
        // pressed.
        View summary = await(process, TransactionSummaryDialogFragment.class).requireView();
        ((SwitchCompat) summary.findViewById(R.id.cbAuthorize)).setChecked(true);
        tap(summary.findViewById(R.id.tvContinue));
        await(process, TransactionSuccessDialogFragment.class);

        // listed, paid by the primary card, the secondary standing by
        shadowOf(permits).receiveResult(process.getIntent(), Activity.RESULT_OK, null);
        RecyclerView list = await(permits, MonthlyActivePermitsFragment.class).requireView().findViewById(R.id.rvData);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("Foxglove", ((TextView) row.findViewById(R.id.tvStationName)).getText().toString());
        // Visa 1111 starts as primary and Discover 1117 as secondary.
        assertEquals("Visa ending in 1111", ((TextView) row.findViewById(R.id.tvPrimaryPaymentMethod)).getText().toString());
        assertEquals("Discover ending in 1117", ((TextView) row.findViewById(R.id.tvSecondaryPaymentMethod)).getText().toString());

        // the secondary card becomes the primary one, the primary the secondary
        tap(row.findViewById(R.id.tvEditPaymentMethod));
        View edit = await(permits, EditPaymentMonthlyPermitActivity.class).requireView();
        tap(edit.findViewById(R.id.tvEditMethods));
        MonthlyPermitPaymentActivity cards = started(permits, MonthlyPermitPaymentActivity.class);
        RecyclerView cardList = cards.findViewById(R.id.rvCardsAdded);
        // Three cards are on file; making row 1 primary is what swaps the two.
        waitFor(() -> cardList.getAdapter().getItemCount() == 3);
        tap(row(cardList, 1).findViewById(R.id.tvPrimary));
        waitFor(() -> checked(cardList, 1, R.id.tvPrimary));
        tap(cards.findViewById(R.id.tvCancel));
        // The card screen's result, with the code and data it set, is forwarded to the permits
        // screen by hand.
        shadowOf(permits).receiveResult(cards.getIntent(), shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        // The edit screen already shows the swap, while the list row keeps the old cards until
        // confirm.
        assertEquals("Discover ending in 1117", ((TextView) edit.findViewById(R.id.tvPrimaryPaymentMethod)).getText().toString());
        assertEquals("Visa ending in 1111", ((TextView) edit.findViewById(R.id.tvSecondaryPaymentMethod)).getText().toString());
        tap(edit.findViewById(R.id.tvConfirmEditPayment));
        // The row's primary and secondary labels swap once the confirmed change has come back.
        waitFor(() -> "Discover ending in 1117".equals(text(list, 0, R.id.tvPrimaryPaymentMethod)));
        assertEquals("Visa ending in 1111", text(list, 0, R.id.tvSecondaryPaymentMethod));

        // cancelled
        tap(row(list, 0).findViewById(R.id.tvDeleteSetting));
        tap(await(permits, PMRemovalConfirmationDialogFragment.class).requireView().findViewById(R.id.tvContinue));
        // A cancelled permit stays in the list; its cancel button reads Canceled.
        waitFor(() -> "Canceled".equals(text(list, 0, R.id.tvDeleteSetting)));
    }
}
