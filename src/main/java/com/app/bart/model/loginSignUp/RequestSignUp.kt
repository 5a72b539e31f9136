/*
 * Sign-up request combining credentials, connection and user metadata, with app_metadata
 * defaulting to AppMetaData().
 */
package com.app.bart.model.loginSignUp

data class RequestSignUp(
    val client_id: String,
    val email: String,
    val password: String,
    val connection: String,
    val user_metadata: UserExtraInfo,
    var app_metadata: AppMetaData? = AppMetaData()
)
