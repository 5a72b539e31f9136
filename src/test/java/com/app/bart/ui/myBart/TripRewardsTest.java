/*
 * Exercises the trip-rewards screens under Robolectric. Each test signs in a subscribed account,
 * opens the rewards activity from the profile's Rewards row, and drives the Offers, Redeem and
 * History tabs. openRewards keeps the launching intent and the ActivityController in fields. Later
 * steps use them to hand the activity's result back to the main activity or to recreate it as a
 * rotation would. The private helpers wait on view state rather than reading it at once: list
 * waits until a tab's ViewFlipper shows its list with rows, and row scrolls a position into view
 * and waits for its holder. A server clock set before every test keeps the time-dependent offers
 * and history the same on each run.
 */
package com.app.bart.ui.myBart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.SignedInTest;
import com.app.bart.ui.myBart.tripRewards.MyBartRewardsActivity;
import com.app.bart.ui.myBart.tripRewards.RedeemRewardActivity;
import com.app.bart.ui.myBart.tripRewards.RedeemSuccessDialogFragment;
import com.app.bart.ui.myBart.tripRewards.history.RewardsHistoryFragment;
import com.app.bart.ui.myBart.tripRewards.history.filters.DateFilterDialogFragment;
import com.app.bart.ui.myBart.tripRewards.history.filters.PointsFilterDialogFragment;
import com.app.bart.ui.myBart.tripRewards.offers.OffersFragment;
import com.app.bart.ui.myBart.tripRewards.redeem.RedeemOffersFragment;
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Trip rewards, from the profile icon's Rewards row (MyBartRewardsActivity), for subscribed made-up
 * users of their own (users.json, auth0|u13xx) over the perks stand-in's data (perks.json): every
 * member starts with 945 points; $5, $10 and $20 cards cost 500, 1000 and 2000.
 */
@RunWith(RobolectricTestRunner.class)
public class TripRewardsTest extends SignedInTest {

    /**
     * Set by openRewards; the opt-out test uses it to send the rewards activity's result back to
     * main.
     */
    private Intent rewardsIntent;
    /**
     * Kept so the rotation test can recreate the same rewards activity through its controller.
     */
    private ActivityController<MyBartRewardsActivity> rewardsController;

    @Before
    public void clock() throws Exception {
        // Runs before every test, so which offers are running and which history entries exist are
        // judged against one server time.
        setServerClock("2026-12-15T11:00");
    }

    @Test
    public void offersTabShowsPointsValuesOffersAndTheCampaign() throws Exception {
        MyBartRewardsActivity rewards = openRewards("mara.quill@example.com", "Quill#Rides31");
        RecyclerView list = offers(rewards);

        // points, the two offers still running, the survey, the campaigns, the opt-out row
        assertEquals(6, list.getAdapter().getItemCount());
        // Row 0 is the points summary; its price labels must match the 500, 1000 and 2000 point
        // costs of the cards.
        View points = row(list, 0);
        assertEquals("945", text(points, R.id.tvPointsEarned));
        assertEquals("500 points", text(points, R.id.tvPointsFiveDollar));
        assertEquals("1000 points", text(points, R.id.tvPointsTenDollar));
        assertEquals("2000 points", text(points, R.id.tvPointsTwentyFiveDollar));
        assertEquals(rewards.getString(R.string.choose_dollar_five_any_rewards), text(points, R.id.tvMorePoints));
        // Rows 1 and 2 are the running station-entry offers, each with its bonus points.
        assertEquals("Enter 12th Street Station", text(row(list, 1), R.id.tvStationName));
        assertEquals("50 points!", text(row(list, 1), R.id.tvStationEarlierPoints));
        assertEquals("Enter Harbor Point Station", text(row(list, 2), R.id.tvStationName));
        // Row 4 holds a nested RecyclerView of campaigns, read in order by texts.
        RecyclerView campaigns = row(list, 4).findViewById(R.id.rvCampaign);
        assertEquals(Arrays.asList("Winter off-peak", "Weekend explorer"), texts(campaigns, R.id.tvTitleCampaign));
    }

