package stubmaps;

import android.os.Bundle;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Stand-in for Google Maps: a map view whose map is ready at once (see {@link InertMap}). */
@Implements(MapView.class)
public class ShadowMapView extends ShadowViewGroup { // a shadow of a view extends the shadow of its parent view

    /** The view stays an empty map, in place of the note that Play services are missing. */
    @Implementation
    public void onCreate(Bundle savedInstanceState) {
    }

    @Implementation
    public void getMapAsync(OnMapReadyCallback callback) {
        InertMap.post(callback, () -> true);
    }
}
