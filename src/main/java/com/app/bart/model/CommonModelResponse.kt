/*
 * Holds an optional status and detail, both null by default.
 */
package com.app.bart.model

class CommonModelResponse(
	val status: String? = null,

	val detail: String? = null,
)
