/*
 * Purchase result: balance, amounts and timestamp as strings, replenishment flags, and ids.
 */
package com.app.bart.model.tapAndGo

data class PurchaseResponse(
    val current_balance: String,
    val id: Int,
    val is_holiday: Boolean,
    val is_replenishment_required: Boolean,
    val order_id: String,
    val payment_amount: String,
    val promotion_id: Any,
    val replenishment_error: String,
    val sent_for_enforcement: Any,
    val sso_id: String,
    val station_code: Int,
    val timestamp: String
)
