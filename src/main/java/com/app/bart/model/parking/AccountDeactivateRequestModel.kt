/*
 * Gson request body that carries only permits_cancelled_at, which is null unless supplied.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

data class AccountDeactivateRequestModel(
    @SerializedName("permits_cancelled_at")
    val permitsCancelledAt: String? = null
)
