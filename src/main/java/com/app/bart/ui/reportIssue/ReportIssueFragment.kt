/*
 * Shows a comment form and a message that contains a tappable FAQ link. A trimmed, non-empty
 * comment is handed to an OnSubmitListener; an empty one gets a toast. The listener may be given
 * through setListener before attach. onAttach fills it from the parent fragment or the host only
 * when it is still unset, so a listener given earlier takes precedence. A second image opens an
 * outside app, or its store page when that app can't be launched.
 */
package com.app.bart.ui.reportIssue

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.app.bart.R
import com.app.bart.ui.webView.WebViewActivity

class ReportIssueFragment : Fragment(), View.OnClickListener {

    /**
     * Implemented by whatever sends the comment. It only ever receives trimmed, non-empty text.
     */
    interface OnSubmitListener {
        fun onSubmitClicked(body: String)
    }

    /**
     * Set through setListener, or taken on attach from a parent fragment or host activity that
     * implements OnSubmitListener.
     */
    private lateinit var onSubmitListener: OnSubmitListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A submit click needs the listener set by one of these paths, because reading an unset
        // lateinit property throws.
        if (!::onSubmitListener.isInitialized) {
            (parentFragment as? OnSubmitListener ?: context as? OnSubmitListener)?.let {
                onSubmitListener = it
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_report_issue, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setSpan()
        requireView().findViewById<TextView>(R.id.tvSendComments).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivBartPolice).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSendComments -> {
                // The text is trimmed first, so a comment of only spaces counts as empty.
                val message = requireView().findViewById<EditText>(R.id.etComment).text.toString().trim()
                if (message.isNotEmpty()) {
                    onSubmitListener.onSubmitClicked(message)
                } else {
                    Toast.makeText(v.context, getString(R.string.enter_comments), Toast.LENGTH_LONG)
                        .show()
                }
            }

            R.id.ivBartPolice -> {
                // getLaunchIntentForPackage gives null when that package has no launchable
                // activity. The elvis operator then falls back to a market: address for its store
                // page.
                val intent =
                    activity?.packageManager?.getLaunchIntentForPackage("com.elerts.bart") ?: Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + "com.elerts.bart")
                    )
                // FLAG_ACTIVITY_SINGLE_TOP avoids stacking a second copy when the target is
                // already on top.
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
            }
        }
    }
    /**
     * The link covers the first occurrence of the faq string in the trimmed message. For example,
     * in "See FAQ here" with faq "FAQ", the span runs from 4 to 7. The message must contain that
     * string: indexOf returns -1 otherwise, and setSpan rejects it.
     */
    private fun setSpan() {
        val text = requireView().findViewById<TextView>(R.id.tvMessageBottom).text.toString().trim()
        val spannable: Spannable = SpannableStringBuilder(text)
        val startIndexOfLink = text.indexOf((getString(R.string.faq)))
        spannable.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Opens the fixed FAQ page in WebViewActivity, with the faq string as its
                    // title.
                    WebViewActivity.start(
                        widget.context,
                        "https://www.bart.gov/guide/faq", getString(R.string.faq))
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // The link is drawn without the usual underline.
                    ds.isUnderlineText = false
                    ds.bgColor = android.R.color.transparent
                }
            },
            startIndexOfLink,
            startIndexOfLink + getString(R.string.faq).length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.tvMessageBottom).text = spannable
        // A LinkMovementMethod is needed for taps to reach the ClickableSpan.
        requireView().findViewById<TextView>(R.id.tvMessageBottom).movementMethod = LinkMovementMethod()
    }
    /**
     * Calling this before the fragment is attached keeps onAttach from replacing the listener.
     */
    fun setListener(onSubmitListener: OnSubmitListener) {
        this.onSubmitListener = onSubmitListener
    }
}
