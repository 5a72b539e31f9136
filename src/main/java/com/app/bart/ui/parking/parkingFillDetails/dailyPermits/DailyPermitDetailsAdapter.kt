/*
 * Lists a permit's daily reservations as rows showing the day number, weekday and month parsed
 * from permitDate. A row is faded when its status is refunded or cancelled or its date is past,
 * and a refunded day number is also struck through. Each bind creates a click listener for the row
 * and passes it into the data-binding layout. A tap on the tvDeleteSetting icon flips isSelected
 * on the reservation object itself and reports it through onItemSelect. It then rebinds that row
 * so the icon changes between a green check and an empty grey circle.
 */
package com.app.bart.ui.parking.parkingFillDetails.dailyPermits

import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.databinding.ItemDetailPermitDailyBinding
import com.app.bart.model.parking.ResponsePermitReservation
import com.app.bart.utils.DateUtils
import com.app.bart.utils.isPastDay

class DailyPermitDetailsAdapter(
    private val licenceCommon : String ,
    private val canCancelPermit : Boolean,
    private val onItemClickListener: OnItemClickListener
) :
    ListAdapter<ResponsePermitReservation, DailyPermitDetailsAdapter.ViewHolder>(
        ActivePermitsDifferenceCallback()
    ) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemDetailPermitDailyBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = getItem(position)
        holder.bind(createOnClickListener(data), data)
        // The row view carries the reservation id as its tag.
        holder.itemView.tag = data.id
    }

    private fun createOnClickListener(permitData: ResponsePermitReservation): View.OnClickListener {
        return View.OnClickListener {


            // Only clicks from the tvDeleteSetting view act; any other view using this listener
            // falls through with no effect.
            when (it.id) {

                R.id.tvDeleteSetting -> {
                    val historyDate = DateUtils.getDateForPermitData(
                        permitData.permitDate ?: "",
                        "yyyy-MM-dd"
                    )
                    // This uses the same inactive test as bind (status RFND, Canceled or CNCL, or
                    // a past date), so faded rows can't be selected; it is also ignored entirely
                    // when canCancelPermit is false.
                    if (canCancelPermit && !(permitData.status == "RFND" || permitData.status=="Canceled"|| permitData.status=="CNCL" || (historyDate != null && historyDate.isPastDay()))) {


                        // The flag is changed on the list's own object, not on a copy, so the
                        // rebind below reads the new value.
                        permitData.isSelected = !permitData.isSelected
                        onItemClickListener.onItemSelect(permitData)


                        // indexOf finds the first element equal to permitData; the row redraws and
                        // bind swaps the icon to match isSelected.
                        notifyItemChanged(currentList.indexOf(permitData))

                    }
                }

            }

        }
    }

    inner class ViewHolder(private val binding: ItemDetailPermitDailyBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(
            listener: View.OnClickListener,
            item: ResponsePermitReservation
        ) {


            binding.clickListener = listener
            binding.data = item

            // This flushes pending binding updates now, so layout expressions run before the
            // manual view changes below.
            binding.executePendingBindings()

            val date = DateUtils.getDateForPermitData(
                item.permitDate ?: "",
                "yyyy-MM-dd"
            )

            val dateNumber = DateUtils.getFormattedDateForPermitData(
                item.permitDate,
                "yyyy-MM-dd",
                "dd"
            )

            val dayOfWeek = DateUtils.getFormattedDateForPermitData(
                item.permitDate,
                "yyyy-MM-dd",
                "EEE"
            )

            val month = DateUtils.getFormattedDateForPermitData(
                item.permitDate,
                "yyyy-MM-dd",
                "MMM"
            )

            val spannableString = SpannableString(dateNumber)
            itemView.findViewById<TextView>(R.id.tvDateMonth).text = month
            itemView.findViewById<TextView>(R.id.tvDayName).text = dayOfWeek

            // Past, refunded and cancelled rows are shown at half opacity, and the icon stays
            // visible in both branches.
            if (item.status == "RFND" || item.status=="Canceled" || item.status=="CNCL" || (date != null && date.isPastDay())) {




                itemView.alpha = 0.5f
                itemView.findViewById<ImageView>(R.id.tvDeleteSetting).visibility = View.VISIBLE

                // Only refunded rows have their day number struck through; cancelled and past rows
                // are just faded.
                if(item.status=="RFND"){
                    spannableString.setSpan(
                        StrikethroughSpan(), 0, dateNumber.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }


            } else {
                // Opacity is reset here because a recycled holder may have been faded by an
                // earlier bind.
                itemView.alpha = 1f
                itemView.findViewById<ImageView>(R.id.tvDeleteSetting).visibility = View.VISIBLE

            }


            itemView.findViewById<TextView>(R.id.tvDate).text = spannableString

            // The icon reflects isSelected, which createOnClickListener toggles and then refreshes
            // through notifyItemChanged.
            if (item.isSelected) {
                itemView.findViewById<ImageView>(R.id.tvDeleteSetting)
                    .setImageResource(R.drawable.ic_baseline_check_circle_24_green)
            } else {
                itemView.findViewById<ImageView>(R.id.tvDeleteSetting)
                    .setImageResource(R.drawable.border_grey_circle)

            }


        }
    }

    class ActivePermitsDifferenceCallback : DiffUtil.ItemCallback<ResponsePermitReservation>() {

        override fun areItemsTheSame(
            oldItem: ResponsePermitReservation,
            newItem: ResponsePermitReservation
        ): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: ResponsePermitReservation,
            newItem: ResponsePermitReservation
        ): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Of these callbacks, this adapter calls only onItemSelect, after isSelected has already been
     * flipped.
     */
    interface OnItemClickListener {
        fun onItemEdit(permitData: ResponsePermitReservation)
        fun onItemDelete(permitData: ResponsePermitReservation)

         fun onItemSelect(permitData: ResponsePermitReservation)
    }
}
