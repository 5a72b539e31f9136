/*
 * Gson maps the keys availMsg and isAvail here; either stays null when it is absent.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

data class ResponseStallLimit(

    @SerializedName("availMsg")
    val availMsg: String? = null,

    @SerializedName("isAvail")
    val isAvail: Boolean? = null
)
