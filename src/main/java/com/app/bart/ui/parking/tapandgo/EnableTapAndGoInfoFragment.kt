/*
 * Shows an untitled dialog that introduces Tap and Go. From it the user either opens
 * AccountsTapAndGoFragment on top or closes this dialog. Click listeners are attached in onResume,
 * once the view exists. While its view is alive, the dialog also watches the app-wide
 * BartApp.backLiveData and closes itself when an event of type "updateLogin3" arrives.
 */
package com.app.bart.ui.parking.tapandgo

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.app.bart.BartApp
import com.app.bart.R

class EnableTapAndGoInfoFragment : DialogFragment(), View.OnClickListener {

    companion object {
        /**
         * The fragment gets an empty Bundle as its arguments, so the "REFILL_AMT" lookup in
         * onClick returns its default "25.00" unless a caller replaces the arguments.
         */
        fun start(): DialogFragment {
            val fragment = EnableTapAndGoInfoFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestWindowFeature has to run before the dialog's content view is set, and that
        // happens after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Observing with viewLifecycleOwner stops the subscription when this view is destroyed and
        // starts a new one with each new view. dismissAllowingStateLoss still dismisses if the
        // event arrives after the state has been saved.
        BartApp.backLiveData.observe(viewLifecycleOwner, Observer {
            if (it.type == "updateLogin3") {
                dismissAllowingStateLoss()
            }
        })
        return inflater.inflate(R.layout.layout_enable_tap_go_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, and each call replaces the same three listeners, so they do
        // not pile up. The view is already created here, so view!! holds.
        setListener()
    }

    private fun setListener() {
        view!!.findViewById<TextView>(R.id.tvSubmit).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSubmit -> {
                AccountsTapAndGoFragment().apply {
                    // The this@ label is needed because, inside apply, a bare arguments would
                    // refer to the new fragment. For example, an empty Bundle forwards "25.00".
                    arguments = bundleOf("REFILL_AMT" to this@EnableTapAndGoInfoFragment.arguments?.getString("REFILL_AMT", "25.00"))
                }.also { destinationDialogFragment ->
                    activity?.supportFragmentManager?.let {
                        destinationDialogFragment.show(it, AccountsTapAndGoFragment::class.java.name)
                    }
                }
            }
            R.id.tvCancel -> {
                dismissAllowingStateLoss()
            }
        }
    }

}
