package com.app.bart.ui.mainHome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.bart.R;
import com.app.bart.model.station.StationResponse;
import com.app.bart.ui.TransitTest;
import com.app.bart.utils.PrefsManager;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

/**
 * The home tab: a station chosen in its search shows the departures the stand-in server computes.
 * Google Play services isn't here to draw the map, so the test hands the home tab a map whose
 * drawing does nothing, as Play services would hand it a ready one.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDeparturesTest extends TransitTest {

    @Test
    public void chosenStationShowsItsDepartures() throws Exception {
        setServerClock("2026-12-15T11:00"); // a Tuesday morning: trains run
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = activity.getFirstFragment();
        CameraUpdateFactory.zza(inert(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(inert(zzi.class));
        home.onMapReady(new GoogleMap(inert(IGoogleMapDelegate.class)));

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

    /** An implementation of a map-service interface that does nothing and returns empty values. */
    @SuppressWarnings("unchecked")
    private static <T> T inert(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            if (result == boolean.class) return false;
            if (result == int.class) return 0;
            if (result == float.class) return 0f;
            if (result == long.class) return 0L;
            if (result == double.class) return 0d;
            if (result.isInterface() && !method.getName().equals("asBinder")) return inert(result);
            return null;
        });
    }
}
