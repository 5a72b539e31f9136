/*
 * Shows the user's monthly parking permits in a list and sends delete, licence-plate edit and
 * payment-method edit actions to dialogs, whose answers come back through the fragment result API.
 * onViewCreated gets an activity-scoped PaymentProcessViewModel, registers three LiveData
 * observers (permit list, delete, edit) and attaches the adapter. onResume, a successful delete or
 * edit, and a payment dialog result all reload the list with getActivePermits("MONTHLY"). Each
 * observer switches on a numeric status, either moving a ViewFlipper between loading, list and
 * empty children or toggling a loading dialog. When a status asks for token renewal,
 * UpdateMetaInfo renews the token and hands the payload to onUpdateSuccess, which replays the
 * request using the stored editPermitId and wasMigrated.
 */
package com.app.bart.ui.parking.parkingFillDetails.monthlyPermit

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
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
import com.app.bart.model.parking.LicencePlateRequest
import com.app.bart.model.parking.RequestDeletePermit
import com.app.bart.model.parking.RequestEditPermit
import com.app.bart.model.parking.ResponsePermit
import com.app.bart.ui.parking.parkingFillDetails.LicenceNumberSelectionBottomSheet
import com.app.bart.ui.parking.parkingFillDetails.PaymentProcessViewModel
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.UpdateMetaInfo
import org.json.JSONObject
import java.util.Locale

/**
 * Receives row actions from MonthlyActivePermitsAdapter and dialog answers through
 * onFragmentResult. It also acts as the UpdateMetaInfo listener for delete and edit renewals.
 */
