/*
 * Exercises the payment-method screen reached from the daily permit's payment form. Two cards are
 * added, the second is made secondary and then primary, and the first is deleted. Each step waits
 * for the RecyclerView's item count or a row's check state to change before asserting. box and
 * name read a freshly bound row for a position rather than the row laid out on screen.
 */
package com.app.bart.ui.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity;
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment;
import com.app.bart.ui.parking.parkingFillDetails.dailyPermits.PermitParkingDetailsActivity;
import com.app.bart.ui.parking.paymentMethods.ChoosePaymentMethodActivity;
import com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment;
import com.app.bart.ui.parking.paymentMethods.PaymentMethodsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Payment methods, from the payment form's payment-method row: cards added through the billing
 * stand-in's tokenizing (the first becomes primary), a secondary and a new primary chosen, one
 * deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsTest extends ParkingTest {

    @Test
    public void addCardsSetPrimaryAndSecondaryDelete() throws Exception {
        setServerClock("2026-12-15T09:00");
        PermitParkingDetailsActivity permits = dailyPermits("casimir.delacroix@example.com", "Lantern!Moss53");
        tap(permits.findViewById(R.id.tvPurchasePermit));
        ParkingProcessActivity process = started(permits, ParkingProcessActivity.class);
        View form = await(process, PaymentProcessFragment.class).requireView();
        tap(form.findViewById(R.id.llPaymentMethod));
        ChoosePaymentMethodActivity first = started(process, ChoosePaymentMethodActivity.class);
        addCard(first, await(first, PaymentMethodsFragment.class).requireView(), "4111111111111111");
        waitFor(first::isFinishing); // the card added goes back to the form, which opens the screen again
        // The screen is opened a second time so its list is built with the card the first one
        // saved; the wait for a count of 1 confirms this.
        tap(form.findViewById(R.id.llPaymentMethod));
        ChoosePaymentMethodActivity choose = started(process, ChoosePaymentMethodActivity.class);
        View methods = await(choose, PaymentMethodsFragment.class).requireView();
        RecyclerView cards = methods.findViewById(R.id.rvCardsAdded);
        waitFor(() -> cards.getAdapter().getItemCount() == 1);
        addCard(choose, methods, "5555555555554444");
        waitFor(() -> cards.getAdapter().getItemCount() == 2);
        // The card brand and last four digits make the name, e.g. 4111111111111111 becomes Visa
        // ending in 1111, and the first card added holds the primary mark.
        assertEquals("Visa ending in 1111", name(cards, 0));
        assertTrue(checked(cards, 0, R.id.tvPrimary));

        tap(box(cards, 1, R.id.tvSecondary));
        waitFor(() -> checked(cards, 1, R.id.tvSecondary));
        // Making the second card primary must move the primary mark off the first card and clear
        // the second card's own secondary mark.
        tap(box(cards, 1, R.id.tvPrimary));
        waitFor(() -> checked(cards, 1, R.id.tvPrimary) && !checked(cards, 0, R.id.tvPrimary));
        assertFalse(checked(cards, 1, R.id.tvSecondary));

        // Deleting asks for confirmation, and only Continue in the removal dialog drops the card.
        // The single row left is 5555555555554444, named MasterCard ending in 4444.
        tap(row(cards, 0).findViewById(R.id.ivDeleteItem));
        tap(await(choose, PMRemovalConfirmationDialogFragment.class).requireView().findViewById(R.id.tvContinue));
        waitFor(() -> cards.getAdapter().getItemCount() == 1);
        assertEquals("MasterCard ending in 4444", name(cards, 0));
    }

    /**
     * Returns the check box from a row newly bound by row(), so a tap reaches whatever listener
     * the adapter sets while binding.
     */
    private static CheckBox box(RecyclerView cards, int position, int id) throws Exception {
        return row(cards, position).findViewById(id);
    }

    private static String name(RecyclerView cards, int position) {
        return text(cards, position, R.id.tvSavedCard);
    }
}
