/*
 * Holds a start, end and Int points, each nullable and null by default.
 */
package com.app.bart.model.bartRewards.offers

data class EalrlyOrLateData(
    val start: String? = null,
    val end: String? = null,
    val points: Int? = null
)
