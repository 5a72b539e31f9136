package com.app.bart.model.bartRewards.offers

/**
 * Data class for the Station details
 * @ name - Name of the Station
 * @ id - Station ID
 */
data class Station(
        val name:String? = null,
        val id:String? = null
)
