/*
 * Checks the notification settings screen, reached from the profile screen. open starts
 * MainActivity afresh and builds NotificationSettingsActivity from the intent that the profile row
 * starts. In the outer list, row 0 holds service-advisory settings and row 1 elevator-outage
 * settings; each row has an inner list, which firstSetting reads. form idles the looper and
 * returns the add/edit fragment in the content frame, pickDays taps weekdays until the selection
 * matches, and setting polls until the first advisory setting shows the given days. Several steps
 * wait for NotificationViewModel's station response, since the form is only ready after it
 * arrives.
 */
package com.app.bart.ui.myBart.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.SignedInTest;
import com.app.bart.model.station.StationResponse;
import com.app.bart.ui.StationActivity;
import com.app.bart.ui.mainHome.MainActivity;
import com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Notification settings from the profile screen: a service-advisory setting is added, edited and
 * deleted on the notifications server under the device's push token; an elevator-outage setting is
 * for the station picked in the station picker.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest extends SignedInTest {

    @Test
    public void aSettingIsAddedEditedAndDeleted() throws Exception {
        NotificationSettingsActivity settings = open();
        View advisories = row(list(settings), 0);
        // A hidden drop-down on the advisory row means that row has no saved settings yet.
        assertEquals(View.GONE, advisories.findViewById(R.id.ivDropDown).getVisibility());

        // add: no day picked gets the app's message; Mon and Wed, all day, are saved
        advisories.findViewById(R.id.tvSettingName).performClick();
        View form = form(settings);
        // A provider scoped to the activity returns the activity's existing model instance if
        // there is one, which lets the test watch the station response.
        NotificationViewModel model = new ViewModelProvider(settings).get(NotificationViewModel.class);
        waitFor(() -> model.getResponseStations().getValue() != null);
        // Saving with no day picked must give the select-days toast and save nothing.
        form.findViewById(R.id.tvSave).performClick();
        assertEquals(settings.getString(R.string.select_days_for_permit), ShadowToast.getTextOfLatestToast());
        pickDays(form, "Mon", "Wed");
        form.findViewById(R.id.tvSave).performClick();
        View saved = setting(settings, "Mon", "Wed");
        // No time was picked, so the saved setting spans the whole day and shows as 12:00 AM -
        // 11:59 PM.
        assertEquals("12:00 AM - 11:59 PM", ((TextView) saved.findViewById(R.id.tvTimeSelected)).getText().toString());

        // edit: Fri only
        ShadowToast.reset();
        // The current response object is kept so that the wait below can tell, by reference, when
        // the edit form's own request has replaced it.
        Object earlier = model.getResponseStations().getValue();
        saved.findViewById(R.id.tvEditSetting).performClick();
        View edit = form(settings);
        // the form restores the saved days once its own station request has answered
        waitFor(() -> model.getResponseStations().getValue() != earlier
                && selected(edit).equals(Arrays.asList("Mon", "Wed")));
        // The wait above needs both the new response and the restored Mon and Wed, so pickDays
        // never works on a week the form is about to reset; pickDays here taps Mon and Wed off and
        // Fri on.
        pickDays(edit, "Fri");
        edit.findViewById(R.id.tvSave).performClick();
        saved = setting(settings, "Fri");
        // the restored pins keep the whole day, to 11:59 PM
        assertEquals("12:00 AM - 11:59 PM", ((TextView) saved.findViewById(R.id.tvTimeSelected)).getText().toString());

        // delete, confirmed; the list the server gives back has none
        saved.findViewById(R.id.tvDeleteSetting).performClick();
        // idle runs the posted work, so the confirmation dialog is showing before it is looked up.
        shadowOf(settings.getMainLooper()).idle();
        DialogFragment confirm = shown(settings, PMRemovalConfirmationDialogFragment.class);
        confirm.requireView().findViewById(R.id.tvContinue).performClick();
        // The setting is gone once the advisory row's inner list has no row at position 0.
        waitFor(() -> firstSetting(settings, 0) == null);
        // A fresh open reloads the list, which proves the deletion was stored on the server and
        // not just removed on screen.
        View again = row(list(open()), 0);
        assertEquals(View.GONE, again.findViewById(R.id.ivDropDown).getVisibility());
    }

    @Test
    public void anElevatorOutageSettingIsForThePickedStation() throws Exception {
        NotificationSettingsActivity settings = open();
        // the advisory form has no station, route or parking type
        row(list(settings), 0).findViewById(R.id.tvSettingName).performClick();
        View advisory = form(settings);
        // An advisory needs none of these three sections, so each must be hidden.
        for (int id : new int[] {R.id.llParkingType, R.id.llStationName, R.id.llRouteName}) {
            assertEquals(View.GONE, advisory.findViewById(id).getVisibility());
        }
        // popBackStackImmediate closes the advisory form at once, so the outer list's row 1 can be
        // tapped.
        settings.getSupportFragmentManager().popBackStackImmediate();

        row(list(settings), 1).findViewById(R.id.tvSettingName).performClick();
        View form = form(settings);
        NotificationViewModel model = new ViewModelProvider(settings).get(NotificationViewModel.class);
        waitFor(() -> model.getResponseStations().getValue() != null);
        form.findViewById(R.id.llStationName).performClick();
        // The station section starts StationActivity for a result, and the picker is built from
        // that intent.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        StationActivity picker = Robolectric.buildActivity(StationActivity.class, pick).setup().get();
        // Tapping the second station sets the picker's result.
        row(picker.findViewById(R.id.rvStations), 1).performClick();
        ShadowActivity picked = shadowOf(picker);
        // receiveResult hands the picker's result code and intent back to the settings activity as
        // onActivityResult input, since the two activities were built separately and nothing else
        // carries the result back.
        shadowOf(settings).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
        // The expected name is read from the StationResponse in the result, so the check does not
        // depend on which station sits at position 1.
        String station = ((StationResponse) picked.getResultIntent().getParcelableExtra("stationSelected")).getName();
        assertEquals(station, ((TextView) form.findViewById(R.id.tvStationName)).getText().toString());
        pickDays(form, "Tue");
        form.findViewById(R.id.tvSave).performClick();
        // Type 1 is the elevator-outage row, and its first setting must show the picked station.
        waitFor(() -> firstSetting(settings, 1) != null);
        assertEquals(station, ((TextView) firstSetting(settings, 1).findViewById(R.id.tvStationName)).getText().toString());
    }

    /** The app's start, the profile icon, then the notification settings row. */
    private NotificationSettingsActivity open() {
        // Each call builds a new main screen and replaces main, so the profile row and the
        // started-intent lookup act on this screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        profile().findViewById(R.id.tvNotSettings).performClick();
        return Robolectric.buildActivity(NotificationSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView list(NotificationSettingsActivity settings) {
        return settings.findViewById(R.id.rvSettings);
    }

    /** The add/edit form, or null when it is closed. */
    private static View form(NotificationSettingsActivity settings) {
        // Idling first lets a pending fragment transaction commit; otherwise a form that was just
        // tapped open would not yet be in the content frame.
        shadowOf(settings.getMainLooper()).idle();
        Fragment f = settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return f instanceof NotificationAddSettingsFragment ? f.requireView() : null;
    }

    /** Taps the form's weekdays so that exactly these are picked. */
    private static void pickDays(View form, String... days) throws Exception {
        RecyclerView week = form.findViewById(R.id.rvWeekDays);
        // Every weekday is visited, and a day is tapped only when its current selection differs
        // from whether it is wanted. For example, with Mon and Wed selected and Fri wanted, the
        // loop taps Mon, Wed and Fri.
        for (int i = 0; i < week.getAdapter().getItemCount(); i++) {
            TextView day = row(week, i).findViewById(R.id.checked_text_item);
            String name = day.getText().toString();
            // The selection is read again on each pass, so each tap's effect is seen before the
            // next day is judged.
            if (selected(form).contains(name) != Arrays.asList(days).contains(name)) {
                day.performClick();
            }
        }
    }

    private static List<String> selected(View form) {
        // The week list's adapter is cast to SelectableAdapter, and its selected names come back
        // as an ordered list.
        return ((SelectableAdapter) ((RecyclerView) form.findViewById(R.id.rvWeekDays)).getAdapter()).getSelectedItems();
    }

    /** The first advisory setting, once the list shows it with these weekdays. */
    private static View setting(NotificationSettingsActivity settings, String... days) throws Exception {
        // List equality depends on order, so the days must be given in the order the adapter
        // reports them.
        waitFor(() -> firstSetting(settings, 0) != null && selected(firstSetting(settings, 0)).equals(Arrays.asList(days)));
        return firstSetting(settings, 0);
    }

    private static View firstSetting(NotificationSettingsActivity settings, int type) {
        // type is the outer row's position, 0 for advisories and 1 for elevator outages; either
        // holder may not exist yet before layout, which gives null.
        RecyclerView.ViewHolder row = list(settings).findViewHolderForAdapterPosition(type);
        RecyclerView.ViewHolder setting = row == null ? null
                : ((RecyclerView) row.itemView.findViewById(R.id.rvSettingsData)).findViewHolderForAdapterPosition(0);
        return setting == null ? null : setting.itemView;
    }

    private static View row(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
