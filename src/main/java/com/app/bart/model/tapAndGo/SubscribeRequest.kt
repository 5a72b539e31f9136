/*
 * Request payload with one nullable tap_and_go_parking string, null by default.
 */
package com.app.bart.model.tapAndGo

data class SubscribeRequest(
    val tap_and_go_parking: String? = null
)
