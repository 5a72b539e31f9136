/*
 * Wraps the list under the "route" key; it is null when that key is missing.
 */
package com.app.bart.model.routes

import com.google.gson.annotations.SerializedName

data class Routes(
    @SerializedName("route") val route: List<RouteItem>? = null
)
