/*
 * Each call returns the host activity's ViewModelStore, so view models kept there are scoped to
 * the activity.
 */
package com.app.bart.ui.mainHome

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

internal class HomeFragmentActivityStore(private val fragment: Fragment) : Lambda<ViewModelStore>(0), Function0<ViewModelStore> {
    public override fun invoke(): ViewModelStore {
        // Throws IllegalStateException while the fragment is detached.
        val viewModelStore: ViewModelStore = fragment.requireActivity().viewModelStore
        return viewModelStore
    }
}
