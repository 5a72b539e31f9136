/*
 * Runs a form that creates a notification setting or edits an existing one. The setting type comes
 * from the "data" argument and any existing values from "updateData". Stations come back from
 * StationActivity through two result launchers, the weekdays from a SelectableAdapter, and the
 * daily time window from a RangeBar whose pin values 1 to 289 stand for five-minute steps; getTime
 * renders a value as 12-hour text and setPins maps a time back to a pin. The start and end labels
 * hold the time state, and getTimeStart and getTimeEnd reparse them into 24-hour strings whenever
 * the picker opens or the form is saved. Edit values are applied only after a fresh station list
 * arrives, because stored codes need that list to become names. Saving checks the fields the
 * setting type needs, builds a RequestNotificationData, and calls update or add on the view model;
 * a non-null added response closes the fragment.
 */
package com.app.bart.ui.myBart.notifications

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.ListPopupWindow
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.notification.NotificationData
import com.app.bart.model.notification.ParkingTypes
import com.app.bart.model.notification.RequestNotificationData
import com.app.bart.model.notification.SchedulesItem
import com.app.bart.model.notification.SchedulesItemRequest
import com.app.bart.model.notification.SelectableItem
import com.app.bart.model.notification.ServiceAdvisoryItem
import com.app.bart.model.station.StationResponse
import com.app.bart.ui.StationActivity
import com.app.bart.ui.base.BaseFragment
import com.app.bart.utils.CustomTimePickerDialog
import com.app.bart.utils.filterCustom
import com.appyvet.materialrangebar.RangeBar
import java.util.Locale

/**
 * Acts as its own INotificationPresenter and adapter click listener, but all of its work is in the
 * form logic; the interface callbacks at the end do nothing.
 */
