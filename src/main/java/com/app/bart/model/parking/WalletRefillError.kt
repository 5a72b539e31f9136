/*
 * Holds a Gson-mapped wallet refill error with a refill date and a message, both nullable.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

data class WalletRefillError(
    @SerializedName("refill_date")
    val refillDate: String? = null,
    @SerializedName("message")
    val message: String? = null,

)
