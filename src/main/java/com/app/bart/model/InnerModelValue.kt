/*
 * Pairs a type string with a required, mutable boolean value.
 */
package com.app.bart.model

data class InnerModelValue(
    var type:String,
    var value:Boolean
)
