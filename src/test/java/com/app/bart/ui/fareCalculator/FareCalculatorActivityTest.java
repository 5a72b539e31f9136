package com.app.bart.ui.fareCalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.model.station.StationResponse;
import com.app.bart.ui.TransitTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FareCalculatorActivityTest extends TransitTest {

    private FareCalculatorActivity open() {
        saveStationsAndRoutes(); // origin Market Square, destination Civic Plaza
        return Robolectric.buildActivity(FareCalculatorActivity.class).setup().get();
    }

    /**
     * Binds a fresh holder of view type 0 at the given position and joins its two labels with a
     * space, for example "Clipper $2.10", without the list being laid out.
     */
    private static String fareOfRow(FareCalculatorActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvFare);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.tvFareName)).getText() + " "
                + ((TextView) row.itemView.findViewById(R.id.tvFare)).getText();
    }

    /** The fares between the two stations, one way, then doubled for a round trip. */
    @Test
    public void showsOneWayAndRoundTripFares() throws Exception {
        FareCalculatorActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rvFare);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(5, list.getAdapter().getItemCount());
        String oneWay = fareOfRow(activity, 0);
        // The assertion message is the row text itself; parsing after the $ turns "Clipper $2.10"
        // into 2.10.
        assertTrue(oneWay, oneWay.matches("Clipper \\$\\d+\\.\\d\\d"));
        double amount = Double.parseDouble(oneWay.substring(oneWay.indexOf('$') + 1));

        activity.findViewById(R.id.llTripType).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = findList(popup.getContentView());
        // Position 1 and id 1 choose the popup's second entry, which the next assertion expects to
        // read Round Trip; no item view is passed.
        choices.performItemClick(null, 1, 1);

        assertEquals("Round Trip", ((TextView) activity.findViewById(R.id.tvTripType)).getText().toString());
        // The round trip is checked as twice the one-way amount, formatted in US style with two
        // decimals: 2.10 becomes "Clipper $4.20".
        assertEquals(String.format(java.util.Locale.US, "Clipper $%.2f", amount * 2), fareOfRow(activity, 0));
    }

    /** The same station at both ends: the excursion fare text instead of fares. */
    @Test
    public void sameStationShowsTheExcursionFareText() throws Exception {
        FareCalculatorActivity activity = open();
        activity.findViewById(R.id.llToStation).performClick();
        // The destination tap starts the station picker for a result; its intent identifies the
        // request that the faked reply below answers.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        StationResponse marketSquare = new StationResponse();
        marketSquare.setName("Market Square");
        marketSquare.setAddress("10 Exchange Row");
        // abbr is set through reflection on the declared field, so the reply carries MKTS, the
        // same station as the stored origin Market Square.
        java.lang.reflect.Field abbr = StationResponse.class.getDeclaredField("abbr");
        abbr.setAccessible(true);
        abbr.set(marketSquare, "MKTS");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("stationSelected", marketSquare));

        TextView message = activity.findViewById(R.id.tvMsgError);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvFare).getVisibility());
        String text = message.getText().toString();
        assertTrue(text, text.contains("Enter and exit Market Square") && text.contains("Excursion Fare"));
    }

    /** A date before any fare table: the server refuses and the screen shows its no-data text. */
    @Test
    public void refusedAnswerShowsNoDataText() throws Exception {
        FareCalculatorActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rvFare);
        // the first answer (today's fares) first, so that it can't arrive after the refusal
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Calendar.getInstance keeps the current time of day; only the date moves, to 3 June 2019,
        // which the server refuses as lying before any fare table.
        Calendar date = Calendar.getInstance();
        date.set(2019, Calendar.JUNE, 3);
        activity.dateTimeSelected(date);
        TextView message = activity.findViewById(R.id.tvMsgError);
        waitFor(() -> "No data found.".contentEquals(message.getText()));
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvFare).getVisibility());
    }

    /**
     * Depth-first search of the view tree, children in index order, returning the first ListView
     * found, or null when there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
