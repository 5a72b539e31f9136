/*
 * Holds the parsed root object; each field defaults to null, so any key missing from the JSON
 * stays null.
 */
package com.app.bart.model.scheduleRoute

import com.google.gson.annotations.SerializedName

data class Root(
    @SerializedName("date") val date: String? = null,
    @SerializedName("route") val route: Route? = null,
    @SerializedName("uri") val uri: Uri? = null,
    @SerializedName("sched_num") val schedNum: String? = null
)
