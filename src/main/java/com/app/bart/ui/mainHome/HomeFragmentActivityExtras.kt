package com.app.bart.ui.mainHome

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

/**
 * Supplies creation extras for an activity-scoped view model; an explicit producer wins when it
 * returns non-null.
 */
internal class HomeFragmentActivityExtras(private val extrasProducer: (() -> CreationExtras?)?, private val fragment: Fragment) : Lambda<CreationExtras>(0), Function0<CreationExtras> {
    public override fun invoke(): CreationExtras {
        var extras: CreationExtras? = extrasProducer?.invoke()
        // Fall back to the activity's extras when no producer is given or it yields nothing
        if (extras == null) {
            // Throws IllegalStateException if the fragment is not attached to an activity.
            extras = fragment.requireActivity().defaultViewModelCreationExtras
        }
        return extras
    }
}
