/*
 * Drives the permit screen's waiting list in two Robolectric tests on the ParkingTest base. The
 * first joins a sold-out station from the station picker, then follows that entry on the
 * waiting-list tab through re-enrolment and cancelling. The second opens the list for a rider who
 * is already invited and buys the permit through the payment flow. Each test fixes the server
 * clock before signing in through monthlyPermits, then moves the ViewPager to page 1. Taps that
 * start network work are followed by waitFor polls rather than by direct assertions.
 */
package com.app.bart.ui.parking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.bart.R;
import com.app.bart.model.station.StationResponse;
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity;
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment;
import com.app.bart.ui.parking.parkingFillDetails.monthlyPermit.JoinWaitListSuccessDialogFragment;
import com.app.bart.ui.parking.parkingFillDetails.monthlyPermit.JoinWaitListSummaryDialogFragment;
import com.app.bart.ui.parking.parkingFillDetails.monthlyPermit.MonthlyPermitDetailsActivity;
import com.app.bart.ui.parking.parkingFillDetails.monthlyPermit.PermitStationsList;
import com.app.bart.ui.parking.parkingFillDetails.monthlyPermit.WaitingListFragment;
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSuccessDialogFragment;
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryDialogFragment;
import com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The monthly permits' waiting list, from the Parking tab's permit tile: join a sold-out
 * station's list and see the place in it, re-enrol, leave it; and buy the permit once invited.
 */
@RunWith(RobolectricTestRunner.class)
public class WaitingListTest extends ParkingTest {

    @Test
    public void joinSeeThePlaceReenrolAndCancel() throws Exception {
        setServerClock("2026-12-15T09:00");
        MonthlyPermitDetailsActivity permits = monthlyPermits("hyacinth.oduya@example.com", "Willow#Bend26");
        ((ViewPager) permits.findViewById(R.id.viewPagerPermitParking)).setCurrentItem(1);
        // Lets the page switch settle before the join link on page 1 is tapped.
        idle();
        tap(permits.findViewById(R.id.tvJoinWaitList));
        // The join link launches PermitStationsList as a new activity, so the test waits until it
        // has been started before fetching it.
        waitFor(() -> starting(permits, PermitStationsList.class));
        PermitStationsList stations = started(permits, PermitStationsList.class);
        RecyclerView stationList = layout(stations.findViewById(R.id.rvStations));
        assertEquals(2, stationList.getAdapter().getItemCount()); // the sold-out ones
        tap(row(stationList, 0)); // Harbor Point
        View summary = await(stations, JoinWaitListSummaryDialogFragment.class).requireView();
        assertEquals("Harbor Point", ((TextView) summary.findViewById(R.id.tvStationName)).getText().toString());
        tap(summary.findViewById(R.id.tvAddMeToWaitList));
        View joined = await(stations, JoinWaitListSuccessDialogFragment.class).requireView();
        // The success dialog shows the place just assigned in the list, in "#n" form.
        assertEquals("#3", ((TextView) joined.findViewById(R.id.tvWaitlistNumber)).getText().toString());

        // back on the waiting-list tab, which loads again when shown
        ((ViewPager) permits.findViewById(R.id.viewPagerPermitParking)).setCurrentItem(0);
        // Leaving page 1 and coming back is what makes the waiting-list tab load again with the
        // new entry.
        idle();
        ((ViewPager) permits.findViewById(R.id.viewPagerPermitParking)).setCurrentItem(1);
        RecyclerView list = await(permits, WaitingListFragment.class).requireView().findViewById(R.id.rvData);
        // The list fills asynchronously, so the count is polled before any row is read.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("#3", text(list, 0, R.id.tvWaitListNumber));
        assertEquals("Dec 31, 2026", text(list, 0, R.id.tvExpireDate));

        tap(row(list, 0).findViewById(R.id.tvReEnroll));
        tap(await(permits, PMRemovalConfirmationDialogFragment.class).requireView().findViewById(R.id.tvContinue));
        // Re-enrolling needs the confirmation dialog's continue. It moves the expiry one month
        // later, which is why the expected expiry text changes between this line and the check
        // above.
        waitFor(() -> "Jan 31, 2027".equals(text(list, 0, R.id.tvExpireDate)));

        tap(row(list, 0).findViewById(R.id.tvDeleteSetting));
        // The same confirmation dialog type is used for cancelling as for re-enrolling.
        View confirm = shownFragment(permits, PMRemovalConfirmationDialogFragment.class).requireView();
        tap(confirm.findViewById(R.id.tvContinue));
        // A cancelled entry stays in the list and its delete control's text becomes CANCELED, so
        // the test polls that text rather than the row count.
        waitFor(() -> "CANCELED".equals(text(list, 0, R.id.tvDeleteSetting)));
    }

    @Test
    public void buyThePermitOnceInvited() throws Exception {
        // a made-up holder's permit at Orchard Hill lapses on Jan 1 and the one ahead has left
        setServerClock("2027-01-04T09:00");
        // Makes the payment succeed. Without it the card is declined, as in WalletTopUpTest.
        setPaid(true);
        MonthlyPermitDetailsActivity permits = monthlyPermits("imogen.fairweather@example.com", "Harrow#Field58");
        ((ViewPager) permits.findViewById(R.id.viewPagerPermitParking)).setCurrentItem(1);
        idle();
        RecyclerView list = await(permits, WaitingListFragment.class).requireView().findViewById(R.id.rvData);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // An invited entry shows the invited string in place of a "#n" place.
        assertEquals(permits.getString(R.string.invited), text(list, 0, R.id.tvWaitListNumber));

        tap(row(list, 0).findViewById(R.id.tvPurchase));
        // Tapping purchase starts ParkingProcessActivity, whose payment form is then awaited.
        ParkingProcessActivity process = started(permits, ParkingProcessActivity.class);
        View form = await(process, PaymentProcessFragment.class).requireView();
        // Station and plate are filled into the form asynchronously, so the test waits for both
        // before paying.
        waitFor(() -> "Orchard Hill".contentEquals(((TextView) form.findViewById(R.id.tvStationName)).getText())
                && "3IMF510".contentEquals(((TextView) form.findViewById(R.id.tvLicenceNumber)).getText()));
        tap(form.findViewById(R.id.btnPayNow));
        View summary = await(process, TransactionSummaryDialogFragment.class).requireView();
        ((SwitchCompat) summary.findViewById(R.id.cbAuthorize)).setChecked(true);
        // The authorize switch is checked before continuing. Reaching the success dialog is the
        // test's only check of the purchase.
        tap(summary.findViewById(R.id.tvContinue));
        await(process, TransactionSuccessDialogFragment.class);
    }
}
