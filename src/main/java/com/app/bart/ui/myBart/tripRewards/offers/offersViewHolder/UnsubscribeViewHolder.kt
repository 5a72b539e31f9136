/*
 * Footer row of the offers list that turns the trimmed e-mail text into a clickable span and wires
 * the unsubscribe, terms and FAQ views to the OnAdapterItemClick callbacks. All wiring happens
 * once in the constructor, so a recycled row keeps its listeners. The terms and FAQ taps read
 * their link from Firebase Remote Config on each tap.
 */
package com.app.bart.ui.myBart.tripRewards.offers.offersViewHolder

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.ui.myBart.tripRewards.offers.OnAdapterItemClick
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class UnsubscribeViewHolder(
    itemView: View,
    onAdapterItemClick: OnAdapterItemClick
) :
    RecyclerView.ViewHolder(itemView) {
    init {
        setSpan(itemView, onAdapterItemClick)
        itemView.findViewById<TextView>(R.id.tvUnsubscribe).setOnClickListener {
            onAdapterItemClick.onUnsubscribe()
        }

        itemView.findViewById<TextView>(R.id.tvTerms).setOnClickListener {
            // The link is read when tapped, not when the row is built, so a newly activated Remote
            // Config value is used on the next tap.
            var termsAndConditionsLink =
                FirebaseRemoteConfig.getInstance().getString("perks_terms_and_conditions")
            onAdapterItemClick.openLinkWeb(termsAndConditionsLink, 1)
        }

        itemView.findViewById<TextView>(R.id.tvFAQ).setOnClickListener {
            var faqLink = FirebaseRemoteConfig.getInstance().getString("perks_faq")
            onAdapterItemClick.openLinkWeb(faqLink, 3)
        }
    }

    /**
     * Makes the e-mail address in the text clickable so it opens the e-mail client
     */
    private fun setSpan(itemView: View, onAdapterItemClick: OnAdapterItemClick) {
        // Trimming happens before the span offsets are worked out, so they match the text that is
        // set back on the view.
        val string = itemView.findViewById<TextView>(R.id.tvEmailUs).text.toString().trim()
        val wordtoSpan: Spannable = SpannableStringBuilder(string)
        try {

            // The span starts where the support address begins and runs to the end of the trimmed
            // text, so any words after the address are clickable too. If the address is absent,
            // indexOf gives -1, setSpan throws, and the catch leaves the text without a link.
            wordtoSpan.setSpan(
                object : ClickableSpan() {
                    override fun onClick(view: View) {
                        onAdapterItemClick.openEmailClient()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // Dropping the underline keeps the address looking like the text around
                        // it.
                        ds.isUnderlineText = false
                        ds.bgColor = android.R.color.transparent
                    }
                },
                string.indexOf("support@transit.example"), string.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        } catch (exp: Exception) {
            exp.printStackTrace()
        }
        itemView.findViewById<TextView>(R.id.tvEmailUs).text = wordtoSpan
        // The TextView only passes touches to a ClickableSpan when it has a LinkMovementMethod.
        // Without it, onClick never runs.
        itemView.findViewById<TextView>(R.id.tvEmailUs).movementMethod =
            LinkMovementMethod()
    }

    fun bind() {

    }
}
