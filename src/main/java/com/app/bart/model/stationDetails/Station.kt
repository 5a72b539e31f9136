/*
 * Gson model of one station's details, keyed by the JSON names in each SerializedName. Every
 * property is nullable with a null default, so keys missing from the response leave null rather
 * than failing the parse. Keys beginning with "@" hold flag values that are read as plain strings.
 */
package com.app.bart.model.stationDetails

import com.google.gson.annotations.SerializedName

/**
 * The route and platform fields are typed Any?, so Gson builds generic maps, lists or primitives
 * from whatever shape arrives, and callers must check the type before use. The coordinates stay
 * strings and are var, so they can be replaced after parsing.
 */
data class Station(
        @SerializedName("parking")
        val parking: Parking? = null,
        @SerializedName("@bike_flag")
        val bikeFlag: String? = null,
        @SerializedName("car_share")
        val carShare: CarShare? = null,
        @SerializedName("destinations")
        val destinations: Destinations? = null,
        @SerializedName("@bike_station_flag")
        val bikeStationFlag: String? = null,
        @SerializedName("@locker_flag")
        val lockerFlag: String? = null,
        @SerializedName("lockers")
        val lockers: Lockers? = null,
        @SerializedName("entering")
        val entering: Entering? = null,
        @SerializedName("@parking_flag")
        val parkingFlag: String? = null,
        @SerializedName("fill_time")
        val fillTime: FillTime? = null,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("gtfs_latitude")
        var gtfs_latitude: String? = null,
        @SerializedName("gtfs_longitude")
        var gtfs_longitude: String? = null,
        @SerializedName("abbr")
        val abbr: String? = null,
        @SerializedName("exiting")
        val exiting: Exiting? = null,
        @SerializedName("bike_station_text")
        val bikeStationText: BikeStationText? = null,
        @SerializedName("transit_info")
        val transitInfo: TransitInfo? = null,
        @SerializedName("south_routes")
        val southRoutes: Any? = null,
        @SerializedName("north_routes")
        val northRoutes: Any? = null,
        @SerializedName("south_platforms")
        val southPlatforms: Any? = null,
        @SerializedName("north_platforms")
        val northPlatforms: Any? = null
)
