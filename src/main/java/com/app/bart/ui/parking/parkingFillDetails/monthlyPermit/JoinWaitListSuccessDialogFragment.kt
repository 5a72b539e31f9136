/*
 * Shows the confirmation screen after a user joins a station's permit waiting list. It fills in
 * the station name, queue position and expiry message from its arguments, and the email from the
 * stored profile. It then at once opens an AlertPaymentMethods dialog carrying a success message.
 * JoinWaitListSummaryDialogFragment supplies the parcelable "stationData" and the strings
 * "position" and "expiry", the expiry already formatted. Both the Okay button and the toolbar
 * navigation hand off to the activity's back handling.
 */
package com.app.bart.ui.parking.parkingFillDetails.monthlyPermit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.app.bart.R
import com.app.bart.model.station.StationResponse
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.utils.PrefsManager
import com.auth0.android.result.UserProfile

class JoinWaitListSuccessDialogFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_join_wait_list_success, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val station = arguments?.getParcelable<StationResponse>("stationData")
        requireView().findViewById<TextView>(R.id.tvStationName).text = station?.name
        // The position is prefixed with "#", so a passed "7" reads "#7"; the string is otherwise
        // used as given.
        requireView().findViewById<TextView>(R.id.tvWaitlistNumber).text = "#${arguments?.getString("position")}"
        requireView().findViewById<TextView>(R.id.tvWaitListExpiryMsg).text = getString(R.string.enrolled_in_waiting_list_s_, arguments?.getString("expiry"))
        val profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        requireView().findViewById<TextView>(R.id.tvEmailProfile).text = profile?.email
        requireView().findViewById<TextView>(R.id.tvOkay).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        openAlertSuccess()
    }

    /**
     * Called at the end of every onViewCreated, so the success alert appears again whenever this
     * view is recreated; nothing is shown while the fragment has no activity.
     */
    private fun openAlertSuccess() {
        val methoodsFragment = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("success", getString(R.string.successfull_joined_waiting_list))
        methoodsFragment.arguments = bundle
        activity?.supportFragmentManager?.let {
            methoodsFragment.show(it, AlertPaymentMethods::class.java.canonicalName)
        }
    }
}