    @Test
    public void answeringTheSurveyEarnsItsPointsAndShowsTheNextQuestion() throws Exception {
        MyBartRewardsActivity rewards = openRewards("tobin.reyes@example.net", "Survey!Oak42");
        RecyclerView list = offers(rewards);
        // Row 3 is the survey; a question with three answers leaves the fourth and fifth answer
        // slots hidden.
        View survey = row(list, 3);
        assertEquals("How do you usually get to the station?", text(survey, R.id.tvSurveyName));
        assertEquals("Bike", text(survey, R.id.tv3));
        assertEquals(View.GONE, survey.findViewById(R.id.tv4).getVisibility());
        assertEquals(View.GONE, survey.findViewById(R.id.tv5).getVisibility());

        // The third answer is tapped; the app then shows an alert and reloads the points.
        survey.findViewById(R.id.tv3).performClick();

        waitFor(() -> shown(rewards, AlertPaymentMethods.class) != null);
        // 945 plus the survey's 25 points gives 970; the row is looked up again on each poll
        // because the adapter rebinds it after the reload.
        waitFor(() -> "970".equals(text(row(list, 0), R.id.tvPointsEarned)));
        View next = row(list, 3);
        assertEquals("Would you start your trip earlier for more points?", text(next, R.id.tvSurveyName));
        assertEquals("Yes", text(next, R.id.tvYes));
        assertEquals("No", text(next, R.id.tvNo));
        // The next question is a yes/no one, shown in tvYes and tvNo, with the multiple-choice
        // slot tv3 hidden.
        assertEquals(View.GONE, next.findViewById(R.id.tv3).getVisibility());
    }

