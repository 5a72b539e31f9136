/*
 * Wraps the schedule date string and the Station payload found under the response's root key.
 */
package com.app.bart.model.scheduleStation

import com.google.gson.annotations.SerializedName

data class Root(
    @SerializedName("date")
    val date: String? = null,
    @SerializedName("station")
    val station: Station? = null
)
