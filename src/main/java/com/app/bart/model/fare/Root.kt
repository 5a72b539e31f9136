/*
 * Payload under the "root" key, holding origin and destination strings, the trip fare, the fare
 * list, the uri and "sched_num". Every field is nullable, so callers must null-check before
 * reading.
 */
package com.app.bart.model.fare

import com.google.gson.annotations.SerializedName

data class Root(
    @SerializedName("trip")
    val trip: Trip? = null,
    @SerializedName("origin")
    val origin: String? = null,
    @SerializedName("destination")
    val destination: String? = null,
    @SerializedName("uri")
    val uri: Uri? = null,
    @SerializedName("fares")
    val fares: Fares? = null,
    @SerializedName("sched_num")
    val schedNum: String? = null,
)
