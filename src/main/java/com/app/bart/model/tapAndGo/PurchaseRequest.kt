/*
 * Request payload with one nullable station_code, null when not given.
 */
package com.app.bart.model.tapAndGo

data class PurchaseRequest(
    val station_code: Long? = null
)
