/*
 * Wraps the profile reply, exposing only its user_metadata object, which may be null.
 */
package com.app.bart.model.parking

import com.google.gson.annotations.SerializedName

data class ResponseProfile(
    @SerializedName("user_metadata")
    val userMetadata: UserMetadata? = null
)
