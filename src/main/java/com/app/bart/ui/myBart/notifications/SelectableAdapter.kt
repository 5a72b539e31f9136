/*
 * Wraps a list of strings as SelectableItem entries and shows them as toggle chips in
 * multi-select, single-select or no-selection mode. Each SelectableViewHolder sends its taps back
 * to this adapter's onItemSelected, which updates isSelected and redraws the list.
 * getSelectedItems then reads the result. The other listener callbacks are empty here.
 */
package com.app.bart.ui.myBart.notifications

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.notification.NotificationData
import com.app.bart.model.notification.SelectableItem
import com.app.bart.model.notification.ServiceAdvisoryItem

class SelectableAdapter(
    var listener: NotificationSettingsAdapter.OnItemClickListener?,
    items: List<String>,
    private var isMultiSelectionEnabled: Boolean,
    private var isSelectionEnabled: Boolean,
    itemsSelected: List<String>? = null
) :
    RecyclerView.Adapter<SelectableViewHolder>(), NotificationSettingsAdapter.OnItemClickListener {

    private val mValues: MutableList<SelectableItem> = ArrayList()

    /**
     * With selection disabled, every item starts selected; otherwise only items listed in
     * itemsSelected do, and a null or empty itemsSelected leaves all unselected. For example,
     * items [A, B] with itemsSelected [B] gives A off and B on.
     */
    init {
        for (value in items) {
            val isSelected: Boolean = when {
                !isSelectionEnabled -> {
                    true
                }
                !itemsSelected.isNullOrEmpty() -> {
                    itemsSelected.contains(value)
                }
                else -> {
                    false
                }
            }
            mValues.add(SelectableItem(value, isSelected))

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectableViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.checked_item, parent, false)
        return SelectableViewHolder(view, this)
    }

    override fun onBindViewHolder(viewHolder: SelectableViewHolder, position: Int) {
        val item = mValues[position]
        viewHolder.textView.text = item.data
        viewHolder.mItem = item
        viewHolder.setChecked(item.isSelected)
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * Returns the data of the selected items in list order; when selection is disabled, this is
     * every item.
     */
    fun getSelectedItems(): List<String> {
        val selectedItems: MutableList<String> = ArrayList()
        for (item in mValues) {
            if (item.isSelected) selectedItems.add(item.data)
        }
        return selectedItems
    }

    /**
     * Every position gets the same type, which tells the holder whether taps count; multi-select
     * takes precedence over single-select.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isMultiSelectionEnabled) SelectableViewHolder.MULTI_SELECTION else if (isSelectionEnabled) SelectableViewHolder.SINGLE_SELECTION else SelectableViewHolder.NO_SELECTION
    }

    override fun onItemSelected(item: SelectableItem?) {
        if (isMultiSelectionEnabled) {
            // Multi-select toggles only the tapped item and leaves the others as they are.
            item?.isSelected = !item?.isSelected!!
        } else if (isSelectionEnabled) {
            // Single-select toggles the tapped item, so tapping the selected chip clears it, and
            // clears every other item; at most one stays selected.
            for (chk in mValues) {
                if (chk == item) {
                    chk.isSelected = !chk.isSelected
                    continue
                }
                chk.isSelected = false
            }
        }
        // Rebinds all rows so setChecked repaints each chip from its updated isSelected.
        notifyDataSetChanged()
    }

    override fun onClickAddNew(data: NotificationData) {
    }

    override fun onClickAddEdit(data: ServiceAdvisoryItem) {
    }

    override fun onClickView(data: NotificationData) {
    }

    override fun onClickDelete(data: ServiceAdvisoryItem) {
    }
}
