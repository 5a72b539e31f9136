/*
 * A Gson model whose single text field is read from the JSON key "#cdata-section".
 */
package com.app.bart.model.escalatorInfo

import com.google.gson.annotations.SerializedName

data class Eedirection(

    @SerializedName("#cdata-section")
    val cdataSection: String? = null
)
