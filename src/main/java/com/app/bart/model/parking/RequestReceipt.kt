/*
 * Wraps one non-null order id, serialized under the key order_id.
 */
package com.app.bart.model.parking

data class RequestReceipt(
    val order_id: String
)
