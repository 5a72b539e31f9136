/*
 * A Gson model that holds text taken from the JSON key "#cdata-section".
 */
package com.app.bart.model.escalatorInfo

import com.google.gson.annotations.SerializedName

data class Eetype(

    @SerializedName("#cdata-section")
    val cdataSection: String? = null
)
