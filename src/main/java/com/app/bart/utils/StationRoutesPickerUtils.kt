/*
 * Shows a modal drop-down of routes anchored to a view, in the order given, and passes the tapped
 * route to a listener.
 */
package com.app.bart.utils

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.ListPopupWindow
import com.app.bart.R
import com.app.bart.model.routes.RouteItem

object StationRoutesPickerUtils {


    fun openStationPicker(
        anchorView: View,
        context: Context,
        onStationSelectedListener: OnStationSelectedListener,
        listItems: List<RouteItem>?
    ) {

        val popupTheme = ContextThemeWrapper(context, R.style.PopupMenu)

        val listPopupWindow = ListPopupWindow(popupTheme)

        val copyList: MutableList<RouteItem> = mutableListOf<RouteItem>()
        // The copy keeps the input order, so indexing listItems on click picks the same route the
        // row shows, and a null list gives an empty popup.
        listItems?.let { copyList.addAll(it) }


        // This layout's root is a TextView, which ArrayAdapter fills with each RouteItem's
        // toString.
        listPopupWindow.setAdapter(
            ArrayAdapter(
                context,
                R.layout.support_simple_spinner_dropdown_item,
                copyList
            )
        )

        listPopupWindow.isModal = true
        listPopupWindow.anchorView = anchorView
        listPopupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // Both sizes wrap their content, so unlike the station picker this popup has no fixed
        // height.
        listPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT

        listPopupWindow.setOnItemClickListener { parent, view, position, id ->
            listPopupWindow.dismiss()

            onStationSelectedListener.onStationSelected(listItems?.get(position))

        }

        listPopupWindow.show()
    }


    interface OnStationSelectedListener {


        fun onStationSelected(
            response: RouteItem?
        )

    }
}
