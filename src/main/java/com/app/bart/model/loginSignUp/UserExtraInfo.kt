/*
 * Extra sign-up user details where only user_name is required. Names and mobile default to empty
 * strings, and preferences is a plain String.
 */
package com.app.bart.model.loginSignUp

data class UserExtraInfo(
    var user_name: String,
    var first_name: String = "",
    var last_name: String = "",
    var clipper_id: String? = null,
    var mobile: String = "",
    var preferences: String = "",
    var is_incentive_subscribed: Boolean? = null
)
