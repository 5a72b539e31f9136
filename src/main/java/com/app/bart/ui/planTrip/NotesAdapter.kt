/*
 * Shows trip notes as rows, choosing an icon, tooltip and tap behaviour from each note's key and
 * value. bind stores the note on the holder and then sets up the row: the crowding keys c1 to c4
 * and the keys CAR, WA, RT and FB each pick an icon and return early, while any other key falls
 * through to a check on the value. The row click listener is set once when the holder is created
 * and reads the stored note, so it acts on the note bound last. Tapping a crowding row shows its
 * crowding level in a toast, and FB and WA rows show the note's value.
 */
package com.app.bart.ui.planTrip

import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.model.tripPlanner.TripMessage
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

class NotesAdapter(private val listAlerts: ArrayList<TripMessage?>) :
    RecyclerView.Adapter<NotesAdapter.TrainsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrainsViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_trip_note, parent, false)
        return TrainsViewHolder(view)
    }

    override fun onBindViewHolder(holder: TrainsViewHolder, position: Int) {
        holder.bind(listAlerts[position])
    }

    override fun getItemCount(): Int {
        return listAlerts.size
    }

    inner class TrainsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set by bind and read by the row click listener in init; stays null until the first bind.
         */
        private var tripAlert: TripMessage? =
            null

        init {
            itemView.setOnClickListener {
                // c3 and c4 show the same very-crowded text; keys with no branch here, such as CAR
                // and RT, do nothing on a row tap.
                when (tripAlert?.key) {

                    "c1" -> {
                        Toast.makeText(
                            it.context,
                            it.context.getString(R.string.not_crowded),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    "c2" -> {
                        Toast.makeText(
                            it.context,
                            it.context.getString(R.string.crowded),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    "c3" -> {
                        Toast.makeText(
                            it.context,
                            it.context.getString(R.string.very_crowded),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    "c4" -> {
                        Toast.makeText(
                            it.context,
                            it.context.getString(R.string.very_crowded),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    "FB" -> {
                        Toast.makeText(it.context, tripAlert?.value, Toast.LENGTH_SHORT).show()
                    }

                    "WA" -> {
                        Toast.makeText(it.context, tripAlert?.value, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        fun bind(tripAlert: TripMessage?) {
            this.tripAlert = tripAlert
            itemView.apply {
                // Each matched branch ends with return@bind, which leaves bind, so the value check
                // below runs only for keys not listed here, including a null note.
                when (tripAlert?.key) {

                    "c1" -> {
                        // Tooltips exist only from API 26 (Android O), so older devices get just
                        // the icon.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            findViewById<TextView>(R.id.tvNote).tooltipText =
                                context.getString(R.string.not_crowded)
                        }
                        findViewById<TextView>(R.id.tvNote).text = ""
                        findViewById<ImageView>(R.id.ivInfo).setImageResource(R.drawable.ic_crowd_one)
                        return@bind
                    }

                    "c2" -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            findViewById<TextView>(R.id.tvNote).tooltipText =
                                context.getString(R.string.crowded)
                        }
                        findViewById<TextView>(R.id.tvNote).text = ""
                        findViewById<ImageView>(R.id.ivInfo).setImageResource(R.drawable.ic_crowd_two)
                        return@bind
                    }

                    "c3" -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            findViewById<TextView>(R.id.tvNote).tooltipText =
                                context.getString(R.string.very_crowded)
                        }
                        findViewById<TextView>(R.id.tvNote).text = ""
                        findViewById<ImageView>(R.id.ivInfo).setImageResource(R.drawable.ic_crowd_three)
                        return@bind
                    }

                    "c4" -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            findViewById<TextView>(R.id.tvNote).tooltipText =
                                context.getString(R.string.very_crowded)
                        }
                        findViewById<TextView>(R.id.tvNote).text = ""
                        // c4 shares the c3 icon and tooltip text, so both levels look the same in
                        // the list.
                        findViewById<ImageView>(R.id.ivInfo).setImageResource(R.drawable.ic_crowd_three)
                        return@bind
                    }

                    "CAR" -> {
                        findViewById<TextView>(R.id.tvNote).text = ""
                        findViewById<ImageView>(R.id.ivInfo).setImageResource(R.drawable.ic_fof_icon_only)
                        return@bind
                    }

                    "WA" -> {
                        findViewById<TextView>(R.id.tvNote).text = ""
                        findViewById<ImageView>(R.id.ivInfo).setImageResource(R.drawable.ic_w_c_a)
                        return@bind
                    }

                    "RT" -> {
                        // Both spellings are compared ignoring case, so "CANCELED" and "cancelled"
                        // both get the red cross, while any other value or a null one gets the
                        // alternate path icon. Unlike the other branches, this one leaves the note
                        // text as it is.
                        if (tripAlert?.value.equals(
                                "Cancelled",
                                true
                            ) || tripAlert?.value.equals("Canceled", true)
                        ) {
                            findViewById<ImageView>(R.id.ivInfo).setImageResource(R.drawable.ic_cross_red)
                        } else {
                            findViewById<ImageView>(R.id.ivInfo).setImageResource(R.drawable.ic_alternate_path)
                        }
                        return@bind
                    }

                    "FB" -> {
                        findViewById<TextView>(R.id.tvNote).text = ""
                        findViewById<ImageView>(R.id.ivInfo).setImageResource(R.drawable.ic_directions_bike_black_24dp)
                        return@bind
                    }
                }

                // A note whose value is "new" gets the same icon as a CAR note; every other
                // unmatched note gets an info icon that shows its value when tapped.
                if (tripAlert?.value == "new") {
                    findViewById<TextView>(R.id.tvNote).text = ""
                    findViewById<ImageView>(R.id.ivInfo).setImageResource(R.drawable.ic_fof_icon_only)

                } else {
                    findViewById<ImageView>(R.id.ivInfo).setImageResource(R.drawable.ic_info_outline_black_24dp)
                    findViewById<ImageView>(R.id.ivInfo).setOnClickListener {
                        val snackbar =
                            Snackbar.make(it, tripAlert?.value ?: "", BaseTransientBottomBar.LENGTH_SHORT)
                        val view = snackbar.view
                        // The cast works only when Snackbar.make attaches to a CoordinatorLayout,
                        // and throws ClassCastException if it falls back to another parent;
                        // setting gravity to TOP then moves the snackbar to the top of that
                        // layout.
                        val params = view.layoutParams as CoordinatorLayout.LayoutParams
                        params.gravity = Gravity.TOP
                        view.layoutParams = params
                        snackbar.show()
                    }
                }
            }
        }
    }
}
