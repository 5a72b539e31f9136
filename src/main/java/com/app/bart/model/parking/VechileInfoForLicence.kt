/*
 * Wraps a mutable list of LicencePlateRequest entries, empty by default, under the JSON key
 * "license_plates".
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class VechileInfoForLicence(
    @SerializedName("license_plates")
    var licencePlates: ArrayList<LicencePlateRequest> = arrayListOf()
)
