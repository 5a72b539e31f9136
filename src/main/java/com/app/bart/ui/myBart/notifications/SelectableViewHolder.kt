/*
 * Binds one chip of the SelectableAdapter list. setChecked paints the chip as selected or not and
 * writes that state back to the bound item. A tap is passed to the listener only when the view
 * type allows selection. onBindViewHolder sets mItem before calling setChecked, so the write-back
 * reaches the current item.
 */
package com.app.bart.ui.myBart.notifications

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.notification.SelectableItem

class SelectableViewHolder(
    view: View,
    private val mListener: NotificationSettingsAdapter.OnItemClickListener
) :
    RecyclerView.ViewHolder(view) {
    var textView: TextView

    var mItem: SelectableItem? = null

    fun setChecked(value: Boolean) {
        if (value) {
            textView.setBackgroundResource(R.drawable.background_weekdays_selected)
            textView.setTextColor(Color.WHITE)
        } else {
            textView.setBackgroundResource(R.drawable.background_weekdays_unselected)
            textView.setTextColor(Color.BLACK)
        }
        // Keeps the item in step with what is drawn; until mItem is set, nothing is written.
        mItem?.isSelected = (value)
    }

    init {
        textView = view.findViewById(R.id.checked_text_item)
        textView.setOnClickListener {
            // itemViewType is read at tap time, so NO_SELECTION chips ignore taps and keep their
            // preset state.
            when (itemViewType) {
                MULTI_SELECTION -> mListener.onItemSelected(mItem)
                SINGLE_SELECTION -> mListener.onItemSelected(mItem)
                NO_SELECTION -> { // Do nothing
                }
            }
        }
    }

    companion object {
        /**
         * View-type codes returned by SelectableAdapter.getItemViewType.
         */
        const val NO_SELECTION = 0
        const val SINGLE_SELECTION = 1
        const val MULTI_SELECTION = 2
    }

}