class NotificationAddSettingsFragment : BaseFragment(),
    INotificationPresenter,
    NotificationSettingsAdapter.OnItemClickListener {

    /**
     * Each launcher is assigned once in init and launched again on every tap of the origin or
     * route row in initListener.
     */
    var resultLauncherOrigin: ActivityResultLauncher<Intent>
    var resultLauncherDestination: ActivityResultLauncher<Intent>
    /**
     * Its notificationSettingType chooses which rows become visible and which validation branch
     * runs on save.
     */
    private var dataNotification: NotificationData? = null
    /**
     * Non-null only when an existing setting was opened; then save calls
     * updateNotificationSettings with its id instead of adding a new setting.
     */
    private var updatedData: ServiceAdvisoryItem? = null
    /**
     * Station abbreviations for origin and destination, set by a picker result or by edit data;
     * save checks them only for null, while the route row checks the origin for null or empty.
     */
    private var stationCodeOrigin: String? = null
    private var stationCodeDestination: String? = null
    private lateinit var selectableAdapter: SelectableAdapter
    /**
     * Holds the ParkingTypes value, not its display name; it filters the station load and is sent
     * as program_type.
     */
    private var parkingType: String? = null
    /**
     * Set once edit data has been applied, so later station reloads do not overwrite what the user
     * has changed since.
     */
    private var isDataRestored = false
    /**
     * Compared by reference with each incoming list, so the value the shared view model replays to
     * a new observer is not mistaken for this form's own load.
     */
    private var staleStations: List<StationResponse>? = null

    init {
        // Registration is done at construction because the result API accepts it only before the
        // fragment is created; a later call throws.
        resultLauncherOrigin = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // There are no request codes
                val data: Intent? = result.data
                // A cancelled pick skips this block; a result without a station sets both the
                // label and stationCodeOrigin to null, so save asks for a station again.
                val station = data?.parcelable<StationResponse>("stationSelected")
                requireView().findViewById<TextView>(R.id.tvStationName)?.text =
                    station?.name

                stationCodeOrigin = station?.abbr
            }
        }

        resultLauncherDestination = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // There are no request codes
                val data: Intent? = result.data
                // Same handling as the origin picker, but it fills the route label and
                // stationCodeDestination, which only StationDepartures needs on save.
                val station = data?.parcelable<StationResponse>("stationSelected")
                requireView().findViewById<TextView>(R.id.tvRoute)?.text =
                    station?.name

                stationCodeDestination = station?.abbr
            }
        }
    }

    /**
     * Scoped to the activity, so it outlives this fragment and can hand back LiveData values left
     * by an earlier form.
     */
    private lateinit var viewModel: NotificationViewModel
    /**
     * Copy of the latest responseStations list; pickers and edit-data lookups read it, and it
     * stays empty until a load arrives.
     */
    private val stationList = ArrayList<StationResponse>()

    override fun getLayoutId(): Int? {
        return R.layout.layout_add_notification_setting
    }

    override fun initPresenter() {
        // initUI reads viewModel, so this has to run first; reading the lateinit field before this
        // throws.
        viewModel =
            ViewModelProvider(
                requireActivity(),
                NotificationViewModel.Factory(NotificationRepository.getInstance())
            )[NotificationViewModel::class.java]
        // Each setup starts with no stations; only the responseStations observer fills the list.
        stationList.clear()
    }

    override fun initUI(view: View) {
        // Order matters: staleStations must be captured before the observers attach, the arguments
        // must set parkingType before the first station load, and setAdapter(null) must give
        // selectableAdapter a value before edit data or a save touches it.
        isDataRestored = false
        staleStations = viewModel.responseStations.value
        getArgumentsData()
        setObserverSettingsAdded()
        setAdapter(null)
        setRangeBar()
        setViewsAsPerNotification()
        // parkingType is null here unless the edited setting stored one; choosing a type in the
        // popup reloads the stations for it.
        viewModel.getStations(parkingType)
    }

    // get arguments data whether notification type data or update data
    private fun getArgumentsData() {
        // "data" is read every time, "updateData" only when its key exists, so a plain add keeps
        // updatedData null.
        dataNotification = arguments?.getParcelable("data")
        if (arguments?.containsKey("updateData") == true) {
            updatedData = arguments?.getParcelable("updateData")
        }

        if (updatedData != null && !updatedData?.parkingType.isNullOrEmpty()) {
            parkingType = updatedData?.parkingType
            // Shows the display name of the ParkingTypes entry whose value matches; a stored value
            // with no match leaves the label blank.
            requireView().findViewById<TextView>(R.id.tvSelectParkingType)
                .text = ParkingTypes.values().find { it.valueParking() == parkingType }?.nameParking()
        }
    }

    // set views visibility as per selected notification to edit
    private fun setViewsAsPerNotification() {
        // Only makes rows visible and never hides them; ServiceAdvisory and News match no case,
        // and the parking row's visibility later tells the station click handler whether a parking
        // type is required.
        when (dataNotification?.notificationSettingType) {
            "StationParkingAvailability" -> {
                requireView().findViewById<LinearLayout>(R.id.llParkingType).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llStationName).visibility =
                    View.VISIBLE
            }

            "StationElevatorStatus" -> {
                requireView().findViewById<LinearLayout>(R.id.llStationName).visibility =
                    View.VISIBLE
            }

            "StationDepartures" -> {
                requireView().findViewById<LinearLayout>(R.id.llStationName).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llRouteName).visibility =
                    View.VISIBLE
            }
        }
    }

    // set the data in fields which add earlier
    private fun setDataAlreadyThere() {
        if (updatedData == null) return
        // Codes are copied even when the name lookup fails; a code missing from stationList leaves
        // its label blank but still counts as selected on save.
        if (!updatedData?.originStationCode.isNullOrEmpty()) {
            stationCodeOrigin = updatedData?.originStationCode
            requireView().findViewById<TextView>(R.id.tvStationName).text =
                stationList.find { it.abbr == updatedData?.originStationCode }?.name
        }
        if (!updatedData?.destinationStationCode.isNullOrEmpty()) {
            stationCodeDestination = updatedData?.destinationStationCode
            requireView().findViewById<TextView>(R.id.tvRoute).text =
                stationList.find { it.abbr == updatedData?.destinationStationCode }?.name
        }

        // Only the first schedule's times move the pins, because save sends one start and end time
        // for every day; all stored days still go to the day adapter.
        if (updatedData?.schedules != null && updatedData?.schedules?.isNotEmpty() == true) {
            setPins(
                updatedData?.schedules?.get(0)?.startTime,
                updatedData?.schedules?.get(0)?.endTime
            )
            val schedules = updatedData?.schedules
            setAdapter(schedules)
        }
    }

    // observer to check notification setting added, updated or not
    private fun setObserverSettingsAdded() {
        // A non-null response means the add or update finished, so the form closes.
        viewModel.responseSettingAdded.observe(viewLifecycleOwner) {
            if (it != null)
                parentFragmentManager.popBackStack()
        }
        // Stored codes can only be turned into station names once the station list exists, so
        // restoring edit data waits for this observer. It runs again on every reload, including
        // after a parking type change, but the edit data is restored only once, from this form's
        // own answer rather than the list the view model still holds from an earlier form.
        viewModel.responseStations.observe(viewLifecycleOwner) {
            stationList.clear()
            stationList.addAll(it)
            // Reference inequality rejects only the exact list object seen at setup; a new list
            // with the same contents still counts as this form's own load.
            if (!isDataRestored && it !== staleStations) {
                isDataRestored = true
                setDataAlreadyThere()
            }
        }
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tvTimeSelectedStart).setOnClickListener {
            openCustomTimePicker(true)
        }
        requireView().findViewById<TextView>(R.id.tvTimeSelectedEnd).setOnClickListener {
            openCustomTimePicker(false)
        }
        requireView().findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            parentFragmentManager.popBackStack()
        }

        requireView().findViewById<LinearLayout>(R.id.llParkingType).setOnClickListener {
            openParkingTypePicker()
        }

        requireView().findViewById<LinearLayout>(R.id.llRouteName).setOnClickListener {
            // check if station is selected or not
            if (!stationCodeOrigin.isNullOrEmpty()) {
                val intent = Intent(context, StationActivity::class.java)
                //get those stations which cross the route code
                val routes =
                    stationList.find { it.abbr == stationCodeOrigin }?.routes ?: arrayListOf()
                val stationListFiltered =
                    stationList.filterCustom(routes)
                intent.putParcelableArrayListExtra(
                    "IE_STATION_LIST",
                    ArrayList(stationListFiltered)
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // For calling or start activity.
                resultLauncherDestination.launch(intent)
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.select_start_stations_first),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.llStationName).setOnClickListener {
            // check if parking type selected or not, because it require to show origin station
            // according to parking filter
            if (requireView().findViewById<LinearLayout>(R.id.llParkingType).visibility == View.VISIBLE) {
                // The parking row is visible only for StationParkingAvailability, so only that
                // type needs a parking type and a loaded list; with an empty list the tap does
                // nothing.
                if (parkingType != null) {
                    if (stationList.isNotEmpty()) {
                        val intent = Intent(context, StationActivity::class.java)
                        intent.putParcelableArrayListExtra("IE_STATION_LIST", stationList)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        resultLauncherOrigin.launch(intent)
                    }
                } else {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.select_parking_type),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                // Other types open the picker with whatever list is loaded, even an empty one.
                val intent = Intent(context, StationActivity::class.java)
                intent.putParcelableArrayListExtra("IE_STATION_LIST", stationList)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                resultLauncherOrigin.launch(intent)
            }
        }

        requireView().findViewById<TextView>(R.id.tvSave).setOnClickListener {
            // check selection of weeks
            if (selectableAdapter.getSelectedItems().isNotEmpty()) {
                when (dataNotification?.notificationSettingType) {
                    "ServiceAdvisory", "News" -> {
                        // ServiceAdvisory and News send only days and times, with no station,
                        // destination or parking type.
                        val requestObject = getRequestObject(
                            notificationSettingType = dataNotification?.notificationSettingType
                                ?: "",
                            timeStartString = getTimeStart(),
                            timeEndString = getTimeEnd(), null, null, null
                        )

                        if (updatedData != null) {
                            viewModel.updateNotificationSettings(
                                updatedData?.id ?: "",
                                requestObject
                            )
                        } else {
                            viewModel.getFirebaseTokenAndPerformOperation(
                                dataNotification?.notificationSettingType,
                                requestObject
                            )
                        }
                    }
                    // check station origin for elevator status notification
                    "StationElevatorStatus" -> {
                        if (stationCodeOrigin != null) {
                            // Codes are uppercased with Locale.US so the result does not depend on
                            // the device language's case rules.
                            val requestObject = getRequestObject(
                                notificationSettingType = dataNotification?.notificationSettingType
                                    ?: "",
                                timeStartString = getTimeStart(),
                                timeEndString = getTimeEnd(),
                                stationCode = stationCodeOrigin?.uppercase(Locale.US),
                                destStationCode = null,
                                parkingType = null
                            )

                            if (updatedData != null) {
                                viewModel.updateNotificationSettings(
                                    updatedData?.id ?: "",
                                    requestObject
                                )
                            } else {
                                viewModel.getFirebaseTokenAndPerformOperation(
                                    dataNotification?.notificationSettingType,
                                    requestObject
                                )
                            }
                        } else {
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.hint_select_station),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }

                    // check station origin for parking availability notification
                    "StationParkingAvailability" -> {
                        // Needs both a non-empty parking type and an origin; one toast covers
                        // either one missing.
                        if (!parkingType.isNullOrEmpty() && stationCodeOrigin != null) {
                            val requestObject = getRequestObject(
                                notificationSettingType = dataNotification?.notificationSettingType
                                    ?: "",
                                timeStartString = getTimeStart(),
                                timeEndString = getTimeEnd(),
                                stationCode = stationCodeOrigin?.uppercase(Locale.US),
                                destStationCode = null,
                                parkingType = parkingType
                            )

                            if (updatedData != null) {
                                viewModel.updateNotificationSettings(
                                    updatedData?.id ?: "",
                                    requestObject
                                )
                            } else {
                                viewModel.getFirebaseTokenAndPerformOperation(
                                    dataNotification?.notificationSettingType,
                                    requestObject
                                )
                            }
                        } else {
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.select_parking_type_and_station),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    // check station origin and destination code notification
                    "StationDepartures" -> {
                        // The origin is checked before the destination, so the toast names the
                        // first field still missing.
                        if (stationCodeOrigin != null) {
                            if (stationCodeDestination != null) {
                                val requestObject = getRequestObject(
                                    notificationSettingType = dataNotification?.notificationSettingType
                                        ?: "",
                                    timeStartString = getTimeStart(),
                                    timeEndString = getTimeEnd(),
                                    stationCode = stationCodeOrigin?.trim(),
                                    destStationCode = stationCodeDestination?.trim(),
                                    parkingType = null
                                )

                                if (updatedData != null) {
                                    viewModel.updateNotificationSettings(
                                        updatedData?.id ?: "",
                                        requestObject
                                    )
                                } else {
                                    viewModel.getFirebaseTokenAndPerformOperation(
                                        dataNotification?.notificationSettingType,
                                        requestObject
                                    )
                                }
                            } else {
                                Toast.makeText(
                                    requireContext(),
                                    getString(R.string.select_route),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            Toast.makeText(
                                requireContext(),
                                getString(R.string.hint_select_station),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.select_days_for_permit),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Reads a Parcelable extra by key; on older releases the as? cast turns a value of the wrong
     * type into null instead of throwing.
     */
    inline fun <reified T : Parcelable> Intent.parcelable(key: String): T? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> @Suppress("DEPRECATION") getParcelableExtra<T>(key)
        else -> @Suppress("DEPRECATION") getParcelableExtra(key) as? T
    }

    // open custom time picker dialog
    private fun openCustomTimePicker(isStart: Boolean) {
        // Both labels are converted to 24-hour "HH:mm" so the hour and minute can seed the picker;
        // a start label ending in "03:40 PM" gives 15 and 40.
        val timeStringFormat = if (isStart) {
            getTimeStart()
        } else {
            getTimeEnd()
        }
        val mTimePicker = CustomTimePickerDialog(
            requireContext(),
            { _, hour, minute ->
                if (isStart) {
                    // The picked time replaces one end and the other end is re-read from its
                    // label, so setPins gets both; setPins drops the seconds and rounds minutes
                    // down to a multiple of 5.
                    setPins("$hour:$minute:00", "${getTimeEnd()}:00")
                } else {
                    setPins("${getTimeStart()}:00", "$hour:$minute:00")
                }
                // Labels are rebuilt from the pins rather than from the picked values, so they
                // show the snapped time: a pick of 10:07 gives index 121, value 122, shown as
                // 10:05 AM.
                requireView().findViewById<TextView>(R.id.tvTimeSelectedStart)?.text =
                    "${getString(R.string.start_s)}${
                        getTime(
                            requireView().findViewById<RangeBar>(
                                R.id.rangebar
                            ).leftPinValue
                        )
                    }"
                requireView().findViewById<TextView>(R.id.tvTimeSelectedEnd)?.text =
                    "${getString(R.string.end_s)}${
                        getTime(
                            requireView().findViewById<RangeBar>(
                                R.id.rangebar
                            ).rightPinValue
                        )
                    }"
            },
            timeStringFormat.substringBefore(":").trim().toInt(),
            timeStringFormat.substringAfter(":").trim().toInt(),
            false,
            getTimeStart(),
            getTimeEnd(),
            isStart
        )
        mTimePicker.show()
    }


    // make the object which will be send to the server to add settings
    private fun getRequestObject(
        notificationSettingType: String,
        timeStartString: String,
        timeEndString: String,
        stationCode: String?,
        destStationCode: String?,
        parkingType: String?
    ): RequestNotificationData {
        // Every selected day gets the same start and end time.
        val regObj = RequestNotificationData()
        val weekNames = resources.getStringArray(R.array.weekNames)
        regObj.notification_type = notificationSettingType
        val reqSchedule = selectableAdapter.getSelectedItems().map {
            val schedule = SchedulesItemRequest()
            schedule.day_of_the_week =
                weekNames.indexOf(it) + 1 // +1 bcz the starting day of the week in sever is 1
            schedule.start_time = timeStartString
            schedule.end_time = timeEndString
            return@map schedule
        }.distinctBy { it.day_of_the_week }.sortedBy {
            it.day_of_the_week
        }
        regObj.schedules = reqSchedule.toMutableList()
        regObj.origin_station_code = stationCode
        regObj.destination_station_code = destStationCode
        regObj.program_type = parkingType
        return regObj
    }

    // get start time
    private fun getTimeStart(): String {
        // Removes the start prefix, ignoring case, and leaves text such as "03:40 PM".
        val startTime = requireView().findViewById<TextView>(R.id.tvTimeSelectedStart).text
            .toString().replace(getString(R.string.start_s), "", true).trim()
        // Converts 12-hour text to 24-hour "HH:mm": "12:30 AM" gives "00:30", "09:15 AM" gives
        // "09:15", "12:25 PM" stays "12:25", and "03:40 PM" gives "15:40".
        return when {
            startTime.contains("AM") -> {
                if (startTime.substringBefore(":").trim()
                        .toInt() == 12
                ) "00:" + startTime.substringBefore("AM").trim()
                    .substringAfter(":") else startTime.substringBefore("AM").trim()
            }

            // The PM branch's substring(2, 5) takes ":mm" and so needs a two-digit hour, which
            // getTime always writes.
            startTime.substringBefore(":").trim().toInt() == 12 -> {
                startTime.substringBefore("PM").trim()
            }

            else -> {
                "${startTime.substringBefore(":").trim().toInt() + 12}${
                    startTime.substring(
                        2,
                        5
                    )
                }"
            }
        }
    }

    // get end time
    private fun getTimeEnd(): String {
        val endTime =
            requireView().findViewById<TextView>(R.id.tvTimeSelectedEnd).text.toString()
                .replace(getString(R.string.end_s), "", true).trim()
        // Same conversion as getTimeStart but for the end label; "11:59 PM" gives "23:59", which
        // setPins sends to the last pin.
        return when {
            endTime.contains("AM") -> {
                if (endTime.substringBefore(":").trim()
                        .toInt() == 12
                ) "00:" + endTime.substringBefore("AM").trim()
                    .substringAfter(":") else endTime.substringBefore("AM").trim()
            }

            endTime.substringBefore(":").trim()
                .toInt() == 12 -> endTime.substringBefore("PM").trim()

            else -> {
                "${endTime.substringBefore(":").trim().toInt() + 12}${
                    endTime.substring(
                        2,
                        5
                    )
                }"
            }
        }
    }

    // set days of week adapter
    private fun setAdapter(schedules: List<SchedulesItem?>?) {
        val weekNames = resources.getStringArray(R.array.weekNames).toList()
        val array: List<String> = weekNames.toMutableList()

        val selectedItem = arrayListOf<String>()

        schedules?.forEach {
            // Day number n selects weekNames[n - 1], the same numbering getRequestObject sends; a
            // null day falls back to the first name.
            selectedItem.add(weekNames[(it?.dayOfTheWeek ?: 1) - 1])
        }

        // A new adapter replaces the old one on each call, and save reads whichever instance was
        // set last, so days from edit data are both shown and sent.
        selectableAdapter = SelectableAdapter(this, array, true, true, selectedItem)
        val rvWeekDays: RecyclerView? = requireView().findViewById(R.id.rvWeekDays)
        rvWeekDays?.adapter = selectableAdapter
    }

    // set seekbar range
    private fun setRangeBar() {
        // Before any pin moves, the labels show the full day: value 1 as 12:00 AM and value 289 as
        // 11:59 PM.
        requireView().findViewById<TextView>(R.id.tvTimeSelectedStart).text =
            "${getString(R.string.start_s)}${getTime("1")}"

        requireView().findViewById<TextView>(R.id.tvTimeSelectedEnd).text =
            "${getString(R.string.end_s)}${getTime("289")}"

        requireView().findViewById<RangeBar>(R.id.rangebar)?.apply {
            // Each drag rewrites both labels from the pin values, so the labels always match what
            // save and the picker read back.
            setOnRangeBarChangeListener(object : RangeBar.OnRangeBarChangeListener {
                override fun onRangeChangeListener(
                    rangeBar: RangeBar,
                    leftPinIndex: Int,
                    rightPinIndex: Int,
                    leftPinValue: String,
                    rightPinValue: String
                ) {
                    requireView().findViewById<TextView>(R.id.tvTimeSelectedStart)?.text =
                        "${getString(R.string.start_s)}${getTime(leftPinValue)}"
                    requireView().findViewById<TextView>(R.id.tvTimeSelectedEnd)?.text =
                        "${getString(R.string.end_s)}${getTime(rightPinValue)}"
                }

                override fun onTouchEnded(rangeBar: RangeBar) {
                    Log.d("RangeBar", "Touch ended")
                }

                override fun onTouchStarted(rangeBar: RangeBar) {
                    Log.d("RangeBar", "Touch started")
                }
            })
        }
    }

    // get time according to seek bar range
    private fun getTime(leftPinValue: String): String {
        // For value v the hour is (v - 1) / 12 and the minute ((v - 1) % 12) * 5, with 289 as
        // 23:59; v = 189 gives 188 / 12 = 15 and 8 * 5 = 40, shown as "03:40 PM".
        val mTotalMinutes = (if (leftPinValue.toInt() == 289) 23 else (leftPinValue.toInt() - 1) / 12)
        var mMinutes = if (leftPinValue.toInt() == 289) 59 else (leftPinValue.toInt() - 1) % 12
        // The remainder of % 12 is at most 11, so only the 289 case reaches 59 and it is not
        // multiplied by 5.
        mMinutes = if (mMinutes == 59) mMinutes else mMinutes * 5
        // Hour 0 shows as 12 AM and hour 12 as 12 PM; hours 13 to 23 lose 12, so 23 shows as 11
        // PM.
        var finalHours = if (mTotalMinutes == 0) 12 else mTotalMinutes
        val conversion: String
        conversion = if (mTotalMinutes >= 12) {
            if (mTotalMinutes == 12) {
                finalHours = 12
            } else {
                finalHours -= 12
            }
            "PM"
        } else {
            "AM"
        }
        // Zero-padding keeps the hour at two digits, which getTimeStart and getTimeEnd rely on
        // when they slice the text.
        val hh = if (finalHours < 10) "0$finalHours" else "$finalHours"
        val mm = if (mMinutes < 10) "0$mMinutes" else "$mMinutes"
        return "$hh:$mm $conversion"
    }

    // move the range bar pins to the given start and end times
    private fun setPins(startTime: String?, endTime: String?) {
        // Converts "HH:mm[:ss]" back to a pin index as hour*12 + minute/5, rounding minutes down
        // to the 5-minute step. Index i holds getTime's value i+1, so 23:59, value 289, is index
        // 288; null falls back to the full-day range 1..289.
        val startValue = if (startTime != null) {
            ((startTime.substringBefore(":").trim()
                .toInt() * 12) + (startTime.substringAfter(":").substringBefore(":").trim()
                .toInt() / 5))
        } else 1
        // 23:59 goes to index 288 rather than 23 * 12 + 59 / 5 = 287, so a saved end of 23:59
        // comes back as 11:59 PM instead of 11:55 PM.
        val endValue = if (endTime != null && endTime.trim().startsWith("23:59")) {
            288
        } else if (endTime != null) {
            ((endTime.substringBefore(":").trim()
                .toInt() * 12) + (endTime.substringAfter(":").substringBefore(":").trim().toInt() / 5))
        } else 289
        requireView().findViewById<RangeBar>(R.id.rangebar)?.setRangePinsByIndices(
            startValue,
            endValue
        )
    }

    /**
     * Does nothing; the selected days are read from selectableAdapter.getSelectedItems when
     * saving.
     */
    override fun onItemSelected(item: SelectableItem?) {
    }

    // open parking types
    private fun openParkingTypePicker() {
        // Names are listed in ParkingTypes.values() order, so a clicked position maps back to the
        // same enum entry in the click listener.
        val data = ParkingTypes.values().map { it.nameParking() }
        val popupWindow: ListPopupWindow
        // The wrapped context gives the popup the PopupMenu style.
        val wrapper: Context = ContextThemeWrapper(requireContext(), R.style.PopupMenu)
        popupWindow = ListPopupWindow(wrapper)

        popupWindow.setAdapter(
            ArrayAdapter(
                requireContext(),
                R.layout.support_simple_spinner_dropdown_item, data
            )
        )

        popupWindow.isModal = true

        popupWindow.anchorView = requireView().findViewById<LinearLayout>(R.id.llParkingType)
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT

        popupWindow.setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            popupWindow.dismiss()
            requireView().findViewById<TextView>(R.id.tvSelectParkingType).text = data[position]
            parkingType = ParkingTypes.values()[position].valueParking()
            // The list is emptied until the filtered reload arrives, so the pickers cannot offer
            // stations of the previous type; the observer does not re-apply edit data because it
            // was already restored.
            stationList.clear()
            viewModel.getStations(parkingType ?: "")
        }

        popupWindow.show()
    }

    /**
     * Interface callbacks this form does not use; each one is left empty.
     */
    override fun onClickAddNew(data: NotificationData) {
    }

    override fun onClickView(data: NotificationData) {
    }

    override fun onClickDelete(data: ServiceAdvisoryItem) {
    }

    override fun onClickAddEdit(data: ServiceAdvisoryItem) {
    }
}
