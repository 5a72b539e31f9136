package com.app.bart.model.bartRewards.offers

/**
 * Data class for a survey response option
 * @ text - Text of the response
 * @ value - Value of the response
 */
data class ResponsesItem(
        val text:String? = null,
        val value:Int? = null
)
