/*
 * Wraps vehicle details under the key vehicle_information, starting with a default-constructed
 * VechileInfoForLicence.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

data class RequestLicencePlateAdd(
    @SerializedName("vehicle_information")
    var licensePlate: VechileInfoForLicence? = VechileInfoForLicence()
)
