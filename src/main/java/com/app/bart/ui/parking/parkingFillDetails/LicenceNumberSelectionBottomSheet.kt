/*
 * Bottom sheet that lists the user's saved licence plates and hands the chosen plate back to its
 * caller. When the view is created it builds the view model and adapter, then observes
 * savedCardsLiveData, and only then requests the cards; this order matters because viewModel is
 * lateinit. Each load status switches the loading dialog and the ViewFlipper. Status 5 renews the
 * token with the API_SAVED_CARDS tag, and an UpdateMetaInfo success carrying that tag reloads the
 * cards. A chosen plate and the sheet's "data" argument go out under
 * "REQUEST_CODE_SELECT_LICENCE_NUMBER" on the activity's fragment manager, so whoever listens
 * there gets them.
 */
package com.app.bart.ui.parking.parkingFillDetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.parking.LicencePlateRequest
import com.app.bart.model.parking.ResponsePermit
import com.app.bart.model.parking.ResponsePermitReservation
import com.app.bart.model.parking.ResponseSavedCards
import com.app.bart.ui.parking.addLicenceNumber.SavedLicenceCardsAdapter
import com.app.bart.ui.parking.addLicenceNumber.SavedLicenceViewModel
import com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment
import com.app.bart.utils.DateUtils
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.auth0.android.result.UserProfile
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class LicenceNumberSelectionBottomSheet : BottomSheetDialogFragment(),
    SavedLicenceCardsAdapter.OnCardItemClickListener,
    UpdateMetaInfo.OnUpdateSuccessListener, FragmentResultListener {

    private var profile: UserProfile? = null
    private lateinit var adapter: SavedLicenceCardsAdapter
    private lateinit var viewModel: SavedLicenceViewModel
    /**
     * Reused for every load: it is cleared and refilled in place, and the same instance is handed
     * to the adapter each time.
     */
    private val licenceNumbersList: ArrayList<LicencePlateRequest> = arrayListOf()
    private var loadingDialog: LoadingDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.bottom_sheet_select_licence_number, container, false)
        // It stays nullable, so status callbacks that arrive without a dialog simply do nothing.
        loadingDialog = LoadingDialog(view.context)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeUI(view)
        setSavedCardsObserver()
        viewModel.getSavedCards()
        // A "type" argument, with any value, selects the monthly heading. Otherwise the heading
        // ends with the reservation's permitDate, reformatted from yyyy-MM-dd to MMM dd, yyyy.
        if(arguments?.containsKey("type") == true){
            val monthly = getString(R.string.choose_vehicle_license_numbe_monthly)
            requireView().findViewById<TextView>(R.id.tvHeadingToChooseData).text = monthly
        }else {
            val date =
                getString(R.string.choose_vehicle_license_number) + " " + DateUtils.getFormattedDateForPermitData(
                    (arguments?.getParcelable<ResponsePermitReservation>("data"))?.permitDate,
                    "yyyy-MM-dd",
                    "MMM dd, yyyy"
                )
            requireView().findViewById<TextView>(R.id.tvHeadingToChooseData).text = date
        }
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }


    private fun subscribeUI(view: View) {
        profile = PrefsManager.get().getObject(
            "PREF_PROFILE_DATA", UserProfile::class.java
        )
        val factory = InjectorUtils.provideSavedLicenceViewModelFactory()
        viewModel = ViewModelProvider(this, factory)[SavedLicenceViewModel::class.java]
        adapter = SavedLicenceCardsAdapter(this, true)
        requireView().findViewById<RecyclerView>(R.id.rvLicenceNumberAdded)?.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvLicenceNumberAdded)?.adapter = adapter
    }

    override fun onEditSelection(cardData: LicencePlateRequest) {

    }

    /**
     * The card id and status are ignored here; the choice only opens the confirmation dialog.
     */
    override fun onDeleteSelection(cardData: String, cardStatus: String?) {
        openDeleteConfirmationDialog()
    }


    private fun openDeleteConfirmationDialog() {
        val fragment = PMRemovalConfirmationDialogFragment()
        val bundle = Bundle()
        bundle.putString("type", "Licence")
        fragment.arguments = bundle
        // The listener is bound to viewLifecycleOwner, so it is removed when this sheet's view is
        // destroyed; the request is then shown as a separate dialog.
        activity?.supportFragmentManager?.setFragmentResultListener(
            "REQUEST_CODE_DELETE_LICENCE_NUMBER",
            viewLifecycleOwner,
            this@LicenceNumberSelectionBottomSheet
        )
        activity?.supportFragmentManager?.let {
            fragment.show(
                it,
                PMRemovalConfirmationDialogFragment::class.java.canonicalName
            )
        }

    }

    override fun onCardSelection(cardData: LicencePlateRequest?) {
        val bundle = Bundle()
        // The type must equal "MONTHLY" for "data" to be read as a ResponsePermit. Any other type,
        // or no type, reads it as a ResponsePermitReservation.
        if(arguments?.containsKey("type") == true && arguments?.getString("type") == "MONTHLY"){
            bundle.putParcelable("licence", cardData)
            bundle.putParcelable("data", arguments?.getParcelable<ResponsePermit>("data"))
            activity?.supportFragmentManager?.setFragmentResult(
                "REQUEST_CODE_SELECT_LICENCE_NUMBER",
                bundle
            )
            dismissAllowingStateLoss()
            return
        }
        bundle.putParcelable("licence", cardData)
        bundle.putParcelable("data", arguments?.getParcelable<ResponsePermitReservation>("data"))
        activity?.supportFragmentManager?.setFragmentResult(
            "REQUEST_CODE_SELECT_LICENCE_NUMBER",
            bundle
        )
        dismissAllowingStateLoss()
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {

    }

    /**
     * Runs on the UI thread, hides the loader and clears the shared success listener.
     */
    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            loadingDialog?.setLoading(false, activity)
            UpdateMetaInfo.setUpdateSuccessListener(null)
        }
    }

    override fun onUpdateSuccess(data: Any?) {
        activity?.runOnUiThread {
            loadingDialog?.setLoading(false, activity)
            // Only an Int equal to API_SAVED_CARDS triggers a reload, and only while the fragment
            // still has a context.
            if (data is Int) {
                if (data == API_SAVED_CARDS) {
                    if (context != null)
                        viewModel.getSavedCards()
                }
            }
        }
    }

    private fun setSavedCardsObserver() {
        viewModel.savedCardsLiveData.observe(viewLifecycleOwner) {
            // Every status except 2 and 5 hides the loader and shows flipper child 1. Status 1
            // also fills the list, status 5 shows the loader and renews the token, and status 2
            // changes nothing.
            when (it?.status) {
                1 -> {
                    loadingDialog?.setLoading(false, activity)
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperLicence).displayedChild = 1
                    val savedData = (it.data as? ResponseSavedCards)
                    // The plate to hide starts as the "licenceId" argument. When there is no
                    // "type", the reservation's current plate id replaces it, but only if that
                    // plate is set.
                    var filterId: String? = arguments?.getString("licenceId")
                    if (arguments?.containsKey("type") != true) {
                        // Without a type, the reservation's current plate is the one to hide
                        val reservation = arguments?.getParcelable<ResponsePermitReservation>("data")
                        if (reservation?.licensePlateId != null) {
                            filterId = reservation.licensePlateId?.id
                        }
                    }
                    licenceNumbersList.clear()
                    // Drops plates whose status is "INAC" and the plate whose id matches filterId.
                    // For example, A active, B with status INAC and C whose id is filterId leave
                    // only A. A null response or a null list gives an empty list.
                    licenceNumbersList.addAll(savedData?.licensePlate
                        ?.licencePlates?.filter { it.status != "INAC" && it.id != filterId } ?: arrayListOf())
                    adapter.submitList(licenceNumbersList)
                    // The list object is the same one each time, so a full refresh is requested
                    // explicitly.
                    adapter.notifyDataSetChanged()
                    // Setting value directly requires the main thread, which is where this
                    // observer runs.
                    BartApp.uiWishesLiveData.value = "updateUiWishes"
                    // When no plate is left in monthly mode, an empty bundle, with no "licence"
                    // key, is posted and the sheet closes. In other modes it stays open with an
                    // empty list.
                    if (licenceNumbersList.isEmpty()){
                        if (arguments?.containsKey("type") == true
                            && arguments?.getString("type") == "MONTHLY"){
                            activity?.supportFragmentManager?.setFragmentResult(
                                "REQUEST_CODE_SELECT_LICENCE_NUMBER",
                                Bundle()
                            )
                            dismissAllowingStateLoss()
                        }
                    }
                }

                2 -> {
                    // Nothing to update for this status
                }

                3 -> {
                    loadingDialog?.setLoading(false, activity)
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperLicence).displayedChild = 1

                }

                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperLicence).displayedChild = 1
                }

                6 -> {
                    loadingDialog?.setLoading(false, activity)
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperLicence).displayedChild = 1
                }

                // Keeps the loader visible through the token renewal; onUpdateSuccess or
                // onUpdateFailure hides it later.
                5 -> {
                    loadingDialog?.setLoading(true, activity)
                    if (context != null)
                        UpdateMetaInfo.renewToken(activity, false, API_SAVED_CARDS)
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperLicence).displayedChild = 1

                }

                else -> {
                    loadingDialog?.setLoading(false, activity)
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperLicence).displayedChild = 1
                }
            }
        }
    }

    companion object {
        /**
         * Tags the token renewal so that onUpdateSuccess can tell a saved-cards retry apart from
         * other updates.
         */
        const val API_SAVED_CARDS = 1
    }

}
