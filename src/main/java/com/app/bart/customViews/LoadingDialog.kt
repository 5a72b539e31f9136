/*
 * Wraps a non-cancelable, untitled Dialog holding the loading layout, shown or hidden through
 * setLoading.
 */
package com.app.bart.customViews

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import com.app.bart.R

class LoadingDialog {

    private lateinit var dialog: Dialog

    constructor() {}
    constructor(context: Context) {
        dialog = Dialog(context, R.style.LoadingDialog)
        val dialogView = View.inflate(context, R.layout.layout_loading_dialog, null)
        dialog.setCancelable(false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogView)
    }

    private fun show() {
        // The isShowing check keeps repeated setLoading(true) calls from showing the dialog again.
        if (!dialog.isShowing()) {
            dialog.show()
        }
    }

    private fun dismiss() {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setLoading(isLoading: Boolean, activity: Activity?) {
        // A null or finishing activity makes the call do nothing, leaving the dialog as it was.
        if (activity != null && !activity.isFinishing()) {
            if (isLoading) {
                show()
            } else {
                dismiss()
            }
        }
    }

}
