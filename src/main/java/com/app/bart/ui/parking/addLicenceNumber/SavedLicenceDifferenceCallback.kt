package com.app.bart.ui.parking.addLicenceNumber

import androidx.recyclerview.widget.DiffUtil
import com.app.bart.model.parking.LicencePlateRequest

/**
 * A plate is the same item when its server id matches; any field change rebinds the row.
 */
class SavedLicenceDifferenceCallback : DiffUtil.ItemCallback<LicencePlateRequest>() {

    override fun areItemsTheSame(
        oldItem: LicencePlateRequest,
        newItem: LicencePlateRequest
    ): Boolean {
        // A matching id keeps the row in place even when other fields change.
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(
        oldItem: LicencePlateRequest,
        newItem: LicencePlateRequest
    ): Boolean {
        // LicencePlateRequest's equals decides whether a kept row is rebound.
        return oldItem == newItem
    }
}
