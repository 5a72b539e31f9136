/*
 * gson model for the whole reply, holding the xml header and advisory root
 */
package com.app.bart.model.advisory

import com.google.gson.annotations.SerializedName

data class AdvisoryResponse(

	@field:SerializedName("?xml")
	val xml: Xml? = null,

	@field:SerializedName("root")
	val root: RootAdvisory? = null
)
