/*
 * Gson fills ResponseTransactionHistory from the transaction-history reply; @field: puts each
 * annotation on the backing field that Gson reads, and total, limit and skipped stay strings.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

data class ResponseTransactionHistory(

	@field:SerializedName("total")
	val total: String? = null,

	@field:SerializedName("data")
	val data: ArrayList<HistoryDataItem>? = null,

	@field:SerializedName("limit")
	val limit: String? = null,

	@field:SerializedName("status")
	val status: String? = null,

	@field:SerializedName("skipped")
	val skipped: String? = null
)
