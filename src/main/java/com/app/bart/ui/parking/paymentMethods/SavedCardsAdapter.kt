/*
 * Shows saved payment methods in a RecyclerView, one row per SavedCard, with a brand logo, primary
 * and secondary checkboxes and a delete control. ListAdapter compares each submitted list using
 * SavedCardDifferenceCallback and calls onBindViewHolder for rows that changed. That method builds
 * a click listener that captures the row's card and passes it, together with the card, to
 * ViewHolder.bind. bind sets the data-binding variables and then writes the card title text
 * itself, so the order of steps inside bind matters. Clicks come back through that one listener,
 * which uses the clicked view's id to choose an OnCardItemClickListener callback.
 */
package com.app.bart.ui.parking.paymentMethods

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.app.bart.R
import com.app.bart.databinding.ItemSavedCardBinding
import com.app.bart.model.parking.SavedCard
import com.google.android.material.checkbox.MaterialCheckBox

class SavedCardsAdapter(  private val onCardItemClickListener: OnCardItemClickListener,
                               private val isMonthlyPermit: Boolean = false, private val isFromTap: Boolean = false)
    : ListAdapter<SavedCard, SavedCardsAdapter.ViewHolder>(SavedCardDifferenceCallback()) {

    /**
     * Callbacks the host implements; the adapter calls them with the SavedCard that the tapped row
     * was bound to.
     */
    interface OnCardItemClickListener {
        fun onCardSelection(cardData: SavedCard)
        fun onDeleteSelection(cardData: SavedCard)
        fun onPrimarySelection(cardData: SavedCard)
        fun onPrimaryRemovalSelection(cardData: SavedCard)
        fun onSecondarySelection(cardData: SavedCard)
        fun onSecondaryRemovalSelection(cardData: SavedCard)
    }

    inner class ViewHolder constructor(private val binding: ItemSavedCardBinding) : RecyclerView.ViewHolder(binding.root){

        private var itemCount = 0;

        /**
         * Sets every part of the row again on each call, because RecyclerView reuses holders
         * across cards and a recycled row would otherwise keep the previous card's checks, logo or
         * title.
         */
        fun bind(listener: View.OnClickListener, item: SavedCard, itemCount: Int) {

            this.itemCount = 0;


            // A null isPrimary or isSecondary shows as unchecked, because of the == true
            // comparison.
            itemView.findViewById<CheckBox>(R.id.tvPrimary).isChecked = item.isPrimary == true
            itemView.findViewById<MaterialCheckBox>(R.id.tvSecondary).isChecked = item.isSecondary == true
            // A checked box is disabled and an unchecked one stays enabled, so a box can only be
            // ticked, not unticked, from the row; for example, isPrimary true gives a box that is
            // checked and disabled.
            itemView.findViewById<CheckBox>(R.id.tvPrimary).isEnabled=itemView.findViewById<CheckBox>(R.id.tvPrimary).isChecked.not()
            itemView.findViewById<MaterialCheckBox>(R.id.tvSecondary).isEnabled=itemView.findViewById<MaterialCheckBox>(R.id.tvSecondary).isChecked.not()

            // Chooses the logo by exact, case-sensitive match on cardType; AMEX and American
            // Express share a logo, Diners Club and Discover share one, and any other value falls
            // through to the unknown logo.
            when (item.cardType) {

                "Visa" -> {
                    TextViewCompat.setTextAppearance(binding.tvSavedCard ,R.style.StyleCard);
                    setStatus(item.lastUsed, binding.root,R.drawable.bt_ic_visa)
                }
                "MasterCard" -> {
                    TextViewCompat.setTextAppearance(binding.tvSavedCard ,R.style.StyleCard);
                    setStatus(item.isDefault, binding.root,R.drawable.bt_ic_mastercard)
                }
                "AMEX", "American Express" -> {
                    binding.ivCardImage.setImageResource(R.drawable.bt_ic_amex)
                    setStatus(item.lastUsed, binding.root,R.drawable.bt_ic_amex)
                }
                "Diners Club",
                "Discover" -> {
                    TextViewCompat.setTextAppearance(binding.tvSavedCard ,R.style.StyleCard);
                    setStatus(item.lastUsed, binding.root,R.drawable.bt_ic_discover)
                }
                "JCB" -> {
                    TextViewCompat.setTextAppearance(binding.tvSavedCard ,R.style.StyleCard);
                    setStatus(item.lastUsed, binding.root,R.drawable.bt_ic_jcb)
                }
                "UnionPay" -> {
                    setStatus(item.lastUsed, binding.root,R.drawable.bt_ic_unionpay)
                    TextViewCompat.setTextAppearance(binding.tvSavedCard ,R.style.StyleCard);
                }
                "Maestro" -> {
                    TextViewCompat.setTextAppearance(binding.tvSavedCard ,R.style.StyleCard);
                    setStatus(item.lastUsed, binding.root,R.drawable.bt_ic_maestro)
                }
                "Venmo" -> {
                    TextViewCompat.setTextAppearance(binding.tvSavedCard ,R.style.StyleCard);
                    setStatus(item.lastUsed, binding.root,R.drawable.ic_venmo)
                }
                "PayPal" -> {
                    TextViewCompat.setTextAppearance(binding.tvSavedCard ,R.style.StyleCard);
                    setStatus(item.lastUsed, binding.root,R.drawable.ic_paypal)
                }
                else -> {
                    setStatus(item.lastUsed, binding.root,R.drawable.bt_ic_unknown)
                    TextViewCompat.setTextAppearance(binding.tvSavedCard ,R.style.StyleCard);
                }
            }


            // executePendingBindings applies the layout's bindings now rather than on the next
            // frame, so the title text written below is set after them.
            binding.clickListener = listener
            binding.savedCard = item
            binding.executePendingBindings()

            // A last-used card gets a two-line title: a nickname Work becomes Work, then a newline
            // and a space, then the last-used hint.
            if (item.lastUsed==true) {
                val cardName = item.nickname + "\n " + itemView.context.getString(R.string.last_used_hint)
                itemView.findViewById<TextView>(R.id.tvSavedCard).text = cardName
                spanTextLastUser(cardName,itemView.findViewById<TextView>(R.id.tvSavedCard))
            } else {
                itemView.findViewById<TextView>(R.id.tvSavedCard).text = item.nickname
            }

        }

        /**
         * Shrinks the hint to 80% size by spanning from the first place the hint text occurs to
         * the end of the string; if the nickname itself contains the hint text, the span starts
         * inside the nickname instead.
         */
        private fun spanTextLastUser(cardName: String, tvSavedCard: TextView?) {
            val spannableBuilder = SpannableStringBuilder(cardName)
            val redSpan = RelativeSizeSpan(0.8f)
            spannableBuilder.setSpan(
                redSpan,
                cardName.indexOf(itemView.context.getString(R.string.last_used_hint)),
                cardName.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

            tvSavedCard?.movementMethod = LinkMovementMethod()
            // Assigning the builder itself rather than a plain String keeps the size span on the
            // displayed text.
            tvSavedCard?.text = spannableBuilder
        }

        /**
         * Puts res into the logo ImageView and removes any start, top, end and bottom drawables
         * from the title, so a reused row shows none.
         */
        private fun setStatus(isDefault: Boolean?, view: View, res: Int) {
            view.findViewById<ImageView>(R.id.ivCardImage).setImageResource(res)
            view.findViewById<TextView>(R.id.tvSavedCard)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)

        }

        /**
         * Runs once, when the holder is created, so these sections stay visible for every card the
         * holder is later bound to; bind never changes their visibility.
         */
        init {
            currentList
            itemView.findViewById<LinearLayout>(R.id.llPrimarySecondary).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.viewDivider1).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.viewDivider).visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToParent is false because RecyclerView attaches the row to the list itself.
        val binding = ItemSavedCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(createOnClickListener(item), item, itemCount)
        // Stores the card as the row's tag so the card can be read back from the view.
        holder.itemView.tag = item
    }

    /**
     * Routes a click by the clicked view's id: delete, the primary box or the secondary box, and
     * any other id counts as selecting the card.
     */
    private fun createOnClickListener(cardData: SavedCard): View.OnClickListener {
        return View.OnClickListener { v ->
            when (v.id) {
                R.id.ivDeleteItem -> onCardItemClickListener.onDeleteSelection(cardData)
                R.id.tvPrimary -> {
                    // A tap on a card that is already primary, or already secondary below, sends
                    // no callback, so the host is never asked to set the state the card already
                    // has.
                    if (cardData.isPrimary != true) {
                        onCardItemClickListener.onPrimarySelection(cardData)
                    }
                }
                R.id.tvSecondary -> {
                    if (cardData.isSecondary != true) {
                        onCardItemClickListener.onSecondarySelection(cardData)
                    }
                }
                else -> onCardItemClickListener.onCardSelection(cardData)
            }
        }
    }
}
