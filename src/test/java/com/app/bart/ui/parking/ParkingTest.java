package com.app.bart.ui.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.SignedInTest;
import com.app.bart.ui.parking.parkingFillDetails.dailyPermits.PermitParkingDetailsActivity;
import com.app.bart.ui.parking.parkingFillDetails.monthlyPermit.MonthlyPermitDetailsActivity;
import com.app.bart.ui.parking.parkingMain.ParkingFragment;
import com.app.bart.ui.parking.paymentMethods.CardActivity;
import com.app.bart.ui.parking.paymentMethods.ChoosePaymentMethodActivity;
import com.braintreepayments.cardform.view.CardForm;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Predicate;

/**
 * Tests of the Parking tab's jobs: the app's start, a log-in through the profile icon with a
 * made-up user of the stand-in server (users.json, ids auth0|u15xx, auth0|u17xx), the Parking tab,
 * then the screens a user taps through.
 */
public abstract class ParkingTest extends SignedInTest {

    /** A Tuesday morning, when every day programme is open (programs.json). */
    protected static final String WEEKDAY_MORNING = "2026-12-15T07:00";

    /** The app's start, a log-in, then the Parking tab; returns the tab's view. */
    protected View openParking(String email, String password) throws Exception {
        // The clock is set by each test before this call, so the app's first requests already see
        // the test's time.
        startSignedIn(email, password);
        return openParkingTab();
    }

