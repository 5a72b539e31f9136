/*
 * Describes one stop of a train, read by Gson from keys that keep their @ prefix; every value
 * stays a string.
 */
package com.app.bart.model.scheduleRoute

import com.google.gson.annotations.SerializedName

data class StopItem(
    @SerializedName("@station") val station: String? = null,
    @SerializedName("@level") val level: String? = null,
    @SerializedName("@load") val load: String? = null,
    @SerializedName("@bikeflag") val bikeflag: String? = null,
    @SerializedName("@origTime") val origTime: String? = null,
    @SerializedName("routeName") var routeName: String? = null
)
