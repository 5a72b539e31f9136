/*
 * Makes a span of text clickable: a tap parses the message's txtN as a URI and starts an
 * ACTION_VIEW intent from the view holder's context.
 */
package com.app.bart.ui.planTrip.tripDetails

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import com.app.bart.model.tripPlanner.TripMessage

class DeepLinkSpan(private val itemDeepLink: TripMessage, private val holder: PlanTripTrackAdapter.WalkViewHolder) : ClickableSpan() {
    override fun onClick(widget: View) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(itemDeepLink.txtN))
        holder.itemView.context.startActivity(browserIntent)
    }
}
