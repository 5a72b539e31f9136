/*
 * Draws routes as solid or dashed polylines on a GoogleMap and moves the camera so a set of points
 * fits the screen. Both draw methods build the same 10-pixel geodesic line in the given color and
 * do nothing if the map is null; the dashed one only adds a repeating pattern.
 */
package com.app.bart.utils

import android.content.Context

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.PolylineOptions

object GoogleMapUtils {

    private val PATTERN_DASH_LENGTH_PX = 20
    private val PATTERN_GAP_LENGTH_PX = 20
    private val DASH: PatternItem = Dash(PATTERN_DASH_LENGTH_PX.toFloat())
    private val GAP: PatternItem = Gap(PATTERN_GAP_LENGTH_PX.toFloat())
    /**
     * The pattern starts with a 20-pixel gap followed by a 20-pixel dash, repeating along the
     * line.
     */
    private val PATTERN_POLYGON_ALPHA: List<PatternItem> = listOf(GAP, DASH)

    fun drawRouteOnMapWithColoredLine(
        context: Context,
        map: GoogleMap?,
        positions: List<LatLng>,
        color: Int
    ) {
        val options = PolylineOptions()
            .width(10f)
            .color(color)
            .geodesic(true)
        options.addAll(positions)
        map?.addPolyline(options)
    }

    fun drawRouteOnMapWithDashedLine(
        context: Context,
        map: GoogleMap?,
        positions: List<LatLng>,
        color: Int
    ) {
        val options = PolylineOptions()
            .width(10f)
            .color(color)
            .geodesic(true)
        options.addAll(positions)

        options.pattern(PATTERN_POLYGON_ALPHA)
        map?.addPolyline(options)
    }

    /**
     * Fits the bounds of all points into the full display size with padding of a tenth of the
     * width, e.g. 1080 pixels wide gives 108; an empty list makes builder.build() throw
     * IllegalStateException.
     */
    fun setZoom(map: GoogleMap?, context: Context, commonLatLngList: ArrayList<LatLng>) {
        val builder = LatLngBounds.Builder()
        for (commonLatLng in commonLatLngList) {
            builder.include(commonLatLng)
        }
        val width: Int = context.resources.displayMetrics.widthPixels
        val height: Int = context.resources.displayMetrics.heightPixels
        val padding = (width * 0.1).toInt()
        map?.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                builder.build(),
                width,
                height,
                padding
            )
        )
    }


}
