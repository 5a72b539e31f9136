/*
 * A list of parsed fare entries plus a "@level" string; both the list and its elements may be
 * null.
 */
package com.app.bart.model.fare

import com.google.gson.annotations.SerializedName

data class Fares(
    @SerializedName("fare")
    val fare: List<FareItem?>? = null,
    @SerializedName("@level")
    val level: String? = null,
)
