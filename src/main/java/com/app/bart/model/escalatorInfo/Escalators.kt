/*
 * Holds escalator and elevator entry lists, each starting empty so callers can iterate without
 * null checks.
 */
package com.app.bart.model.escalatorInfo

import com.google.gson.annotations.SerializedName

data class Escalators(

    @SerializedName("escalator")
    val escalator: ArrayList<EscalatorItem> = arrayListOf(),

    @SerializedName("elevator")
    val elevator: ArrayList<EscalatorItem> = arrayListOf(),
)