class MonthlyActivePermitsFragment : Fragment(), UpdateMetaInfo.OnUpdateSuccessListener,
    MonthlyActivePermitsAdapter.OnItemClickListener,
    FragmentResultListener {
    private lateinit var viewModel: PaymentProcessViewModel
    private var loadingDialog: LoadingDialog? = null
    /**
     * The adapter holds this same list instance. The permit observer refills it in place and then
     * calls notifyDataSetChanged instead of submitting a new list.
     */
    private val activePermits = mutableListOf<ResponsePermit>()
    /**
     * Set just before an edit request so that onUpdateSuccess can resend the edit for the same
     * permit after a token renewal.
     */
    private var editPermitId: String? = null
    /**
     * Set when the user taps delete so that a delete replayed in onUpdateSuccess keeps the same
     * migration flag.
     */
    private var wasMigrated: Boolean = false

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
        // Scoped to the activity, so the LiveData and any fetch already running are shared with
        // other fragments of the same activity.
        viewModel =
            ViewModelProvider(requireActivity(), factory).get(PaymentProcessViewModel::class.java)
        loadingDialog = LoadingDialog(requireContext())

        val noDataView = requireView().findViewById<NoDataFoundView>(R.id.noDataView)
        noDataView.setMessage(getString(R.string.you_dont_have_any_active_reservations))
        // The observers are bound to viewLifecycleOwner, so they stop once the view is destroyed
        // and are registered again when it is recreated.
        setPermitObserver()
        setDeletePermitObserver()
        setEditObserver()
        setAdapterPermits()

    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onViewCreated refreshes the list each time the user comes
        // back to this screen.
        viewModel.getActivePermits("MONTHLY")
    }

    private fun setAdapterPermits() {
        requireView().findViewById<RecyclerView>(R.id.rvData).layoutManager =LinearLayoutManager(
            requireContext(),
            RecyclerView.VERTICAL,
            false
        )
        val adapter=MonthlyActivePermitsAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rvData).adapter =
            adapter
        // The list is usually still empty here. It fills later, when the permit observer gets a
        // success status.
        adapter.submitList(activePermits)
    }

    private fun setPermitObserver() {
        viewModel.permitsActive.observe(viewLifecycleOwner) { response ->
            when (response?.status) {
                // loading
                2 -> {
                    // Child 0 is shown while loading, child 1 on success and child 2 for the empty
                    // and error states.
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild =
                        0
                }

                // success
                1 -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild =
                        1

                    // If data is not an ArrayList of permits, the safe cast gives null and the
                    // list ends up empty.
                    val response=(response.data as? ArrayList<ResponsePermit>)
                    // Puts permits that are neither canceled nor refunded first, then the rest,
                    // keeping the order inside each group. "canceled" is matched in any case, but
                    // "RFND" only exactly. A null status counts as active. Example: [A canceled, B
                    // active, C RFND, D active] becomes [B, D, A, C].
                    val filteredCoarList= response?.filter { it.status?.lowercase(Locale.US) != "canceled" && it.status!="RFND" }?.toMutableList()
                    val canceledCordList= response?.filter { !(it.status?.lowercase(Locale.US) != "canceled" && it.status!="RFND") }?.toMutableList()
                    val data = ArrayList<ResponsePermit>()
                    data.addAll(filteredCoarList ?: emptyList())
                    data.addAll(canceledCordList ?: emptyList())
                    activePermits.clear()
                    activePermits.addAll(
                        data
                    )

                    requireView().findViewById<RecyclerView>(R.id.rvData)?.adapter?.notifyDataSetChanged()
                    // An empty result shows the same child 2 used for errors.
                    if (activePermits.isEmpty()) {
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild =
                            2
                    }
                }

                // error
                3 -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild =
                        2
                    // The error payload is assumed to be the raw error body string, which
                    // showAlert parses.
                    showAlert(response.data as String)
                }

                // token has to be renewed
                5 -> {
                    if (context != null) {
                        // For list fetches, the hosting activity, cast to
                        // MonthlyPermitDetailsActivity, is registered as the listener, so this
                        // fragment's onUpdateSuccess is not the one called back.
                        UpdateMetaInfo.setUpdateSuccessListener((activity as MonthlyPermitDetailsActivity))
                        UpdateMetaInfo.renewToken(
                            activity,
                            false,
                            response.data as String
                        )
                    }
                }

                // server failed
                6 -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild =
                        2
                }

                // no connection
                4 -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild =
                        2
                    Toast.makeText(
                        context,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    ).show()
                }

                else -> {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild =
                        2
                    // Any other status shows the payload itself as toast text.
                    Toast.makeText(context, response?.data as String, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun setDeletePermitObserver() {
        viewModel.deleteAllPermitLiveData.observe(viewLifecycleOwner) { response ->
            when (response?.status) {
                // loading
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }

                // success
                1 -> {
                    loadingDialog?.setLoading(false, activity)
                    // The list is reloaded first, so the deleted permit disappears behind the
                    // success alert.
                    viewModel.getActivePermits("MONTHLY")
                    val selectLicenceNumberBottomSheet = AlertPaymentMethods()
                    val bundle = Bundle()
                    bundle.putString("success", getString(R.string.permit_deleted_succussfully))
                    selectLicenceNumberBottomSheet.arguments = bundle
                    activity?.supportFragmentManager?.let { manager ->
                        selectLicenceNumberBottomSheet.show(
                            manager,
                            AlertPaymentMethods::class.java.canonicalName
                        )
                    }
                }

                // error
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    showAlert(response.data as String)
                }

                // token has to be renewed
                5 -> {
                    loadingDialog?.setLoading(false, activity)
                    if (context != null) {
                        // The payload passed here comes back in onUpdateSuccess. There, anything
                        // that is not "ActivePermits" or a RequestEditPermit is treated as a
                        // permit id to delete.
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(
                            activity,
                            false,
                            response.data as? String
                        )
                    }
                }

                // server failed
                6 -> {
                    loadingDialog?.setLoading(false, activity)
                }

                // no connection
                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(
                        context,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }

                else -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_LONG)
                        .show()
                }
            }
        }
    }

    private fun setEditObserver() {
        viewModel.editPermitLiveData.observe(viewLifecycleOwner) { response ->
            when (response?.status) {
                // loading
                2 -> {
                    loadingDialog?.setLoading(true, activity)
                }

                // success
                1 -> {
                    loadingDialog?.setLoading(false, activity)
                    viewModel.getActivePermits("MONTHLY")
                }

                // error
                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    showAlert(response.data as String)
                }

                // token has to be renewed
                5 -> {
                    if (context != null) {
                        // The edit request is handed to renewToken; onUpdateSuccess resubmits it.
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        // The loading dialog stays as it is here; the resubmitted edit drives it
                        // again through this observer.
                        UpdateMetaInfo.renewToken(
                            activity,
                            false,
                            response.data as RequestEditPermit
                        )
                    }
                }

                // server failed
                6 -> {
                    loadingDialog?.setLoading(false, activity)
                }

                // no connection
                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(
                        context,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }

                else -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(context, response?.data as String, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * With isLimitStalls false, the body is parsed as JSON and its "detail" string is shown; a
     * JSON body without "detail" shows the generic server error. If parsing throws, or
     * isLimitStalls is true, the text is shown as is. Examples: {"detail":"Expired"} shows
     * "Expired", {"code":1} shows server_error, and "oops" shows "oops".
     */
    private fun showAlert(jsonErrorBody: String, isLimitStalls: Boolean = false) {
        // by default will fetch detail object if available otherwise will show as a server error message
        var errorMessage: String =
            try {
                if (!isLimitStalls) {
                    val errorJson = JSONObject(jsonErrorBody)
                    if (errorJson.has("detail")) {
                        errorJson.getString("detail")
                    } else {
                        getString(R.string.server_error)
                    }
                } else {
                    jsonErrorBody
                }
            } catch (e: Exception) {
                jsonErrorBody
            }


        // The same AlertPaymentMethods dialog as the delete success message, but with an "error"
        // argument instead of "success".
        val selectLicenceNumberBottomSheet = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", errorMessage)
        selectLicenceNumberBottomSheet.arguments = bundle
        activity?.supportFragmentManager?.let { manager ->
            selectLicenceNumberBottomSheet.show(
                manager,
                AlertPaymentMethods::class.java.canonicalName
            )
        }
    }

    /**
     * Posts the work to the main thread before touching the ViewModel. "ActivePermits" reloads the
     * list. A RequestEditPermit resends the edit with the stored editPermitId and an empty start
     * date. Any other value is cast to String and deleted as a permit id with the stored
     * wasMigrated. The listener is cleared afterwards so a later renewal does not call this
     * fragment by mistake.
     */
    override fun onUpdateSuccess(data: Any?) {
        activity?.runOnUiThread {
            if(data=="ActivePermits"){
                viewModel.getActivePermits("MONTHLY")
            }else {
                if (data is RequestEditPermit) {
                    viewModel.editPermit(
                        editPermitId?:"",
                        data,
                        ""
                    )
                } else {
                    viewModel.deleteMonthlyPermit(data as String, wasMigrated)
                }
            }
            UpdateMetaInfo.setUpdateSuccessListener(null)
        }
    }

    /**
     * Both the loading dialog and the list flipper are reset, because a failure may follow either
     * a list fetch or a delete or edit request.
     */
    override fun onUpdateFailure() {
        activity?.let {
            it.runOnUiThread {
                loadingDialog?.setLoading(false, activity)
                view?.findViewById<ViewFlipper>(R.id.viewFlipperPermit)?.displayedChild = 2
                if(context!=null)
                Toast.makeText(context, getString(R.string.cant_update_token), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onItemDelete(permitData: ResponsePermit) {
        // A missing flag counts as false. It is stored before the dialog opens so that a delete
        // replayed after token renewal can use it.
        this.wasMigrated=permitData.wasMigrated?:false
        openDeleteConfirmationDialog(permitData)
    }


    private fun openDeleteConfirmationDialog(permitData: ResponsePermit) {
        val deleteLicenceNumberBottomSheet = PMRemovalConfirmationDialogFragment()
        val bundle = Bundle()
        bundle.putString("type", "MONTHLY")
        bundle.putString("permitId", permitData.id)
        bundle.putBoolean("wasMigrated", permitData.wasMigrated?:false)
        deleteLicenceNumberBottomSheet.arguments = bundle
        // The dialog must post its result with this key on the activity's fragment manager.
        // Registering it again replaces any earlier listener for the same key, and the lifecycle
        // owner removes it when the view is destroyed.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "REQUEST_CODE_DELETE_LICENCE_NUMBER",
            viewLifecycleOwner,
            this
        )
        activity?.supportFragmentManager?.let { manager ->
            deleteLicenceNumberBottomSheet.show(
                manager,
                PMRemovalConfirmationDialogFragment::class.java.canonicalName
            )
        }

    }

    override fun onItemEditLicenceNumber(permitData: ResponsePermit) {
        openBottomSheetToSelectDifferentLicence(permitData)
    }

    override fun onEditPaymentMethod(permitData: ResponsePermit) {
        // Shown through show(manager, tag) like the other dialogs. It is made non-cancelable, so
        // only the dialog itself can close it.
        val selectLicenceNumberBottomSheet = EditPaymentMonthlyPermitActivity()
        // Any REQUEST_CODE_DROP_IN result only reloads the list; its bundle is not read.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "REQUEST_CODE_DROP_IN",
            viewLifecycleOwner,
            this
        )

        val bundle = Bundle()
        bundle.putParcelable("data", permitData)
        selectLicenceNumberBottomSheet.arguments = bundle
        selectLicenceNumberBottomSheet.isCancelable = false
        activity?.supportFragmentManager?.let { manager ->
            selectLicenceNumberBottomSheet.show(
                manager,
                "com.app.bart.ui.parking.paymentMethods.EditPaymentMonthlyPermitActivity"
            )
        }
    }

    private fun openBottomSheetToSelectDifferentLicence(permitData: ResponsePermit) {
        val selectLicenceNumberBottomSheet = LicenceNumberSelectionBottomSheet()
        val bundle = Bundle()
        bundle.putParcelable("data", permitData)
        bundle.putString("type", "MONTHLY")
        // Passes the permit's current plate id, which may be null, so the sheet can tell which
        // plate is already in use.
        bundle.putString("licenceId", permitData.licensePlate?.id)
        selectLicenceNumberBottomSheet.arguments = bundle
        activity?.supportFragmentManager?.setFragmentResultListener(
            "REQUEST_CODE_SELECT_LICENCE_NUMBER",
            viewLifecycleOwner,
            this
        )
        activity?.supportFragmentManager?.let { manager ->
            selectLicenceNumberBottomSheet.show(
                manager,
                LicenceNumberSelectionBottomSheet::class.java?.name
            )
        }
    }

    /**
     * Dispatches by request key. Each key is registered just before its dialog is shown, and
     * unknown keys are ignored.
     */
    override fun onFragmentResult(
        requestKey: String,
        result: Bundle
    ) {
        when (requestKey) {
            "REQUEST_CODE_DROP_IN" -> {
                viewModel.getActivePermits("MONTHLY")
            }

            "REQUEST_CODE_SELECT_LICENCE_NUMBER" -> {
                // A missing "data" key means nothing was chosen. The alert then passes
                // isLimitStalls true so the localized message is shown word for word.
                if (result.containsKey("data")) {
                    val data: ResponsePermit? = result.parcelable("data")
                    val licence: LicencePlateRequest? =
                        result.parcelable("licence")
                    // A missing licence becomes an empty plate id in the edit request.
                    val licencePlateId = licence?.id?:""
                    val requestModifyLicence: RequestEditPermit = RequestEditPermit(
                        licencePlateId
                    )
                    // Stored before the call so a token renewal during the edit can resend it for
                    // the same permit.
                    editPermitId=data?.id
                    viewModel.editPermit(
                        data?.id?:"",
                        requestModifyLicence ,
                        data?.startDate?:""
                    )
                } else {
                    showAlert(getString(R.string.empty_licence_number_on_selection), true)
                }
            }

            "REQUEST_CODE_DELETE_LICENCE_NUMBER" -> {
                // Read from the dialog's result rather than from the fields, defaulting to an
                // empty id and false.
                val permitId = result.getString("permitId")?:""
                val wasMigrated= result.getBoolean("wasMigrated",false)
                viewModel.deleteMonthlyPermit(
                    permitId,
                    wasMigrated
                )
            }
        }
    }

    /**
     * From API 33 (TIRAMISU) on, it uses the typed getParcelable. Earlier versions use the untyped
     * call with a safe cast, which returns null when the type does not match.
     */
    inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelable(key, T::class.java)
        else -> @Suppress("DEPRECATION") getParcelable(key) as? T
    }
}
