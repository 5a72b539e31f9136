/*
 * Shows each ResponsePermitDates entry as a row with a month label and a " | "-prefixed string of
 * dates, with text colors picked by isWhiteLabels. While binding a row, the adapter collects the
 * cancelled reservations in datesMain that fall in that row's month. It then finds each one in the
 * row's text and greys out and strikes through two characters at the match. DiffUtil compares
 * items only by whole-object equality.
 */
package com.app.bart.ui.parking.parkingFillDetails.dailyPermits

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.databinding.ItemDailyPermitDateBinding
import com.app.bart.model.parking.ResponsePermit
import com.app.bart.model.parking.ResponsePermitDates
import com.app.bart.model.parking.ResponsePermitReservation
import com.app.bart.utils.DateUtils
import com.app.bart.utils.getDateOnlyFromString
import java.util.regex.Matcher
import java.util.regex.Pattern

class DailyPermitDatesAdapter(
    private val isWhiteLabels: Boolean = false,
    val datesMain: ResponsePermit? = null,
) :
    ListAdapter<ResponsePermitDates, DailyPermitDatesAdapter.ViewHolder>(ActivePermitsDifferenceCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemDailyPermitDateBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = getItem(position)
        holder.bind(data)
    }

    inner class ViewHolder(binding: ItemDailyPermitDateBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: ResponsePermitDates
        ) {

            // Both branches set both TextViews because holders are recycled, so a color from an
            // earlier bind would otherwise remain; white is used for white-label screens,
            // otherwise a fixed color.
            if (isWhiteLabels) {
                itemView.findViewById<TextView>(R.id.tvDateMonth)
                    .setTextColor(Color.parseColor("#ffffff"))
                itemView.findViewById<TextView>(R.id.tvDates)
                    .setTextColor(Color.parseColor("#ffffff"))
            }else{
                itemView.findViewById<TextView>(R.id.tvDateMonth)
                    .setTextColor(Color.parseColor("#2E2E38"))
                itemView.findViewById<TextView>(R.id.tvDates)
                    .setTextColor(Color.parseColor("#2E2E38"))
            }

            val date = itemView.findViewById<TextView>(R.id.tvDateMonth)
            date.text = item.month
            // Matching and span offsets both use this prefixed string, so match positions can be
            // passed straight to setSpan.
            val dates = " | " + item.dates
            val sentence: CharSequence = dates
            val spannableStr = SpannableString(sentence)


            // Rebuilt on every bind from datesMain, which is the same for all rows; an absent
            // datesMain or empty list leaves the row unstyled. Only cancelled days of this row's
            // month are kept, so the same day number in another month's row stays plain.
            val cancelList = arrayListOf<String>()
            // A reservation counts only when permitDate, reformatted as "MMM", equals item.month
            // exactly.
            datesMain?.cancelledReservations?.forEach{
                val month = DateUtils.getStringDateForPermitData(
                    DateUtils.getDateForPermitData(it.permitDate ?: "", "yyyy-MM-dd"), "MMM"
                )
                if (month == item.month) cancelList.add(getDateOnlyFromString(it.permitDate))

            }

            // grey out and strike through the first two characters of each cancelled date
            cancelList.forEach{
                // The cancelled day string is compiled as a regex, and find() returns only its
                // first occurrence. With dates "01, 15" the text is " | 01, 15", so a cancelled
                // "15" matches at index 7 and indices 7–8 are styled.
                val pattern: Pattern = Pattern.compile(it)
                val matcher: Matcher = pattern.matcher(sentence)
                if(matcher.find()){
                    spannableStr.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.colorGrey)),
                        matcher.start(),
                        matcher.start()+2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannableStr.setSpan(
                        StrikethroughSpan(),
                        matcher.start(),
                        matcher.start()+2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            itemView.findViewById<TextView>(R.id.tvDates).text = spannableStr

        }
    }

    /**
     * Because item identity and content both use equals, any changed item counts as a different
     * item and is animated as a removal plus an insertion, not an in-place update.
     */
    class ActivePermitsDifferenceCallback : DiffUtil.ItemCallback<ResponsePermitDates>() {

        override fun areItemsTheSame(
            oldItem: ResponsePermitDates,
            newItem: ResponsePermitDates
        ): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: ResponsePermitDates,
            newItem: ResponsePermitDates
        ): Boolean {
            return oldItem == newItem
        }
    }

}
