package com.app.bart.ui.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.ui.mainHome.MainActivity;
import com.app.bart.ui.parking.transactionHistory.TransactionHistoryDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The parking transaction history from the profile screen, over the made-up history of a user:
 * newest first, the wallet-refill filter, the oldest-first sort, a receipt's detail, the PDF
 * statement of a month (not fetched again when the screen turns), and a filter that empties the list.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryTest extends ParkingTest {

    @Test
    public void historyFiltersSortsShowsAReceiptAndDownloadsAMonth() throws Exception {
        setServerClock("2026-12-15T09:00");
        startSignedIn("wren.halvorsen@example.com", "Heron#Gate77");
        tap(profile().findViewById(R.id.tvPaymentHistory));
        View history = await(main, TransactionHistoryDialogFragment.class).requireView();
        RecyclerView rows = history.findViewById(R.id.rvHistory);
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        assertEquals("$5.00", shownText(rows, 0, R.id.tvAmount)); // the refund of Dec 3

        pick(history.findViewById(R.id.llFilterType), (String item) -> item.equals(main.getString(R.string.parking_wallet_refill)));
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("$25.00", shownText(rows, 0, R.id.tvAmount));

        pick(history.findViewById(R.id.llFilterType), (String item) -> item.equals(main.getString(R.string.all)));
        waitFor(() -> rows.getAdapter().getItemCount() == 5);
        tap(history.findViewById(R.id.tvDate));
        waitFor(() -> "$3.00".equals(shownText(rows, 0, R.id.tvAmount))); // oldest first: Nov 3

        // a receipt's detail: the row opens on its order and transaction ids
        tap(shownRow(rows, 0));
        View row = shownRow(rows, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rlDataOrder).getVisibility());
        assertTrue(shownText(rows, 0, R.id.tvOrderId).endsWith("ORD-901"));
        assertTrue(shownText(rows, 0, R.id.tvTransactionId).endsWith("bt090101"));

        // the statement of this month: the app fetches it, then hands it to the download manager
        tap(history.findViewById(R.id.btnDownload));
        RecyclerView months = layout(history.findViewById(R.id.rvMonthSlots));
        tap(shownRow(months, 1));
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        waitFor(() -> shadow.getRequestCount() == 1);
        long id = 0;
        while (shadow.getRequest(id) == null) {
            id++; // the shadow numbers downloads on from earlier tests
        }
        String uri = shadowOf(shadow.getRequest(id)).getUri().toString();
        assertTrue(uri, uri.contains("reports/user/transactions/history/download?"));

        // the screen turns: the history is shown again, and its download is not made again
        ActivityController<MainActivity> controller = ReflectionHelpers.getField(shadowOf(main), "controller"); // main's own
        controller.recreate();
        main = controller.get();
        await(main, TransactionHistoryDialogFragment.class);
        idle();
        assertEquals(1, shadow.getRequestCount());
    }

    @Test
    public void aFilterWithNoTransactionsShowsNoPagesAndClosingLeavesNoReceiver() throws Exception {
        // a user with one wallet refill filters on single payments, then closes the history: no
        // page number stays under the empty list, and no download receiver stays registered
        setServerClock("2026-12-15T09:00");
        startSignedIn("ines.okafor@example.org", "Harbor!Tide77");
        tap(profile().findViewById(R.id.tvPaymentHistory));
        TransactionHistoryDialogFragment dialog = await(main, TransactionHistoryDialogFragment.class);
        View history = dialog.requireView();
        RecyclerView rows = history.findViewById(R.id.rvHistory);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, history.findViewById(R.id.llNumbering).getVisibility());

        pick(history.findViewById(R.id.llFilterType), (String item) -> item.equals(main.getString(R.string.single_payment)));
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(View.GONE, history.findViewById(R.id.llNumbering).getVisibility());

        dialog.requireDialog().onBackPressed();
        idle();
        assertNull(shown(main, TransactionHistoryDialogFragment.class));
        assertFalse("a download receiver is left registered",
                shadowOf(main.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

}
