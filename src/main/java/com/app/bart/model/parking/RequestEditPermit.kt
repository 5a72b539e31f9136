/*
 * Carries one license plate id, serialized under the JSON key license_plate_id.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

data class RequestEditPermit(
    @SerializedName("license_plate_id")
    val licencePlateId: String
)
