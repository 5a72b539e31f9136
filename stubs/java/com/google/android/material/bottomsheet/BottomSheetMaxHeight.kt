// Stand-in for BottomSheetBehavior.maxHeight, which the material library has from version 1.7 on:
// the newest version whose resources Debian's aapt compiles here is 1.4.0. It keeps the value for
// each behaviour and caps the height of the sheet the behaviour has laid out.
package com.google.android.material.bottomsheet

import android.view.View
import java.util.WeakHashMap

private val maxHeights = WeakHashMap<BottomSheetBehavior<*>, Int>()

var <V : View> BottomSheetBehavior<V>.maxHeight: Int
    get() = maxHeights[this] ?: -1
    set(value) {
        maxHeights[this] = value
        // A sheet not yet laid out, or laid out again later, keeps its own height here, while the
        // library applies maxHeight each time it measures the sheet.
        val sheet = viewRef?.get() ?: return
        if (value > 0 && sheet.height > value) {
            sheet.layoutParams = sheet.layoutParams.apply { height = value }
        }
    }
