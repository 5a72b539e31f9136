/*
 * Shows a dialog with an error message read from the fragment arguments, falling back to a server
 * error string, and closes it when onOkClick runs.
 */
package com.app.bart.ui.parking.loginBeforeParking

import android.app.Dialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.app.bart.R
import com.app.bart.databinding.LayoutVerifyEmailAlertBinding

class InvalidLoginDetailsDialogFragment : DialogFragment() {
    /**
     * The dialog is built on the activity wrapped in Theme_Window_NoMinWidth, and also gets the
     * fragment's own theme.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        Dialog(
            ContextThemeWrapper(activity, R.style.Theme_Window_NoMinWidth),
            theme
        )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = LayoutVerifyEmailAlertBinding.inflate(inflater, container, false)

        // Gives the layout's data binding a reference to this fragment, for example so it can call
        // onOkClick.
        binding.fragment = this

        // A null arguments bundle and a missing "error" key both fall back to server_error.
        binding.error = arguments?.getString("error") ?: getString(R.string.server_error)

        return binding.root
    }

    fun onOkClick() {
        // Unlike dismiss(), this does not throw if the fragment's state has already been saved.
        dismissAllowingStateLoss()
    }
}
