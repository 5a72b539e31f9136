package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Information about the purse balance if is need to replenish or not
 */
data class ResponsePurseBalance(

    @SerializedName("purse_id")
    val purseId : String?=null,

    @SerializedName("is_replenishment_required")
    val isReplenishmentRequired : Boolean?=null,

    @SerializedName("purse_replenishment_amount")
    val replenishmentAmount : String?=null,

    @SerializedName("computed_replenishment_amount")
    val replenishmentForPermitAmount : String?=null,

    @SerializedName("purse_balance")
    val purseBalance : String?=null

) : Serializable
