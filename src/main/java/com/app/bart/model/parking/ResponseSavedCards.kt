/*
 * Gson fills ResponseSavedCards from the saved-cards response, matching each JSON key through its
 * @SerializedName annotation; the key vehicle_information lands in licensePlate, so search by key
 * rather than by property name.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor; a key missing from the
 * JSON keeps its empty list, false or null.
 */
data class ResponseSavedCards(

    @SerializedName("payment_tokens")
    val paymentTokens: ArrayList<SavedCard> = arrayListOf(),

    @SerializedName("pending_permit_migration")
    val pendingPermitMigration: Boolean = false,

    @SerializedName("phone_number")
    val phoneNumber: String? = null,

    @SerializedName("tap_and_go_subscriber_status")
    val tapAndGoSubscriberStatus: String? = null,

    @SerializedName("tap_and_go_purchases_enabled")
    val tapAndGoPurchasesEnabled: Boolean? = null,

    @SerializedName("purses")
    val purses: ArrayList<ResponsePurseBalance> = arrayListOf(),

    @SerializedName("tap_and_go_parking")
    val tapAndGoParking: TapAndGoParking? = null,

    @SerializedName("vehicle_information")
    val licensePlate: VechileInfoForLicence? = null,

    @SerializedName("account_deactivate_request")
    val accountDeactivateRequest: AccountDeactivateRequestModel? = null

)
