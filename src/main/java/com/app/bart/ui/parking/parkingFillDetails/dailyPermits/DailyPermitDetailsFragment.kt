/*
 * Shows one multi-day parking permit, its dates and its per-day reservations, and lets the user
 * cancel chosen days or change one day's licence plate. The arguments supply the permit, and its
 * id goes with every request to the activity-scoped PaymentProcessViewModel. Four LiveData
 * observers turn each response into loader, alert, toast or token-renewal handling. Reservations
 * land in activePermits, the list the adapter shows, and their isSelected flags are the selection
 * that cancel requests are built from. A cancel runs as preview, confirmation dialog, fragment
 * result, delete and reload; an edit runs as plate bottom sheet, fragment result, edit and reload.
 */
package com.app.bart.ui.parking.parkingFillDetails.dailyPermits

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.parking.RequestDeletePermit
import com.app.bart.model.parking.RequestEditPermit
import com.app.bart.model.parking.ResponsePermit
import com.app.bart.model.parking.ResponsePermitDetails
import com.app.bart.model.parking.ResponsePermitReservation
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModel
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment
import com.app.bart.utils.DateUtils
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.isPastDay
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_daily_permit_details.view.*

import java.lang.reflect.Type
import java.util.Locale

import org.json.JSONObject

class DailyPermitDetailsFragment : Fragment(), UpdateMetaInfo.OnUpdateSuccessListener, DailyPermitDetailsAdapter.OnItemClickListener, FragmentResultListener {
    /**
     * Starts as "DAILY" but is replaced in onViewCreated by the "TYPE_PARKING" argument, so it
     * becomes null when that argument is absent; "EVPermitParking" is then shortened to "EV".
     */
    var permitType: String? = "DAILY"
    private var dataPermit: ResponsePermit? = null
    /**
     * The reservation whose plate is being changed, kept so its permitDate can go with the edit
     * request both from onFragmentResult and from a retry in onUpdateSuccess.
     */
    private var dataPermitReservation: ResponsePermitReservation? = null
    /**
     * The same list object is handed to the adapter, then cleared and refilled in place on each
     * details response; its items' isSelected flags are the selection read by getRequestDeleteAll
     * and onItemSelect.
     */
    private val activePermits = ArrayList<ResponsePermitReservation>()
    private var loadingDialog: LoadingDialog? = null
    private lateinit var viewModel: PaymentProcessViewModel

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_daily_permit_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The owner is the activity, so the same view model instance and its LiveData outlive this
        // fragment's view, while the observers below are tied to viewLifecycleOwner.
        viewModel = ViewModelProvider(requireActivity(), InjectorUtils.providePaymentProcessViewModelFactory()).get(PaymentProcessViewModel::class.java)
        dataPermit = arguments?.getParcelable("dataPermit")
        permitType = arguments?.getString("TYPE_PARKING")
        loadingDialog = LoadingDialog(requireContext())
        requireView().toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        if (permitType == "EVPermitParking") {
            requireView().tvTitle.text = getString(R.string.ev_charging)
            permitType = "EV"
        }
        // The permit's refundProcessingFees value is formatted into the cancel note string.
        requireView().tvNoteCancelDailyPermit.text = getString(R.string.note_cancel_daily_permit, dataPermit?.refundProcessingFees)

