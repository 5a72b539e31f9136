/*
 * Wraps a list of reservation id strings, serialized as reservation_ids and empty by default.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class RequestDeletePermit (
    @SerializedName("reservation_ids")
    var reservationIds: ArrayList<String> = ArrayList()
)
