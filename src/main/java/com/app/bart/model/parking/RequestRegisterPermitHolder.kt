/*
 * Carries saved payment methods and a waitlist id. Both the list and its entries may be null.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

data class RequestRegisterPermitHolder(
    @SerializedName("payment_methods")
    var paymentMethods: ArrayList<SavedCard?>? = null,

    @SerializedName("waitlist_id")
    var waitListId: String? = null
)
