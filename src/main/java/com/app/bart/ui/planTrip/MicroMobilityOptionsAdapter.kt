/*
 * Lists micromobility provider names as switches and tracks which ones the user has turned off,
 * turning that into a filter string and back. setMicroMobilityOptions reads a comma-separated
 * string into per-position checked flags and refreshes the list. bind applies those flags to each
 * switch, and the switch listener adds a name to the unselected set when turned off and removes it
 * when turned on. getUnselectedMicroMobilityOptions builds the string from that set, and
 * setMicroMobilityOptions must run before binding because bind indexes the flags by position.
 */
package com.app.bart.ui.planTrip

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R

class MicroMobilityOptionsAdapter(private val options: List<String>) :
    RecyclerView.Adapter<MicroMobilityOptionsAdapter.MicroMobilityViewHolder>() {

    /**
     * Names of providers whose switch is off; as a set, a name turned off twice is stored once,
     * and mutableSetOf keeps insertion order for the output string.
     */
    private var listNotSelectedMicroMobilityOptions: MutableSet<String> =
        mutableSetOf()

    // Checked state of the switch at each option position
    private var notCheckedValues: ArrayList<Boolean> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MicroMobilityViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_micromobility_provider, parent, false)
        return MicroMobilityViewHolder(view)
    }

    override fun onBindViewHolder(holder: MicroMobilityViewHolder, position: Int) {
        holder.bind(options[position])
    }

    override fun getItemCount(): Int = options.size

    inner class MicroMobilityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Runs whenever the checked state changes, including when bind assigns isChecked, and
            // takes the provider name from the switch's own text.
            itemView.findViewById<Switch>(R.id.switchOption)
                .setOnCheckedChangeListener { compoundButton, isChecked ->

                    if (!isChecked) {
                        listNotSelectedMicroMobilityOptions.add(
                            compoundButton.text.toString()
                        )
                    } else {
                        if (listNotSelectedMicroMobilityOptions.contains(
                                compoundButton.text.toString()
                            )
                        ) {
                            listNotSelectedMicroMobilityOptions.remove(
                                compoundButton.text.toString()
                            )
                        }
                    }
                }
        }

        fun bind(itemOption: String) {
            // Text is set before isChecked so that, if the assignment fires the listener, it
            // records this row's name rather than the one the recycled view held before.
            itemView.findViewById<Switch>(R.id.switchOption).text = itemOption
            itemView.findViewById<Switch>(R.id.switchOption).isChecked =
                notCheckedValues[absoluteAdapterPosition]
        }
    }

    /**
     * Example: turning off Spin and then Link gives "!scooter_sharing_spin,!scooter_sharing_link";
     * an empty set gives an empty string.
     */
    fun getUnselectedMicroMobilityOptions(): String {
        var data = ""

        if (listNotSelectedMicroMobilityOptions.isNotEmpty()) {
            listNotSelectedMicroMobilityOptions.forEach {
                if (data.isEmpty()) {
                    data = "!scooter_sharing_" + it.lowercase()
                } else {
                    data += ",!scooter_sharing_" + it.lowercase()
                }
            }
        }
        return data
    }

    /**
     * Only empties the set; the switches and the per-position flags keep their current state.
     */
    fun setEmptySelectedMicroMobility() {
        listNotSelectedMicroMobilityOptions.clear()
    }

    /**
     * Example: "!scooter_sharing_spin" ends in "spin" after the last underscore, so position 1
     * becomes unchecked; parts that match nothing, including the single empty part split returns
     * for an empty input, leave all three flags true.
     */
    fun setMicroMobilityOptions(microMobilityOptionsNotSelected: String) {
        notCheckedValues.add(true)
        notCheckedValues.add(true)
        notCheckedValues.add(true)

        val data = microMobilityOptionsNotSelected.split(",")
        if (data.isNotEmpty()) {
            for (option in data) {
                println("$......    $option")

                when (option.substringAfterLast("_")) {
                    "link" -> {
                        notCheckedValues[0] = false
                    }

                    "spin" -> {
                        notCheckedValues[1] = false
                    }

                    "hopr" -> {
                        notCheckedValues[2] = false
                    }
                }
            }
            notifyDataSetChanged()
        }
    }

}
