/*
 * Wraps the cancel-preview reply, mapping its JSON comments field to refundFees.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

data class ResponsePreviewCancel(
    @SerializedName("comments")
    var refundFees: String? = null
)
