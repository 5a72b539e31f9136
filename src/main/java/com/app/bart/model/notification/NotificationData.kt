/*
 * Parcelable holder pairing a setting type string and optional name with a mutable item list;
 * isExpand starts false.
 */
package com.app.bart.model.notification

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NotificationData(
    var notificationSettingType : String,
    val settingName : String?,
    var settingData: MutableList<ServiceAdvisoryItem>?,
    var isExpand: Boolean = false
): Parcelable
