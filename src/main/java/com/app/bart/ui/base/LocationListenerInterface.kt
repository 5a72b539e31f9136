package com.app.bart.ui.base

import com.google.android.gms.maps.model.LatLng

/**
 * Receives the device location that the main screen tracks.
 */
interface LocationListenerInterface {
    /**
     * Called with each new position, as latitude and longitude only.
     */
    fun onLocationChanged(latLng: LatLng)
}
