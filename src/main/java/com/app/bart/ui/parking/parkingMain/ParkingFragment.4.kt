package com.app.bart.ui.parking.parkingMain

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import com.app.bart.R
import com.app.bart.model.parking.ResponseParkingStatus
import com.app.bart.ui.parking.addClipperCardNumber.AddClipperCardsFragment
import com.app.bart.utils.DateUtils
import com.app.bart.utils.UpdateMetaInfo

class ParkingFragment : Fragment(), View.OnClickListener, UpdateMetaInfo.OnUpdateSuccessListener,
    FragmentResultListener, AddClipperCardsFragment.ClipperAddedInterface {

    private var dataResponse: ResponseParkingStatus? = null
    var mainView: View? = null

    private var statusParking: String = ""
    private var statusParkingCarpool: String = ""
    private var statusParkingDaily: String = ""


    /**
     * Fills one program's card from the response. A null response or a missing program status
     * falls back to "Closed", so that card gets its dimmed icon. Unknown program types change
     * nothing.
     */
    private fun matchStatusAndDo(
        response: ResponseParkingStatus?, programType: String?
    ) {
        var carpoolId = ""
        when (programType) {

            "5AM" -> {
                // Kept in a field so the status is still known after this call. The same fallback
                // is passed to setParkingStatus below, so the field and the label always agree.
                statusParking = response?.earlyBirdParking?.status ?: "Closed"

                // view!! throws unless the fragment's view exists, so this must only run between
                // onCreateView and onDestroyView. The same holds for every view!! below.
                view!!.findViewById<TextView>(R.id.tvTimings)?.visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tvTimings)?.let {
                    it.text =
                        "${response?.earlyBirdParking?.openingTime} - ${response?.earlyBirdParking?.closingTime}"
                }
                setParkingStatus(
                    programType,
                    view!!.findViewById<TextView>(R.id.tvProgramClosed),
                    response?.earlyBirdParking?.status ?: "Closed",

                    view!!.findViewById<ImageView>(R.id.tvPayForParking)
                )
            }

            "DLY" -> {
                statusParkingDaily = response?.dailyParking?.status ?: "Closed"

                view!!.findViewById<TextView>(R.id.tvTimingsDaily)?.visibility =
                    View.VISIBLE

                view!!.findViewById<TextView>(R.id.tvTimingsDaily)?.let {
                    it.text =
                        "${response?.dailyParking?.openingTime} - ${response?.dailyParking?.closingTime}"
                }
                setParkingStatus(
                    programType,
                    view!!.findViewById<TextView>(R.id.tvProgramClosedDaily),
                    response?.dailyParking?.status ?: "Closed",
                    view!!.findViewById<ImageView>(R.id.tvPayForParkingDaily)
                )
                // An empty or missing carpool id hides the id row. Any non-empty id shows it with
                // its violation icons.
                carpoolId = response?.userData?.carpoolId ?: ""
                if (carpoolId.isEmpty()) {
                    view!!.findViewById<TextView>(R.id.tvCarpoolId)?.visibility =
                        View.GONE
                } else {
                    showCarpoolIdView(carpoolId)
                }
            }

            "CARP" -> {
                statusParkingCarpool = response?.carpoolParking?.status ?: "Closed"

                view!!.findViewById<TextView>(R.id.tvTimingsCarpool)?.visibility =
                    View.VISIBLE

                view!!.findViewById<TextView>(R.id.tvJoinCarpool)?.visibility = View.GONE

                view!!.findViewById<TextView>(R.id.tvTimingsCarpool)?.let {
                    it.text =
                        "${response?.carpoolParking?.openingTime} - ${response?.carpoolParking?.closingTime}"
                }

                setParkingStatus(
                    programType,
                    view!!.findViewById<TextView>(R.id.tvProgramClosedCarpool),
                    response?.carpoolParking?.status ?: "Closed",
                    view!!.findViewById<ImageView>(R.id.tvPayForParkingCarpool)
                )
                carpoolId = response?.userData?.carpoolId ?: ""
                if (carpoolId.isEmpty()) {
                    view!!.findViewById<TextView>(R.id.tvCarpoolId)?.visibility = View.GONE
                } else {
                    showCarpoolIdView(carpoolId)
                }
            }

            "DAILY" -> {
                // These program types only record a status. No view is touched.
                statusParkingDaily = "Opens"
            }

            "MONTHLY" -> {
                statusParking = "Opens"
            }

        }

    }

    /**
     * Shows the status text on the card. "Blocked", "Closed" and "Free" all get the dimmed icon,
     * "Opens" gets the normal one, and any other status leaves the icon as it is.
     */
    private fun setParkingStatus(
        programType: String?,
        textViewToSetStatus: TextView?,
        status: String?, imageToBlur: ImageView?
    ) {
        textViewToSetStatus?.visibility = View.VISIBLE
        textViewToSetStatus?.text = status

        when (status) {
            "Blocked" -> {
                setBlurImage(programType, imageToBlur)
            }

            "Closed" -> {
                setBlurImage(programType, imageToBlur)
            }

            "Free" -> {
                setBlurImage(programType, imageToBlur)
            }

            "Opens" -> {
                setNormalImage(programType, imageToBlur)
                // This reads the user data from dataResponse, not from the response passed to
                // matchStatusAndDo, so the block check uses whatever dataResponse held at call
                // time.
                if (programType == "CARP" || programType == "DLY") {
                    val userID = dataResponse?.userData?.carpoolId
                    if (userID.isNullOrEmpty()) {

                        view!!.findViewById<TextView>(R.id.tvJoinCarpool)?.visibility =
                            View.GONE
                        view!!.findViewById<TextView>(R.id.tvProgramClosedCarpool)?.visibility =
                            View.VISIBLE
                    } else {
                        view!!.findViewById<TextView>(R.id.tvJoinCarpool)?.visibility =
                            View.GONE
                        view!!.findViewById<TextView>(R.id.tvProgramClosedCarpool)?.visibility =
                            View.VISIBLE

                        view!!.findViewById<TextView>(R.id.tvProgramClosedDaily)?.visibility =
                            View.VISIBLE
                        // Missing counts default to 0, so 0 > 0 is false and the card stays open.
                        val issued = dataResponse?.userData?.carpoolViolationsDone ?: 0
                        val issuedDaily =
                            dataResponse?.userData?.maxCarpoolViolationsAllowed ?: 0

                        // The card is blocked only when violations strictly exceed the allowed
                        // maximum. With a maximum of 2, a count of 2 keeps it open and a count of
                        // 3 shows "Blocked" with the dimmed icon. This overrides the normal icon
                        // set above.
                        if (issued > issuedDaily) {
                            view!!.findViewById<TextView>(R.id.tvProgramClosedCarpool)?.text =
                                "Blocked"
                            view!!.findViewById<TextView>(R.id.tvProgramClosedDaily)?.text =
                                "Blocked"
                            setBlurImage(programType, imageToBlur)
                        }
                    }
                }


            }
        }
    }

    /**
     * Only "5AM", "DLY" and "CARP" have dimmed drawables. Other types leave the image unchanged.
     */
    private fun setBlurImage(
        programType: String?,
        imageToBlur: ImageView?
    ) {
        when (programType) {
            "5AM" -> {
                imageToBlur?.setImageResource(com.app.bart.R.drawable.ic_offnonbarticon_168x70)
            }

            "DLY" -> {
                imageToBlur?.setImageResource(com.app.bart.R.drawable.ic_offdailyicon_168x70)
            }

            "CARP" -> {
                imageToBlur?.setImageResource(com.app.bart.R.drawable.ic_offcarpoolicon_168x70)
            }
        }
    }

    private fun setNormalImage(
        programType: String?,
        imageToBlur: ImageView?
    ) {
        when (programType) {
            "5AM" -> {
                // Only the 5AM icon has its alpha reset to fully opaque. The other types only swap
                // the drawable.
                imageToBlur?.alpha = 1.0f
                imageToBlur?.setImageResource(com.app.bart.R.drawable.ic_nonbarticon_168x70)
            }

            "DLY" -> {
                imageToBlur?.setImageResource(com.app.bart.R.drawable.ic_dailyicon_168x70)
            }

            "CARP" -> {
                imageToBlur?.setImageResource(com.app.bart.R.drawable.ic_carpoolicon_168x70)
            }
        }
    }


    /**
     * Shows the carpool id row with the id in bold and hides the join prompt. It then picks the
     * violation icon for both the carpool and daily cards.
     */
    private fun showCarpoolIdView(userCarpoolId: String) {
        view!!.findViewById<TextView>(R.id.tvCarpoolId)?.visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tvJoinCarpool)?.visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tvCarpoolId)?.text = spanBold(
            getString(R.string.carpool_id_hint) + " " + userCarpoolId, userCarpoolId
        )

        // Missing counts default to 0, which hides both alert icons.
        val issued = dataResponse?.userData?.carpoolViolationsDone ?: 0
        val issuedDaily = dataResponse?.userData?.maxCarpoolViolationsAllowed ?: 0

        // There are three tiers. A count of 0 shows no icon, a count from 1 up to the maximum
        // shows a warning, and a count above the maximum shows a red cross. With a maximum of 2,
        // counts 1 and 2 warn and a count of 3 shows the cross. If the maximum is 0, any count of
        // 1 or more goes straight to the cross.
        if (issued == 0) {
            view!!.findViewById<ImageView>(R.id.ivAlertIcon)?.visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.ivAlertIconDaily)?.visibility = View.GONE
        } else if (issued <= issuedDaily) {
            view!!.findViewById<ImageView>(R.id.ivAlertIcon)?.visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.ivAlertIconDaily)?.visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.ivAlertIcon)
                ?.setImageResource(R.drawable.alert_dialog_icon)
            view!!.findViewById<ImageView>(R.id.ivAlertIconDaily)
                ?.setImageResource(R.drawable.alert_dialog_icon)
        } else if (issued > issuedDaily) {
            view!!.findViewById<ImageView>(R.id.ivAlertIcon)?.visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.ivAlertIconDaily)?.visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.ivAlertIcon)
                ?.setImageResource(R.drawable.ic_cross_red)

            view!!.findViewById<ImageView>(R.id.ivAlertIconDaily)
                ?.setImageResource(R.drawable.ic_cross_red)
        }
    }

    /**
     * Builds the text for the most recent carpool violation. Violation type "LE" uses
     * dispute_msg_ne and "NE" uses dispute_msg_le. Any other type uses the stall-number format.
     */
    private fun getViolationMsg(): String {
        val data = dataResponse?.userData?.recentCarpoolViolationData


        // Stays empty when there is no recent violation data.
        var violationMsg = ""

        data?.let {
            violationMsg = if (it.violationType == "LE")
                "${getString(com.app.bart.R.string.dispute_msg_ne)} \"${it.stationName}\" ${
                    getString(
                        R.string.faregates_on
                    )
                } ${
                    DateUtils.getFormattedTimeForParkingWarningSummary(it.violationDate ?: "")
                }"
            else if (it.violationType == "NE") {
                "${getString(com.app.bart.R.string.dispute_msg_le)} \"${it.stationName}\" ${
                    getString(
                        R.string.faregates_on
                    )
                } ${
                    DateUtils.getFormattedTimeForParkingWarningSummary(it.violationDate ?: "")
                }"
            } else
                    "${getString(R.string.dispute_msg)}: \"${it.stationName}\" ${
                        getString(
                            R.string.stall_number_,
                            it.stallNumber,
                            DateUtils.getFormattedTimeForParkingWarningSummary(it.violationDate ?: "")
                        )
                    }"


        }

        // Returns an empty string when there is no recent violation.
        return violationMsg
    }

}
