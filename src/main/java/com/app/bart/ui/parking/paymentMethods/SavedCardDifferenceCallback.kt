package com.app.bart.ui.parking.paymentMethods

import androidx.recyclerview.widget.DiffUtil
import com.app.bart.model.parking.SavedCard

/**
 * A card is the same item when its payment token id matches; any field change (primary,
 * secondary, default) rebinds the row.
 */
class SavedCardDifferenceCallback : DiffUtil.ItemCallback<SavedCard>() {

    override fun areItemsTheSame(oldItem: SavedCard, newItem: SavedCard): Boolean {
        // Identity is the token id alone, so a card whose token changes is removed and inserted
        // rather than rebound.
        return oldItem.paymentTokenId == newItem.paymentTokenId
    }

    override fun areContentsTheSame(oldItem: SavedCard, newItem: SavedCard): Boolean {
        return oldItem == newItem
    }
}
