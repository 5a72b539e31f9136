/*
 * Shows a list of saved payment methods, each row with a brand icon, primary and secondary
 * checkboxes and a divider. The adapter diffs SavedCard lists with SavedCardDifferenceCallback. On
 * each bind, onBindViewHolder builds a click listener for that card and gives it to the
 * ViewHolder, which puts the listener and the card into the row's data binding. Clicks are routed
 * by view id to the OnCardItemClickListener passed to the constructor. The ViewHolder keeps the
 * list size so that setStatus can hide the divider under the last row.
 */
package com.app.bart.ui.parking.paymentMethods

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.databinding.MonthlyPermitSavedCardBinding
import com.app.bart.model.parking.SavedCard
import com.google.android.material.checkbox.MaterialCheckBox

class MonthlyPermitSavedCardsAdapter(private val onCardItemClickListener: OnCardItemClickListener) :
    ListAdapter<SavedCard, MonthlyPermitSavedCardsAdapter.ViewHolder>(SavedCardDifferenceCallback()) {

    //Button click listener
    interface OnCardItemClickListener {
        fun onCardSelection(cardData: SavedCard)
        fun onPrimarySelection(cardData: SavedCard)
        fun onSecondarySelection(cardData: SavedCard)
        fun onPrimaryRemovalSelection(cardData: SavedCard)
        fun onSecondaryRemovalSelection(cardData: SavedCard)
        fun onDeleteSelection(cardData: SavedCard)
    }

    class ViewHolder(private val binding: MonthlyPermitSavedCardBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Copy of the adapter's list size, refreshed on every bind, which setStatus compares with
         * adapterPosition to find the last row.
         */
        private var itemCount = 0

        fun bind(listener: View.OnClickListener, item: SavedCard, itemCount: Int) {
            this.itemCount = itemCount
            // A null isPrimary or isSecondary counts as unchecked.
            itemView.findViewById<CheckBox>(R.id.tvPrimary).isChecked = item.isPrimary == true
            itemView.findViewById<MaterialCheckBox>(R.id.tvSecondary).isChecked = item.isSecondary == true

            // A checked box is disabled, so a disabled view gets no clicks and the current primary
            // or secondary card cannot be unticked here; only an unchecked box can be tapped to
            // pick that role.
            itemView.findViewById<CheckBox>(R.id.tvPrimary).isEnabled = !itemView.findViewById<CheckBox>(R.id.tvPrimary).isChecked
            itemView.findViewById<MaterialCheckBox>(R.id.tvSecondary).isEnabled = !itemView.findViewById<MaterialCheckBox>(R.id.tvSecondary).isChecked

            // Brand strings match exactly and case-sensitively, so "Amex" or "VISA" falls to the
            // else branch and gets the unknown icon. Every branch calls setStatus, which sets both
            // the icon and the divider.
            when (item.cardType) {
                "American Express", "AMEX" -> {
                    // This branch sets the icon here as well as through setStatus, and it is the
                    // only branch that does not set tvSavedCard's text appearance.
                    binding.ivCardImage.setImageResource(R.drawable.bt_ic_amex)
                    setStatus(item.isDefault, binding.root, R.drawable.bt_ic_amex)
                }

                "MasterCard" -> {
                    TextViewCompat.setTextAppearance(binding.tvSavedCard, R.style.StyleCard)
                    setStatus(item.isDefault, binding.root, R.drawable.bt_ic_mastercard)
                }

                "PayPal" -> {
                    TextViewCompat.setTextAppearance(binding.tvSavedCard, R.style.StyleCard)
                    setStatus(item.isDefault, binding.root, R.drawable.ic_paypal)
                }

                "Maestro" -> {
                    TextViewCompat.setTextAppearance(binding.tvSavedCard, R.style.StyleCard)
                    setStatus(item.isDefault, binding.root, R.drawable.bt_ic_maestro)
                }

                "UnionPay" -> {
                    setStatus(item.isDefault, binding.root, R.drawable.bt_ic_unionpay)
                    TextViewCompat.setTextAppearance(binding.tvSavedCard, R.style.StyleCard)
                }

                "JCB" -> {
                    TextViewCompat.setTextAppearance(binding.tvSavedCard, R.style.StyleCard)
                    setStatus(item.isDefault, binding.root, R.drawable.bt_ic_jcb)
                }

                "Discover", "Diners Club" -> {
                    TextViewCompat.setTextAppearance(binding.tvSavedCard, R.style.StyleCard)
                    setStatus(item.isDefault, binding.root, R.drawable.bt_ic_discover)
                }

                "Visa" -> {
                    TextViewCompat.setTextAppearance(binding.tvSavedCard, R.style.StyleCard)
                    setStatus(item.isDefault, binding.root, R.drawable.bt_ic_visa)
                }

                "Venmo" -> {
                    TextViewCompat.setTextAppearance(binding.tvSavedCard, R.style.StyleCard)
                    setStatus(item.isDefault, binding.root, R.drawable.ic_venmo)
                }

                else -> {
                    setStatus(item.isDefault, binding.root, R.drawable.bt_ic_unknown)
                    TextViewCompat.setTextAppearance(binding.tvSavedCard, R.style.StyleCard)
                }
            }

            // executePendingBindings pushes the listener and card into the views at once rather
            // than on the next frame, so the row is complete before it is measured or drawn.
            binding.apply {
                clickListener = listener
                savedCard = item

                executePendingBindings()

            }
        }

        /**
         * Hides the divider only when this row's adapterPosition equals itemCount - 1; for
         * example, with 3 cards only position 2 loses it. It then puts res into ivCardImage.
         */
        private fun setStatus(
            status: Boolean?,
            view: View,
            res: Int
        ) {
            view.findViewById<View>(R.id.viewDivider).visibility =
                if (adapterPosition == itemCount - 1) View.GONE else View.VISIBLE
            view.findViewById<ImageView>(R.id.ivCardImage).setImageResource(res)
        }
    }

    /**
     * Builds a new listener on each bind that captures this card and is given to the binding as
     * clickListener. Tapping the primary or secondary box of a card that already holds that role
     * sends nothing. Any other view id, such as the row itself, reports onCardSelection.
     */
    private fun createOnClickListener(cardData: SavedCard): View.OnClickListener {
        return View.OnClickListener {
            when (it.id) {
                R.id.ivDelete -> onCardItemClickListener.onDeleteSelection(cardData)

                R.id.tvPrimary -> {
                    if (cardData.isPrimary != true) {
                        onCardItemClickListener.onPrimarySelection(cardData)
                    }
                }

                R.id.tvSecondary -> {
                    if (cardData.isSecondary != true) {
                        onCardItemClickListener.onSecondarySelection(cardData)
                    }
                }

                else -> {
                    onCardItemClickListener.onCardSelection(cardData)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            MonthlyPermitSavedCardBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )

    /**
     * itemCount here is the adapter's current list size, passed so the holder can spot the last
     * row. The card is also stored in itemView.tag.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)

        holder.bind(createOnClickListener(item), item, itemCount)

        holder.itemView.tag = item
    }
}
