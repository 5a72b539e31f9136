/*
 * Tests the plan-trip tab of MainActivity under Robolectric against the server set up by
 * ServerTest. Each test calls open() first, which clears saved recent and favourite trips, builds
 * a fresh MainActivity, selects the tab and keeps its fragment in planTrip, which every helper
 * reads. Helpers then act as the user: type and pickStation fill the two ends, pickDateTime sets
 * day and time through the app's date dialog, closeOptions applies the options screen, search taps
 * Plan trip and waits for the transit results, and openFirstTrip builds the details activity from
 * the intent the results started. Trips are read directly from the results adapter through
 * trips().
 */
package com.app.bart.ui.planTrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.ServerTest;
import com.app.bart.model.station.StationResponse;
import com.app.bart.model.tripPlanner.LegItem;
import com.app.bart.model.tripPlanner.TripItem;
import com.app.bart.ui.mainHome.MainActivity;
import com.app.bart.ui.planTrip.locationSearch.LocationsSearchActivity;
import com.app.bart.ui.planTrip.tripDetails.PlanTripTrackActivity;
import com.app.bart.utils.PrefsManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * The plan trip tab against the stand-in trip planner: places, date and options, results by mode,
 * trip details, and recent and favourite trips. Every search picks its own date and time in the
 * app's date dialog (Tuesday 15 December 2026), so no result depends on the wall clock.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanTripTest extends ServerTest {

    /**
     * Both fields are set by open(); helpers fail with a null activity or fragment if a test skips
     * it.
     */
    private MainActivity activity;
    private PlanTripMainFragment planTrip;

    @Test
    public void findsPlacesByTypingByTheLocationSearchAndFromTheStationList() throws Exception {
        open();
        type(R.id.tvMyLocation, "mall", "Bayshore Mall");
        // A suggestion picked from typing is recorded in the view model with origin type POI.
        assertEquals("POI", planTrip.getMPlanTripViewModel().getSelectedOriginType().getValue());

        assertEquals(activity.getString(R.string.title_start_point), text(R.id.tvLeaving));
        // The location search is started for a result; Robolectric only records it, so the test
        // builds it from the captured intent and later hands its result back with receiveResult.
        planTrip.requireView().findViewById(R.id.tvLeaving).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        LocationsSearchActivity search = Robolectric.buildActivity(LocationsSearchActivity.class, started.intent).setup().get();
        ((SearchView) search.findViewById(R.id.searchViewLocations)).setQuery("city hall", false);
        RecyclerView results = search.findViewById(R.id.rvStationsLocations);
        waitFor(() -> results.findViewHolderForAdapterPosition(0) != null);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Passes the search activity's result code and data to the main activity as if the search
        // had finished.
        shadowOf(activity).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("City Hall", text(R.id.tvMyLocation));

        pickStation(R.id.ivSelectStationB, "12th Street");
        assertEquals("12th Street", text(R.id.tvSearch));
        // Picking from the station list also sets the destination id in the view model, not only
        // the label.
        assertEquals("900107", planTrip.getMPlanTripViewModel().getSelectedDestId().getValue());
    }

    @Test
    public void dateTimeArrivalAndDirectTripsOptionShapeTheResults() throws Exception {
        open();
        pickStation(R.id.ivSelectStationA, "Civic Plaza");
        pickStation(R.id.ivSelectStationB, "Lakeview");
        // Arrive at 9:00, so the date label begins with the arrive string.
        pickDateTime(true, 9, 0);
        assertTrue(text(R.id.tvDate).startsWith(activity.getString(R.string.arrive)));

        planTrip.requireView().findViewById(R.id.tvTransitOptions).performClick();
        idle();
        View options = dialogView(OptionsDialogFragment.class);
        options.findViewById(R.id.switchDirectTrips).performClick();
        closeOptions(options);

        List<TripItem> trips = search();
        for (TripItem trip : trips) {
            List<LegItem> legs = trip.getLegList().getLeg();
            // The date and time strings are compared as text; zero-padded HH:mm:ss makes
            // "08:52:00" sort before "09:00:00", so each arrival is on the chosen day at or before
            // the chosen time.
            assertEquals(1, legs.size()); // direct trips only: Civic Plaza to Lakeview on one line
            assertEquals("2026-12-15", legs.get(0).getDestination().getDate());
            assertTrue(legs.get(0).getDestination().getTime().compareTo("09:00:00") <= 0);
        }
    }

    /** A user turns direct trips on, closes the options and opens them again: transfers read None, not Unlimited. */
    @Test
    public void directTripsKeepNoTransfersWhenTheOptionsOpenAgain() throws Exception {
        open();
        planTrip.requireView().findViewById(R.id.tvTransitOptions).performClick();
        idle();
        View options = dialogView(OptionsDialogFragment.class);
        options.findViewById(R.id.switchDirectTrips).performClick();
        // Turning direct trips on sets transfers to None right away, before the options are
        // closed.
        assertEquals("None", ((TextView) options.findViewById(R.id.tvTransfersSelection)).getText().toString());
        closeOptions(options);

        planTrip.requireView().findViewById(R.id.tvTransitOptions).performClick();
        idle();
        View again = dialogView(OptionsDialogFragment.class);
        // The reopened options screen is a new view; both the switch and the transfers text must
        // be restored from the saved options.
        assertTrue(((Switch) again.findViewById(R.id.switchDirectTrips)).isChecked());
        assertEquals("None", ((TextView) again.findViewById(R.id.tvTransfersSelection)).getText().toString());
    }

    @Test
    public void withoutTrainsTheSearchFindsNoTrips() throws Exception {
        open();
        pickStation(R.id.ivSelectStationA, "Civic Plaza");
        pickStation(R.id.ivSelectStationB, "Lakeview");
        pickDateTime(false, 9, 0);
        planTrip.requireView().findViewById(R.id.tvTransitOptions).performClick();
        idle();
        View options = dialogView(OptionsDialogFragment.class);
        // switchBart is turned off; with no trains the search must show its no-data page.
        options.findViewById(R.id.switchBart).performClick();
        closeOptions(options);

        planTrip.requireView().findViewById(R.id.btnSearchh).performClick();
        idle();
        View results = activity.getSupportFragmentManager()
                .findFragmentByTag(PlanTripTransitFragment.class.getName()).requireView();
        // The results flipper shows child 1 for no data here, while search() waits for child 2
        // with trips.
        waitFor(() -> ((ViewFlipper) results.findViewById(R.id.includeTransit)).getDisplayedChild() == 1);
        assertEquals(activity.getString(R.string.message_no_trips_found),
                ((TextView) results.findViewById(R.id.noDataView).findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void resultsByModeWithEarlierAndLaterAndASearchWithNoEndIsRefused() throws Exception {
        open();
        type(R.id.tvMyLocation, "mall", "Bayshore Mall");
        planTrip.requireView().findViewById(R.id.btnSearchh).performClick();
        idle();
        // The refusal appears in a child dialog of the plan-trip fragment, found by its simple
        // name.
        assertEquals(activity.getString(R.string.enter_location_b),
                ((TextView) dialogView(planTrip, "AlertPaymentMethods").findViewById(R.id.tvFailReason)).getText().toString());

        pickStation(R.id.ivSelectStationB, "12th Street");
        pickDateTime(false, 8, 0);
        // Earlier and Later each add trips to the list, so each wait checks the count grows past
        // the previous one.
        int first = search().size();
        PlanTripTransitFragment results = (PlanTripTransitFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PlanTripTransitFragment.class.getName());
        results.requireView().findViewById(R.id.tvEarlier).performClick();
        waitFor(() -> trips(results.requireView()).size() > first);
        int second = trips(results.requireView()).size();
        results.requireView().findViewById(R.id.tvLater).performClick();
        waitFor(() -> trips(results.requireView()).size() > second);

        TabLayout tabs = results.requireView().findViewById(R.id.tabLayoutTransit);
        String[] legTypes = {"WALK", "BIKE", "PARK"};
        // Tabs 1 to 3 map to legTypes[tab - 1]: tab 1 WALK, tab 2 BIKE, tab 3 PARK; every trip on
        // that page must have a leg of that type.
        for (int tab = 1; tab <= 3; tab++) {
            tabs.getTabAt(tab).select();
            idle();
            // The mode page is looked up afresh on each tab, since selecting a tab replaces the
            // fragment in flTripModes.
            Fragment page = results.getChildFragmentManager().findFragmentById(R.id.flTripModes);
            waitFor(() -> !trips(page.requireView()).isEmpty());
            String type = legTypes[tab - 1];
            for (TripItem trip : trips(page.requireView())) {
                assertTrue(type, trip.getLegList().getLeg().stream().anyMatch(l -> type.equals(l.getType())));
            }
        }
        // back to Transit and Walk: the pages replaced on the way (Walk, Bike) answer no more events
        tabs.getTabAt(0).select();
        waitFor(() -> !trips(results.requireView()).isEmpty());
        tabs.getTabAt(1).select();
        idle();
        // Looked up again after reselecting Walk, because the earlier Walk page was replaced and a
        // new fragment holds the list.
        Fragment walk = results.getChildFragmentManager().findFragmentById(R.id.flTripModes);
        waitFor(() -> !trips(walk.requireView()).isEmpty());
    }

    @Test
    public void tripDetailsShowLegsStopsAndWalkingDirectionsAndShare() throws Exception {
        open();
        type(R.id.tvMyLocation, "mall", "Bayshore Mall");
        pickStation(R.id.ivSelectStationB, "12th Street");
        pickDateTime(false, 8, 0);
        search();
        PlanTripTrackActivity track = openFirstTrip();

        RecyclerView steps = track.findViewById(R.id.rvRoutesTrack);
        // row 0 is the start, row 1 the walk to Bayshore, row 2 the first train
        waitFor(() -> {
            // Polls until the walk row is bound and its directions list holds more than one step.
            RecyclerView.ViewHolder walk = steps.findViewHolderForAdapterPosition(1);
            RecyclerView directions = walk == null ? null : walk.itemView.findViewById(R.id.rvWalkDirections);
            return directions != null && directions.getAdapter() != null && directions.getAdapter().getItemCount() > 1;
        });
        View walk = steps.findViewHolderForAdapterPosition(1).itemView;
        // The dropdown opens the directions list; idle lets it lay out before its first row is
        // read.
        walk.findViewById(R.id.ivDropDownWalk).performClick();
        RecyclerView directions = walk.findViewById(R.id.rvWalkDirections);
        idle();
        assertEquals(View.VISIBLE, directions.getVisibility());
        assertTrue(((TextView) directions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvNote))
                .getText().toString().startsWith("Walk "));

        View train = steps.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Bayshore BART", ((TextView) train.findViewById(R.id.tvNameLocation)).getText().toString());
        // Opening the stops shows the train leg's stops, whose first row is the boarding station.
        train.findViewById(R.id.btnOpenStops).performClick();
        RecyclerView stops = train.findViewById(R.id.rvStops);
        idle();
        assertEquals("Bayshore BART", ((TextView) stops.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tvDestLocation)).getText().toString());

        track.findViewById(R.id.btnShare).performClick();
        // Share starts an ACTION_SEND intent whose text carries the walking step and the trip link
        // checked below.
        Intent share = shadowOf(track).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("walk to Bayshore BART") && text.contains("/pages/trip?ctxRecon="));
    }

    /** A trip starting at noon goes to the calendar at noon, not at midnight. */
    @Test
    public void aNoonTripIsAddedToTheCalendarAtNoon() throws Exception {
        open();
        type(R.id.tvMyLocation, "mall", "Bayshore Mall");
        pickStation(R.id.ivSelectStationB, "12th Street");
        pickDateTime(false, 12, 0);
        LegItem first = search().get(0).getLegList().getLeg().get(0);
        // Guards that the planner's first leg starts in the noon hour, so the calendar check below
        // tests a 12:xx time.
        assertTrue(first.getOrigin().getTime(), first.getOrigin().getTime().startsWith("12:"));
        PlanTripTrackActivity track = openFirstTrip();

        track.findViewById(R.id.btnAddtoCal).performClick();
        Intent event = shadowOf(track).getNextStartedActivity();
        // HH parses 24-hour time, so "12:05:00" gives 12:05, and the event must begin at exactly
        // that instant in the default time zone; a 12-hour reading would land at 00:05.
        long noon = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                .parse(first.getOrigin().getDate() + " " + first.getOrigin().getTime()).getTime();
        assertEquals(noon, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void swapsEndsSavesAFavouriteReusesARecentTripAndBackLeavesTheTab() throws Exception {
        open();
        pickStation(R.id.ivSelectStationA, "Airport Terminal");
        pickStation(R.id.ivSelectStationB, "Meadowlands");
        // The trip is saved as a favourite before the swap, so the recent row below carries the
        // original direction.
        planTrip.requireView().findViewById(R.id.ivFavMark).performClick();
        idle();
        // Swap exchanges the two ends on the form.
        planTrip.requireView().findViewById(R.id.ivSwap).performClick();
        assertEquals("Meadowlands", text(R.id.tvMyLocation));
        assertEquals("Airport Terminal", text(R.id.tvSearch));

        // The first step's list holds the recent trips in the nested list of its row 0.
        Fragment step1 = planTrip.getChildFragmentManager().findFragmentById(R.id.flMainPlanTrip);
        RecyclerView step1List = step1.requireView().findViewById(R.id.rvPlanTrip);
        waitFor(() -> step1List.findViewHolderForAdapterPosition(0) != null);
        RecyclerView recent = step1List.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rvFav);
        waitFor(() -> recent.findViewHolderForAdapterPosition(0) != null);
        View row = recent.findViewHolderForAdapterPosition(0).itemView;
        // The recent row keeps the pre-swap direction and shows the blue star of a favourite.
        assertEquals("Airport Terminal", ((TextView) row.findViewById(R.id.tvHome)).getText().toString());
        assertEquals(R.drawable.ic_star_blue_24dp,
                shadowOf(((ImageView) row.findViewById(R.id.ivFavTrip)).getDrawable()).getCreatedFromResId());
        // Tapping a recent trip puts its ends back on the form in the order it was saved.
        row.performClick();
        assertEquals("Airport Terminal", text(R.id.tvMyLocation));
        assertEquals("Meadowlands", text(R.id.tvSearch));

        activity.onBackPressed(); // the system Back key on the form, no results shown
        idle();
        // Back on the form with no results leaves the plan-trip tab for the home tab.
        assertEquals(R.id.homeFragment, ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    // ---- the user's steps -----------------------------------------------------------------------

    private void open() {
        // Clears the saved trips so the recent list checked later holds only this test's trip.
        PrefsManager.Companion.get().save("PREF_RECENT_TRIPS", "");
        PrefsManager.Companion.get().save("PREF_FAV_TRIPS", "");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.planTripFragment);
        idle();
        // getThirdFragment is the plan-trip fragment the tab selection just showed.
        planTrip = activity.getThirdFragment();
    }

    /** Types into a place field and picks the suggestion the trip planner's search returns. */
    private void type(int field, String text, String pick) throws InterruptedException {
        AutoCompleteTextView view = planTrip.requireView().findViewById(field);
        // Sends a touch down, as a tap on the field would, before the text is set.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.setText(text);
        // Advances the main looper's clock by 400 ms so delayed tasks due in that window run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the typing pause
        waitFor(() -> position(view.getAdapter(), item -> pick.equals(item.toString())) >= 0);
        int position = position(view.getAdapter(), item -> pick.equals(item.toString()));
        // Calls the field's item listener directly with the found position, passing it as both
        // position and id.
        view.getOnItemClickListener().onItemClick(null, view, position, position);
        assertEquals(pick, view.getText().toString());
    }

    /** Taps the A or B station button and a station of the list it opens. */
    private void pickStation(int button, String name) {
        planTrip.requireView().findViewById(button).performClick();
        // The station list opens in a popup window; the latest one Robolectric saw is taken.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        int position = position(list.getAdapter(), item -> name.equals(((StationResponse) item).getName()));
        // performItemClick needs a row view, so the adapter builds one for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** The date dialog: 15 December 2026 at the time given, departing or arriving. */
    private void pickDateTime(boolean arrive, int hour, int minute) {
        planTrip.requireView().findViewById(R.id.tvDate).performClick();
        idle();
        View dialog = dialogView(PlanTripCalendarDialogFragment.class);
        CalendarView calendar = dialog.findViewById(R.id.calendar);
        // The day listener is held privately by the calendar's delegate, so it is read by
        // reflection and called as a day tap would.
        CalendarView.OnDateChangeListener onDay = ReflectionHelpers.getField(
                ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        // Month is zero-based, so 11 is December.
        onDay.onSelectedDayChange(calendar, 2026, 11, 15); // the user taps a day
        if (arrive) dialog.findViewById(R.id.rbArrive).performClick();
        dialog.findViewById(R.id.tvTimeSelector).performClick();
        // The time picker opened by the selector is the latest dialog shown.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Apply hands the chosen day, time and depart or arrive choice back to the form.
        dialog.findViewById(R.id.tvApply).performClick();
        idle();
    }

    /** The options screen's back arrow, which hands the options to the search. */
    private static void closeOptions(View options) {
        Toolbar toolbar = options.findViewById(R.id.toolbar);
        // The back arrow is the toolbar's ImageButton child; every such child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        idle();
    }

    /** Taps Plan trip and waits for the transit tab's trips. */
    private List<TripItem> search() throws InterruptedException {
        planTrip.requireView().findViewById(R.id.btnSearchh).performClick();
        idle();
        Fragment results = activity.getSupportFragmentManager().findFragmentByTag(PlanTripTransitFragment.class.getName());
        // Waits for the flipper's trips page and a non-empty list, which can arrive in either
        // order.
        waitFor(() -> ((ViewFlipper) results.requireView().findViewById(R.id.includeTransit)).getDisplayedChild() == 2
                && !trips(results.requireView()).isEmpty());
        return trips(results.requireView());
    }

    /** Taps the transit tab's first trip and opens the details screen it starts. */
    private PlanTripTrackActivity openFirstTrip() throws InterruptedException {
        PlanTripTransitFragment results = (PlanTripTransitFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PlanTripTransitFragment.class.getName());
        RecyclerView list = results.requireView().findViewById(R.id.rvPlanTrip);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The tap target is the row's viewClickable view, not the row itself.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewClickable).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(PlanTripTrackActivity.class, details).setup().get();
    }

    private static List<TripItem> trips(View page) {
        RecyclerView list = page.findViewById(R.id.rvPlanTrip);
        // Casts through List<?> to read the adapter's list as trips; the cast is unchecked.
        return (List<TripItem>) (List<?>) ((PlanTripStep2Adapter) list.getAdapter()).getPlanTripList();
    }

    private View dialogView(Class<? extends Fragment> type) {
        // Dialog fragments here are tagged with their class name; a missing one throws from
        // requireView on null.
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName()).requireView();
    }

    private static View dialogView(Fragment host, String simpleName) {
        // Searches the host's child fragments by simple name and fails the test when none matches.
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(simpleName)) return f.requireView();
        }
        throw new AssertionError("no " + simpleName + " shown");
    }

    private String text(int id) {
        return ((TextView) planTrip.requireView().findViewById(id)).getText().toString();
    }

    private static int position(ListAdapter adapter, Predicate<Object> wanted) {
        // A null adapter or no matching item gives -1.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (wanted.test(adapter.getItem(i))) return i;
        }
        return -1;
    }

    private static void idle() {
        // Runs the main looper's tasks that are due now, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
