/*
 * Data-binding adapters: "isGone" shows a view only when the flag is false, and "isPay" picks the
 * pay-now or confirm-parking label.
 */
package com.app.bart.ui.parking

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.databinding.BindingAdapter
import com.app.bart.R

@BindingAdapter("isGone")
fun bindIsGone(view: View, isGone: Boolean) {
    view.isVisible = !isGone
}
@BindingAdapter("isPay")
fun bindIsPay(view: TextView, isPay: Boolean) {
    view.text = if (isPay)view.context.getString(R.string.pay_now) else view.context.getString(R.string.confirm_parking)
}
