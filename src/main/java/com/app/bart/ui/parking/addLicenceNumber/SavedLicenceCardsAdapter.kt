/*
 * Shows licence plate records in a RecyclerView, with ListAdapter computing list changes through
 * SavedLicenceDifferenceCallback. Each bound row gets one click listener built for its item. That
 * listener routes on the clicked view's id to the delete, edit or card-selection callback of
 * OnCardItemClickListener. A row's look depends on its status string and its adapter position:
 * "INAC" rows are dimmed and relabelled, only "MIGRATED" rows show the edit control, and position
 * 0 gets the green check image.
 */
package com.app.bart.ui.parking.addLicenceNumber

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.databinding.ItemLicenceNumberBinding
import com.app.bart.model.parking.LicencePlateRequest

class SavedLicenceCardsAdapter constructor(
    private val onCardItemClickListener: OnCardItemClickListener,
    private val isBottomSheet: Boolean = false

) :
    ListAdapter<LicencePlateRequest, SavedLicenceCardsAdapter.ViewHolder>(
        SavedLicenceDifferenceCallback()
    ) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemLicenceNumberBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(createOnClickListener(item), item)
        // Puts the record on the row view as its tag, so it can be read back from the view alone.
        holder.itemView.tag = item
    }


    /**
     * The listener dispatches on the id of the view it receives, so one instance can serve several
     * views in the row.
     */
    private fun createOnClickListener(cardData: LicencePlateRequest): View.OnClickListener {
        return View.OnClickListener {
            when (it.id) {
                R.id.ivDelete -> {
                    // A null id is passed on as an empty string. The status goes with it, matching
                    // the label bind chose: activate for "INAC", deactivate otherwise.
                    onCardItemClickListener.onDeleteSelection(cardData.id?:"",cardData.status)
                }
                R.id.ivEdit -> onCardItemClickListener.onEditSelection(cardData)
                else -> {
                    // Any other clicked view selects the card, but "INAC" rows ignore such clicks.
                    if(cardData.status!="INAC")
                        onCardItemClickListener.onCardSelection(cardData)
                }
            }
        }
    }

    /**
     * The host implements these callbacks. onCardSelection accepts a nullable record, though this
     * adapter only passes non-null ones.
     */
    interface OnCardItemClickListener {
        fun onCardSelection(cardData: LicencePlateRequest?)
        fun onEditSelection(cardData: LicencePlateRequest)
        fun onDeleteSelection(cardData: String, cardStatus: String?)
    }

    inner class ViewHolder(private val binding: ItemLicenceNumberBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(listener: View.OnClickListener, item: LicencePlateRequest) {
            val cardTitle = item.plateNumber

            setStatus(binding.root)
            binding.apply {
                clickListener = listener
                savedCard  = cardTitle
                // Applies clickListener and savedCard right away instead of waiting for the next
                // binding pass.
                executePendingBindings()
                // Both branches set text and alpha, so a recycled holder drops the previous item's
                // state. For example, an "INAC" row shows the activate label at alpha 0.5, and any
                // other status shows the deactivate label at 1.
                if(item.status != "INAC"){
                    itemView.findViewById<TextView>(R.id.ivDelete).text = this.root.context.getString(R.string.deactive_licence_number)
                    itemView.findViewById<ConstraintLayout>(R.id.mainTop).alpha=1f
                }else{
                    itemView.findViewById<TextView>(R.id.ivDelete).text = this.root.context.getString(R.string.activate_clipper)
                    itemView.findViewById<ConstraintLayout>(R.id.mainTop).alpha=0.5f
                }
                // Only "MIGRATED" rows can be edited.
                if(item.status == "MIGRATED"){
                    itemView.findViewById<TextView>(R.id.ivEdit).visibility=View.VISIBLE
                    itemView.findViewById<TextView>(R.id.ivDelete).visibility=View.VISIBLE
                    itemView.findViewById<View>(R.id.viewDividerBetween).visibility=View.VISIBLE
                }else{

                    itemView.findViewById<TextView>(R.id.ivEdit).visibility=View.GONE
                    itemView.findViewById<TextView>(R.id.ivDelete).visibility=View.VISIBLE
                    itemView.findViewById<View>(R.id.viewDividerBetween).visibility=View.VISIBLE
                }
            }
        }

        /**
         * Reads adapterPosition at bind time rather than the item's status. Position 0 gets the
         * green check and every other position the grey fill, and both branches set an image so
         * recycled rows are reset.
         */
        private fun setStatus(itemView: View) {
            if (adapterPosition == 0) {
                itemView.findViewById<ImageView>(R.id.ivCardImage)
                    .setImageResource(R.drawable.ic_baseline_check_circle_24_green)
            } else {
                itemView.findViewById<ImageView>(R.id.ivCardImage)
                    .setImageResource(R.drawable.rounded_fill_grey)
            }
        }
    }

}
