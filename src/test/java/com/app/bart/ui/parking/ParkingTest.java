package com.app.bart.ui.parking;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.SignedInTest;
import com.app.bart.ui.parking.parkingMain.ParkingFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Tests of the Parking tab's jobs: the app's start, a log-in through the profile icon with a
 * made-up user of the stand-in server (users.json, ids auth0|u17xx), then the Parking tab.
 */
public abstract class ParkingTest extends SignedInTest {

    /** A Tuesday morning, when every day programme is open (programs.json). */
    protected static final String WEEKDAY_MORNING = "2026-12-15T07:00";

    /** Taps the Parking tab of the main screen; returns the tab's view. */
    protected View openParkingTab() {
        shadowOf(main).clearNextStartedActivities(); // the start's location permission request
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.parkingFragment);
        shadowOf(main.getMainLooper()).idle();
        return parking().requireView();
    }

    protected ParkingFragment parking() {
        return (ParkingFragment) main.getFourthFragment();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row the list shows for item I, bound as the list binds it. */
    protected static View row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    protected void idle() {
        shadowOf(main.getMainLooper()).idle();
    }
}
