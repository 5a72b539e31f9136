/*
 * Drives the station picker on the five stations TransitTest stores: one test narrows the list by
 * a search, taps the remaining row and checks the station handed back to the caller, the other
 * removes the only favourite by its star and checks that a later search leaves it removed.
 */
package com.app.bart.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.model.station.StationResponse;
import com.app.bart.utils.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StationActivityTest extends TransitTest {

    /** Lists the stored stations, narrows them by the search text and returns the one tapped. */
    @Test
    public void listsSearchesAndReturnsTheChosenStation() {
        // The stations are stored before the activity is built, so the unfiltered list already
        // shows all five of them.
        saveStationsAndRoutes();
        StationActivity activity = Robolectric.buildActivity(StationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvStations);
        assertEquals(5, list.getAdapter().getItemCount());

        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("harbor", false);
        list = activity.findViewById(R.id.rvStations);
        assertEquals(1, list.getAdapter().getItemCount());
        // A holder is made and bound for position 0 by hand, so the row tapped is the single match
        // for harbor (HBPT) without waiting for the list to lay out.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        // The tap's result and finish may be posted to the main looper; idling it runs them before
        // the result is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // stationSelected is the extra key the caller reads; FareCalculatorActivityTest hands a
        // station back to its screen under the same key.
        StationResponse chosen = shadow.getResultIntent().getParcelableExtra("stationSelected");
        assertEquals("HBPT", chosen.getAbbr());
        assertEquals(true, activity.isFinishing());
    }

    /** A favourite taken off with its star stays off when the search text changes afterwards. */
    @Test
    public void aRemovedFavouriteStaysRemovedWhileSearching() {
        saveStationsAndRoutes();
        // One favourite, HBPT, stored in the same JSON form as the station list.
        PrefsManager.Companion.get().save("PREF_FAV_STATIONS",
                "[{\"abbr\":\"HBPT\",\"name\":\"Harbor Point\",\"address\":\"100 Wharf Road\"}]");
        StationActivity activity = Robolectric.buildActivity(StationActivity.class).setup().get();
        RecyclerView favourites = activity.findViewById(R.id.rvFavStations);
        RecyclerView.ViewHolder row = favourites.getAdapter().createViewHolder(favourites, 0);
        favourites.getAdapter().bindViewHolder(row, 0);
        ((ImageView) row.itemView.findViewById(R.id.ivFavOption)).performClick();

        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("harbor", false);
        // The search text harbor matches HBPT again, yet the stored favourites must be the empty
        // array and the favourites list empty, so the search does not bring back the removed one.
        assertEquals("[]", PrefsManager.Companion.get().getString("PREF_FAV_STATIONS", ""));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvFavStations)).getAdapter().getItemCount());
    }
}
