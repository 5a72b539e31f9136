/*
 * Collects a minimum and a maximum point value as text and posts them to the activity's fragment
 * manager under result key "1011". Both fields accept only digits and a sign, with no decimal
 * point. Submit trims both values and refuses to send a field that holds only "-", showing a toast
 * instead. Clear empties the fields and posts empty strings. Either way a successful send
 * dismisses the dialog with state loss allowed.
 */
package com.app.bart.ui.myBart.tripRewards.history.filters

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.method.DigitsKeyListener
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.app.bart.R
import java.util.Locale

class PointsFilterDialogFragment : DialogFragment() {

    /**
     * Same bare themed Dialog as the date filter: the activity is wrapped in
     * R.style.Theme_Window_NoMinWidth and the fragment's theme is used.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(
            ContextThemeWrapper(
                activity,
                R.style.Theme_Window_NoMinWidth
            ), theme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_points_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The Locale overload of DigitsKeyListener exists only from API 26; older devices use
        // getInstance with the same flags (sign allowed, decimal not allowed).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireView().findViewById<EditText>(R.id.etMaxPoints).keyListener =
                DigitsKeyListener(Locale.ENGLISH, true, false)
            requireView().findViewById<EditText>(R.id.etMinPoints).keyListener =
                DigitsKeyListener(Locale.ENGLISH, true, false)
        } else {
            requireView().findViewById<EditText>(R.id.etMaxPoints).keyListener =
                DigitsKeyListener.getInstance(true, false)
            requireView().findViewById<EditText>(R.id.etMinPoints).keyListener =
                DigitsKeyListener.getInstance(true, false)
        }
        requireView().findViewById<TextView>(R.id.tvSubmit).setOnClickListener {

            // Trimmed before the checks, so surrounding spaces neither count toward the length
            // test nor reach the result.
            val etMaxPoints = requireView().findViewById<EditText>(R.id.etMaxPoints).text.toString().trim()
            val etMinPoints = requireView().findViewById<EditText>(R.id.etMinPoints).text.toString().trim()
            // A lone "-" gets past the key listener but is not a number, so it is refused; for
            // example "-5" and "" are both sent, and "" means no bound. The min field is checked
            // first, so only one toast appears.
            if(etMinPoints.length==1 && etMinPoints.contains("-")){
                Toast.makeText(context, getString(R.string.enter_number_negative), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if(etMaxPoints.length==1 && etMaxPoints.contains("-")){
                Toast.makeText(context, getString(R.string.enter_number_negative), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putString("maxPts", etMaxPoints)
            bundle.putString("minPts", etMinPoints)
            // The receiver must listen on the activity's supportFragmentManager for "1011"; if
            // activity is null nothing is sent, but the dialog still closes.
            activity?.supportFragmentManager?.setFragmentResult("1011", bundle)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tvClear).setOnClickListener {
            // Empties the inputs before posting empty strings, so both bounds are cleared.
            requireView().findViewById<EditText>(R.id.etMaxPoints).setText("")
            requireView().findViewById<EditText>(R.id.etMinPoints).setText("")

            val bundle = Bundle()
            bundle.putString("maxPts", "")
            bundle.putString("minPts", "")
            activity?.supportFragmentManager?.setFragmentResult("1011", bundle)
            dismissAllowingStateLoss()
        }

    }

}
