/*
 * Shows saved clipper card numbers in a RecyclerView, diffed by SavedClipperDifferenceCallback.
 * Each row gets a listener tied to its card string that reports a select or a delete to the given
 * OnCardItemClickListener. On each bind, the row reads the stored profile from PrefsManager. The
 * card equal to the profile's "clipper_id" metadata gets a green check, and every other card is
 * grey.
 */
package com.app.bart.ui.parking.addClipperCardNumber

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.databinding.ItemClipperNumberBinding
import com.app.bart.utils.PrefsManager
import com.auth0.android.result.UserProfile

class SavedClipperCardsAdapter(
    private val onCardItemClickListener: OnCardItemClickListener
) :
    ListAdapter<String, SavedClipperCardsAdapter.ViewHolder>(SavedClipperDifferenceCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemClipperNumberBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val profileData = getItem(position)
        // The listener keeps the card string bound here, so a later click reports this row's card.
        // The same string is stored as the row's tag.
        holder.bind(createOnClickListener(profileData), profileData)
        holder.itemView.tag = profileData
    }

    private fun createOnClickListener(cardData: String): View.OnClickListener {
        return View.OnClickListener {
            // One listener serves the whole row: only the ivDelete view deletes, any other
            // clicked view selects the card.
            when (it.id) {
                R.id.ivDelete -> {
                    onCardItemClickListener.onDeleteSelection(cardData)
                }
                else -> {
                    onCardItemClickListener.onCardSelection(cardData)
                }
            }
        }
    }

    class ViewHolder(private val binding: ItemClipperNumberBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // The delete view is made visible once, when the holder is created, and binding never
            // hides it.
            itemView.findViewById<TextView>(R.id.ivDelete).visibility = View.VISIBLE
        }

        fun bind(
            listener: View.OnClickListener, item: String
        ) {
            // The profile is read again on every bind. A missing profile or a non-string
            // "clipper_id" falls back to an empty string.
            val userProfile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
            val clipperMainNumber = userProfile?.userMetadata?.get("clipper_id") as? String ?: ""
            binding.root.setStatus(clipperMainNumber, item)

            binding.clickListener = listener
            binding.savedCard = item
            // Applies the bindings now, so a recycled row shows the new card right away.
            binding.executePendingBindings()
        }

        private fun View.setStatus(clipperMainNumber: String, item: String) {

            // For example, with clipper_id "1234", item "1234" gets the check on green, while
            // "5678" has its image cleared and goes grey. Both branches set both properties
            // because holders are reused.
            if (item == clipperMainNumber) {
                findViewById<ImageView>(R.id.ivCardImage).setImageResource(R.drawable.ic_check_white_24dp)
                findViewById<ImageView>(R.id.ivCardImage).setBackgroundResource(R.drawable.rounded_fill_green)
            } else {
                findViewById<ImageView>(R.id.ivCardImage).setImageResource(0)
                findViewById<ImageView>(R.id.ivCardImage).setBackgroundResource(R.drawable.rounded_fill_grey)
            }
        }
    }

    interface OnCardItemClickListener {
        fun onCardSelection(cardData: String)
        fun onDeleteSelection(cardData: String)
    }
}
