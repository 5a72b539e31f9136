/*
 * Shows the user's parking permits in a list, loading them through a view model shared with the
 * hosting activity and switching a ViewFlipper among three children according to each result's
 * status. onViewCreated fixes the parking type, registers observers for the permit list and the
 * two delete results, then binds an adapter to activePermits, which the permit observer refills in
 * place. A status of 5 starts a token renewal whose success callback requests the list again.
 * Successful deletes also re-request it and open a success dialog. Item taps go to a listener
 * supplied through setListenerForDetails.
 */
package com.app.bart.ui.parking.parkingFillDetails.dailyPermits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.customViews.NoDataFoundView
import com.app.bart.model.parking.ResponsePermit
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModel
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.UpdateMetaInfo
import org.json.JSONObject
import java.util.Locale

class ActivePermitsFragment : Fragment(), UpdateMetaInfo.OnUpdateSuccessListener,
    ActivePermitsAdapter.OnItemClickListener {

    /**
     * Stays null until setListenerForDetails is called; taps before that are dropped.
     */
    private var itemDetailsClickListener: ItemDetailsClickListener? = null
    private lateinit var viewModel: PaymentProcessViewModel
    /**
     * The adapter is handed this same instance, and the observer mutates it rather than replacing
     * it, so reassigning the field would leave the adapter on a stale list. Its emptiness also
     * decides whether onResume fetches.
     */
    private var activePermits = ArrayList<ResponsePermit>()
    var parkingType: String? = "DAILY"
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_common_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val factory = InjectorUtils.providePaymentProcessViewModelFactory()
        // Scoped to the activity, so other fragments of that activity get the same view model and
        // its LiveData.
        viewModel = this.let { ViewModelProvider(it.requireActivity(), factory).get(PaymentProcessViewModel::class.java) }

        parkingType = arguments?.getString("TYPE_PARKING")
        // Only the argument "EVPermitParking" maps to "EV". Any other value, or no argument, gives
        // "DAILY".
        parkingType = (if (arguments?.getString("TYPE_PARKING") == "EVPermitParking") "EV" else "DAILY")

        view.findViewById<NoDataFoundView>(R.id.noDataView)
            .setMessage(getString(R.string.you_dont_have_any_active_reservations))
        setPermitObserver()
        setDeleteAllObserver()
        setDeleteObserver()
        setAdapterPermits()
    }

    override fun onResume() {
        super.onResume()
        // Permits already loaded are kept when returning to the screen. A fetch that returned
        // nothing leaves the list empty, so every resume fetches again.
        if (activePermits.isEmpty())
            viewModel.getActivePermits(parkingType.orEmpty())
    }

    private fun setAdapterPermits() {
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvData).layoutManager =
            layoutManager

        val adapter = ActivePermitsAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rvData).adapter = adapter
        adapter.submitList(activePermits)
    }


    private fun setPermitObserver() {
        viewModel.permitsActive.observe(viewLifecycleOwner, Observer { result ->
            when (result?.status) {
                2 -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)
                        ?.displayedChild = 0
                }
                1 -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)
                        ?.displayedChild = 1

                    // Active permits first, canceled or refunded ones after them
                    val filterList = (result.data as? ArrayList<ResponsePermit>)?.filter { permit ->
                        permit.status?.lowercase(Locale.US) != "canceled" && permit.status != "RFND"
                    }
                    // Null statuses land in the first list. "canceled" is matched in any case,
                    // "RFND" only exactly. Example: [Active, Canceled, RFND, Active] becomes
                    // [Active, Active, Canceled, RFND]. If data is not an ArrayList, both lists
                    // are null and the empty child is shown.
                    val canceledList = (result.data as? ArrayList<ResponsePermit>)?.filter { permit ->
                        permit.status?.lowercase(Locale.US) == "canceled" || permit.status == "RFND"
                    }
                    // Cleared first so a refetch replaces the list instead of appending to it.
                    activePermits.clear()
                    val finalList = ArrayList<ResponsePermit>()
                    finalList.addAll(filterList.orEmpty())
                    finalList.addAll(canceledList.orEmpty())
                    activePermits.addAll(finalList)
                    if (activePermits.isEmpty()) {
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)
                            ?.displayedChild = 2
                    } else {
                        // A full refresh is needed because the adapter's list was changed in
                        // place, not resubmitted.
                        requireView().findViewById<RecyclerView>(R.id.rvData)?.adapter?.notifyDataSetChanged()
                    }
                }
                3 -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)
                        ?.displayedChild = 2
                    showAlert(result.data as String)
                }
                5 -> {
                    if (context != null) {
                        // The listener is set before renewing so that onUpdateSuccess or
                        // onUpdateFailure reaches this fragment.
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(activity, false, result.data as String)
                    }
                }
                6 -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)
                        ?.displayedChild = 2
                }
                4 -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)
                        ?.displayedChild = 2
                    Toast.makeText(
                        context,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }
                else -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)
                        ?.displayedChild = 2
                    Toast.makeText(context, result?.data as String, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * With isLimitStalls false, a JSON body shows its "detail" field, JSON without it shows
     * server_error, and a body that fails to parse is shown unchanged. With isLimitStalls true,
     * the body passes straight through.
     */
    private fun showAlert(jsonErrorBody: String, isLimitStalls: Boolean = false) {
        var error = jsonErrorBody
        try {
            error = if (!isLimitStalls) {
                val body = JSONObject(jsonErrorBody)
                if (body.has("detail")) {
                    body.getString("detail")
                } else {
                    getString(R.string.server_error)
                }
            } else {
                jsonErrorBody
            }
        } catch (e: Exception) {
            // Not JSON: show the raw body
        }
        val dialog = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", error)
        dialog.arguments = bundle
        // With no activity attached, no dialog is shown.
        activity?.supportFragmentManager?.let {
            dialog.show(
                it,
                AlertPaymentMethods::class.java.name
            )
        }
    }

    override fun onUpdateSuccess(data: Any?) {
        // Both the fetch and any view changes run on the UI thread, whichever thread delivers the
        // callback.
        activity?.runOnUiThread {
            // A null parkingType falls back to "DAILY", matching the default.
            viewModel.getActivePermits(parkingType ?: "DAILY")
        }
    }

    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            view?.findViewById<ViewFlipper>(R.id.viewFlipperPermit)
                ?.displayedChild = 2
            if (context != null)
                Toast.makeText(
                    context,
                    getString(R.string.cant_update_token), Toast.LENGTH_LONG
                ).show()
        }
    }

    fun setDeleteObserver() {
        viewModel.deletePermitLiveData.observe(viewLifecycleOwner) { result ->
            when (result?.status) {
                1 -> {
                    // Re-fetching makes the permit observer clear and rebuild activePermits, so
                    // the deleted permit disappears from the list.
                    viewModel.getActivePermits(parkingType ?: "DAILY")
                    showAlertMessage(getString(R.string.permit_deleted_succussfully))
                }
            }
        }
    }

    fun showAlertMessage(jsonError: String) {
        val dialog = AlertPaymentMethods()
        val bundle = Bundle()
        // The dialog receives the text under "success", whereas showAlert uses "error".
        bundle.putString("success", jsonError)
        dialog.arguments = bundle
        activity?.supportFragmentManager?.let {
            dialog.show(
                it,
                AlertPaymentMethods::class.java.name
            )
        }
    }

    fun setDeleteAllObserver() {
        // Handles results the same way as setDeleteObserver, but for deleteAllPermitLiveData.
        viewModel.deleteAllPermitLiveData.observe(viewLifecycleOwner) { result ->
            when (result?.status) {
                1 -> {
                    viewModel.getActivePermits(parkingType ?: "DAILY")
                    showAlertMessage(getString(R.string.permit_deleted_succussfully))
                }
            }
        }
    }

    fun setListenerForDetails(itemDetailsClickListener: ItemDetailsClickListener) {
        this.itemDetailsClickListener = itemDetailsClickListener
    }

    /**
     * Forwards the tapped permit to the listener set by setListenerForDetails, if there is one.
     */
    override fun onItemSelection(permitData: ResponsePermit) {
        itemDetailsClickListener?.onItemClick(permitData)
    }

    override fun onPurchasePermitAgainSelection(permitData: ResponsePermit) {

    }

    /**
     * Implemented by the host to receive permits chosen from this list.
     */
    interface ItemDetailsClickListener {
        fun onItemClick(permitData: ResponsePermit)
        fun onPurchaseAgain(permitData: ResponsePermit)
    }
}
