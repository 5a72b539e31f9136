/*
 * Shows the user's notification settings as four fixed sections in a RecyclerView, rebuilding the
 * list whenever the view model publishes notification logs while keeping each section's expanded
 * state. initUI uses viewModel, so initPresenter must have run first. Adding or editing opens
 * NotificationAddSettingsFragment over the whole content view; when the view model reports a saved
 * setting, that section is expanded and the list is fetched again. Deleting goes through a
 * confirmation dialog, and the view model's delete result removes that single item from its
 * section in place, without a refetch.
 */
package com.app.bart.ui.myBart.notifications

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.notification.NotificationData
import com.app.bart.model.notification.ResponseNotificationLogs
import com.app.bart.model.notification.SelectableItem
import com.app.bart.model.notification.ServiceAdvisoryItem
import com.app.bart.ui.base.BaseActivity
import com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment

class NotificationSettingsActivity : BaseActivity(), INotificationPresenter,
    NotificationSettingsAdapter.OnItemClickListener {
    private lateinit var viewModel: NotificationViewModel
    /**
     * Only affects the ServiceAdvisory section: on the first mapping it opens automatically if it
     * has items. mapObjectAndAddData clears this flag after its first run.
     */
    private var isFirstTime: Boolean = true
    private lateinit var notificationSettingsAdapter: NotificationSettingsAdapter
    override fun getLayoutId(): Int? {
        return R.layout.activity_notification_settings

    }

    override fun initPresenter() {
        val repo=NotificationRepository.getInstance()
        val factory=NotificationViewModel.Factory(repo)
        viewModel=ViewModelProvider(this,factory).get(NotificationViewModel::class.java)
        viewModel.setPresenter(this)

    }

    override fun initUI() {
        observerNotificationLogs()
        notificationSettingsAdapter= NotificationSettingsAdapter(this)
        val rvSettings=findViewById<RecyclerView>(R.id.rvSettings)
        rvSettings.adapter=notificationSettingsAdapter
        // Starts the first load. Results arrive through responseNotificationList, which is why the
        // observers are registered before this call.
        viewModel.getFirebaseTokenAndPerformOperation(null, null)
    }

    private fun observerNotificationLogs() {
        viewModel.responseNotificationList.observe(this){
            mapObjectAndAddData(it)
        }
        viewModel.responseSettingAdded.observe(this){
            if(it!=null){
                val currentList=notificationSettingsAdapter.currentList
                val notificationType=it.notification_type
                // Sets the flag on the shown item before refetching. mapObjectAndAddData copies
                // isExpand from currentList, so the section stays open once the refreshed data
                // arrives.
                currentList.find { it.notificationSettingType==notificationType }?.isExpand=true
                viewModel.getFirebaseTokenAndPerformOperation(null, null)
            }
        }
        viewModel.responseDeleteNotificationSetting.observe(this){
            if(it!=null){
                // This is the Bundle built in openDeleteConfirmationDialog and passed through
                // deleteNotificationSetting, so it carries the same "id" and "notificationType"
                // keys.
                val id=it.getString("id")
                val notificationType=it.getString("notificationType")
                val currentList=notificationSettingsAdapter.currentList
                val data=currentList.find { it.notificationSettingType==notificationType }
                val removeItem=data?.settingData?.find { it .id==id }
                // The position is taken before the removal so the adapter gets the row that was
                // deleted. It is -1 when the section or the item is not found, and data is then
                // null as well.
                val index = data?.settingData?.indexOfFirst {  it.id==id } ?: -1
                val  updatedList = data?.settingData?.toMutableList()
                updatedList?.remove(removeItem)
                data?.settingData=updatedList
                // A section that has just lost its last setting collapses, matching the rule in
                // mapObjectAndAddData that empty sections are never expanded.
                if(data?.settingData?.isEmpty()==true){
                    data.isExpand=false
                }
                notificationSettingsAdapter.onRemoveItemList(index,data)
            }
        }
    }

    private fun mapObjectAndAddData(data: ResponseNotificationLogs?) {
        // Keep each section's expanded state from the list currently shown.
        val currentList= notificationSettingsAdapter.currentList
        // Sections are always added in this order, and each expanded flag is read from currentList
        // by position 0 to 3. Reordering these blocks would copy the wrong section's state.
        val updatedList= arrayListOf<NotificationData>()
        // On the first load, the section expands if it has items, e.g. 2 advisories means
        // expanded. Later loads keep the previous flag only while items remain, so a refresh with
        // 0 advisories collapses it. An empty currentList also gives false.
        updatedList.add(
            NotificationData(
                "ServiceAdvisory",
                getString(R.string.advisony_setting),
                data?.serviceAdvisory ?:arrayListOf(),
                if(isFirstTime && data?.serviceAdvisory?.isNotEmpty()==true) true else if(currentList.isNotEmpty()) if(data?.serviceAdvisory?.isNotEmpty()==true) currentList.get(0).isExpand else false else false
            )
        )
        updatedList.add(
            NotificationData(
                "StationElevatorStatus",
                getString(R.string.elevator_outage_setting),
                data?.elevatorStatus ?:arrayListOf(),
                if(currentList.isNotEmpty()) if(data?.elevatorStatus?.isNotEmpty()==true) currentList.get(1).isExpand else false else false
            )
        )
        updatedList.add(
            NotificationData(
                "StationDepartures",
                getString(R.string.station_departure_setting),
                data?.stationDepartures ?:arrayListOf(),
                if(currentList.isNotEmpty()) if(data?.stationDepartures?.isNotEmpty()==true) currentList.get(2).isExpand else false else  false,
            )
        )
        updatedList.add(
            NotificationData(
                "News",
                getString(R.string.annoucement_setting),
                data?.news ?:arrayListOf(),
                if(currentList.isNotEmpty()) if(data?.news?.isNotEmpty()==true) currentList.get(3).isExpand else false else false
            )
        )
        // From here on, ServiceAdvisory follows the same keep-previous-state rule as the other
        // sections.
        isFirstTime = false
        notificationSettingsAdapter.submitList(updatedList)
    }

    override fun initListener() {
        val toolbar=findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    override fun onClickAddNew(data: NotificationData) {
        viewModel.clearSettingsLiveData()
        val fragment = NotificationAddSettingsFragment()
        val bundle= Bundle()
        bundle.putParcelable("data", data)
        fragment.arguments = bundle
        // Replacing android.R.id.content covers this screen, and addToBackStack lets back return
        // to the list.
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment)
            .addToBackStack(null)
            .commit()

    }
    override fun onClickDelete(data: ServiceAdvisoryItem) {
        openDeleteConfirmationDialog(data.id,data.notificationType)
    }

    override fun onClickAddEdit(data: ServiceAdvisoryItem) {
        viewModel.clearSettingsLiveData()
        val fragment = NotificationAddSettingsFragment()
        val bundle= Bundle()
        // In edit mode the section object carries only the type, with "" when it is null. The item
        // being edited travels separately under "updateData".
        val d=NotificationData(data.notificationType ?: "",null,null)
        bundle.putParcelable("data", d)
        bundle.putParcelable("updateData", data)
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment)
            .addToBackStack(null)
            .commit()

    }

    override fun showError(code: Int, message: String) {
        super.showError(code, message)
        // runOnUiThread runs the toast at once on the main thread, or posts it there when called
        // from another thread.
        runOnUiThread(Runnable {
            Toast.makeText(this@NotificationSettingsActivity, message, Toast.LENGTH_SHORT).show()
        })
    }

    override fun showSuccess(title: String, message: String) {
        super.showSuccess(title, message)
        runOnUiThread(Runnable {
            Toast.makeText(this@NotificationSettingsActivity, message, Toast.LENGTH_SHORT).show()
        })
    }

    private fun openDeleteConfirmationDialog(id: String?, notificationType: String?) {
        val fragmentManager = supportFragmentManager
        val pmRemovalConfirmationDialogFragment = PMRemovalConfirmationDialogFragment()
        val bundle = Bundle()
        bundle.putString("type", "Notification")
        bundle.putString("notificationType", notificationType)
        // The same bundle is later handed to deleteNotificationSetting, which lets the delete
        // observer find the section and the item.
        bundle.putString("id", id ?: "")
        pmRemovalConfirmationDialogFragment.arguments = bundle
        pmRemovalConfirmationDialogFragment.setListener(object :
            PMRemovalConfirmationDialogFragment.OnItemDeleteClick {
            override fun onDeleteClick(id: String?) {
                // A null id from the dialog becomes "" before it is sent.
                viewModel.deleteNotificationSetting(id ?: "",bundle)
            }
        })
        pmRemovalConfirmationDialogFragment.show(
            fragmentManager,
            PMRemovalConfirmationDialogFragment::class.java.canonicalName
        )
    }

    /**
     * Tapping view has no effect on this screen.
     */
    override fun onClickView(data: NotificationData) {
    }

    override fun onItemSelected(item: SelectableItem?) {

    }
}