    /** Taps the Parking tab of the main screen; returns the tab's view. */
    protected View openParkingTab() {
        shadowOf(main).clearNextStartedActivities(); // the start's location permission request
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.parkingFragment);
        idle();
        return parking().requireView();
    }

    /**
     * The Parking tab's fragment, as the main screen's getFourthFragment returns it; the cast
     * fails if that slot holds another class.
     */
    protected ParkingFragment parking() {
        return (ParkingFragment) main.getFourthFragment();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The app's start, a log-in, the Parking tab's permit tile, then its monthly permits. */
    protected MonthlyPermitDetailsActivity monthlyPermits(String email, String password) throws Exception {
        View parking = openParking(email, password);
        tap(parking.findViewById(R.id.rlPayParkingPermit));
        tap(inDialog(R.id.tvMonthlyPermitChoose));
        // This start can be recorded after the tap's idle has returned, so wait until it is there;
        // started() then takes it.
        waitFor(() -> starting(main, MonthlyPermitDetailsActivity.class));
        return started(main, MonthlyPermitDetailsActivity.class);
    }

    /** The app's start, a log-in, the Parking tab's permit tile, then its daily permits. */
    protected PermitParkingDetailsActivity dailyPermits(String email, String password) throws Exception {
        View parking = openParking(email, password);
        tap(parking.findViewById(R.id.rlPayParkingPermit));
        tap(inDialog(R.id.tvDailyPermitChoose));
        return started(main, PermitParkingDetailsActivity.class);
    }

    protected static void idle() {
        // Runs every task on the main looper that is due now; without this, posted work and
        // callbacks wait and the screen never changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view, then lets the app's main looper run. */
    protected static void tap(View view) {
        // A missing id fails here with an assertion instead of a NullPointerException inside
        // performClick.
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /**
     * The activity of this class that the app started next (plain or for a result), started here;
     * the app's other starts before it (e.g. the log-in screen) are passed over.
     */
    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent;
        do {
            // Each pass consumes one recorded start, so starts before the match are gone
            // afterwards; running out of starts fails the test.
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        } while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
        // Built from the app's own intent so its extras reach the new activity; setup() takes it
        // through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Whether the app has started an activity of this class (other starts before it are passed over). */
    protected static boolean starting(Activity from, Class<? extends Activity> type) {
        Intent next;
        // Peek before consuming: the matching start stays queued, so a started() call that follows
        // still finds it.
        while ((next = shadowOf(from).peekNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return true;
            }
            shadowOf(from).getNextStartedActivity();
        }
        return false;
    }

    /** The fragment of this class the activity shows last (or one of its fragments shows), or null. */
    protected static <T extends Fragment> T shownFragment(FragmentActivity activity, Class<T> type) {
        return shownIn(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T shownIn(List<Fragment> all, Class<T> type) {
        // Searched from the last added back to the first, so the newest match wins; fragments that
        // are not added, and their children, are skipped.
        for (int i = all.size() - 1; i >= 0; i--) {
            Fragment f = all.get(i);
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
            T child = f.isAdded() ? shownIn(f.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Waits for the fragment of this class to be shown by the activity; returns it. */
    protected static <T extends Fragment> T await(FragmentActivity activity, Class<T> type) throws Exception {
        // A fragment is added before its view is created, so both must hold before requireView()
        // can be used.
        waitFor(() -> shownFragment(activity, type) != null && shownFragment(activity, type).getView() != null);
        return shownFragment(activity, type);
    }

    /** The list of the window the app opened last that holds one (a picker's), or null. */
    protected static ListView shownList() throws Exception {
        // A picker's list is in a window of its own, outside the activity's view tree, so every
        // window root the app has added is read from this hidden field.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(instance);
        // Windows are searched from the last added back, so the picker opened last wins over lists
        // in older windows; lists without an adapter are skipped.
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView list = find((View) roots.get(i), ListView.class);
            if (list != null && list.getAdapter() != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Opens the picker of the view (tapped again while the app has nothing to list yet) and taps
     * the item the condition picks.
     */
    @SuppressWarnings("unchecked")
    protected static <T> void pick(View anchor, Predicate<T> condition) throws Exception {
        tap(anchor);
        waitFor(() -> {
            try {
                if (shownList() == null) {
                    anchor.performClick();
                    idle();
                }
                return shownList() != null;
            } catch (Exception e) {
                // shownList() throws checked reflection exceptions, which this condition cannot
                // throw; rethrown unchecked, they fail the test.
                throw new AssertionError(e);
            }
        });
        ListView list = shownList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The items are cast to T unchecked; a wrong T fails with a ClassCastException inside
            // the condition.
            if (condition.test((T) list.getAdapter().getItem(i))) {
                // No row view is passed, so item listeners get a null view; position and id are
                // those the adapter gives.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no such item in the list");
    }

    /** The first view of this class under the root, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of this id in the dialog shown last. */
    protected static View inDialog(int id) {
        // The latest dialog may be one opened earlier; a view it lacks comes back null, and tap()
        // fails on that null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog.findViewById(id);
    }

    /** Lays the list out (as a frame would) so its rows exist. */
    protected static RecyclerView layout(RecyclerView list) {
        // The width is exact at 1080 and the height at most 4000, so rows below 4000 pixels are
        // never laid out and have no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** The row the list shows for item I, bound as the list binds it. */
    protected static View row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Each call creates and binds a fresh holder that is not attached to the list: changes
        // made to the view are not seen on the list, and the next call gives a new view.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** The row at this position of the list as laid out on the screen, once it is there. */
    protected static View shownRow(RecyclerView list, int position) throws Exception {
        waitFor(() -> layout(list).findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The checked state of a box in the row at this position; false while there is no such row. */
    protected static boolean checked(RecyclerView list, int position, int id) {
        // The count check comes first, so a position past the end gives false instead of binding a
        // missing item.
        return list.getAdapter().getItemCount() > position
                && ((android.widget.CompoundButton) row(list, position).findViewById(id)).isChecked();
    }

    /** A text of the row at this position, or null while there is no such row. */
    protected static String text(RecyclerView list, int position, int id) {
        // A list without an adapter yet also counts as having no such row.
        return list.getAdapter() == null || list.getAdapter().getItemCount() <= position ? null
                : ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** A text of the row at this position as laid out on the screen, or null while there is none. */
    protected static String shownText(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder row = layout(list).findViewHolderForAdapterPosition(position);
        return row == null ? null : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    /** Taps the item at this position of a list or grid, as the user would. */
    protected static void tapItem(AdapterView<?> list, int position) {
        // Child indexes start at the first visible row, so an item that is not on the screen is
        // passed a null view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getAdapter().getItemId(position));
        idle();
    }

    /** The card form, filled in and sent; its nonce goes back to the payment methods. */
    protected static void addCard(ChoosePaymentMethodActivity choose, View methods, String number) throws Exception {
        tap(methods.findViewById(R.id.tvAddCreditDebitCard));
        waitFor(() -> starting(choose, CardActivity.class));
        // Peeked before started() consumes it: receiveResult needs the very intent the chooser
        // sent.
        Intent request = shadowOf(choose).peekNextStartedActivity();
        CardActivity card = started(choose, CardActivity.class);
        CardForm cardForm = card.findViewById(R.id.bt_card_form);
        cardForm.getCardEditText().setText(number);
        // an expiry the card form takes as current, five years on
        cardForm.getExpirationDateEditText().setText(String.format("12%02d", (LocalDate.now().getYear() + 5) % 100));
        cardForm.getPostalCodeEditText().setText("94607");
        // The keyboard's Go action sends the form as its submit button would; the card must be
        // valid first.
        cardForm.getPostalCodeEditText().onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(cardForm.isValid());
        // A toast means the card was refused; the next assertion then fails with the toast's text.
        waitFor(() -> card.isFinishing() || ShadowToast.getLatestToast() != null);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), card.isFinishing());
        // The card screen was built apart from the chooser, so its result is handed back to the
        // chooser here.
        shadowOf(choose).receiveResult(request, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        idle();
    }
}
