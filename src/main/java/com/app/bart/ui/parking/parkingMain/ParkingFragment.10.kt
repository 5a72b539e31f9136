package com.app.bart.ui.parking.parkingMain

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import com.app.bart.model.parking.ResponseParkingStatus
import com.app.bart.ui.parking.addClipperCardNumber.AddClipperCardsFragment
import com.app.bart.ui.parking.parkingFillDetails.ParkingProcessActivity
import com.app.bart.ui.parking.transactionHistory.TransactionHistoryViewModel
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo

class ParkingFragment : Fragment(), View.OnClickListener, UpdateMetaInfo.OnUpdateSuccessListener,
    FragmentResultListener, AddClipperCardsFragment.ClipperAddedInterface {

    private lateinit var viewModel: TransactionHistoryViewModel
    private var purseBalance: String? = null
    private var purseId: String? = null
    private var apiToken : String = ""
    private var dataResponse: ResponseParkingStatus? = null

    /**
     * Unknown request keys are ignored.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        when (requestKey) {
            "116" -> {
                // CLEAR_TOP reuses an existing ParkingProcessActivity in the back stack rather
                // than stacking another.
                val intent = Intent(context, ParkingProcessActivity::class.java).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                )

                // No violation message for early bird, for users without violations or past the allowed maximum
                val violationMsg =
                    if (getSelectedProgramType() == "EarlyBirdParking" || dataResponse?.userData?.carpoolViolationsDone == 0
                        || (dataResponse?.userData?.carpoolViolationsDone
                            ?: 0) > (dataResponse?.userData?.maxCarpoolViolationsAllowed ?: 0)
                    ) ""
                    else getViolationMsg()
                // The message is blank when carpoolViolationsDone is 0 or above the allowed
                // maximum, for example 4 > 3. With 2 of 3 it comes from getViolationMsg(). With no
                // userData, neither test holds, so the message is still shown.
                intent.putExtra("violationMsg", violationMsg)
                intent.putExtra("TYPE_PARKING", getSelectedProgramType())
                // Missing balance and purse id are sent as "" so the extras are never null.
                intent.putExtra("ARG_PURSE_BALANCE", purseBalance ?: "")
                intent.putExtra("ARG_NEED_TO_ADD_FUND", false)
                intent.putExtra("ARG_PURSE_ID", purseId ?: "")
                startActivity(intent)
            }

            "117" -> {
                // purchase permit
                setWishes()
                openDialogToChoosePermitType()
            }

            "1111" -> {
                setEmployeeId()
            }

            "505" -> {
                // A null or unrecognised program type falls through to EarlyBirdParking.
                val parkingType = when (viewModel.selectedProgramType.value) {
                    "EV" -> "EVPermitParking"

                    "DAILY" -> "DailyPermitParking"

                    "MONTHLY" -> "MonthlyPermitParking"

                    "DLY" -> "DailyParking"

                    "CARP" -> "CarpoolParking"

                    else -> "EarlyBirdParking"
                }
                checkExpiryAndDoNeedFull(parkingType, false)
            }

            "107", "106", "110" -> {
                // The token is re-read from preferences on each of these results and becomes ""
                // when none is stored.
                apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
                checkExpiryAndDoNeedFull(
                    when (requestKey.toInt()) {
                        106 -> "EarlyBirdParking"
                        110 -> "DailyParking"
                        118 -> "DailyPermitParking"
                        119 -> "MonthlyPermitParking"
                        129 -> "EVPermitParking"
                        else -> "CarpoolParking"
                    }, false
                )
                setWishes()
                getUserDetailsLicence()
            }

            "108" -> {
                // carpool
                checkExpiryAndDoNeedFull("CarpoolParking", false)
            }

            "109" -> {
                showPurseFundsAdd()
            }

            else -> {}
        }
    }

    companion object {
        /**
         * An empty Bundle keeps arguments non-null.
         */
        fun start(): Fragment = ParkingFragment().apply { arguments = Bundle() }
    }
}
