package com.app.bart.ui.advisory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.app.bart.R;
import com.app.bart.ui.TransitTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvisoryActivityTest extends TransitTest {

    /**
     * The page extra selects the opening tab, checked on the ViewPager; the tests also read other
     * tabs from the returned fragments, so they rely on those tabs already being created next to
     * the opening one.
     */
    private List<Fragment> openOnPage(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvisoryActivity.class)
                .putExtra("page", page);
        AdvisoryActivity activity = Robolectric.buildActivity(AdvisoryActivity.class, intent).setup().get();
        assertEquals(page, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        return activity.getSupportFragmentManager().getFragments();
    }

    /** The tab created for the given position (0 advisories, 1 elevators, 2 escalators). */
    private static View page(List<Fragment> fragments, int position) {
        for (Fragment f : fragments) {
            // A fragment with no arguments, or without ARG_POSITION_EXTRA (read as -1), is
            // skipped; when none matches, the assertion error names the missing position.
            if (f.getArguments() != null && f.getArguments().getInt("ARG_POSITION_EXTRA", -1) == position) {
                return f.requireView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** Tuesday 11:00: one advisory, two elevators and two escalators out of service. */
    @Test
    public void tabsListAdvisoriesElevatorsAndEscalators() throws Exception {
        setServerClock("2026-12-15T11:00");
        List<Fragment> pages = openOnPage(2);
        View advisories = page(pages, 0);
        View elevators = page(pages, 1);
        View escalators = page(pages, 2);
        // Child 1 of each flipper is the list, as the counts below show, and all three tabs are
        // awaited together; the elevator and escalator tabs use the same flipper and list ids.
        waitFor(() -> shown(advisories, R.id.viewFlipperDelays) == 1
                && shown(elevators, R.id.viewFlipperEscalator) == 1
                && shown(escalators, R.id.viewFlipperEscalator) == 1);

        assertEquals(1, count(advisories, R.id.rvDelay));
        assertEquals(2, count(elevators, R.id.rvEscalator));
        assertEquals(2, count(escalators, R.id.rvEscalator));
        assertEquals("Elevators out of service", text(elevators, R.id.tvColorTitle));
        assertEquals("Escalators out of service", text(escalators, R.id.tvColorTitle));
    }

    /** Thursday 16:00 in October: no equipment out of service; the screen says so in its own words. */
    @Test
    public void noOutagesShowTheScreensMessage() throws Exception {
        setServerClock("2026-10-01T16:00");
        List<Fragment> pages = openOnPage(1);
        View elevators = page(pages, 1);
        View escalators = page(pages, 2);
        // Child 2 is the no-data view that holds tvMessage, read below.
        waitFor(() -> shown(elevators, R.id.viewFlipperEscalator) == 2
                && shown(escalators, R.id.viewFlipperEscalator) == 2);

        assertEquals("No Elevators currently out of service.\nThank you.",
                text(elevators.findViewById(R.id.noData), R.id.tvMessage));
        assertEquals("No Escalators currently out of service.\nThank you.",
                text(escalators.findViewById(R.id.noData), R.id.tvMessage));
    }

    /** The screen turns once the escalators are listed: the new tab, on the kept view model, loads them again. */
    @Test
    public void escalatorsLoadAgainAfterTheScreenTurns() throws Exception {
        setServerClock("2026-12-15T11:00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvisoryActivity.class)
                .putExtra("page", 2);
        ActivityController<AdvisoryActivity> controller =
                Robolectric.buildActivity(AdvisoryActivity.class, intent).setup();
        View before = page(controller.get().getSupportFragmentManager().getFragments(), 2);
        waitFor(() -> shown(before, R.id.viewFlipperEscalator) == 1);

        // recreate destroys and rebuilds the activity, so the escalator tab's view is looked up
        // again on the new activity; the view kept in before is not read after this.
        controller.recreate();
        View after = page(controller.get().getSupportFragmentManager().getFragments(), 2);
        waitFor(() -> shown(after, R.id.viewFlipperEscalator) == 1);
        assertEquals(2, count(after, R.id.rvEscalator));
    }

    /**
     * Index of the child the flipper displays: the tests treat 1 as the listed items and 2 as the
     * no-data message.
     */
    private static int shown(View root, int flipper) {
        return ((ViewFlipper) root.findViewById(flipper)).getDisplayedChild();
    }

    private static int count(View root, int list) {
        return ((RecyclerView) root.findViewById(list)).getAdapter().getItemCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
