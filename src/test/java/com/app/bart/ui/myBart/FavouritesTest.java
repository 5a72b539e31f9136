/*
 * Checks the favourites screen for a signed-in account that has saved stations and trips. The test
 * opens FavoriteActivity from the profile row and removes the first station on the stations page
 * and the first trip on the trips page. After each removal it reads the profile that PrefsManager
 * holds to confirm the change reached the stored preferences. page finds a tab's fragment view by
 * class, row polls until a list has laid out a position, and preferences parses the JSON
 * preference string kept in the profile's user metadata.
 */
package com.app.bart.ui.myBart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.SignedInTest;
import com.app.bart.model.loginSignUp.Prefrences;
import com.app.bart.ui.myBart.favorites.FavStationsFragment;
import com.app.bart.ui.myBart.favorites.FavTripsFragment;
import com.app.bart.ui.myBart.favorites.FavoriteActivity;
import com.app.bart.utils.PrefsManager;
import com.auth0.android.result.UserProfile;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Favourites from the profile screen: the signed-in user's saved stations and trips are listed,
 * and a removal reaches the sign-in profile.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends SignedInTest {

    @Test
    public void removedStationAndTripLeaveTheListsAndTheProfile() throws Exception {
        startSignedIn("caspian.rook@example.com", "Thistle#Moor84");
        profile().findViewById(R.id.tvFavourites).performClick();
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        RecyclerView stations = page(favourites, FavStationsFragment.class).findViewById(R.id.rvFavTrips);
        // The account starts with two saved stations, so one removal must leave one row.
        assertEquals(2, stations.getAdapter().getItemCount());
        View first = row(stations, 0);
        assertEquals("12th Street", ((TextView) first.findViewById(R.id.tvStationName)).getText().toString());
        first.findViewById(R.id.ivForward).performClick();
        // The row count drops only after the removal has gone through, so it is polled.
        waitFor(() -> stations.getAdapter().getItemCount() == 1);
        // the screen stays behind its loading dialog for 1.5 s, while the uploads that the change
        // started elsewhere answer; the trip's upload comes after them
        Thread.sleep(1500);
        // The sleep gives the upload threads real time, and idleFor then moves the looper's clock
        // on by the same 1.5 s so the delayed closing of the loading dialog runs; both are needed
        // because neither clock moves the other.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Once 12th Street is removed, the stored list holds exactly one station, with short name
        // MKTS.
        assertEquals(1, preferences().getFavorite_stations().size());
        assertEquals("MKTS", preferences().getFavorite_stations().get(0).getShortname());

        View tripsPage = page(favourites, FavTripsFragment.class);
        RecyclerView trips = tripsPage.findViewById(R.id.rvFavTrips);
        View trip = row(trips, 0);
        assertEquals("Market Square", ((TextView) trip.findViewById(R.id.tvHome)).getText().toString());
        trip.findViewById(R.id.ivFavTrip).performClick();
        // The stored trip list is polled until empty because the upload ends after the tap
        // returns; the flipper must then have moved from the list to its second child.
        waitFor(() -> preferences().getFavorite_trips().isEmpty());
        // the list gives way to the no-favourites view
        assertEquals(1, ((ViewFlipper) tripsPage.findViewById(R.id.viewFlipperRecentTrips)).getDisplayedChild());
    }

    /** The preferences of the profile the sign-in service answered last. */
    private static Prefrences preferences() {
        // The profile is stored under PREF_PROFILE_DATA as a UserProfile, and its preferences are
        // a JSON string inside the user metadata, so each call parses them with Gson and sees what
        // was saved last.
        UserProfile profile = PrefsManager.Companion.get().getObject("PREF_PROFILE_DATA", UserProfile.class);
        return new Gson().fromJson((String) profile.getUserMetadata().get("preferences"), Prefrences.class);
    }

    private static View page(FavoriteActivity activity, Class<? extends Fragment> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // isInstance also matches subclasses, so the first fragment of the given class or a
            // subclass is returned.
            if (page.isInstance(f)) {
                return f.requireView();
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // findViewHolderForAdapterPosition is null until the list has laid that row out, so the
        // wait also covers the adapter's data arriving.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
