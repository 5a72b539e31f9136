/*
 * One parsed fare entry whose values stay strings; only doubleAmount is a var, so it can be
 * reassigned after parsing.
 */
package com.app.bart.model.fare

import com.google.gson.annotations.SerializedName

data class FareItem(
    @SerializedName("@amount")
    val amount: String? = null,
    @SerializedName("@doubleAmount")
    var doubleAmount: String? = null,
    @SerializedName("@name")
    val name: String? = null,
)