    @Test
    public void redeemingAGiftCardTakesItsPoints() throws Exception {
        MyBartRewardsActivity rewards = openRewards("lena.hart@example.org", "GiftCard#903");
        ((TabLayout) rewards.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Tab 1 is the redeem tab, which loads its own list inside its own flipper.
        RecyclerView list = list(fragment(rewards, RedeemOffersFragment.class), R.id.viewFlipperOffers, R.id.rvOffers);
        assertEquals("945", text(row(list, 0), R.id.tvPointsEarned));
        RecyclerView cards = row(list, 1).findViewById(R.id.rvOffersToRedeem);
        // In this nested list tvPoints holds each partner's name, so these are the three partner
        // cards.
        assertEquals(Arrays.asList("Kettle & Crumb Cafe", "Page Hall Books", "Greenway Market"), texts(cards, R.id.tvPoints));

        // With 945 points the 1000-point card is out of reach, so the tap must start nothing.
        row(cards, 0).findViewById(R.id.tvTenDollar).performClick(); // 1000 points: not enough
        Intent none = shadowOf(rewards).peekNextStartedActivity();
        // peek leaves the started-activity queue unchanged, and the check passes when nothing was
        // started or when the activity started is a different one.
        assertTrue(none == null || !none.getComponent().getClassName().equals(RedeemRewardActivity.class.getName()));
        row(cards, 0).findViewById(R.id.tvFiveDollar).performClick();
        // The 500-point card is affordable, so this tap starts the redeem screen; its intent is
        // popped from the queue and the activity built by hand.
        Intent intent = shadowOf(rewards).getNextStartedActivity();
        RedeemRewardActivity redeem = Robolectric.buildActivity(RedeemRewardActivity.class, intent).setup().get();
        // The redeem screen's fields are searched from the window's decor view, because text looks
        // only under the parent it is given.
        assertEquals("Kettle & Crumb Cafe", text(redeem.getWindow().getDecorView(), R.id.tvOfferName));
        assertEquals("500", text(redeem.getWindow().getDecorView(), R.id.tvOfferPoints));
        redeem.findViewById(R.id.tvRedeemReward).performClick();

        waitFor(() -> shown(redeem, RedeemSuccessDialogFragment.class) != null);
        shown(redeem, RedeemSuccessDialogFragment.class).requireView().findViewById(R.id.btnClose).performClick();
        // Closing the success dialog finishes the redeem activity.
        assertTrue(redeem.isFinishing());
        // 945 − 500 = 445; the fragment and its list are looked up again on each poll, so every
        // poll reads the current ones rather than ones captured earlier.
        waitFor(() -> "445".equals(text(row(list(fragment(rewards, RedeemOffersFragment.class),
                R.id.viewFlipperOffers, R.id.rvOffers), 0), R.id.tvPointsEarned)));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone tall enough for the list under the points chart
    public void historyListsPastOffersAndFiltersTripsByDateAndPoints() throws Exception {
        MyBartRewardsActivity rewards = openRewards("mara.quill@example.com", "Quill#Rides31");
        ((TabLayout) rewards.findViewById(R.id.tabLayout)).getTabAt(2).select();
        RewardsHistoryFragment history = fragment(rewards, RewardsHistoryFragment.class);
        View page = history.requireView();
        RecyclerView list = list(history, R.id.viewFlipperHistory, R.id.rvHistory);
        assertEquals(6, list.getAdapter().getItemCount());
        // Tab 2 is the history tab, whose six entries start with the newest.
        assertEquals("Trip: 12th Street to Lakeview", text(row(list, 0), R.id.tvMemo)); // newest first

        page.findViewById(R.id.tvOffersHistory).performClick();
        RecyclerView offers = list(history, R.id.viewFlipperHistory, R.id.rvHistory);
        // The offers toggle refills the same rvHistory list with two past offers, so the count is
        // polled until the swap lands.
        waitFor(() -> offers.getAdapter().getItemCount() == 2);
        assertTrue(text(row(offers, 0), R.id.tvOfferHistory).contains("Foxglove"));
        assertTrue(text(row(offers, 1), R.id.tvOfferHistory).contains("Bayshore"));

        page.findViewById(R.id.tvPointsHistory).performClick();
        page.findViewById(R.id.tvFilterByDate).performClick();
        // Points history is chosen again before filtering, and idling commits the date-filter
        // dialog so shown can find it.
        shadowOf(rewards.getMainLooper()).idle();
        View dates = shown(rewards, DateFilterDialogFragment.class).requireView();
        // Months count from 0 here, so the range runs from the 20th of the eleventh month to the
        // 5th of the twelfth.
        pickDate(dates.findViewById(R.id.tvMinDate), 2026, 10, 20);
        pickDate(dates.findViewById(R.id.tvMaxDate), 2026, 11, 5);
        dates.findViewById(R.id.tvSubmit).performClick();
        // Only entries inside the range remain, newest first; memos returns an empty list while
        // the flipper is off its list page, so the poll keeps failing until the reload is done.
        waitFor(() -> memos(history).equals(Arrays.asList("Trip: Civic Plaza to Airport Terminal", "Early entry at Foxglove")));

        page.findViewById(R.id.tvFilterByPointValue).performClick();
        shadowOf(rewards.getMainLooper()).idle();
        View range = shown(rewards, PointsFilterDialogFragment.class).requireView();
        type(range, R.id.etMinPoints, "100");
        range.findViewById(R.id.tvSubmit).performClick();
        // A minimum of 100 points leaves only one of the two date-filtered entries.
        waitFor(() -> memos(history).equals(Arrays.asList("Early entry at Foxglove")));
    }

    @Test
    public void turningThePhoneOnTheHistoryTabReloadsItsTrips() throws Exception {
        // the user turns the phone on the history tab: the re-created tab lists the trips, and the
        // gone tab's observers take no part in the new loads
        MyBartRewardsActivity rewards = openRewards("mara.quill@example.com", "Quill#Rides31");
        ((TabLayout) rewards.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Waiting for the first list means the tab has loaded before the rotation, so the checks
        // that follow test the reload.
        list(fragment(rewards, RewardsHistoryFragment.class), R.id.viewFlipperHistory, R.id.rvHistory);

        // recreate destroys and rebuilds the activity as a configuration change does and returns
        // the new instance; only the controller kept by openRewards allows this.
        MyBartRewardsActivity turned = rewardsController.recreate().get();
        RewardsHistoryFragment history = fragment(turned, RewardsHistoryFragment.class);
        RecyclerView list = list(history, R.id.viewFlipperHistory, R.id.rvHistory);
        assertEquals(6, list.getAdapter().getItemCount());
        // The rebuilt tab lists six trips again and shows the starting 945 points.
        waitFor(() -> "945".equals(text(history.requireView(), R.id.tvPointsEarned)));
    }

    @Test
    public void optingOutRemovesTheRewardsRow() throws Exception {
        String email = "oskar.vale@example.com";
        String password = "OptOut!Vale4";
        MyBartRewardsActivity rewards = openRewards(email, password);
        // The opt-out link sits on the points row, and its confirmation dialog's confirm button
        // has the id tvLogoutDialog.
        row(offers(rewards), 0).findViewById(R.id.tvUnSubscribed).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tvLogoutDialog).performClick();

        waitFor(rewards::isFinishing);
        // Robolectric does not pass results between activities, so the rewards result code is
        // handed to main with the intent that started it.
        shadowOf(main).receiveResult(rewardsIntent, shadowOf(rewards).getResultCode(), null);
        // Once main has the result it must hide the Rewards row.
        assertEquals(View.GONE, profile().findViewById(R.id.tvRewards).getVisibility());

        // the next log-in: the profile no longer holds the subscription
        startSignedIn(email, password);
        assertFalse(token().isEmpty());
        // Logging in again must still hide the row, so the opt-out reached the server and was not
        // only kept on the device.
        assertEquals(View.GONE, profile().findViewById(R.id.tvRewards).getVisibility());
    }

    /** Logs in, then taps the profile screen's Rewards row. */
    private MyBartRewardsActivity openRewards(String email, String password) throws Exception {
        startSignedIn(email, password);
        View row = profile().findViewById(R.id.tvRewards);
        // Failing here at once stops any test whose account does not show the Rewards row.
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        // The row starts the rewards screen for a result; its intent is kept so the opt-out test
        // can answer it.
        rewardsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        rewardsController = Robolectric.buildActivity(MyBartRewardsActivity.class, rewardsIntent).setup();
        return rewardsController.get();
    }

    /** The Offers tab's list, once loaded. */
    private static RecyclerView offers(MyBartRewardsActivity rewards) {
        // The Offers tab's rows are read only after its flipper shows the list.
        return list(fragment(rewards, OffersFragment.class), R.id.viewFlipperOffers, R.id.rvOffers);
    }

    /** A tab's list, once its flipper shows it (the flipper's third child) with rows. */
    private static RecyclerView list(Fragment tab, int flipper, int list) {
        View page = tab.requireView();
        RecyclerView rows = page.findViewById(list);
        // Child 2 is the list page; the adapter is also required to be non-null and non-empty, so
        // a list whose rows have not arrived is never returned.
        until(() -> ((ViewFlipper) page.findViewById(flipper)).getDisplayedChild() == 2
                && rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        return rows;
    }

    /** The row at a position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // Scrolling only requests a layout, so the holder is polled for rather than read at once.
        list.scrollToPosition(position);
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** waitFor, for the helpers the waits call. */
    private static void until(BooleanSupplier condition) {
        // waitFor can throw InterruptedException, which the lambdas calling these helpers cannot;
        // it is rethrown as an AssertionError so the test still fails.
        try {
            waitFor(condition);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Each position is scrolled into view through row before it is read, so rows beyond the
        // screen are included.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(text(row(list, i), id));
        }
        return out;
    }

    private static List<String> memos(RewardsHistoryFragment history) {
        RecyclerView list = history.requireView().findViewById(R.id.rvHistory);
        // Until the flipper shows the list page the result is empty, which keeps a waitFor
        // comparison polling instead of reading old rows.
        return ((ViewFlipper) history.requireView().findViewById(R.id.viewFlipperHistory)).getDisplayedChild() == 2
                ? texts(list, R.id.tvMemo) : Collections.emptyList();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a date field of the date filter and picks the date (month from 0) in its picker. */
    private static void pickDate(View field, int year, int month, int day) {
        // The field's tap opens a DatePickerDialog, which is then taken as the latest dialog.
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // Pressing the positive button confirms the date, and idling delivers it to the filter
        // dialog.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(field.getContext().getMainLooper()).idle();
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Returns the first fragment of the type among the activity's top-level fragments; the
        // cast limits it to the rewards activity.
        for (Fragment f : ((MyBartRewardsActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // With no match the test fails here instead of going on with null.
        throw new AssertionError("no " + type.getSimpleName());
    }
}
