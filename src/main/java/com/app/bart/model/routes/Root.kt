/*
 * Holds the routes element of a response; Gson leaves each field null when its key is absent.
 */
package com.app.bart.model.routes

import com.google.gson.annotations.SerializedName

data class Root(
    @SerializedName("routes") val routes: Routes? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("uri") val uri: Uri? = null,
    @SerializedName("sched_num") val schedNum: String? = null
)
