/*
 * Trip-level fare as a string plus its optional discount; absent keys stay null.
 */
package com.app.bart.model.fare

import com.google.gson.annotations.SerializedName

data class Trip(
    @SerializedName("fare")
    val fare: String? = null,
    @SerializedName("discount")
    val discount: Discount? = null,

)
