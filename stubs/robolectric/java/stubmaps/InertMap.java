package stubmaps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for Google Maps (Play services don't run here, so the real map never reports ready):
 * a map that is ready at once and whose drawing does nothing. The Robolectric shadows
 * {@link ShadowSupportMapFragment} and {@link ShadowMapView}, listed in robolectric.properties,
 * hand it to the app's map callbacks.
 */
final class InertMap {

    private InertMap() {
    }

    /**
     * Readies the camera and bitmap factories, then calls back on the main thread, as Maps does;
     * a map taken down before then never calls back.
     */
    static void post(OnMapReadyCallback callback, BooleanSupplier mapStillShown) {
        CameraUpdateFactory.zza(inert(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(inert(zzi.class));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mapStillShown.getAsBoolean()) {
                callback.onMapReady(new GoogleMap(inert(IGoogleMapDelegate.class)));
            }
        });
    }

    /** An implementation of a map-service interface that does nothing and returns empty values. */
    @SuppressWarnings("unchecked")
    private static <T> T inert(Class<T> type) {
        // Unlike a real map, every query answers zero, false or null, so a call such as
        // getCameraPosition gives null.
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
