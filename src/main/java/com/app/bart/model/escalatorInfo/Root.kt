/*
 * Root of the payload: date and time strings, an attribute id, a message, a URI and two equipment
 * groups, all nullable.
 */
package com.app.bart.model.escalatorInfo

import com.google.gson.annotations.SerializedName

/**
 * The escalators and elevators keys share the Escalators type, so each group can hold both lists.
 */
data class Root(
    @SerializedName("date")
    val date: String? = null,
    @SerializedName("@id")
    val id: String? = null,
    @SerializedName("time")
    val time: String? = null,
    @SerializedName("escalators")
    val escalators: Escalators? = null,

    @SerializedName("elevators")
    val elevators: Escalators? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("uri")
    val uri: Uri? = null,
)
