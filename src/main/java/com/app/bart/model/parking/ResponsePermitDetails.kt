/*
 * Groups a permit and its reservations, both ResponsePermitReservation, from one Gson-parsed
 * response.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ResponsePermitDetails(
    @SerializedName("reservations")
    val reservations: ArrayList<ResponsePermitReservation>,
    @SerializedName("permit")
    val permitData: ResponsePermitReservation
)
