/*
 * Shows a modal drop-down of stations anchored to a view, sorted by name, and passes the tapped
 * station to a listener.
 */
package com.app.bart.utils

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.ListPopupWindow
import com.app.bart.R
import com.app.bart.model.station.StationResponse

object StationPickerUtils {


    fun openStationPicker(
        anchorView: View,
        context: Context,
        onStationSelectedListener: OnStationSelectedListener,
        listItems: List<StationResponse?>?
    ) {

        val popupTheme = ContextThemeWrapper(context, R.style.PopupMenu)

        val listPopupWindow = ListPopupWindow(popupTheme)

        val copyList: MutableList<StationResponse?> = mutableListOf<StationResponse?>()
        // The sorted copy feeds both the adapter and the click handler, so a tap at position p
        // returns the station shown at p. sortedBy puts null items and items with a null name
        // first.
        listItems?.let { copyList.addAll(it.sortedBy { item -> item?.name }) }


        // ArrayAdapter shows each item's toString in the tv_section view of the row layout.
        listPopupWindow.setAdapter(
            ArrayAdapter(
                context,
                R.layout.layout_station_picker_item,
                R.id.tv_section,
                copyList
            )
        )

        listPopupWindow.isModal = true
        listPopupWindow.anchorView = anchorView
        listPopupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // A fixed height makes a long list scroll within that space.
        listPopupWindow.height = context.resources.getDimensionPixelOffset(R.dimen.height_station_picker)

        // The popup is dismissed before the callback runs, so it closes even if the listener
        // throws.
        listPopupWindow.setOnItemClickListener { parent, view, position, id ->
            listPopupWindow.dismiss()

            onStationSelectedListener.onStationSelected(copyList[position])

        }

        listPopupWindow.show()
    }


    interface OnStationSelectedListener {


        fun onStationSelected(
            stationItem: StationResponse?
        )

    }
}
