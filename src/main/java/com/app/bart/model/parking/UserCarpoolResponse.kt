/*
 * Gson model for a user's carpool record: creation and deactivation dates, status, identifiers,
 * and the allowed and used violation counts with their messages.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves its field
 * null.
 */
data class UserCarpoolResponse(
    @SerializedName("date_created")
    val dateCreated: String? = null,
    @SerializedName("date_deactivated")
    val dateDeactivated: String? = null,
    @SerializedName("maxViolationsAllowed")
    val maxViolationsAllowed: Int? = null,
    @SerializedName("violationsDone")
    val violationsDone: Int? = null,
    @SerializedName("violationMsg")
    val violationMsg: String? = null,
    @SerializedName("carpoolBlockedMsg")
    val carpoolBlockedMsg: String? = null,
    @SerializedName("user_carpool_id")
    val userCarpoolId: String? = null,
    @SerializedName("sso_id")
    val ssoId: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("recentViolationData")
    val recentViolationData: ResponseWarning? = null
)
