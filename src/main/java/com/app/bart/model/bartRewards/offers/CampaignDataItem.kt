/*
 * Describes one campaign entry; every field, including start, end and Long points, is nullable and
 * defaults to null.
 */
package com.app.bart.model.bartRewards.offers

data class CampaignDataItem(
    val thumbnail: String? = null,
    val detail: String? = null,
    val description: String? = null,
    val title: String? = null,
    val points: Long? = null,
    val start: String? = null,
    val end: String? = null


)
