/*
 * Confirmation dialog shown after a successful redemption. It builds a plain Dialog under a theme
 * wrapper and inflates the success layout. Its close button posts change markers to two app-wide
 * LiveData objects, then dismisses itself and finishes the host activity.
 */
package com.app.bart.ui.myBart.tripRewards

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.app.bart.BartApp
import com.app.bart.R

class RedeemSuccessDialogFragment: DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(ContextThemeWrapper(activity, R.style.Theme_Window_NoMinWidth), theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_redeem_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<TextView>(R.id.btnClose)?.setOnClickListener {
            // Setting these values notifies observers elsewhere that points and offers may need
            // reloading; assigning value requires the main thread, which click handlers run on.
            BartApp.pointsOfferChangeLiveData.value="pointsOfferChange"
            BartApp.pointsChangeLiveData.value = "pointsChange"
            dismissAllowingStateLoss()
            activity?.finish()
        }
    }

}
