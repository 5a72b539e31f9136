/*
 * Describes one train and its list of stops; index and train ids stay strings and are not
 * converted to numbers.
 */
package com.app.bart.model.scheduleRoute

import com.google.gson.annotations.SerializedName

data class TrainItem(
    @SerializedName("@index") val index: String? = null,
    @SerializedName("stop") var stop: List<StopItem>? = null,
    @SerializedName("@trainId") val trainId: String? = null,
    @SerializedName("@trainIdx") val trainIdx: String? = null
)