        requireView().tvStationName?.text = dataPermit?.stationName
        setDatesTopView()
        // The observers are registered before the first getPermitDetails call below, so its
        // loading and result states reach this fragment.
        setDeleteAllObserver()
        setPermitObserver()
        setAdapterPermits()
        setEditObserver()
        setPreviewDeleteObserver()
        // With no permit in the arguments the request goes out with an empty id.
        viewModel.getPermitDetails(dataPermit?.id ?: "")
        requireView().tvCancelPermits.setOnClickListener {
            cancelAllPermit()
        }
        requireView().tvSelectAllDates.setOnClickListener {
            onAllItemSelected()
        }

    }

    /**
     * Builds the top date strip from dataPermit; it is rebuilt after each details load so it picks
     * up the refreshed cancelledReservations.
     */
    fun setDatesTopView() {
        val adapter = DailyPermitDatesAdapter(
                datesMain = dataPermit
        )
        requireView().rvPermitDates.adapter = adapter
        adapter.submitList(dataPermit?.arrayListPermitDates)
    }

    /**
     * Picks one of three outcomes. If every reservation is cancelled, or the list is empty, the
     * user gets the already-cancelled alert. If at least one active day is selected, a refund
     * preview is requested, passing the first reservation in the list together with the selection.
     * If nothing is selected, the user gets the select-days prompt. For example, three days with
     * one marked RFND and one other selected produce a preview.
     */
    private fun cancelAllPermit() {
        val deletePermit = getRequestDeleteAll()
        val isAllDeleted = isAllDeleted()
        if (isAllDeleted) {
            showAlert(getString(R.string.permit_already_been_canclled))
        } else if (deletePermit.reservationIds.size >= 1)
            viewModel.deletePreviewPermit(activePermits[0], deletePermit)
        else {
            showAlert(getString(R.string.select_multiple_days_of_cancellation))
        }
    }

    /**
     * Collects ids of selected reservations whose status is not canceled, rfnd or cncl. Statuses
     * are compared lower-cased, so "RFND" and "Rfnd" are both skipped, and a null status passes
     * the filter. A null id is added as an empty string.
     */
    private fun getRequestDeleteAll(): RequestDeletePermit {
        val deletePermit = RequestDeletePermit()
        activePermits.filter { permit ->
            permit.status?.lowercase(Locale.US) != "canceled" && permit.status?.lowercase(Locale.US) != "rfnd"
                    && permit.status?.lowercase(Locale.US) != "cncl" && permit.isSelected
        }.forEach { permit ->
            deletePermit.reservationIds.add(permit.id ?: "")
        }
        return deletePermit
    }

    /**
     * Returns false as soon as one reservation survives the status filter and true otherwise, so
     * an empty list counts as all deleted.
     */
    private fun isAllDeleted(): Boolean {
        activePermits.filter { permit ->
            permit.status?.lowercase(Locale.US) != "canceled" && permit.status?.lowercase(Locale.US) != "rfnd"
                    && permit.status?.lowercase(Locale.US) != "cncl"
        }.forEach { _ ->
            return false
        }
        return true
    }

    private fun setAdapterPermits() {
        requireView().rvData.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // A missing plate ending becomes an empty string and a missing canCancelPermit becomes
        // false; the fragment is passed as the row click listener.
        val adapter = DailyPermitDetailsAdapter(dataPermit?.licensePlate?.plateNumberEndingWith
                ?: "", dataPermit?.canCancelPermit
                ?: false, this)
        requireView().rvData.adapter = adapter
        adapter.submitList(activePermits)
    }

    // Response status codes: 1 success, 2 loading, 3 error, 4 no connection, 5 renew token, 6 retry token
    private fun setPermitObserver() {
        viewModel.permitsDetails.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }
                1 -> {
                    loadingDialog?.setLoading(false, activity)
                    val dataResponse = it?.data as? ResponsePermitDetails
                    // Refilled in place, so the adapter's list reference stays valid and
                    // notifyDataSetChanged below redraws it.
                    activePermits.clear()
                    activePermits.addAll(dataResponse?.reservations ?: emptyList())
                    // cancelledReservations is emptied or created, then refilled with reservations
                    // whose status is exactly "RFND"; unlike the lower-cased filters elsewhere,
                    // this match is case-sensitive.
                    if (dataPermit?.cancelledReservations != null) {
                        dataPermit?.cancelledReservations?.clear()
                    } else {
                        dataPermit?.cancelledReservations = arrayListOf()
                    }
                    activePermits.forEach { res ->
                        if (res.status == "RFND") {
                            dataPermit?.cancelledReservations?.add(res)
                        }
                    }

                    if (activePermits.isNotEmpty()) {
                        setDatesTopView()
                    }
                    requireView().rvData?.adapter?.notifyDataSetChanged()
                    // When the permit as a whole is reported "Canceled", RESULT_OK is passed to
                    // the activity through onActivityReenter and this screen is popped off the
                    // back stack.
                    if (dataResponse?.permitData?.status == "Canceled") {
                        activity?.onActivityReenter(Activity.RESULT_OK, Intent())
                        activity?.supportFragmentManager?.popBackStack()

                    }
                }
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    // An error payload is cast to String and given to showAlert, which pulls
                    // "detail" out of a JSON body.
                    showAlert(it?.data as String)
                }
                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast
                            .makeText(context, getString(R.string.error_cannot_connect),
                                    Toast.LENGTH_LONG)
                            .show()
                }
                5 -> {
                    if (context != null) {
                        // The listener is set before the renewal starts. The String payload falls
                        // through to the last branch of onUpdateSuccess, which reloads the
                        // details.
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(activity, false, it?.data as String)
                    }
                }

                // Status 6 only hides the loader; nothing is retried here.
                6 -> {
                    loadingDialog?.setLoading(false, activity)
                }
                else -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast
                            .makeText(context, it?.data as String, Toast.LENGTH_LONG)
                            .show()
                }
            }
        }
    }

    private fun setPreviewDeleteObserver() {
        // Answers the refund preview that cancelAllPermit requested, leading to the confirmation
        // dialog.
        viewModel.deletePreviewPermitLiveData.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }
                1 -> {
                    loadingDialog?.setLoading(false, activity)
                    val dataResponse = it?.data as? ResponsePermitReservation
                    // The delete request is rebuilt from the current selection rather than taken
                    // from the response; only refundCharge is read from it, and an empty date is
                    // passed.
                    val permitData = getRequestDeleteAll()
                    openDeleteConfirmationDialog(permitData, "", dataResponse?.refundCharge
                            ?: "")
                }
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    showAlert(it?.data as String)
                }
                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast
                            .makeText(context, getString(R.string.error_cannot_connect),
                                    Toast.LENGTH_LONG)
                            .show()
                }
                5 -> {
                    if (context != null) {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        // The payload is passed as-is, and its type decides which branch of
                        // onUpdateSuccess runs after renewal.
                        UpdateMetaInfo.renewToken(activity, false, it?.data)
                    }
                }
                6 -> {
                    loadingDialog?.setLoading(false, activity)
                }
                else -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast
                            .makeText(context, it?.data as String, Toast.LENGTH_LONG)
                            .show()
                }
            }
        }
    }

    private fun setDeleteAllObserver() {
        viewModel.deleteAllPermitLiveData.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }
                1 -> {
                    // The loader is not hidden here; it stays up until the permit-details observer
                    // handles the reload started by this call.
                    viewModel.getPermitDetails(dataPermit?.id ?: "")
                }
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    showAlert(it?.data as String)
                }
                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast
                            .makeText(context, getString(R.string.error_cannot_connect),
                                    Toast.LENGTH_LONG)
                            .show()
                }

                5 -> {
                    if (context != null) {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        // The payload (the view model's true) makes onUpdateSuccess restart the
                        // cancel.
                        UpdateMetaInfo.renewToken(activity, false, it?.data)
                    }
                }

                6 -> {
                    loadingDialog?.setLoading(false, activity)
                }
                else -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast
                            .makeText(context, it?.data as String, Toast.LENGTH_LONG)
                            .show()
                }
            }
        }
    }

    private fun setEditObserver() {
        viewModel.editPermitLiveData.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }
                1 -> {
                    loadingDialog?.setLoading(false, activity)
                    // After a plate change the details are reloaded so the list shows the new
                    // plate.
                    viewModel.getPermitDetails(dataPermit?.id ?: "")
                }
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    showAlert(it?.data as String)
                }
                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast
                            .makeText(context, getString(R.string.error_cannot_connect),
                                    Toast.LENGTH_LONG)
                            .show()
                }
                5 -> {
                    if (context != null) {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        // The payload is cast to RequestEditPermit, so onUpdateSuccess resends
                        // editPermit with it and the stored reservation's date.
                        UpdateMetaInfo.renewToken(activity, false, it?.data as RequestEditPermit)
                    }
                }
                6 -> {
                    loadingDialog?.setLoading(false, activity)
                }
                else -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast
                            .makeText(context, it?.data as String, Toast.LENGTH_LONG)
                            .show()
                }
            }
        }
    }

    /**
     * Turns an error body into dialog text. For example, {"detail":"Too late"} shows "Too late",
     * {"code":1} shows the server_error string, and plain text that is not JSON throws and is
     * shown as-is. With isLimitStalls true no parsing is tried.
     */
    private fun showAlert(jsonErrorBody: String, isLimitStalls: Boolean = false) {
        var errorMs = jsonErrorBody
        try {
            errorMs = if (!isLimitStalls) {
                val errorBody = JSONObject(jsonErrorBody)
                if (errorBody.has("detail")) {
                    errorBody.getString("detail")
                } else {
                    getString(R.string.server_error)
                }
            } else {
                jsonErrorBody
            }
        } catch (e: Exception) {
            // not JSON: show the raw body
        }
        val dialog = AlertPaymentMethods()
        val b = Bundle()
        b.putString("error", errorMs)
        dialog.arguments = b
        // The dialog is shown only while the fragment is attached to an activity.
        activity?.supportFragmentManager?.let {
            dialog.show(it, AlertPaymentMethods::class.java.canonicalName)
        }

    }

    /** Cancels this one day: it alone is selected, then the cancel goes as for the selection. */
    override fun onItemDelete(permitData: ResponsePermitReservation) {
        // Every other row is deselected by equality with the tapped item, so the selection holds
        // just this day before the normal cancel flow runs.
        activePermits.forEach { it.isSelected = it == permitData }
        cancelAllPermit()
    }

    /** Another licence plate for this one day: the plate picked goes to editPermit with its date. */
    override fun onItemEdit(permitData: ResponsePermitReservation) {
        dataPermitReservation = permitData
        // The listener is registered before the sheet is shown, and because it is bound to
        // viewLifecycleOwner it is removed when the view is destroyed.
        activity?.supportFragmentManager?.setFragmentResultListener("REQUEST_CODE_SELECT_LICENCE_NUMBER", viewLifecycleOwner, this)
        com.app.bart.ui.parking.parkingFillDetails.LicenceNumberSelectionBottomSheet().apply {
            // The reservation's current plate id is passed as "licenceId"; it is null when the
            // reservation has no plate.
            arguments = Bundle().apply { putString("licenceId", permitData.licensePlateId?.id) }
        }.show(parentFragmentManager, com.app.bart.ui.parking.parkingFillDetails.LicenceNumberSelectionBottomSheet::class.java.name)
    }

    /**
     * Runs after a token renewal and picks the retry by the type of the payload handed back. A
     * RequestDeletePermit resends deletePermit. A RequestEditPermit resends editPermit with the
     * stored date. A Boolean or a ResponsePermitReservation restarts cancelAllPermit from the
     * preview. Anything else, including a String or null, reloads the details. The work is posted
     * through runOnUiThread.
     */
    override fun onUpdateSuccess(data: Any?) {
        activity?.runOnUiThread {
            if (data is RequestDeletePermit) {
                loadingDialog?.setLoading(false, activity)
                viewModel.deletePermit(dataPermit?.id ?: "", data)
            } else if (data is RequestEditPermit) {
                viewModel.editPermit(dataPermit?.id ?: "", data, dataPermitReservation?.permitDate
                        ?: "")
            } else if (data is Boolean) {
                cancelAllPermit()
            } else if (data is ResponsePermitReservation) {
                cancelAllPermit()
            } else {
                viewModel.getPermitDetails(dataPermit?.id ?: "")
            }
        }
    }

    /**
     * The Toast is skipped when the fragment has no context.
     */
    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            loadingDialog?.setLoading(false, activity)
            context?.let { Toast.makeText(it, getString(R.string.cant_update_token), Toast.LENGTH_LONG).show() }
        }
    }

    /**
     * The dialog receives the request serialized as JSON under "dataPermit", and the same key
     * comes back in the "Permit" fragment result that onFragmentResult parses. The "refundFee" key
     * is left out when the fee is empty.
     */
    private fun openDeleteConfirmationDialog(permitData: RequestDeletePermit, permitDate: String, refundFee: String) {
        val dialog = PMRemovalConfirmationDialogFragment()
        val b = Bundle()
        b.putString("type", "Permit")
        b.putString("date", permitDate)
        if (refundFee.isNotEmpty()) {
            b.putString("refundFee", refundFee)
        }
        b.putString("dataPermit", Gson().toJson(permitData))
        dialog.arguments = b
        activity?.supportFragmentManager?.setFragmentResultListener("Permit", viewLifecycleOwner, this)
        activity?.supportFragmentManager?.let {
            dialog.show(it, PMRemovalConfirmationDialogFragment::class.java.canonicalName)
        }
    }

    /**
     * Handles two request keys: the plate chosen in the bottom sheet, which starts an edit, and
     * the confirmed cancel dialog, which starts the delete.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        if (requestKey == "REQUEST_CODE_SELECT_LICENCE_NUMBER") {
            val licence = result.getParcelable<com.app.bart.model.parking.LicencePlateRequest>("licence")
            // A missing licence sends an empty plate id, and a missing reservation date sends an
            // empty date.
            viewModel.editPermit(dataPermit?.id ?: "", RequestEditPermit(licence?.id ?: ""), dataPermitReservation?.permitDate ?: "")
        } else if (requestKey == "Permit") {
            val deleteData = result.getString("dataPermit")
            // The TypeToken supplies the generic type Gson needs to rebuild the
            // RequestDeletePermit from the returned JSON.
            val type: Type = object : TypeToken<RequestDeletePermit>() {
            }.type
            val response = Gson().fromJson<RequestDeletePermit>(deleteData, type)
            viewModel.deleteAllPermit(dataPermit?.id ?: "", response)
        }
    }

    override fun onItemSelect(permitData: ResponsePermitReservation) {
        // The argument is not read; the cancel button is enabled at full opacity when any
        // reservation is selected, and disabled and dimmed to half opacity otherwise.
        val isValidateSelected = activePermits.find { it.isSelected } != null

        if (isValidateSelected) {
            requireView().tvCancelPermits.isEnabled = true
            requireView().tvCancelPermits.alpha = 1f
        } else {
            requireView().tvCancelPermits.isEnabled = false
            requireView().tvCancelPermits.alpha = .5f
        }
    }

    /**
     * Selects every reservation that passes the same status filter as getRequestDeleteAll and is
     * not on a past day. A date that yields null counts as not past, so that day is still
     * selected.
     */
    private fun onAllItemSelected() {
        // mark every active, not past permit as selected
        activePermits.filter { permit ->
            permit.status?.lowercase(Locale.US) != "canceled" && permit.status?.lowercase(Locale.US) != "rfnd"
                    && permit.status?.lowercase(Locale.US) != "cncl"
        }.filter { res ->
            DateUtils.getDateForPermitData(res.permitDate ?: "", "yyyy-MM-dd")?.isPastDay() != true
        }.forEach { permit ->
            permit.isSelected = true
        }

        // resubmit the list to the adapter
        val adapter = requireView().rvData.adapter
        // The same list object is resubmitted, and the items changed in place are then redrawn by
        // notifyDataSetChanged below.
        if (adapter is DailyPermitDetailsAdapter) {
            adapter.submitList(activePermits)
        }

        // refresh the adapter's views
        val mAdapter = requireView().rvData.adapter
        if (mAdapter is DailyPermitDetailsAdapter) {
            mAdapter.notifyDataSetChanged()
        }

        // update the cancel button state
        activePermits.firstOrNull()?.let { onItemSelect(it) }
    }

}
