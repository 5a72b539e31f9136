/*
 * Shows the final confirmation screen of sign-up and marks step 3 as complete through the host's
 * progress listener. Its submit button posts five events in a row to the shared
 * BartApp.backLiveData and then goes back through the activity.
 */
package com.app.bart.ui.myBart.loginSignUp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.model.LiveDataModelValue

class SignUpSuccessFragment: Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_signup_success,container,false)
    }
    /**
     * Set by the host. If no listener has been set, the step-3 header update is skipped.
     */
    private var stepsProgressUpdate: StepsProgressUpdate?=null
    fun setListenerProgressUpdate(listener: StepsProgressUpdate?){
        stepsProgressUpdate=listener
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs every time the view is created, so a recreated view repeats the step-3 update.
        stepsProgressUpdate?.onProgressUpdate(3,100,getString(R.string.account_reg),getString(R.string.confirmation))

        // The values are set one after another on the main thread. Observers that are active at
        // that moment see each value, but an observer that becomes active later receives only the
        // last one, "broadCastGotoParking".
        view.findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            BartApp.backLiveData.value =
                LiveDataModelValue("updateLogin2", false)
            BartApp.backLiveData.value =
                LiveDataModelValue("updateLogin3", false)
            BartApp.backLiveData.value =
                LiveDataModelValue("updateLogin", false)
            BartApp.backLiveData.value =
                LiveDataModelValue("signUpDone", false)
            BartApp.backLiveData.value =
                LiveDataModelValue("broadCastGotoParking", false)

            // When hosted by SignUpActivity, this hides the keyboard and returns RESULT_OK to the
            // caller.
            activity?.onBackPressed()
        }
    }
}
