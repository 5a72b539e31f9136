/*
 * Pairs a status with opening and closing times. carpoolData nests another StatusParking of the
 * same shape.
 */
package com.app.bart.model.parking

data class StatusParking(
    val status: String,
    val openingTime: String,
    val closingTime: String,
    var carpoolData: StatusParking? = null,
    var userCarpoolData: UserCarpoolResponse? = null
)
