package com.app.bart.ui.mainHome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.model.station.StationResponse;
import com.app.bart.ui.TransitTest;
import com.app.bart.utils.PrefsManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home tab: a station chosen in its search shows the departures the stand-in server computes.
 * The home tab does this work once its map is ready, which the Maps stand-in reports at once.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDeparturesTest extends TransitTest {

    @Test
    public void chosenStationShowsItsDepartures() throws Exception {
        setServerClock("2026-12-15T11:00"); // a Tuesday morning: trains run
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = activity.getFirstFragment();

        StationResponse[] stations = new Gson().fromJson(
                PrefsManager.Companion.get().getString("PREF_STATIONS", ""), StationResponse[].class);
        home.onStationItemSelected(stations[0]);

        RecyclerView list = home.requireView().findViewById(R.id.bottom_sheet);
        waitFor(() -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            if (row == null) return false;
            RecyclerView estimates = row.itemView.findViewById(R.id.rvTrainEstimates);
            return estimates != null && estimates.getAdapter() != null && estimates.getAdapter().getItemCount() > 0;
        });
        RecyclerView estimates = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rvTrainEstimates);
        assertTrue(estimates.isShown());
        TextView destination = estimates.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTrainFromTo);
        assertFalse(destination.getText().toString().isEmpty());
    }
}
