/*
 * Pairs a points count with a value, both required non-null Long fields.
 */
package com.app.bart.model.bartRewards.offers

data class PointValues(
    val points: Long,
    val value: Long
)
