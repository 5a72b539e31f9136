/*
 * Shows a full-screen dialog for editing trip-planning options and hands the edited options back
 * to the caller as a fragment result. onViewCreated copies the TripOptions from the arguments into
 * tripOptions, wires listeners, fills the widgets and loads the string arrays the pickers and the
 * micro-mobility list show. After that, header taps show or hide option groups, switches write
 * booleans, and picker taps write the chosen string into both the TextView and tripOptions. The
 * dialog has no separate apply step: onDestroyView runs on every dismissal, collects the
 * micro-mobility state and publishes whatever tripOptions holds at that moment.
 */
package com.app.bart.ui.planTrip

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.tripPlanner.TripOptions

class OptionsDialogFragment : DialogFragment(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    /**
     * Working copy edited by every listener; null until onViewCreated, so the safe-call writes
     * before then do nothing.
     */
    private var tripOptions: TripOptions? = null
    /**
     * Choice lists loaded from resources in onViewCreated; pickers fall back to an empty list
     * while they are null. carDistanceOptions serves both the car and cycling distance pickers,
     * and speedOptions serves both walking and driving speed.
     */
    private var transferOptions: Array<String>? = null
    private var walkingDistanceOptions: Array<String>? = null
    private var carDistanceOptions: Array<String>? = null
    private var speedOptions: Array<String>? = null
    private var cycleSpeedOptions: Array<String>? = null
    /**
     * Assigned in onViewCreated and read again by the reset branch and onDestroyView, so neither
     * may run before the view has been set up.
     */
    private lateinit var adapterMicroMobility: MicroMobilityOptionsAdapter

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog takes its look and window animation from the given style, and the title bar
        // is removed so the layout's own Toolbar acts as the header.
        val dialog: Dialog = Dialog(requireActivity(), R.style.animationRightLeft)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_trip_options, container, false)
    }

    /**
     * Reads a Parcelable argument across API levels: on Android 13 and later it uses the typed
     * getParcelable, and earlier it uses the deprecated untyped call with a safe cast. In both
     * cases a missing key or a value of another type yields null. Being inline and reified is what
     * makes T::class.java available, and as a member extension it is usable only inside this
     * fragment.
     */
    inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelable(key, T::class.java)
        else -> @Suppress("DEPRECATION") getParcelable(key) as? T
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dataPassed: TripOptions? =
            arguments?.parcelable<TripOptions>("tripOptions")
        // With no "tripOptions" argument the dialog starts from a default TripOptions, so the rest
        // of the setup never deals with missing input.
        val tempTripOptions = dataPassed ?: TripOptions()
        // Edit a copy, not the instance passed in the arguments
        tripOptions = TripOptions(
            tempTripOptions.isDirectTrip,
            tempTripOptions.transfers,
            tempTripOptions.isTransitBart,
            tempTripOptions.isTransitBus,
            tempTripOptions.isTransitFerry,
            tempTripOptions.isTransitTram,
            tempTripOptions.isTransitCableCar,
            tempTripOptions.isTransitRegionalTrain,
            tempTripOptions.walkingDistance,
            tempTripOptions.carDistance,
            tempTripOptions.cyclingDistance,
            tempTripOptions.walkingSpeed,
            tempTripOptions.isBicycleTransport,
            tempTripOptions.cyclingSpeed,
            tempTripOptions.drivingSpeed,
            tempTripOptions.gisProducts,
        )
        // Listeners are attached before setInitialValue assigns the stored states, so the switch
        // assignments there pass through onCheckedChanged whenever they change a switch's state.
        setOnClickListener()
        setInitialValue()
        // The transfers array is indexed directly by the direct-trips switch: entry 0 is the value
        // restored when direct trips is off, and entry 1 is forced when it is on.
        transferOptions = resources.getStringArray(R.array.transfers_options)
        walkingDistanceOptions = resources.getStringArray(R.array.distance_options)
        carDistanceOptions = resources.getStringArray(R.array.car_distance_options)
        speedOptions = resources.getStringArray(R.array.speed_options)
        cycleSpeedOptions = resources.getStringArray(R.array.cycle_speed_options)

        val microMobilityOptions: Array<String> =
            resources.getStringArray(R.array.micro_mobility_options)

        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvMicroMobilityOptions).layoutManager = layoutManager
        // The adapter gets a mutable copy of the resource array, so nothing it does can change the
        // resource strings.
        adapterMicroMobility = MicroMobilityOptionsAdapter(microMobilityOptions.toMutableList())
        requireView().findViewById<RecyclerView>(R.id.rvMicroMobilityOptions).adapter = adapterMicroMobility

        // gisProducts is fed straight back into the adapter. onDestroyView fills it with the
        // adapter's unselected options, so this round trip restores the previous selection; null
        // becomes an empty string.
        val microMobilityItems: String = tripOptions?.gisProducts ?: ""
        adapterMicroMobility.setMicroMobilityOptions(microMobilityItems)
        // The list does not run its own nested scroll, so it moves with the surrounding layout
        // instead of scrolling inside it.
        requireView().findViewById<RecyclerView>(R.id.rvMicroMobilityOptions).isNestedScrollingEnabled =
            false
        // Back navigation only dismisses the dialog. The resulting onDestroyView still publishes
        // the current edits, so leaving this way keeps changes rather than discarding them. State
        // loss is allowed so the dismissal cannot throw after the host has saved its state.
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { dismissAllowingStateLoss() }
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .navigationContentDescription = getString(R.string.back)
    }

    /**
     * Copies each stored value onto its widget. With tripOptions null the switches end up off and
     * the selection texts empty.
     */
    private fun setInitialValue() {
        requireView().findViewById<Switch>(R.id.switchTrain).isChecked =
            tripOptions?.isTransitRegionalTrain ?: false
        requireView().findViewById<Switch>(R.id.switchBart).isChecked =
            tripOptions?.isTransitBart ?: false
        requireView().findViewById<Switch>(R.id.switchBus).isChecked =
            tripOptions?.isTransitBus ?: false
        requireView().findViewById<Switch>(R.id.switchCableCar).isChecked =
            tripOptions?.isTransitCableCar ?: false
        requireView().findViewById<Switch>(R.id.switchFerry).isChecked =
            tripOptions?.isTransitFerry ?: false
        requireView().findViewById<Switch>(R.id.switchTram).isChecked =
            tripOptions?.isTransitTram ?: false
        requireView().findViewById<Switch>(R.id.switchCyclingTransport).isChecked =
            tripOptions?.isBicycleTransport ?: false
        requireView().findViewById<Switch>(R.id.switchDirectTrips).isChecked =
            tripOptions?.isDirectTrip ?: false
        requireView().findViewById<TextView>(R.id.tvTransfersSelection).text =
            tripOptions?.transfers
        requireView().findViewById<TextView>(R.id.tvWalkingSpeedSelection).text =
            tripOptions?.walkingSpeed
        requireView().findViewById<TextView>(R.id.tvWalkingDistanceSelection).text =
            tripOptions?.walkingDistance
        requireView().findViewById<TextView>(R.id.tvCarDistanceSelection).text =
            tripOptions?.carDistance
        requireView().findViewById<TextView>(R.id.tvCarSpeedSelection).text =
            tripOptions?.drivingSpeed
        requireView().findViewById<TextView>(R.id.tvCyclingSpeedSelection).text =
            tripOptions?.cyclingSpeed
        requireView().findViewById<TextView>(R.id.tvCyclingDistanceSelection).text =
            tripOptions?.cyclingDistance
    }

    /**
     * Every header and selection text routes to onClick, and every switch routes to
     * onCheckedChanged, where each view is told apart by its id.
     */
    private fun setOnClickListener() {
        requireView().findViewById<TextView>(R.id.tvTransport).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTransfersSelection).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvWalkingDistanceSelection)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvWalkingSpeedSelection).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCarSpeedSelection).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCyclingSpeedSelection).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCarDistanceSelection).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCyclingDistanceSelection)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvWalk).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvBike).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCar).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvDisabledAccess).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvReset).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvMicroMobility).setOnClickListener(this)

        requireView().findViewById<Switch>(R.id.switchDirectTrips).setOnCheckedChangeListener(this)
        requireView().findViewById<Switch>(R.id.switchBarrierFree).setOnCheckedChangeListener(this)
        requireView().findViewById<Switch>(R.id.switchBart).setOnCheckedChangeListener(this)
        requireView().findViewById<Switch>(R.id.switchBus).setOnCheckedChangeListener(this)
        requireView().findViewById<Switch>(R.id.switchCableCar).setOnCheckedChangeListener(this)
        requireView().findViewById<Switch>(R.id.switchCyclingTransport)
            .setOnCheckedChangeListener(this)
        requireView().findViewById<Switch>(R.id.switchFerry).setOnCheckedChangeListener(this)
        requireView().findViewById<Switch>(R.id.switchTram).setOnCheckedChangeListener(this)
        requireView().findViewById<Switch>(R.id.switchTrain).setOnCheckedChangeListener(this)
        requireView().findViewById<Switch>(R.id.switchLimitedAccess)
            .setOnCheckedChangeListener(this)
    }

    /**
     * Headers map to the section codes used by visibilityOptions (0 and 3 to 7). Selection texts
     * open a picker anchored below themselves, and where a picker is shared, the int argument
     * picks the target field: car distance 0, cycling distance 1, walking speed 0, driving speed
     * 2.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvTransport -> visibilityOptions(0)
            R.id.tvWalk -> visibilityOptions(3)
            R.id.tvBike -> visibilityOptions(4)
            R.id.tvCar -> visibilityOptions(5)
            R.id.tvDisabledAccess -> visibilityOptions(6)
            R.id.tvMicroMobility -> visibilityOptions(7)
            R.id.tvTransfersSelection -> {
                val anchorTransferPickerView: TextView =
                    requireView().findViewById<TextView>(R.id.tvTransfersSelection)
                openTransferOptionsPicker(anchorTransferPickerView)
            }

            R.id.tvWalkingDistanceSelection -> {
                val anchorWalkPickerView: TextView =
                    requireView().findViewById<TextView>(R.id.tvWalkingDistanceSelection)
                openWalkDistanceOptionsPicker(anchorWalkPickerView)
            }

            R.id.tvWalkingSpeedSelection -> {
                val anchorCycleSpeedPickerView: TextView =
                    requireView().findViewById<TextView>(R.id.tvWalkingSpeedSelection)
                openSpeedOptionsPicker(anchorCycleSpeedPickerView, 0)
            }

            R.id.tvCarSpeedSelection -> {
                val anchorCarSpeedPickerView: TextView =
                    requireView().findViewById<TextView>(R.id.tvCarSpeedSelection)
                openSpeedOptionsPicker(anchorCarSpeedPickerView, 2)
            }

            R.id.tvCarDistanceSelection -> {
                val anchorCarPickerView = requireView().findViewById<TextView>(R.id.tvCarDistanceSelection)
                openCarDistanceOptionsPicker(anchorCarPickerView, 0)
            }

            R.id.tvCyclingDistanceSelection -> {
                val anchorCyclingPickerView =
                    requireView().findViewById<TextView>(R.id.tvCyclingDistanceSelection)
                openCarDistanceOptionsPicker(anchorCyclingPickerView, 1)
            }

            R.id.tvCyclingSpeedSelection -> {
                val anchorBikeSpeedPickerView: TextView =
                    requireView().findViewById<TextView>(R.id.tvCyclingSpeedSelection)
                openCycleSpeedOptionsPicker(anchorBikeSpeedPickerView)
            }

            // Replaces the working copy with defaults and clears the micro-mobility selection,
            // then dismisses. The dismissal runs onDestroyView, which publishes these defaults
            // with gisProducts taken from the cleared adapter.
            R.id.tvReset -> {
                tripOptions = TripOptions()
                adapterMicroMobility.setEmptySelectedMicroMobility()
                dismissAllowingStateLoss()
            }

        }
    }

    /**
     * Flips one section between VISIBLE and GONE. Any other state, such as INVISIBLE, counts as
     * hidden and becomes VISIBLE, and a code with no branch does nothing.
     */
    private fun visibilityOptions(option: Int) {
        when (option) {
            0 -> {
                val modesTransportLL: LinearLayout =
                    requireView().findViewById<LinearLayout>(R.id.llModesTransport)
                if (modesTransportLL.visibility == View.VISIBLE) {
                    modesTransportLL.visibility = View.GONE
                } else {
                    modesTransportLL.visibility = View.VISIBLE
                }
            }

            3 -> {
                val walkLL: LinearLayout =
                    requireView().findViewById<LinearLayout>(R.id.llWalkOptions)
                if (walkLL.visibility == View.VISIBLE) {
                    walkLL.visibility = View.GONE
                } else {
                    walkLL.visibility = View.VISIBLE
                }
            }

            4 -> {
                val bikeLL: LinearLayout =
                    requireView().findViewById<LinearLayout>(R.id.llBikeOptions)
                if (bikeLL.visibility == View.VISIBLE) {
                    bikeLL.visibility = View.GONE
                } else {
                    bikeLL.visibility = View.VISIBLE
                }
            }

            5 -> {
                val carLL: LinearLayout =
                    requireView().findViewById<LinearLayout>(R.id.llCarOptions)
                if (carLL.visibility == View.VISIBLE) {
                    carLL.visibility = View.GONE
                } else {
                    carLL.visibility = View.VISIBLE
                }
            }

            6 -> {
                val disabledAccessLL: LinearLayout =
                    requireView().findViewById<LinearLayout>(R.id.llDisabledAccessOptions)
                if (disabledAccessLL.visibility == View.VISIBLE) {
                    disabledAccessLL.visibility = View.GONE
                } else {
                    disabledAccessLL.visibility = View.VISIBLE
                }
            }

            7 -> {
                val microMobilityRv: RecyclerView =
                    requireView().findViewById<RecyclerView>(R.id.rvMicroMobilityOptions)
                if (microMobilityRv.visibility == View.VISIBLE) {
                    microMobilityRv.visibility = View.GONE
                } else {
                    microMobilityRv.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Each transit switch writes its state straight into the matching TripOptions flag. A switch
     * id without a branch here changes nothing in tripOptions.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.switchTrain -> {
                tripOptions?.isTransitRegionalTrain = isChecked
            }

            R.id.switchBart -> {
                tripOptions?.isTransitBart = isChecked
            }

            R.id.switchBus -> {
                tripOptions?.isTransitBus = isChecked
            }

            R.id.switchCableCar -> {
                tripOptions?.isTransitCableCar = isChecked
            }

            R.id.switchCyclingTransport -> {
                tripOptions?.isBicycleTransport = isChecked
            }

            R.id.switchFerry -> {
                tripOptions?.isTransitFerry = isChecked
            }

            R.id.switchTram -> {
                tripOptions?.isTransitTram = isChecked
            }

            // Turning direct trips on disables the transfer picker and forces transfers to entry
            // 1. Turning it off re-enables the picker and resets transfers to entry 0, not to the
            // earlier choice: pick entry 2, toggle on then off, and transfers ends at entry 0. The
            // literal fallbacks apply only while transferOptions is not loaded.
            R.id.switchDirectTrips -> {
                val anchorWalkPickerView = requireView().findViewById<TextView>(R.id.tvTransfersSelection)
                tripOptions?.isDirectTrip = isChecked
                anchorWalkPickerView.isEnabled = !isChecked
                anchorWalkPickerView.text = if (anchorWalkPickerView.isEnabled) {
                    transferOptions?.get(0)
                } else {
                    transferOptions?.get(1)
                }
                tripOptions?.apply {
                    this.transfers = if (isChecked) {
                        transferOptions?.get(1) ?: "None"
                    } else {
                        transferOptions?.get(0) ?: "Unlimited"
                    }
                }
            }
        }
    }

    /**
     * Only this picker wraps the context in the PopupMenu style; the other pickers take the
     * anchor's context as is. The modal popup takes input focus and closes when the user touches
     * outside it, leaving the value unchanged.
     */
    private fun openTransferOptionsPicker(anchorView: View) {
        val contextThemeWrapper: ContextThemeWrapper =
            ContextThemeWrapper(requireContext(), R.style.PopupMenu)
        val popupWindow: ListPopupWindow = ListPopupWindow(contextThemeWrapper)
        val adapter: ArrayAdapter<String> = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            transferOptions ?: arrayOf()
        )
        popupWindow.setAdapter(adapter)
        popupWindow.isModal = true
        popupWindow.anchorView = anchorView
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // position indexes the same array the adapter displays, so it is in range. The
                // TextView and tripOptions get the same string, and the field falls back to an
                // empty string if the array is gone.
                val optionsTextView: TextView =
                    requireView().findViewById<TextView>(R.id.tvTransfersSelection)
                optionsTextView.text = transferOptions?.get(position)
                tripOptions?.transfers = transferOptions?.get(position) ?: ""
                popupWindow.dismiss()
            }
        })
        popupWindow.show()
    }

    /**
     * Lists walkingDistanceOptions under the anchor and stores the chosen entry in walkingDistance
     * and its TextView.
     */
    private fun openWalkDistanceOptionsPicker(anchorView: View) {
        val popupWindow: ListPopupWindow = ListPopupWindow(anchorView.context)
        val adapter: ArrayAdapter<String> = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            walkingDistanceOptions ?: arrayOf()
        )
        popupWindow.setAdapter(adapter)
        popupWindow.isModal = true
        popupWindow.anchorView = anchorView
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.setOnItemClickListener { parent, view, position, id ->
            val optionsTextView: TextView =
                requireView().findViewById<TextView>(R.id.tvWalkingDistanceSelection)
            optionsTextView.text = walkingDistanceOptions?.get(position)
            tripOptions?.walkingDistance = walkingDistanceOptions?.get(position) ?: ""
            popupWindow.dismiss()
        }
        popupWindow.show()
    }

    /**
     * Car and cycling distance share the car-distance list. type 0 writes carDistance, and any
     * other value writes cyclingDistance, each with its own TextView.
     */
    private fun openCarDistanceOptionsPicker(anchorView: View, type: Int) {
        val popupWindow: ListPopupWindow = ListPopupWindow(anchorView.context)
        val adapter: ArrayAdapter<String> = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            carDistanceOptions ?: arrayOf()
        )
        popupWindow.setAdapter(adapter)
        popupWindow.isModal = true
        popupWindow.anchorView = anchorView
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.setOnItemClickListener { _, _, position, _ ->
            if (type == 0) {
                val optionsTextView: TextView =
                    requireView().findViewById<TextView>(R.id.tvCarDistanceSelection)
                optionsTextView.text = carDistanceOptions?.get(position)
                tripOptions?.carDistance = carDistanceOptions?.get(position) ?: ""
            } else {
                val optionsTextView: TextView =
                    requireView().findViewById<TextView>(R.id.tvCyclingDistanceSelection)
                optionsTextView.text = carDistanceOptions?.get(position)
                tripOptions?.cyclingDistance = carDistanceOptions?.get(position) ?: ""
            }

            popupWindow.dismiss()
        }
        popupWindow.show()
    }

    /**
     * Shared by walking speed (option 0) and driving speed (option 2) over speedOptions. Any other
     * option value only closes the popup without storing anything.
     */
    private fun openSpeedOptionsPicker(anchorView: View, option: Int) {
        val popupWindow: ListPopupWindow = ListPopupWindow(anchorView.context)
        val adapter: ArrayAdapter<String> = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            speedOptions ?: arrayOf()
        )
        popupWindow.setAdapter(adapter)
        popupWindow.isModal = true
        popupWindow.anchorView = anchorView
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.setOnItemClickListener { _, _, position, _ ->
            when (option) {
                0 -> {
                    val optionsTextView: TextView =
                        requireView().findViewById<TextView>(R.id.tvWalkingSpeedSelection)
                    optionsTextView.text = speedOptions?.get(position)
                    tripOptions?.walkingSpeed = speedOptions?.get(position) ?: ""
                }

                2 -> {
                    popupWindow.setAdapter(
                        ArrayAdapter<String>(
                            requireContext(),
                            R.layout.support_simple_spinner_dropdown_item,
                            speedOptions ?: arrayOf()
                        )
                    )
                    val optionsTextView: TextView =
                        requireView().findViewById<TextView>(R.id.tvCarSpeedSelection)
                    optionsTextView.text = speedOptions?.get(position)
                    tripOptions?.drivingSpeed = speedOptions?.get(position) ?: ""
                }
            }
            popupWindow.dismiss()
        }
        popupWindow.show()
    }

    /**
     * Cycling speed has its own choice list, cycleSpeedOptions, separate from the walking and
     * driving speed list.
     */
    private fun openCycleSpeedOptionsPicker(anchorView: View) {
        val popupWindow: ListPopupWindow = ListPopupWindow(anchorView.context)
        val adapter: ArrayAdapter<String> = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            cycleSpeedOptions ?: arrayOf()
        )
        popupWindow.setAdapter(adapter)
        popupWindow.isModal = true
        popupWindow.anchorView = anchorView
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.setOnItemClickListener { _, _, position, _ ->
            val optionsTextView: TextView =
                requireView().findViewById<TextView>(R.id.tvCyclingSpeedSelection)
            optionsTextView.text = cycleSpeedOptions?.get(position)
            tripOptions?.cyclingSpeed = cycleSpeedOptions?.get(position) ?: ""
            popupWindow.dismiss()
        }
        popupWindow.show()
    }

    /**
     * Runs whenever the view is torn down, including every dismissal path and activity recreation,
     * so a result is posted each time. gisProducts is rebuilt from the adapter's unselected
     * options before the bundle is sent under key "tripOptions" on the activity's fragment manager
     * with request key "optionsDialog". If the fragment is no longer attached to an activity,
     * nothing is posted.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        tripOptions?.gisProducts = adapterMicroMobility.getUnselectedMicroMobilityOptions()
        val result = Bundle()
        result.putParcelable("tripOptions", tripOptions)
        activity?.supportFragmentManager?.setFragmentResult("optionsDialog", result)
    }
}
