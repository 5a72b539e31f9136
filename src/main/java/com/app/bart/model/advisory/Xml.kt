/*
 * gson model for the xml declaration's version and encoding attributes, both as strings
 */
package com.app.bart.model.advisory

import com.google.gson.annotations.SerializedName

data class Xml(

	@field:SerializedName("@version")
	val version: String? = null,

	@field:SerializedName("@encoding")
	val encoding: String? = null
)
