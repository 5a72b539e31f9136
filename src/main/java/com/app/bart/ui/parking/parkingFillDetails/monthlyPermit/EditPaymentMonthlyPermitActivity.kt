/*
 * Shows a full-screen dialog that summarises a monthly permit passed in the "data" argument: its
 * start date, its station and its primary and secondary payment methods. The user can change those
 * methods. Editing launches MonthlyPermitPaymentActivity through a result launcher. An OK result
 * carrying "card1" or "card2" overwrites the matching label. Confirming and closing through the
 * toolbar both post an empty "REQUEST_CODE_DROP_IN" result to the host activity's fragment manager
 * and then dismiss.
 */
package com.app.bart.ui.parking.parkingFillDetails.monthlyPermit

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.app.bart.R
import com.app.bart.model.parking.ResponsePermit
import com.app.bart.ui.parking.paymentMethods.MonthlyPermitPaymentActivity
import com.app.bart.utils.DateUtils
import com.google.android.material.button.MaterialButton

class EditPaymentMonthlyPermitActivity : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so that the dialog built later in onCreateDialog picks up the
        // full-screen style.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(
        savedInstanceState
    ).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_edit_payment_monthly_permit, container, false)

    @Suppress("DEPRECATION")
    inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = when {
        SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelable<T>(key)
        else -> getParcelable(key) as? T
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val data = arguments?.parcelable<ResponsePermit>("data")
        // Converts the stored yyyy-MM-dd start date to the "MMM dd, yyyy" display pattern.
        val startDate = DateUtils.getFormattedDateForPermitData(
            data?.startDate,
            "yyyy-MM-dd",
            "MMM dd, yyyy"
        )
        requireView().findViewById<TextView>(R.id.tvStartDate).text = startDate
        requireView().findViewById<TextView>(R.id.tvStationName).text = data?.stationName
        // The payment labels are filled only when at least two tokens exist. Each label takes
        // primaryPaymentNickname from the first token flagged primary or secondary, so with fewer
        // than two tokens the labels keep their layout text.
        if ((data?.paymentTokens?.size ?: 0) >= 2) {
            requireView().findViewById<TextView>(R.id.tvPrimaryPaymentMethod).text =
                data?.paymentTokens?.firstOrNull { it.isPrimary }?.primaryPaymentNickname
            requireView().findViewById<TextView>(R.id.tvSecondaryPaymentMethod).text =
                data?.paymentTokens?.firstOrNull { it.isSecondary }?.primaryPaymentNickname
        }
        requireView().findViewById<MaterialButton>(R.id.tvConfirmEditPayment).setOnClickListener {
            // The empty bundle is only a signal. Whatever listens on this key in the host activity
            // decides what happens next.
            activity?.supportFragmentManager?.setFragmentResult("REQUEST_CODE_DROP_IN", Bundle())
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvEditMethods).setOnClickListener {
            // Sends an empty idToken together with the editPaymentOnMonthly flag.
            resultLauncher.launch(
                Intent(
                    context,
                    MonthlyPermitPaymentActivity::class.java
                ).putExtra("idToken", "").putExtra("typeParking", "MonthlyPermitParking")
                    .putExtra("editPaymentOnMonthly", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        }
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.supportFragmentManager?.setFragmentResult("REQUEST_CODE_DROP_IN", Bundle())
            dismissAllowingStateLoss()
        }
    }
    /**
     * Registered as a property initializer so that it exists before the fragment is created, as
     * the result API requires.
     */
    var resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(), ActivityResultCallback { result ->
                if (result.resultCode == Activity.RESULT_OK) {

                    val card1 = result.data?.getStringExtra("card1")
                    val card2 = result.data?.getStringExtra("card2")
                    // An empty or missing name leaves its label unchanged, so either method can be
                    // updated alone.
                    if (card1.isNullOrEmpty().not())
                        // The view is accessed with a null check because the result may arrive
                        // after the view has been destroyed.
                        view?.findViewById<TextView>(R.id.tvPrimaryPaymentMethod)?.text = card1
                    if (card2.isNullOrEmpty().not())
                        view?.findViewById<TextView>(R.id.tvSecondaryPaymentMethod)?.text = card2

                }
            })
}
