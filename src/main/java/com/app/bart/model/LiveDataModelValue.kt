/*
 * Pairs a type with a nullable flag defaulting to false and an optional InnerModelValue.
 */
package com.app.bart.model

data class LiveDataModelValue(
    var type:String,
    var value:Boolean?=false,
    var innerData: InnerModelValue?= null
)
