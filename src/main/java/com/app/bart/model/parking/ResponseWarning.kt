/*
 * Holds one parking violation record as Gson reads it from JSON. Each property is bound to a
 * snake_case key by its SerializedName annotation, so Kotlin names can be renamed freely, but the
 * annotated strings must match the incoming keys exactly.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

/**
 * Every parameter is nullable and defaults to null, so a key missing from the JSON leaves its
 * property null. Since all parameters have defaults, Kotlin also generates a no-argument
 * constructor. Amounts and timestamps stay raw strings that callers must parse. Station code,
 * stall number and the fare-gate minute allowance are read as integers.
 */
data class ResponseWarning(

    @SerializedName("user_carpool_id_payee") val userCarpoolIdPayee: String? = null,
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("passenger_gate_entered_time") val passengerGateEnteredTime: String? = null,
    @SerializedName("carpool_id") val carpoolId: String? = null,
    @SerializedName("carpool_timestamp") val carpoolTimestamp: String? = null,
    @SerializedName("station_code") val stationCode: Int? = null,
    @SerializedName("sso_id") val ssoId: String? = null,
    @SerializedName("payee_gate_entered_time") val payeeGateEnteredTime: String? = null,
    @SerializedName("minutes_allowed_to_enter_fare_gate") val minutesAllowedToEnterFareGate: Int? = null,
    @SerializedName("sso_id_payee") val ssoIdPayee: String? = null,
    @SerializedName("transation_timestamp") val transationTimestamp: String? = null,
    @SerializedName("update_time") val updateTime: String? = null,
    @SerializedName("user_carpool_id_passenger") val userCarpoolIdPassenger: String? = null,
    @SerializedName("violation_date") val violationDate: String? = null,
    @SerializedName("station_name") val stationName: String? = null,
    @SerializedName("stall_number") val stallNumber: Int? = null,
    @SerializedName("transaction_id") val transactionId: String? = null,
    @SerializedName("sso_id_passenger") val ssoIdPassenger: String? = null,
    @SerializedName("amount") val amount: String? = null,
    @SerializedName("payment_status") val paymentStatus: String? = null,
    @SerializedName("violation_status") val violationStatus: String? = null,
    @SerializedName("program_type") val programType: String? = null,
    @SerializedName("violation_id") val violationId: String? = null,
    @SerializedName("violation_type") val violationType: String? = null,
    @SerializedName("updated_by") val updatedBy: String? = null,
    @SerializedName("order_id") val orderId: String? = null
)
