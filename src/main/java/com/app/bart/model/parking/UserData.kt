/*
 * Gson model that adds a user's purse id and balance to the same carpool fields
 * UserCarpoolResponse reads.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

/**
 * Some property names differ from their JSON keys, such as carpoolId for "user_carpool_id".
 * dateDeactivated is typed Any?, so Gson fills it with whatever JSON type arrives.
 */
data class UserData(
    @SerializedName("maxViolationsAllowed")
    val maxCarpoolViolationsAllowed: Int? = null,
    @SerializedName("purse_id")
    val purseId: String? = null,
    @SerializedName("violationsDone")
    val carpoolViolationsDone: Int? = null,
    @SerializedName("recentViolationData")
    val recentCarpoolViolationData: ResponseWarning? = null,
    @SerializedName("date_created")
    val dateCreated: String? = null,
    @SerializedName("date_deactivated")
    val dateDeactivated: Any? = null,
    @SerializedName("carpoolBlockedMsg")
    val carpoolBlockedMsg: String? = null,
    @SerializedName("user_carpool_id")
    val carpoolId: String? = null,
    @SerializedName("violationMsg")
    val violationMsg: String? = null,
    @SerializedName("purse_balance")
    val purseBalance: String? = null,
    @SerializedName("sso_id")
    val ssoId: String? = null,
    @SerializedName("status")
    val status: String? = null
)
