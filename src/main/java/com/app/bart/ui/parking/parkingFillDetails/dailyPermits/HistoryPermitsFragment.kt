/*
 * Shows a user's past (expired) parking permits in a list, loading them through
 * PaymentProcessViewModel and switching a ViewFlipper between loading, list and empty states.
 * onViewCreated resolves the permit type from the "TYPE_PARKING" argument, then wires the observer
 * and the adapter over the shared activePermits list. onResume requests expired permits only while
 * that list is empty. Status codes from permitsHistory choose the displayed child, an error
 * dialog, a toast or a token renewal through UpdateMetaInfo, whose callbacks retry or report
 * failure. Purchase-again taps go to a listener that setListenerForDetails must set first.
 */
package com.app.bart.ui.parking.parkingFillDetails.dailyPermits

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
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

class HistoryPermitsFragment : Fragment(), UpdateMetaInfo.OnUpdateSuccessListener,
    ActivePermitsAdapter.OnItemClickListener {

    private lateinit var viewModel: PaymentProcessViewModel
    /**
     * The adapter is given this list once, in setAdapterPermits; the observer refills it in place
     * and calls notifyDataSetChanged instead of submitting again. Its emptiness also decides
     * whether onResume fetches.
     */
    private val activePermits = arrayListOf<ResponsePermit>()
    private var itemDetailsClickListener: ActivePermitsFragment.ItemDetailsClickListener? = null
    /**
     * The default is overwritten in onViewCreated before any request is made.
     */
    var parkingType :String?="DAILY"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_common_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val factory = InjectorUtils.providePaymentProcessViewModelFactory()
        requireView().findViewById<NoDataFoundView>(R.id.noDataView)
            .setMessage(getString(R.string.you_dont_have_any_past_reservation))
        viewModel = ViewModelProvider(this, factory).get(PaymentProcessViewModel::class.java)
        parkingType = arguments?.getString("TYPE_PARKING")
        // Every value other than "EVPermitParking", including a missing argument (null), maps to
        // "DAILY"; for example "EVPermitParking" becomes "EV".
        parkingType = if((parkingType == "EVPermitParking")){
            "EV"
        }else{
            "DAILY"
        }
        setPermitObserver()
        setAdapterPermits()
        // onResume runs after this and shows the progress bar again when it starts a fetch.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // A non-empty load is not repeated on later resumes, while an empty result leaves the list
        // empty and triggers a new request on every resume.
        if(activePermits.isEmpty()){
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            viewModel.getExpiredPermits(parkingType?:"DAILY")
        }
    }

    private fun setAdapterPermits() {
        requireView().findViewById<RecyclerView>(R.id.rvData)?.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        }
        val adapter = ActivePermitsAdapter(this,true)
        requireView().findViewById<RecyclerView>(R.id.rvData)?.adapter = adapter
        adapter.submitList(activePermits)
    }

    private fun setPermitObserver() {
        viewModel.permitsHistory.observe(viewLifecycleOwner) {
            // Child 0 of viewFlipperPermit is the loading state, child 1 holds the list, and child
            // 2 is used for an empty result and for every failure status.
            when (it?.status) {
                // loading
                2 -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 0
                }
                // success
                1 -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 1
                    // If data is null or not an ArrayList, the list is cleared and child 2 is
                    // shown.
                    val list = it?.data as? ArrayList<ResponsePermit>
                    activePermits.clear()
                    activePermits.addAll(list ?: emptyList())
                    if (activePermits.isEmpty()) {
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.rvData)?.adapter?.notifyDataSetChanged()
                    }
                }
                // error
                3 -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2
                    showAlert(it?.data as? String)
                }
                // Status 6 only switches to the empty state, with no message.
                6 -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2
                }
                // no connectivity
                4 -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2
                    Toast.makeText(
                            context!!,
                            getString(R.string.error_cannot_connect),
                            Toast.LENGTH_LONG
                    ).show()
                }
                // token has to be renewed
                5 -> {
                    if (context != null) {
                        // The listener is registered before renewal so that onUpdateSuccess
                        // repeats getExpiredPermits and onUpdateFailure shows the empty state with
                        // a toast.
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(activity, false, it?.data as String)
                    }
                }
                else -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2
                    Toast.makeText(
                            context!!,
                            it?.data as String,
                            Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * By default the body is parsed as JSON and its "detail" value is shown; for example
     * {"detail":"Expired"} shows "Expired". JSON without "detail" falls back to the server_error
     * string, text that fails to parse is shown raw, and a null body leaves the message empty.
     */
    private fun showAlert(jsonErrorBody: String?, isLimitStalls: Boolean = false) {
        var error = ""
        jsonErrorBody?.let {
            try {
                error = if (!isLimitStalls) {
                    val jObjError = JSONObject(jsonErrorBody)
                    if (jObjError.has("detail")) jObjError.getString("detail") else {
                        getString(R.string.server_error)
                    }
                } else {
                    jsonErrorBody
                }
            } catch (e: java.lang.Exception) {
                error = jsonErrorBody
            }
        }
        val alertDialog = AlertPaymentMethods().apply {
            arguments = Bundle().apply {
                putString("error", error)
            }
        }
        // The dialog is shown only while the fragment is attached to an activity.
        activity?.supportFragmentManager?.let {
            alertDialog.show(
                    it,
                    "com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods"
            )
        }
    }

    override fun onUpdateSuccess(data: Any?) {
        // The refetch is posted to the UI thread, so it starts there whichever thread invokes this
        // callback.
        activity?.runOnUiThread {
            viewModel.getExpiredPermits(parkingType?:"DAILY")
        }
    }

    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            // view is null-checked because this can run after the view is destroyed.
            view?.findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2
            if (context != null) Toast.makeText(
                    context!!,
                    getString(R.string.cant_update_token),
                    Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onItemSelection(permitData: ResponsePermit) {

    }

    override fun onPurchasePermitAgainSelection(permitData: ResponsePermit) {
        // If no listener has been set, the tap is ignored.
        itemDetailsClickListener?.onPurchaseAgain(permitData)
    }

    fun setListenerForDetails(itemDetailsClickListener: ActivePermitsFragment.ItemDetailsClickListener) {
        this.itemDetailsClickListener = itemDetailsClickListener
    }

}
