package com.app.bart.ui.parking.parkingMain

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.parking.ResponseParkingStatus
import com.app.bart.model.parking.UserCarpoolResponse
import com.app.bart.model.parking.UserData
import com.app.bart.ui.parking.CarpoolIdDialogFragment
import com.app.bart.ui.parking.addClipperCardNumber.AddClipperCardsFragment
import com.app.bart.ui.parking.transactionHistory.TransactionHistoryViewModel
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.UpdateMetaInfo

class ParkingFragment : Fragment(), View.OnClickListener, UpdateMetaInfo.OnUpdateSuccessListener, FragmentResultListener, AddClipperCardsFragment.ClipperAddedInterface {


    private lateinit var viewModel: TransactionHistoryViewModel

    private var purseId: String? = null
    private var isJoinCarpool = false
    private var purseBalance: String? = null
    private var dataResponse: ResponseParkingStatus? = null
    private var loadingDialog: LoadingDialog? = null

    override fun onUpdateFailure() {
        if (activity != null) {
            activity?.runOnUiThread {
                loadingDialog?.setLoading(false, activity)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_parking, container, false)

        subscribeUI()
        return view
    }


    private fun subscribeUI() {
        val factory = InjectorUtils.provideTransactionHistoryViewModelFactory()
        viewModel = ViewModelProvider(this, factory).get(TransactionHistoryViewModel::class.java)
        // Starts on the "5AM" program; getSelectedProgramType maps it, like any unlisted code, to
        // "EarlyBirdParking".
        viewModel.selectedProgramType.value = "5AM"
        // Runs while the view lifecycle is active, refreshing the employee id whenever the Clipper
        // id changes.
        BartApp.clipperIDLiveData.observe(viewLifecycleOwner) {
            setEmployeeId()
        }
        setObserver()
    }

    /** Sizes the parking option tiles to a percentage of the screen height. */
    fun setHeightOfGridDynamically(multipleLic: Boolean = false) {
        val context = context
        val metrics = context?.resources?.displayMetrics
        val heightPixels: Int = metrics?.heightPixels ?: 0
        // Each tile gets 23.2% of screen height, or 22.3% when multipleLic is set; a 2000 px
        // screen gives 464 px or 446 px. A missing context gives 0 px.
        val width = (heightPixels * (if (multipleLic) 22.3 else 23.2) / 100).toInt()
        println("--------------   $heightPixels  $width")

        // The view must exist, so call this only between onCreateView and onDestroyView.
        val params = view!!.findViewById<RelativeLayout>(R.id.rlPayParkingDaily).layoutParams
        params.height = width
        view!!.findViewById<RelativeLayout>(R.id.rlPayParkingDaily).layoutParams = params
        view!!.findViewById<RelativeLayout>(R.id.rlPayParkingDaily).requestLayout()

        // All four tiles share one LayoutParams object, so a later change to it affects every
        // tile.
        view!!.findViewById<RelativeLayout>(R.id.rlPayParkingPermit).layoutParams = params
        view!!.findViewById<RelativeLayout>(R.id.rlPayParkingPermit).requestLayout()

        view!!.findViewById<RelativeLayout>(R.id.rlPayParking).layoutParams = params
        view!!.findViewById<RelativeLayout>(R.id.rlPayParking).requestLayout()

        view!!.findViewById<RelativeLayout>(R.id.rlPayParkingCarpool).layoutParams = params
        view!!.findViewById<RelativeLayout>(R.id.rlPayParkingCarpool).requestLayout()
    }

    private fun setObserver() {
        viewModel.parkingStatusLiveData.observe(viewLifecycleOwner, Observer { response ->
            when (response?.status) {
                4 -> {
                    loadingDialog?.setLoading(false, activity)
                    Toast.makeText(
                        context,
                        getString(R.string.error_cannot_connect),
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
                1 -> {
                    // Only status 1 reads the payload; a non-ResponseParkingStatus payload leaves
                    // dataResponse null and the tiles and purse untouched.
                    dataResponse = response.data as? ResponseParkingStatus
                    // isJoinCarpool marks a status fetch made for a join request; it is cleared
                    // here so later status updates take the normal path below.
                    if (isJoinCarpool) {
                        loadingDialog?.setLoading(false, activity)
                        isJoinCarpool = false

                        // With no carpool id yet the user is enrolled first; otherwise the carpool
                        // Clipper screen opens and the tiles refresh as in the normal path.
                        if (dataResponse?.userData?.carpoolId.isNullOrEmpty()) {
                            joinCarpool()
                        } else {
                            openClipperNumberFragment( "CarpoolParking")
                            dataResponse?.let {
                                matchStatusAndDo(it, "5AM")
                                matchStatusAndDo(it, "CARP")
                                matchStatusAndDo(it, "DLY")
                                setPurseAndClipper(dataResponse?.userData)
                            }
                        }
                    } else {
                        dataResponse?.let {
                            matchStatusAndDo(it, "5AM")
                            matchStatusAndDo(it, "CARP")
                            matchStatusAndDo(it, "DLY")
                            setPurseAndClipper(dataResponse?.userData)
                        }
                    }
                }
                // Status 5 renews the token and registers this fragment for the outcome; on
                // failure onUpdateFailure only hides the loading dialog.
                5 -> {
                    context?.let {
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        UpdateMetaInfo.renewToken(activity, false, "status")
                    }
                }
            }

        })

        // observeForever has no lifecycle owner, so this observer outlives the view; isAdded keeps
        // it from showing a dialog once the fragment is detached.
        viewModel.joinCarpoolLiveData.observeForever {
            if (it?.status == 1) {
                (it.data as UserCarpoolResponse).apply {
                    if (isAdded) {
                        showCarpoolIdDialog(userCarpoolId)

                        // The status is refetched only after one earlier status response has
                        // arrived.
                        if (dataResponse != null) {
                            checkParkingStatus()
                        }
                    }
                }
            }
        }

    }

    private fun getSelectedProgramType(): String {
        return when (viewModel.selectedProgramType?.value) {
            "CARP" -> "CarpoolParking"
            "DLY" -> "DailyParking"
            "PERM" -> "PermitParking"
            "DAILY" -> "DailyPermitParking"
            "MONTHLY" -> "MonthlyPermitParking"
            "EV" -> "EVPermitParking"
            else -> "EarlyBirdParking"
        }

    }



    private fun setPurseAndClipper(userData: UserData?) {
        // Without an ssoId the balance shows $0.00 and purseId is cleared, whatever the response
        // holds.
        if (userData?.ssoId.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.tvPurseBalance)?.text =
                "$" + "0.00"
            purseBalance = "0.00"

            purseId = null
        } else {
            view!!.findViewById<TextView>(R.id.tvPurseBalance)?.text =
                "$" + (userData?.purseBalance ?: "0.00")
            purseBalance = userData?.purseBalance

            purseId = userData?.purseId
        }
    }

    private fun showCarpoolIdDialog(userCarpoolId: String?) {
        val dialogFragment = CarpoolIdDialogFragment()
        val bundle = Bundle()
        bundle.putString("carpoolId", userCarpoolId)
        dialogFragment.arguments = bundle
        if (activity != null ) {
            // Request key "108" sends the dialog's result to this fragment, tied to the view
            // lifecycle so it is removed with the view.
            activity?.supportFragmentManager?.setFragmentResultListener(
                "108",
                viewLifecycleOwner,
                this
            )
            activity?.supportFragmentManager?.let {
                dialogFragment.show(
                    it,
                    CarpoolIdDialogFragment::class.java.canonicalName
                )
            }
        }
    }

    /**
     * Bolds from the first occurrence of boldTxt to the end of wholeText. If boldTxt is absent,
     * indexOf gives -1, setSpan throws, and the text is returned with no bold.
     */
    private fun spanBold(wholeText: String, boldTxt: String): CharSequence {
        val wordToSpan: Spannable = SpannableStringBuilder(wholeText)
        try {
            wordToSpan.setSpan(
                StyleSpan(Typeface.BOLD),
                wholeText.indexOf(boldTxt),
                wholeText.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        } catch (e: Exception) {
        }

        return wordToSpan
    }

    private fun spanBoldClick(wholeText: String, boldTxt: String): CharSequence {
        val wordToSpan: Spannable = SpannableStringBuilder(wholeText)
        try {
            wordToSpan.setSpan(
                StyleSpan(Typeface.BOLD),
                wholeText.indexOf(boldTxt),
                wholeText.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

        } catch (e: Exception) {
        }
        return wordToSpan
    }

}
