/*
 * Tests both schedule tabs of ScheduleActivity against stations and routes saved first. Each test
 * builds the activity, lets the main looper run for 100 ms so the tab fragments exist, and finds
 * its tab by type. It then sets the date and time through dateTimeSelected and timeSelected, each
 * with its own weekday-morning Calendar. The line test waits for the flipper to show child 2 with
 * a filled stop list. The station test answers the station picker itself, then polls both platform
 * pages until each lists trains.
 */
package com.app.bart.ui.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.model.station.StationResponse;
import com.app.bart.ui.TransitTest;
import com.app.bart.ui.schedule.scheduleByLine.ScheduleByLineFragment;
import com.app.bart.ui.schedule.scheduleByStation.NorthSouthPlatformsFragment;
import com.app.bart.ui.schedule.scheduleByStation.ScheduleByStationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest extends TransitTest {

    /** Wednesday 2 December 2026, 10:00. */
    private static Calendar weekdayMorning() {
        Calendar c = Calendar.getInstance();
        // Calendar.set with these six fields leaves MILLISECOND at the current time's value; only
        // the fields down to seconds are fixed.
        c.set(2026, Calendar.DECEMBER, 2, 10, 0, 0);
        return c;
    }

    private static <T extends Fragment> T fragment(ScheduleActivity activity, Class<T> type) {
        // Returns the first fragment of the type. It throws AssertionError so that a missing tab
        // fails with the type's name rather than as a null dereference later.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** By line: the stops of the first Red line train after the chosen time, in line order. */
    @Test
    public void byLineListsTheStopsOfTheRoute() throws Exception {
        saveStationsAndRoutes();
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        // Runs main-looper tasks due within 100 ms, enough for setup's posted fragment work,
        // before the tab is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ScheduleByLineFragment line = fragment(activity, ScheduleByLineFragment.class);
        // Each call gets a fresh Calendar from weekdayMorning, so the fragment never holds one
        // mutable instance through both calls.
        line.dateTimeSelected(weekdayMorning());
        line.timeSelected(weekdayMorning());
        View root = line.requireView();
        RecyclerView stops = root.findViewById(R.id.rvRoutesLines);
        // Child 2 of the flipper is taken as the result view. The adapter must also be non-null
        // and non-empty, so the count is never read while it is still loading.
        waitFor(() -> ((ViewFlipper) root.findViewById(R.id.viewFlipperSchedule)).getDisplayedChild() == 2
                && stops.getAdapter() != null && stops.getAdapter().getItemCount() > 0);
        assertEquals(6, stops.getAdapter().getItemCount()); // FXGL, CVPZ, MKTS, HBPT, 12TH, SMTP
    }

    /** By station: the station picked in the station list, its trains split by platform. */
    @Test
    public void byStationListsTheTrainsOfThePickedStation() throws Exception {
        saveStationsAndRoutes();
        ScheduleActivity activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ScheduleByStationFragment station = fragment(activity, ScheduleByStationFragment.class);
        station.dateTimeSelected(weekdayMorning());
        station.timeSelected(weekdayMorning());

        station.requireView().findViewById(R.id.llRouteName).performClick();
        // Tapping the route name starts the station picker for a result. The test takes that
        // intent and answers it directly rather than running the picker.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        StationResponse harborPoint = new StationResponse();
        harborPoint.setName("Harbor Point");
        harborPoint.setAddress("100 Wharf Road");
        // The abbreviation is written by reflection, with setAccessible(true) lifting the access
        // check on the declared field.
        java.lang.reflect.Field abbr = StationResponse.class.getDeclaredField("abbr");
        abbr.setAccessible(true);
        abbr.set(harborPoint, "HBPT");
        // Delivers the station as a RESULT_OK result under the stationSelected extra, as if the
        // picker had returned it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("stationSelected", harborPoint));

        waitFor(() -> trains(station, 0) > 0 && trains(station, 1) > 0);
        assertTrue(trains(station, 0) > 0);
    }

    /** Trains listed on the north (0) or south (1) platform page, or 0 while there is none. */
    private static int trains(ScheduleByStationFragment station, int page) {
        // Only platform fragments whose view exists and whose page argument matches are read, so a
        // page not yet created counts as 0 and the polling keeps waiting.
        for (Fragment f : station.getChildFragmentManager().getFragments()) {
            if (f instanceof NorthSouthPlatformsFragment && f.getView() != null
                    && f.requireArguments().getInt("page") == page) {
                RecyclerView list = f.requireView().findViewById(R.id.rvStationLines);
                return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            }
        }
        return 0;
    }
}
