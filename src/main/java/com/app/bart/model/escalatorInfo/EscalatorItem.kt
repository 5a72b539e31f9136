/*
 * A Gson model for one equipment entry, with each field mapped from the matching JSON key. Nested
 * objects such as Eetype and Eedirection carry their own text fields. Latitude and longitude are
 * kept as strings, so callers parse them themselves.
 */
package com.app.bart.model.escalatorInfo

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a null default, so Kotlin also generates a no-argument constructor, and any
 * missing key leaves its field null.
 */
data class EscalatorItem(

    @SerializedName("reason")
    val reason: String? = null,

    @SerializedName("eetype")
    val eetype: Eetype? = null,

    @SerializedName("latitude")
    val latitude: String? = null,

    @SerializedName("eedirection")
    val eedirection: Eedirection? = null,

    @SerializedName("estuptime")
    val estuptime: String? = null,

    @SerializedName("downtime")
    val downtime: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("location")
    val location: Location? = null,

    @SerializedName("patrondesc")
    val patrondesc: Patrondesc? = null,

    @SerializedName("abbr")
    val abbr: String? = null,

    @SerializedName("serviceto")
    val serviceto: Serviceto? = null,

    @SerializedName("equipmenttype")
    val equipmenttype: String? = null,

    @SerializedName("longitude")
    val longitude: String? = null
)
