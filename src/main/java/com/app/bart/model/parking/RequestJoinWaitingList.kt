/*
 * Holds a station code, phone and email, each nullable and null unless set.
 */
package com.app.bart.model.parking

data class RequestJoinWaitingList (
    var station_code: String? = null,
    var phone: String? = null,
    var email: String? = null,
)
