/*
 * Signs in with the server clock on a weekday morning, then opens the Clipper sheet from the
 * Parking tab. An eight-digit number is refused with an alert. Two ten-digit numbers are added and
 * listed newest first, and one is removed. The tab's subheading tracks the newest remaining card.
 */
package com.app.bart.ui.parking;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.ui.parking.addClipperCardNumber.AddClipperCardsFragment;
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods;
import com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Clipper cards, from the Parking tab's Clipper row: add, list, remove; a malformed number. */
@RunWith(RobolectricTestRunner.class)
public class ClipperCardsTest extends ParkingTest {

    @Test
    public void clipperCardsAreAddedListedAndRemoved() throws Exception {
        setServerClock(WEEKDAY_MORNING);
        startSignedIn("saoirse.mbeki@example.com", "Kestrel!Wing33");
        View home = openParkingTab();
        // With no card saved yet, the subheading shows the add prompt.
        assertEquals(main.getString(R.string.add_clipper_number_here), text(home, R.id.tvClipperSubHeading));
        home.findViewById(R.id.rlClipperView).performClick();
        idle();
        // The sheet and its RecyclerView are looked up once; the later waits keep polling this
        // same adapter.
        View sheet = clipperSheet().requireView();
        RecyclerView cards = sheet.findViewById(R.id.rvClipperCardsAdded);

        type(sheet, R.id.etClipperNumber, "17031703");
        sheet.findViewById(R.id.tvAddClipperCard).performClick();
        idle();
        assertEquals(main.getString(R.string.enter_valid_id),
                text(shown(main, AlertPaymentMethods.class).requireView(), R.id.tvFailReason));
        shown(main, AlertPaymentMethods.class).dismiss();
        // The refused number leaves the list empty.
        assertEquals(0, cards.getAdapter().getItemCount());

        add(sheet, "1703170317");
        // Waiting for the first card before adding the second keeps the two add requests from
        // running at the same time.
        waitFor(() -> cards.getAdapter().getItemCount() == 1);
        add(sheet, "1703170318");
        // the Parking tab shows the newest card once its own request has answered
        waitFor(() -> cards.getAdapter().getItemCount() == 2
                && "Saoirse's Clipper card | 1703170318".equals(text(home, R.id.tvClipperSubHeading)));

        // Row 0 holds the card added last, 1703170318.
        View first = row(cards, 0);
        assertEquals("1703170318", text(first, R.id.tvSavedCard));
        first.findViewById(R.id.ivDelete).performClick();
        idle();
        // Removal goes through only once the confirmation dialog's continue button is pressed.
        shown(main, PMRemovalConfirmationDialogFragment.class).requireView().findViewById(R.id.tvContinue).performClick();
        // With the newest card gone, the subheading falls back to the one left.
        waitFor(() -> "Saoirse's Clipper card | 1703170317".equals(text(home, R.id.tvClipperSubHeading)));
        assertEquals(1, cards.getAdapter().getItemCount());
        assertEquals("1703170317", text(row(cards, 0), R.id.tvSavedCard));
    }

    /**
     * Types the number and presses add without waiting; callers wait on the list themselves.
     */
    private void add(View sheet, String number) {
        type(sheet, R.id.etClipperNumber, number);
        sheet.findViewById(R.id.tvAddClipperCard).performClick();
    }


    private DialogFragment clipperSheet() {
        // The sheet is found by its class-name tag; the result is null while the sheet is not
        // shown.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(AddClipperCardsFragment.class.getName());
    }
}
