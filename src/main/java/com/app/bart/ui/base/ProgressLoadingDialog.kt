/*
 * Wraps a full-screen, transparent, cancelable dialog around a progress bar from
 * dialog_progress_loading, tinted with colorPrimary. Callers show or hide it through toggle. When
 * it is registered as an observer on a lifecycle, release cancels it on ON_STOP, so it does not
 * stay open after the screen stops.
 */
package com.app.bart.ui.base

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.app.bart.R

class ProgressLoadingDialog(context: Context) : Dialog(context), LifecycleObserver {
    init {
        // Must run before setContentView, because a window feature can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(true)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_progress_loading)
        val lp = WindowManager.LayoutParams()
        // Starts from the window's current attributes so that only the size changes.
        lp.copyFrom(window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = lp
        findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable
            .setColorFilter(
                ContextCompat.getColor(context, R.color.colorPrimary),
                PorterDuff.Mode.MULTIPLY
            )
    }

    /**
     * Calls show only when the dialog is not already showing, so repeated true calls do nothing.
     * False cancels it, which also fires any cancel listener.
     */
    fun toggle(status: Boolean = true) {
        if (status) {
            if (!isShowing) show()
        } else cancel()
    }

    // Cancels the dialog when the observed lifecycle stops.
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun release() {
        cancel()
    }
}
