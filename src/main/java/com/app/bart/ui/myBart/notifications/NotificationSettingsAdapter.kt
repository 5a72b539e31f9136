/*
 * Shows one expandable row per NotificationData, each holding a nested list of that entry's
 * settingData in an inner adapter built when the row is bound. Taps go through a listener made per
 * position in onBindViewHolder. Tapping the arrow or the name toggles isExpand on the item itself
 * and redraws the whole list. If the entry has no settingData, that tap is sent to onClickAddNew
 * instead, the same as a tap on the add label. onRemoveItemList finds a row by settingName and
 * rebinds only that row. SelectableAdapter also implements OnItemClickListener, taking taps from
 * SelectableViewHolder through onItemSelected.
 */
package com.app.bart.ui.myBart.notifications

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.databinding.ItemNotificationSettingsBinding
import com.app.bart.model.notification.NotificationData
import com.app.bart.model.notification.SelectableItem
import com.app.bart.model.notification.ServiceAdvisoryItem

class NotificationSettingsAdapter(private val onItemClickListener: OnItemClickListener) : ListAdapter<NotificationData, NotificationSettingsAdapter.ViewHolder>(NotificationSettingsDifferenceCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = ItemNotificationSettingsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = getItem(position)

        // The listener captures the bound position and calls getItem only when clicked, so it acts
        // on whatever item sits at that position at click time.
        val listener = createOnClickListener(position)
        holder.bind(listener, item)
    }

    private fun createOnClickListener(position: Int): View.OnClickListener {
        return View.OnClickListener {
            when (it.id) {
                R.id.ivDropDown, R.id.tvSettingName -> {
                    // A row with no entries has nothing to expand, so the tap becomes an add
                    // request; bind hides the arrow for such rows to match.
                    if (getItem(position).settingData.isNullOrEmpty()) {
                        onItemClickListener.onClickAddNew(getItem(position))
                        return@OnClickListener
                    }
                    // isExpand is changed on the shared NotificationData object and no new list is
                    // submitted, so notifyDataSetChanged is what makes every row rebind and pick
                    // up its new colors and visibility.
                    getItem(position).isExpand = !getItem(position).isExpand
                    notifyDataSetChanged()
                }

                R.id.tvAddSettings -> {
                    onItemClickListener.onClickAddNew(getItem(position))
                }
            }
        }
    }

    /**
     *
     *
     * Remove item from a list
     *
     * @param position: position of item to be removed
     * */
    fun onRemoveItemList(position: Int, item: NotificationData?) {
        // Rows are matched by settingName, so the first row with that name wins; a null item
        // matches the first row whose name is null, and no match gives -1 and no refresh.
        val nameList = currentList.map { it.settingName }
        val index: Int = getIndex(nameList, item?.settingName)
        if (index != -1) {

            // The match index refreshes the outer row, whose rebind gives it a new inner adapter
            // with the section's updated entries.
            notifyItemChanged(index)

        }
    }

    /**
     * Find the index of item from list provided
     *
     * @param itemList: List of String names to find index from
     * @param obj: String object that needs to be found in a list
     * */
    private fun getIndex(itemList: List<String?>, obj: String?): Int {
        // Linear scan with ==, so null equals null; returns the first matching index, or -1 for an
        // empty or non-matching list.
        for (i in itemList.indices) {
            val currentElement = itemList[i]
            if (currentElement == obj) {
                return i
            }
        }
        return -1
    }

    inner class ViewHolder(private val binding: ItemNotificationSettingsBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(listener: View.OnClickListener, item: NotificationData) {
            with(binding) {

                // Each bind builds a fresh inner adapter and stores it in the outer adapter field,
                // so that field holds the inner adapter of the most recently bound row, not
                // necessarily this one.
                adapter = NotificationInnerDetailsAdapter(onItemClickListener, item.notificationSettingType)

                rvSettingsData.adapter = adapter

                adapter.submitList(item.settingData)

                rvSettingsData.visibility = if (item.isExpand) View.VISIBLE else View.GONE

                ivDropDown.visibility = if (item.settingData.isNullOrEmpty()) View.GONE else View.VISIBLE

                // Both branches set every styled property, because a recycled holder may still
                // carry the other state's colors, arrow icon and divider visibility.
                if (item.isExpand) {
                    mainLayout.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorBlueNormal2))
                    tvSettingName.setTextColor(ContextCompat.getColor(itemView.context, R.color.bt_white_pressed))
                    tvAddSettings.setTextColor(ContextCompat.getColor(itemView.context, R.color.bt_white_pressed))
                    ivDropDown.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp)
                    viewBottom.visibility = View.GONE
                    ivDropDown.imageTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.bt_white_pressed))
                } else {
                    mainLayout.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.bt_base_background))
                    tvSettingName.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
                    tvAddSettings.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorPrimary))
                    ivDropDown.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp)
                    viewBottom.visibility = View.VISIBLE
                    ivDropDown.imageTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.black))
                }


                tvAddSettings.contentDescription = itemView.context.getString(R.string.add_new_setting_for_s, item.settingName)

                // executePendingBindings applies the data-binding variables at once rather than on
                // the next frame, so a recycled row does not briefly show the previous item's name
                // or listener.
                clickListener = listener
                settingName = item.settingName
                executePendingBindings()
            }
        }
    }

    /**
     * Both checks compare whole objects with equals, so an item whose fields change is treated as
     * one removed and one inserted rather than updated in place.
     */
    class NotificationSettingsDifferenceCallback : DiffUtil.ItemCallback<NotificationData>() {
        override fun areItemsTheSame(oldItem: NotificationData, newItem: NotificationData): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: NotificationData, newItem: NotificationData): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Reassigned on every bind; see the note in ViewHolder.bind.
     */
    lateinit var adapter: NotificationInnerDetailsAdapter

    /**
     * Row-level actions are reported to the screen through these callbacks, while chip taps arrive
     * through onItemSelected.
     */
    interface OnItemClickListener {
        fun onClickAddNew(data: NotificationData)
        fun onClickAddEdit(data: ServiceAdvisoryItem)
        fun onClickView(data: NotificationData)
        fun onClickDelete(data: ServiceAdvisoryItem)
        fun onItemSelected(item: SelectableItem?)
    }
}
