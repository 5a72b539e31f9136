/*
 * Holds one history entry; every field is nullable and defaults to null, so any may be absent.
 */
package com.app.bart.model.bartRewards.history

data class History(
    val thumbnail: String? = null,
    val detail: String? = null,
    val title: String? = null,
    val points: Long? = null,
    val type: String? = null,
    val timestamp: String? = null,
    val description: String? = null

)
