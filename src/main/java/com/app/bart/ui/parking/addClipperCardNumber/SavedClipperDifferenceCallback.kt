package com.app.bart.ui.parking.addClipperCardNumber

import androidx.recyclerview.widget.DiffUtil

/**
 * Clipper card numbers are plain strings: the number is both the identity and the content.
 */
class SavedClipperDifferenceCallback : DiffUtil.ItemCallback<String>() {

    /**
     * The same string equality decides identity and content, so an edited number is a removal plus
     * an insertion, never a rebind.
     */
    override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: String, newItem: String): Boolean {
        return oldItem == newItem
    }
}
