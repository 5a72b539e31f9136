package com.app.bart.ui.mainHome

import com.app.bart.BartApp
import com.app.bart.model.advisory.RootAdvisory
import kotlin.jvm.internal.Lambda

/**
 * Handles advisory data: empty string when any link in the chain, or the first entry, is missing.
 */
internal class MainActivityAdvisoryDataAction(private val mainActivity: MainActivity) : Lambda<Unit>(1), Function1<RootAdvisory?, Unit> {
    public override fun invoke(it: RootAdvisory?) {
        // Yields an empty string if bsa is an empty list, since firstOrNull() returns null.
        var message: String = it?.bsa?.firstOrNull()?.description?.cdataSection ?: ""
        message = message.toString()
        // Paused activity skips fragment updates, but the stored advisory is always refreshed.
        if (!mainActivity.activityPaused) {
            mainActivity.notifyFragments(message)
        }
        BartApp.Companion.serviceAdvisoryData = message
    }
}
