package com.app.bart.ui.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.bart.R;
import com.app.bart.model.parking.ResponsePermit;
import com.app.bart.model.station.StationResponse;
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity;
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessFragment;
import com.app.bart.ui.parking.parkingFillDetails.dailyPermits.ActivePermitsFragment;
import com.app.bart.ui.parking.parkingFillDetails.dailyPermits.DailyPermitDetailsFragment;
import com.app.bart.ui.parking.parkingFillDetails.dailyPermits.DateRangePickerDialogFragment;
import com.app.bart.ui.parking.parkingFillDetails.dailyPermits.HistoryPermitsFragment;
import com.app.bart.ui.parking.parkingFillDetails.dailyPermits.PermitParkingDetailsActivity;
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSuccessDialogFragment;
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionSummaryDialogFragment;
import com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

/**
 * Daily permits from the Parking tab's permit tile: buy one for two days picked in the calendar
 * (the user's plate and card), see it among the active permits, cancel one of its days, and buy
 * again from the history once it has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyPermitTest extends ParkingTest {

    @Test
    public void buyDailyPermitCancelADayAndBuyAgain() throws Exception {
        // two days of one calendar month, from today on the device (the calendar's clock); the
        // server's day is the first of them
        LocalDate today = LocalDate.now();
        LocalDate first = today.getDayOfMonth() == today.lengthOfMonth() ? today.minusDays(1) : today;
        LocalDate second = first.plusDays(1);
        setServerClock(first + "T09:00");
        setPaid(true);
        PermitParkingDetailsActivity permits = dailyPermits("marisol.achebe@example.com", "Thistle#Down84");

        ParkingProcessActivity process = buy(permits, "8MRA404", first, second, false);
        View success = await(process, TransactionSuccessDialogFragment.class).requireView();
        assertEquals("$12.00", ((TextView) success.findViewById(R.id.tvParkingAmount)).getText().toString());

        // the permit is listed with both days
        shadowResult(permits, process);
        ActivePermitsFragment active = await(permits, ActivePermitsFragment.class);
        RecyclerView list = active.requireView().findViewById(R.id.rvData);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        ResponsePermit permit = permitAt(list, 0);
        assertEquals(first + "," + second, permit.getDateRange());

        // cancel the second day
        View confirm = cancelSecondDay(permits, list);
        assertTrue(((TextView) confirm.findViewById(R.id.tvFailReason)).getText().toString().contains("$5.00"));
        tap(confirm.findViewById(R.id.tvContinue));
        waitFor(() -> permitAt(list, 0) != null && String.valueOf(first).equals(permitAt(list, 0).getDateRange()));

        // once its day left has passed it is in the history, and can be bought again at its station
        setServerClock(first.plusDays(1) + "T08:00");
        tap(parking().requireView().findViewById(R.id.rlPayParkingPermit));
        tap(inDialog(R.id.tvDailyPermitChoose));
        PermitParkingDetailsActivity later = started(main, PermitParkingDetailsActivity.class);
        ((ViewPager) later.findViewById(R.id.viewPagerPermitParking)).setCurrentItem(1);
        idle();
        RecyclerView history = await(later, HistoryPermitsFragment.class).requireView().findViewById(R.id.rvData);
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 1);
        tap(row(history, 0).findViewById(R.id.tvPurchasePermitAgain));
        ParkingProcessActivity again = started(later, ParkingProcessActivity.class);
        View againForm = await(again, PaymentProcessFragment.class).requireView();
        waitFor(() -> "Bayshore".contentEquals(((TextView) againForm.findViewById(R.id.tvStationName)).getText()));
    }

    @Test
    public void aCancelledDayIsStruckOnlyInItsOwnMonth() throws Exception {
        // a permit for a day and the same day a month on (a weekend day, which the picker's weekday
        // limit leaves out), the later one cancelled: the earlier month's row shows its day plain
        LocalDate first = Stream.iterate(LocalDate.now(), d -> d.plusDays(1))
                .filter(d -> d.plusMonths(1).getDayOfMonth() == d.getDayOfMonth() && d.plusMonths(1).getDayOfWeek().getValue() >= 6)
                .findFirst().get();
        LocalDate later = first.plusMonths(1);
        setServerClock(first + "T09:00");
        setPaid(true);
        PermitParkingDetailsActivity permits = dailyPermits("leopold.varga@example.com", "Granite!Keel19");
        shadowResult(permits, buy(permits, "5LVG505", first, later, true));
        RecyclerView list = await(permits, ActivePermitsFragment.class).requireView().findViewById(R.id.rvData);
        waitFor(() -> permitAt(list, 0) != null);

        tap(cancelSecondDay(permits, list).findViewById(R.id.tvContinue));
        waitFor(() -> permitAt(list, 0) != null && String.valueOf(first).equals(permitAt(list, 0).getDateRange()));
        View month = row(row(list, 0).findViewById(R.id.rvPermitDates), 0);
        CharSequence shown = ((TextView) month.findViewById(R.id.tvDates)).getText();
        assertEquals(String.format(" | %02d", first.getDayOfMonth()), shown.toString());
        assertEquals(0, ((Spanned) shown).getSpans(0, shown.length(), StrikethroughSpan.class).length);
    }

    /**
     * Buys a Bayshore permit for the two days on the form of the user's plate, the calendar first
     * turned a month on when turnPage; returns the purchase screen once it shows its success.
     */
    private static ParkingProcessActivity buy(PermitParkingDetailsActivity permits, String plate,
            LocalDate first, LocalDate second, boolean turnPage) throws Exception {
        tap(permits.findViewById(R.id.tvPurchasePermit));
        ParkingProcessActivity process = started(permits, ParkingProcessActivity.class);
        View form = await(process, PaymentProcessFragment.class).requireView();
        waitFor(() -> plate.contentEquals(((TextView) form.findViewById(R.id.tvLicenceNumber)).getText()));
        pick(form.findViewById(R.id.llStation), (StationResponse s) -> "Bayshore".equals(s.getName()));
        tap(form.findViewById(R.id.tvSelectEditDays));
        DialogFragment calendar = await(process, DateRangePickerDialogFragment.class);
        if (turnPage) {
            Dialog loading = ShadowDialog.getLatestDialog(); // the picker's, while a month's days load
            waitFor(() -> !loading.isShowing());
            tap(calendar.requireView().findViewById(R.id.forwardButton)); // both months' pages drawn
            waitFor(() -> !loading.isShowing());
        }
        waitFor(() -> tapDay(calendar.requireView(), first));
        tapDay(calendar.requireView(), second);
        tap(calendar.requireView().findViewById(R.id.tvSelect));
        waitFor(() -> "$12.00".contentEquals(((TextView) form.findViewById(R.id.tvPaymentAmount)).getText()));
        tap(form.findViewById(R.id.btnPayNow));

        View summary = await(process, TransactionSummaryDialogFragment.class).requireView();
        ((SwitchCompat) summary.findViewById(R.id.cbAuthorize)).setChecked(true);
        tap(summary.findViewById(R.id.tvContinue));
        await(process, TransactionSuccessDialogFragment.class);
        return process;
    }

    /** Picks the second day in the first listed permit's details to cancel; returns the confirmation. */
    private static View cancelSecondDay(PermitParkingDetailsActivity permits, RecyclerView list) throws Exception {
        tap(row(list, 0).findViewById(R.id.tvDeleteSetting));
        View details = await(permits, DailyPermitDetailsFragment.class).requireView();
        RecyclerView days = details.findViewById(R.id.rvData);
        waitFor(() -> days.getAdapter().getItemCount() == 2);
        tap(row(days, 1).findViewById(R.id.tvDeleteSetting));
        tap(details.findViewById(R.id.tvCancelPermits));
        return await(permits, PMRemovalConfirmationDialogFragment.class).requireView();
    }

    /** Hands the finished purchase's result back to the permits screen, which lists again. */
    private static void shadowResult(Activity permits, Activity process) {
        org.robolectric.Shadows.shadowOf(permits).receiveResult(process.getIntent(), Activity.RESULT_OK, null);
        idle();
    }

    private static ResponsePermit permitAt(RecyclerView list, int position) {
        return list.getAdapter() instanceof androidx.recyclerview.widget.ListAdapter
                && list.getAdapter().getItemCount() > position
                ? (ResponsePermit) ((androidx.recyclerview.widget.ListAdapter<?, ?>) list.getAdapter()).getCurrentList().get(position)
                : null;
    }

    /** Taps the day in the calendar's page of its month; false while the page is not drawn. */
    static boolean tapDay(View calendar, LocalDate day) {
        View root = calendar.getRootView(); // laid out as a frame would
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        List<GridView> grids = new ArrayList<>();
        collect(calendar, grids);
        for (GridView grid : grids) {
            // the page of the day's month: its middle cell is always of that month
            if (grid.getAdapter() == null || grid.getAdapter().getCount() < 16
                    || date(grid, 15).getMonth() != day.getMonth()) {
                continue;
            }
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                LocalDate d = date(grid, i);
                if (d.equals(day) && grid.getChildAt(i) != null) {
                    tapItem(grid, i);
                    return true;
                }
            }
        }
        return false;
    }

    private static LocalDate date(GridView grid, int i) {
        return ((Date) grid.getAdapter().getItem(i)).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static void collect(View v, List<GridView> out) {
        if (v instanceof GridView) {
            out.add((GridView) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
