/*
 * Carries a parking payment request, serialized by Gson under the annotated keys. Every field is a
 * nullable string except isTapandGo, a non-null flag that defaults to false.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

data class RequestParkingPayment(
    @SerializedName("sso_id")
    var ssoId: String? = null,
    @SerializedName("payment_amount")
    var amount: String? = null,
    @SerializedName("payment_method_nonce")
    var nonce: String? = null,
    @SerializedName("payment_token_id")
    var paymentTokenId: String? = null,
    @SerializedName("device_data")
    var deviceData: String? = null,
    @SerializedName("isTapandGo")
    var isTapandGo: Boolean = false,
    @SerializedName("purse_id")
    var purseId: String? = null,
    @SerializedName("replenishment_amount")
    var replenishmentAmount: String? = null
)
