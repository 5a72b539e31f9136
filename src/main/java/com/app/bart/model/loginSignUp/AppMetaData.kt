/*
 * Holds app metadata whose single field, source_ref, defaults to "bartapp".
 */
package com.app.bart.model.loginSignUp

data class AppMetaData(
    val source_ref: String = "bartapp"
)
