/*
 * Handles the route response for one trip leg. It turns the response's flat coordinate list into
 * map points, draws them as a dashed line coloured by leg type, and stores the response's seg on
 * the activity's current leg. It works in a chain with the activity, where activity.count indexes
 * the leg being processed. After each response it either advances count and asks the activity to
 * fetch the next leg's path, or, on the last leg, builds the bottom step list and hides the
 * loading dialog. Only the first trip, leg and polyline of the response are read.
 */
package com.app.bart.ui.planTrip.tripDetails

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.app.bart.R
import com.app.bart.model.tripPlanner.LegItem
import com.app.bart.model.tripPlanner.TripResponse
import com.app.bart.utils.GoogleMapUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

internal class LocationsPathCallback(private val map: GoogleMap?, private val item: LegItem, private val activity: PlanTripTrackActivity
) : Function1<TripResponse?, Unit> {
    override fun invoke(response: TripResponse?) {
        if (map != null) {
            val latLngList = ArrayList<LatLng>()
            // The route comes as a flat coordinate list: triples for PARK legs, pairs otherwise
            response?.trip?.get(0)?.legList?.leg?.get(0)?.gisRoute?.polyLineGis?.polyLineDesc?.get(0)?.latlng?.forEachIndexed { index, dub ->
                if (item.type == "PARK") {
                    // The third index of each triple closes it: at index 2, lat is latlng[1] and
                    // lng is latlng[0], and the triple's third value is not used; a missing value
                    // becomes 0.0.
                    if ((index + 1) % 3 == 0) {
                        val lat =
                            response?.trip?.get(0)?.legList?.leg?.get(0)?.gisRoute?.polyLineGis?.polyLineDesc?.get(
                                0
                            )
                                ?.latlng?.get(index - 1) ?: 0.0
                        val lng =
                            response?.trip?.get(0)?.legList?.leg?.get(0)?.gisRoute?.polyLineGis?.polyLineDesc?.get(
                                0
                            )?.latlng?.get(index - 2) ?: 0.0
                        val latLng = LatLng(lat, lng)
                        latLngList.add(latLng)
                    }
                } else {
                    // Each odd index closes a pair: at index 1 the current value dub is the
                    // latitude and latlng[0] the longitude.
                    if ((index) % 2 != 0) {
                        val lng =
                            response?.trip?.get(0)?.legList?.leg?.get(0)?.gisRoute?.polyLineGis?.polyLineDesc?.get(
                                0
                            )?.latlng?.get(index - 1)
                        val latLng = LatLng(dub, lng ?: 0.0)
                        latLngList.add(latLng)
                    }
                }
            }
            // Nothing is drawn when no points were built; KISS legs use the car colour, BIKE legs
            // a bike or scooter colour, and every other type grey.
            if (latLngList.isNotEmpty()) {
                if (item.type == "KISS") {
                    activity.tripItem?.legList?.leg?.get(activity.count)?.seg =
                        response?.trip?.get(0)?.legList?.leg?.get(0)?.gisRoute?.seg
                    GoogleMapUtils.drawRouteOnMapWithDashedLine(
                        activity,
                        map,
                        latLngList,
                        ContextCompat.getColor(activity, R.color.color_car)
                    )
                } else if (item.type == "BIKE") {
                    activity.tripItem?.legList?.leg?.get(activity.count)?.seg =
                        response?.trip?.get(0)?.legList?.leg?.get(0)?.gisRoute?.seg
                    val color =
                        if (activity.tripItem?.legList?.leg?.get(activity.count)?.product?.get(0)?.productIcon?.resIcon == "prod_scooter")
                            Color.parseColor(
                                activity.tripItem?.legList?.leg?.get(activity.count)?.product?.get(
                                    0
                                )?.productIcon?.backgroundColor?.color
                            )
                        else
                            ContextCompat.getColor(activity, R.color.color_bike)

                    GoogleMapUtils.drawRouteOnMapWithDashedLine(
                        activity,
                        map,
                        latLngList,
                        color
                    )
                } else {
                    activity.tripItem?.legList?.leg?.get(activity.count)?.seg =
                        response?.trip?.get(0)?.legList?.leg?.get(0)?.gisRoute?.seg
                    GoogleMapUtils.drawRouteOnMapWithDashedLine(
                        activity,
                        map,
                        latLngList,
                        ContextCompat.getColor(activity, R.color.colorTripGrey)
                    )
                }
            }

            // This runs even when no points were drawn, so the current leg gets the response's seg
            // either way.
            activity.tripItem?.legList?.leg?.get(activity.count)?.seg =
                response?.trip?.get(0)?.legList?.leg?.get(0)?.gisRoute?.seg
            // With no leg list the size falls back to 1, so count 0 is treated as the last leg.
            if (activity.count == (activity.tripItem?.legList?.leg?.size ?: 1) - 1) {
                activity.setBottomStepDetailsAdapter()
                activity.loadingDialog?.setLoading(false, activity)
            } else {
                // Leg fetches run one after another, since the next request starts only once this
                // response is handled; when map is null none of this runs and count stays
                // unchanged.
                activity.count++
                val item = activity.tripItem?.legList?.leg?.get(activity.count)
                activity.getLocationsPath(item, map)
            }

        }
    }
}
