/*
 * Shows the user's parking waiting-list entries in a list and lets them cancel, re-enroll or buy a
 * permit from an entry. On view creation the fragment takes the view model shared with its
 * activity, registers observers on three LiveData streams and binds the adapter to
 * `waitingPermits`, which the list observer refills in place. A timer started in `onResume` and
 * cancelled in `onPause` reloads the list while the fragment is visible. Cancel and re-enroll go
 * through a confirmation dialog whose result comes back through `onFragmentResult`. That method
 * sets `isCancelPermit`, which `onUpdateSuccess` reads to repeat the right call after a token
 * renewal.
 */
package com.app.bart.ui.parking.parkingFillDetails.monthlyPermit

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.widget.ViewFlipper

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.customViews.NoDataFoundView
import com.app.bart.model.parking.ResponseWaitingList
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModel
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment
import com.app.bart.utils.DateUtils
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.UpdateMetaInfo

import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import org.jetbrains.anko.runOnUiThread
import org.json.JSONObject

class WaitingListFragment : Fragment(), WaitingListAdapter.OnWaitingItemClickListener, UpdateMetaInfo.OnUpdateSuccessListener,
    FragmentResultListener {

    private lateinit var viewModel: PaymentProcessViewModel
    /**
     * The same list object is given to the adapter once; the list observer clears and refills it,
     * then calls notifyDataSetChanged, instead of submitting a new list.
     */
    private var waitingPermits = arrayListOf<ResponseWaitingList>()
    private var loadingDialog: LoadingDialog? = null
    /**
     * Chooses what `onUpdateSuccess` retries after a token renewal: true repeats a cancel, false
     * repeats a re-enroll.
     */
    private var isCancelPermit = false
    /**
     * Both timer fields are rebuilt on every resume, because a cancelled java.util.Timer cannot
     * schedule new tasks.
     */
    private lateinit var timerTask: TimerTask
    private lateinit var timer: Timer

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.layout_common_recycler, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so the view model and its LiveData outlive this fragment's view
        // and are shared with other users of the same activity.
        viewModel = ViewModelProvider(requireActivity(), InjectorUtils.providePaymentProcessViewModelFactory())[PaymentProcessViewModel::class.java]
        loadingDialog = LoadingDialog(requireContext())
        requireView().findViewById<NoDataFoundView>(R.id.noDataView)?.let {
            it.setMessage(getString(R.string.no_waitlist))
        }

        // The observers use viewLifecycleOwner, so they stop when the view is destroyed and are
        // registered again if the view is recreated.
        setPermitObserver()
        setDeleteAllObserver()
        setReenrollObserver()
        setAdapterPermits()
    }

    override fun onResume() {
        super.onResume()
        setTimerAndTask()
    }

    override fun onPause() {
        super.onPause()
        try {
            // If `setTimerAndTask` failed before assigning `timer`, reading the lateinit field
            // throws; the empty catch absorbs that.
            timer.cancel()
        } catch (_: Exception) { }
    }

    // Reloads the waiting list right away and then once a minute
    private fun setTimerAndTask() {
        try {
            timer = Timer()
            timerTask = object : TimerTask() {
                override fun run() {
                    // TimerTask.run executes on the timer's own background thread, so the view
                    // model call is handed to the UI thread.
                    requireContext().runOnUiThread {
                        viewModel.getWaitingListCandidates()
                    }
                }
            }
            // The first load comes after 100 ms, then one every 60000 ms; at a fixed rate, a late
            // run is followed by quicker runs to catch up.
            timer.scheduleAtFixedRate(timerTask, 100, 60000)
        } catch (_: Exception) { }
    }

    private fun setAdapterPermits() {
        requireView().findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        val adapter = WaitingListAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rvData).adapter = adapter
        adapter.submitList(waitingPermits)
    }

    private fun setPermitObserver() {
        // LiveData.observe must be called on the main thread, which is why the registration is
        // wrapped.
        requireContext().runOnUiThread {
            viewModel.waitingListCandidatesLiveData.observe(viewLifecycleOwner) {
                // Each branch picks a ViewFlipper child (0, 1 or 2) and, for some statuses, also
                // shows a message.
                when (it?.status) {
                    2 -> {
                        // Child 0 is shown only when nothing is listed yet, so a periodic reload
                        // keeps the current rows on screen.
                        if (waitingPermits.isEmpty())
                            requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 0
                    }

                    1 -> {
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 1

                        // A safe cast: if `data` is not an ArrayList, `array` is null, both
                        // filters give null, the list ends up empty and child 2 is shown below.
                        val array = it.data as? ArrayList<ResponseWaitingList>
                        // The status is lowercased with Locale.US, so "Canceled" and "CANCELED"
                        // both match. An entry with a null status fails the match and lands in the
                        // not-canceled group.
                        val canceledList = array?.filter { waitListItem -> waitListItem.status?.lowercase(Locale.US) == "canceled" }
                        val notCanceledList = array?.filter { waitListItem -> waitListItem.status?.lowercase(Locale.US) != "canceled" }
                        // Canceled entries are listed after the active ones
                        val sortedArrayList = arrayListOf<ResponseWaitingList>()
                        sortedArrayList.addAll(notCanceledList ?: emptyList())
                        sortedArrayList.addAll(canceledList ?: emptyList())
                        // Clearing and refilling the adapter's own list instance is what lets
                        // notifyDataSetChanged show the new rows.
                        waitingPermits.clear()
                        waitingPermits.addAll(sortedArrayList)

                        requireView().findViewById<RecyclerView>(R.id.rvData)?.adapter?.notifyDataSetChanged()

                        if (waitingPermits.isEmpty())
                            requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2  // NO DATA
                    }

                    3 -> {
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2
                        // Here `data` is taken as a JSON error body that showAlert turns into
                        // text.
                        showAlert(it.data as String)
                    }

                    5 -> {
                        if (context != null) {
                            // The renewal listener here is the host activity, not this fragment,
                            // and the cast requires the host to be a MonthlyPermitDetailsActivity.
                            UpdateMetaInfo.setUpdateSuccessListener(activity as MonthlyPermitDetailsActivity)
                            UpdateMetaInfo.renewToken(activity, false, it.data as String)
                        }
                    }

                    6 -> {
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2
                    }

                    4 -> {
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2
                        Toast.makeText(context, getString(R.string.error_cannot_connect), Toast.LENGTH_LONG).show()
                    }

                    else -> {
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2
                        Toast.makeText(context, it?.data as String, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Picks the text to show. With isLimitStalls the body is shown as given. Otherwise
     * `{"detail":"X"}` shows "X`, JSON without "detail" shows the server_error string, and text
     * that is not JSON fails to parse and is shown raw.
     */
    private fun showAlert(jsonErrorBody: String, isLimitStalls: Boolean = false) {
        var changedErrorBody: String = jsonErrorBody
        try {
            changedErrorBody = if (isLimitStalls)
                jsonErrorBody
            else
                JSONObject(jsonErrorBody).let { obj ->
                    if (obj.has("detail")) obj.getString("detail") else getString(R.string.server_error)
                }
        } catch (_: Exception) { }

        // The text goes to the dialog under the "error" key; no dialog is shown if the fragment
        // has no activity.
        AlertPaymentMethods().apply {
            arguments = Bundle().apply {
                putString("error", changedErrorBody)
            }
        }.also {
            activity?.supportFragmentManager?.let { fm ->
                it.show(fm, AlertPaymentMethods::class.java.canonicalName)
            }
        }
    }

    /**
     * `data` is cast to String. "WaitingList" reloads the list; any other value is passed as the
     * id to cancel or re-enroll, depending on `isCancelPermit`.
     */
    override fun onUpdateSuccess(data: Any?) {
        activity?.runOnUiThread {
            if (data as String == "WaitingList")
                viewModel.getWaitingListCandidates()
            else {
                if (isCancelPermit)
                    viewModel.cancelWaitingList(data)
                else {
                    viewModel.reenrollWaitingList(data)
                }
            }
        }
    }

    /**
     * Uses `view?` and null checks so it does nothing harmful if the fragment has lost its view or
     * activity before the callback runs.
     */
    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            view?.findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2
            if (activity != null)
                loadingDialog?.setLoading(false, activity)
            if (context != null)
                Toast.makeText(context, getString(R.string.cant_update_token), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * A cancel in progress shows the loading dialog. On success the dialog closes and the list is
     * reloaded, so the cancelled entry moves to the bottom.
     */
    private fun setDeleteAllObserver() {
        viewModel.cancelWaitingListLiveData.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> {
                    if (activity != null)
                        loadingDialog?.setLoading(true, activity)
                }

                1 -> {
                    if (activity != null)
                        loadingDialog?.setLoading(false, activity)

                    viewModel.getWaitingListCandidates()
                }

                3 -> {
                    if (activity != null)
                        loadingDialog?.setLoading(false, activity)
                    showAlert(it.data as String)
                }

                5 -> {
                    if (context != null) {
                        // This fragment is the renewal listener here, so a successful renewal
                        // reaches onUpdateSuccess and repeats the cancel.
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(activity, false, it.data as String)
                    }
                }

                6 -> {
                    // Unlike the branches above, this one calls setLoading without first checking
                    // for an activity.
                    loadingDialog?.setLoading(false, activity)
                }

                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(context, getString(R.string.error_cannot_connect), Toast.LENGTH_LONG).show()
                }

                else -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(context, it?.data as String, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Works like the cancel observer, except that success also shows a thank-you dialog before
     * reloading.
     */
    private fun setReenrollObserver() {
        viewModel.enrollWaitingListLiveData.observe(viewLifecycleOwner) {
            when (it?.status) {
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }

                1 -> {
                    loadingDialog?.setLoading(false, activity)
                    openAlertSuccess()
                    viewModel.getWaitingListCandidates()
                }

                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    showAlert(it.data as String)
                }

                5 -> {
                    if (context != null) {
                        // Renewal success comes back to onUpdateSuccess, which repeats the
                        // re-enroll because `isCancelPermit` is false.
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(activity, false, it.data as String)
                    }
                }

                6 -> {
                    loadingDialog?.setLoading(false, activity)
                }

                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(context, getString(R.string.error_cannot_connect), Toast.LENGTH_LONG).show()
                }

                else -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(context, it?.data as String, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Builds the success dialog from "msg" and "success" strings, plus a "WaitList" flag for
     * AlertPaymentMethods.
     */
    private fun openAlertSuccess() {
        AlertPaymentMethods().apply {
            arguments = Bundle().apply {
                putString("msg", this@WaitingListFragment.getString(R.string.thank_you_for_re_enrollment))
                putBoolean("WaitList", true)
                putString("success", this@WaitingListFragment.getString(R.string.your_re_enrollment_hs_extended))
            }
        }.also {
            activity?.supportFragmentManager?.let { fm ->
                it.show(fm, AlertPaymentMethods::class.java.canonicalName)
            }
        }
    }

    /**
     * Both "WaitingList" and "PermitWaitlistInfo" results cancel, reading the id under "permitId";
     * a missing id is sent as an empty string.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        when (requestKey) {
            "WaitingList", "PermitWaitlistInfo" -> {
                val waitingListId = result.getString("permitId") ?: ""
                // Set before the request, so a token renewal triggered by this call repeats a
                // cancel and not a re-enroll.
                isCancelPermit = true
                viewModel.cancelWaitingList(waitingListId)
            }

            "ReenrollWaitlist" -> {
                val reenrollWaitlist = result.getString("waitlistId") ?: ""
                isCancelPermit = false
                viewModel.reenrollWaitingList(reenrollWaitlist)
            }
        }
    }

    /**
     * Cancelling always goes through the confirmation dialog; the request is sent only from
     * onFragmentResult.
     */
    override fun onCancelClick(data: ResponseWaitingList) {
        openDeleteConfirmationDialog(data)
    }

    /**
     * Opens the monthly-permit purchase flow with the station already filled in and the entry's
     * id, so that flow can link the purchase to this waiting-list entry.
     */
    override fun onPurchaseClick(data: ResponseWaitingList) {
        isCancelPermit = false
        startActivity(
            Intent(requireContext(), ParkingProcessActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("TYPE_PARKING", "MonthlyPermitParking")
                .putExtra("violationMsg", "")
                .putExtra("ARG_PURSE_BALANCE", "")
                .putExtra("ARG_NEED_TO_ADD_FUND", false)
                .putExtra("ARG_PURSE_ID", "")
                .putExtra("ARG_STATION_CODE", data.stationCode?.toString())
                .putExtra("waitingListId", data.id)
                .putExtra("isStationFilled", true)
        )
    }

    /**
     * Shows a confirmation dialog with the entry's expiry, converted from yyyy-MM-dd to MMM dd,
     * yyyy. A confirmed result arrives under "ReenrollWaitlist" with the id under "waitlistId".
     */
    override fun onReenrollClick(data: ResponseWaitingList) {
        isCancelPermit = false
        PMRemovalConfirmationDialogFragment().also { fragment ->
            Bundle().let { bundle ->
                bundle.putString("type", "ReenrollWaitlist")
                bundle.putString("waitlistId", data.id ?: "")
                bundle.putString(
                    "monthReenroll",
                    DateUtils.getFormattedDateForPermitData(data.expires ?: "", "yyyy-MM-dd", "MMM dd, yyyy")
                )
                fragment.arguments = bundle
            }

            // The listener is registered before the dialog is shown. Tied to viewLifecycleOwner,
            // it is removed with the view, and registering again replaces the earlier listener for
            // the same key.
            activity?.supportFragmentManager?.let { fm ->
                fm.setFragmentResultListener("ReenrollWaitlist", viewLifecycleOwner, this)
            }

            activity?.supportFragmentManager?.let { fm ->
                fragment.show(fm, PMRemovalConfirmationDialogFragment::class.java.canonicalName)
            }
        }
    }

    /**
     * Shows the expiry date only, without an id. Any result under "PermitWaitlistInfo" is handled
     * by onFragmentResult as a cancel.
     */
    override fun onInfoClick(dateExpire: String) {
        PMRemovalConfirmationDialogFragment().also { fragment ->
            Bundle().let { bundle ->
                bundle.putString("type", "PermitWaitlistInfo")
                bundle.putString("dateExpire", DateUtils.getFormattedDateForPermitData(dateExpire, "yyyy-MM-dd", "MMM dd, yyyy"))
                fragment.arguments = bundle
            }

            activity?.supportFragmentManager?.let { fm ->
                fm.setFragmentResultListener("PermitWaitlistInfo", viewLifecycleOwner, this)
            }

            activity?.supportFragmentManager?.let { fm ->
                fragment.show(fm, PMRemovalConfirmationDialogFragment::class.java.canonicalName)
            }
        }
    }

    /**
     * The entry id is passed under "permitId", the key onFragmentResult reads back when the dialog
     * returns a "WaitingList" result.
     */
    private fun openDeleteConfirmationDialog(permitData: ResponseWaitingList) {
        PMRemovalConfirmationDialogFragment().also { fragment ->
            Bundle().let { bundle ->
                bundle.putString("type", "WaitingList")
                bundle.putString("permitId", permitData.id)
                fragment.arguments = bundle
            }

            activity?.supportFragmentManager?.let { fm ->
                fm.setFragmentResultListener("WaitingList", viewLifecycleOwner, this)
            }

            activity?.supportFragmentManager?.let { fm ->
                fragment.show(fm, PMRemovalConfirmationDialogFragment::class.java.canonicalName)
            }
        }
    }
}
