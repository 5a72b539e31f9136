/*
 * Wraps a single survey response string; it has no default, so the caller must always supply it.
 */
package com.app.bart.model.bartRewards.offers

data class RequestSurvey(
        val response:String)
