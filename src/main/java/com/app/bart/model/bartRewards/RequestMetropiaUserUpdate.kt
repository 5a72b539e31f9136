/*
 * Holds four required strings that Gson serializes under the JSON keys named in each
 * SerializedName annotation.
 */
package com.app.bart.model.bartRewards

import com.google.gson.annotations.SerializedName

data class RequestMetropiaUserUpdate(

    @SerializedName("first_name") val  firstName : String,

    @SerializedName("last_name") val  lastName : String,

    @SerializedName("cid") val  cid : String,

    @SerializedName("email") val   email:String
)
