/*
 * One paid-parking record: amount, date and station name, all non-null strings.
 */
package com.app.bart.model.tapAndGo

data class TapAndGoPaidParking(
    val payment_amount: String,
    val payment_date: String,
    val station_name: String
)
