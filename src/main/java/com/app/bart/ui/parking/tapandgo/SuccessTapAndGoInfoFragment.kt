/*
 * Shows an untitled dialog confirming Tap and Go. Its tvSubmit button and its toolbar navigation
 * icon both lead to one action. That action publishes a "tapandgo" event on BartApp.backLiveData,
 * sets BartApp.tabNGoSubcription, finishes the hosting activity and starts MainActivity with the
 * extra "TapnGoSubscribed" = true.
 */
package com.app.bart.ui.parking.tapandgo

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.model.LiveDataModelValue
import com.app.bart.ui.mainHome.MainActivity

class SuccessTapAndGoInfoFragment : DialogFragment(), View.OnClickListener {

    companion object {
        fun start(): DialogFragment {
            val fragment = SuccessTapAndGoInfoFragment()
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
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_success_tap_go_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        setListener()
    }

    private fun setListener() {
        view!!.findViewById<TextView>(R.id.tvSubmit).setOnClickListener(this)
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // The navigation icon simulates a tap on tvSubmit, so both ways out share exactly the
            // same onClick path.
            view!!.findViewById<TextView>(R.id.tvSubmit).performClick()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSubmit -> {
                // LiveData.value may only be set on the main thread. onClick already runs there,
                // so runOnUiThread runs the block at once, before the flag below is set.
                requireActivity().runOnUiThread {
                    BartApp.backLiveData.value = LiveDataModelValue("tapandgo", true)
                }
                BartApp.tabNGoSubcription = true
                // finish() only schedules the activity to close. The fragment is therefore still
                // attached when startActivity runs on the next lines, and activity is non-null
                // because requireActivity has just succeeded.
                activity?.finish()
                Intent(activity, MainActivity::class.java).also {
                    it.putExtra("TapnGoSubscribed", true)
                    startActivity(it)
                }
            }
        }
    }

}
