/*
 * Shows a summary of a station's monthly permit waiting list (name, permit fee and notification
 * email) and submits the join request through PaymentProcessViewModel. The add button builds a
 * RequestJoinWaitingList and calls joinWaitingList. Results arrive on joinWaitingListLiveData,
 * which setJoinWaitListObserver maps to the loading dialog, toasts, an error alert or a token
 * renewal. On success it swaps this screen for JoinWaitListSuccessDialogFragment. The view model
 * must exist before the observer is registered, which is the order onViewCreated follows.
 */
package com.app.bart.ui.parking.parkingFillDetails.monthlyPermit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.parking.RequestJoinWaitingList
import com.app.bart.model.station.StationResponse
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModel
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModelFactory
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.utils.DateUtils
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.auth0.android.result.UserProfile
import com.google.android.material.button.MaterialButton
import com.google.gson.JsonObject

import org.json.JSONObject

class JoinWaitListSummaryDialogFragment : Fragment(), UpdateMetaInfo.OnUpdateSuccessListener {

    private lateinit var viewModel: PaymentProcessViewModel
    /**
     * Created in onViewCreated; every observer branch except token renewal toggles it.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_join_wait_list_summary, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingDialog = LoadingDialog(requireContext())
        val factory: PaymentProcessViewModelFactory = InjectorUtils.providePaymentProcessViewModelFactory()
        // Scoped to this fragment, so the view model and its LiveData survive view recreation but
        // not the fragment itself.
        viewModel = ViewModelProvider(this, factory).get(PaymentProcessViewModel::class.java)
        val station = arguments?.getParcelable<StationResponse>("stationData")
        requireView().findViewById<TextView>(R.id.tvStationName).text = station?.name
        // Shows the fee with a leading dollar sign, so a permit_fee of 50 reads "$50".
        requireView().findViewById<TextView>(R.id.tvCost).text = "$${station?.permit_fee}"
        val profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        requireView().findViewById<TextView>(R.id.tvEmailForNotified).text = profile?.email
        requireView().findViewById<MaterialButton>(R.id.tvAddMeToWaitList).setOnClickListener {
            val requestObject = RequestJoinWaitingList()
            // The station code is sent as text, so 12 becomes "12"; without a station it stays
            // null.
            requestObject.station_code = station?.let { it.station_code.toString() }
            requestObject.email = profile?.email
            // A missing profile id is passed as an empty string rather than null.
            viewModel.joinWaitingList(profile?.id ?: "", requestObject)
        }
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        setJoinWaitListObserver()
    }

    private fun setJoinWaitListObserver() {
        // Observing with viewLifecycleOwner detaches the observer when the view is destroyed, so a
        // recreated view does not stack duplicate observers on the same LiveData.
        viewModel.joinWaitingListLiveData.observe(viewLifecycleOwner) { response ->
            // Status codes: 1 success, 2 loading, 3 error with body, 4 no connection, 5 token expired, 6 hide loading only
            when (response?.status) {
                1 -> {
                    if (activity != null) {
                        loadingDialog?.setLoading(false, requireActivity())
                    }
                    val data = response?.data as? JsonObject
                    // Calling toString on a nullable Int yields "null" when the data or its
                    // position field is absent; a position of 7 becomes "7".
                    val position = (data?.get("position")?.asInt).toString()
                    val expiry = data?.get("expiration_date")?.asString
                    val summaryDialogFragment = JoinWaitListSuccessDialogFragment()
                    val bundle = Bundle()
                    bundle.putParcelable("stationData", arguments?.getParcelable<StationResponse>("stationData"))
                    bundle.putString("position", position)
                    // Reformats the server date from yyyy-MM-dd to the month-name pattern MMM dd,
                    // yyyy before passing it on; a missing date is passed in as an empty string.
                    bundle.putString("expiry", DateUtils.getFormattedDateForPermitData(expiry ?: "", "yyyy-MM-dd", "MMM dd, yyyy"))
                    summaryDialogFragment.arguments = bundle
                    // Pops this screen's back stack entry where it was added with one, then
                    // replaces android.R.id.content, the activity root, so the success screen
                    // covers this one; allowing state loss lets the commit run even after state
                    // has been saved.
                    activity?.supportFragmentManager?.popBackStack()
                    activity?.supportFragmentManager?.beginTransaction()?.replace(android.R.id.content, summaryDialogFragment)?.commitAllowingStateLoss()
                }
                2 -> {
                    if (activity != null) {
                        loadingDialog?.setLoading(true, requireActivity())
                    }
                }
                3 -> {
                    if (activity != null) {
                        loadingDialog?.setLoading(false, requireActivity())
                    }
                    // For this status the payload is the raw error body as a string, which
                    // showAlert then parses for a detail message.
                    showAlert(response?.data as String)
                }
                4 -> {
                    if (activity != null) {
                        loadingDialog?.setLoading(false, requireActivity())
                    }
                    Toast.makeText(context, getString(R.string.error_cannot_connect), Toast.LENGTH_LONG).show()
                }
                6 -> {
                    if (activity != null) {
                        loadingDialog?.setLoading(false, requireActivity())
                    }
                }
                5 -> if (context != null) {
                    // Registering this fragment first lets UpdateMetaInfo report the renewal
                    // outcome through the two callbacks below; the loading dialog is left as it
                    // is.
                    UpdateMetaInfo.setUpdateSuccessListener(this)
                    UpdateMetaInfo.renewToken(activity, false, response?.data)
                }
                else -> {
                    if (activity != null) {
                        loadingDialog?.setLoading(false, requireActivity())
                    }
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onUpdateSuccess(data: Any?) {}

    override fun onUpdateFailure() {}

    /**
     * Turns an error body into alert text. A JSON body with a "detail" field shows that field, and
     * other JSON shows the generic server error. A body that fails to parse is shown unchanged,
     * and with isLimitStalls set it is used without parsing at all. The text goes to an
     * AlertPaymentMethods dialog under the "error" key, the counterpart of the "success" key used
     * by the success screen.
     */
    private fun showAlert(jsonErrorBody: String, isLimitStalls: Boolean = false) {
        var error = jsonErrorBody
        try {
            if (!isLimitStalls) {
                val jsonObject = JSONObject(jsonErrorBody)
                error = if (jsonObject.has("detail")) {
                    jsonObject.getString("detail")
                } else {
                    getString(R.string.server_error)
                }
            }
        } catch (e: Exception) {
        }
        val errorFragment = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", error)
        errorFragment.arguments = bundle
        activity?.supportFragmentManager?.let { errorFragment.show(it, AlertPaymentMethods::class.java.canonicalName) }
    }
}
