/*
 * Gson target that pairs an optional paid-parking payment with an optional wallet refill error.
 * Either field stays null when its key is absent.
 */
package com.app.bart.model.parking

import com.app.bart.model.tapAndGo.TapAndGoPaidParking
import com.google.gson.annotations.SerializedName

data class TapAndGoParking(
    @SerializedName("payment")
    val payment: TapAndGoPaidParking? = null,
    @SerializedName("wallet_refill_error")
    val walletRefillError: WalletRefillError? = null,
)
