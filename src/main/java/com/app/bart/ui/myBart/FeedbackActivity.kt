/*
 * Shows a feedback form in one of three modes, chosen by the "type" extra, and sends what the user
 * types as an email through the inherited sendEmail call. onCreate sets the layout for the chosen
 * mode, fills name and email from the stored profile when an API token exists, and wires the send
 * button. The button runs isValidate, registers this activity as the email callback, shows the
 * loading dialog and sends; emailSendSuccess or emailSendError then hides the dialog and shows an
 * AlertPaymentMethods dialog. setSpan makes the phone numbers and links in the two footer texts
 * tappable.
 */
package com.app.bart.ui.myBart

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.ui.AmazoneSESActivity
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.webView.WebViewActivity
import com.app.bart.utils.AppConstants
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.ValidationsUtils
import com.app.bart.utils.hideKeyboard
import com.auth0.android.result.UserProfile
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.android.synthetic.main.layout_feedback.*

class FeedbackActivity : AmazoneSESActivity(), AmazoneSESActivity.EmailSendStatus {


    // Created in onCreate after the layout is set; both email callbacks use it to hide the spinner
    // that the send click shows.
    private lateinit var loadingDialog: LoadingDialog
    // Read from the launching intent in onCreate; it decides the layout, the validation rules, the
    // email body and the success text.
    private lateinit var type: AppConstants.FeedbackType
    // Null or empty means the user is treated as logged out, so name and email must be typed and
    // are fully validated.
    var apiToken: String? = null


    override fun emailSendSuccess() {
        loadingDialog.setLoading(false, this)

        // Account deletion requests get their own success text; every other mode shares the
        // generic one.
        val bundle = Bundle()
        val alertPaymentMethods = AlertPaymentMethods()
        bundle.putString("success",
                if (type == AppConstants.FeedbackType.TYPE_ACCOUNT_DELETION)
                    getString(R.string.email_success_deletion)
                else
                    getString(R.string.email_success))
        bundle.putString("title", getString(R.string.success_feedback))
        bundle.putString("feedback", "Feedback")
        alertPaymentMethods.arguments = bundle
        alertPaymentMethods.show(supportFragmentManager, alertPaymentMethods::class.java.canonicalName)

    }

    // Called after a failed send; the spinner must be hidden here too, or it would stay up over
    // the error dialog.
    override fun emailSendError(error: String) {
        loadingDialog.setLoading(false, this)
        alertError(error)
    }

    // Passing only "error" lets AlertPaymentMethods show the failure style that isValidate and the
    // send callback both reuse.
    fun alertError(msg: String) {
        val bundle = Bundle()
        val alertPaymentMethods = AlertPaymentMethods()
        bundle.putString("error", msg)
        alertPaymentMethods.arguments = bundle
        alertPaymentMethods.show(supportFragmentManager, alertPaymentMethods::class.java.canonicalName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_feedback)
        tvAppVersion.text = "Version 1.25.4"
        // The launching intent must carry a FeedbackType under "type"; without it the cast throws
        // before any view is set up.
        type = intent.getSerializableExtra("type") as AppConstants.FeedbackType
        apiToken = PrefsManager.get().getLoggedToken("PREF_API_TOKEN", null)

        // Trip feedback hides subject and name; the branch below then shows name and email again
        // only for logged-out users.
        if (type == AppConstants.FeedbackType.TYPE_PLAN_TRIP) {
            tvTitleToolbar.text = getString(R.string.plan_trip_feedback)
            llName.visibility = View.GONE
            llSubject.visibility = View.GONE
            viewSubject.visibility = View.GONE
            // Logged-in users don't enter name and email; they come from the stored profile
            if (!apiToken.isNullOrEmpty()) {
                llName.visibility = View.GONE
                linearEmail.visibility = View.GONE

            } else {
                llName.visibility = View.VISIBLE
                linearEmail.visibility = View.VISIBLE
            }

        } else if (type == AppConstants.FeedbackType.TYPE_ACCOUNT_DELETION) {
            tvDesc.visibility = View.VISIBLE
            tvTitleToolbar.text = getString(R.string.request_account_deletion)
            etSubject.setText(R.string.request_account_deletion)
            tvNameHint.text = getString(R.string.confirm_name)
            tvEmailHint.text = getString(R.string.confirm_email)
            etSubject.isEnabled = false
            etEmail.isEnabled = false
            etName.isEnabled = false
            tvSendFeedback.text = getString(R.string.send_request)
            cb_delete_account.visibility = View.VISIBLE
            tvSendFeedback.isEnabled = false
            tvSendFeedback.alpha = 0.5f
            etMessage.setText(getString(R.string.confirm_delete_account))
        }else if (type == AppConstants.FeedbackType.TYPE_APP_FEEDBACK) {
            if (!apiToken.isNullOrEmpty()) {
                llName.visibility = View.GONE
                linearEmail.visibility = View.GONE

            } else {
                llName.visibility = View.VISIBLE
                linearEmail.visibility = View.VISIBLE
            }

        }

        var name = ""
        var email = ""
        // For example, a profile with last_name "X" and no first_name gives " X", since each
        // missing part becomes an empty string.
        if (!apiToken.isNullOrEmpty()) {
            val data = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
            name = if (data != null) "${data.userMetadata?.get("first_name") ?: ""} ${data.userMetadata?.get("last_name") ?: ""}" else ""
            email = data?.email ?: ""
        }
        etName.setText(name)
        etEmail.setText(email)
        loadingDialog = LoadingDialog(this)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Only deletion mode shows this checkbox, so in the other modes the button keeps the
        // enabled state the layout gives it.
        cb_delete_account.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                tvSendFeedback.isEnabled = true
                tvSendFeedback.alpha = 1f
            }else{
                tvSendFeedback.isEnabled = false
                tvSendFeedback.alpha = 0.5f
            }
        }

        tvSendFeedback.setOnClickListener {
            // When logged in, name and email come from the stored profile, not the text fields, so
            // edits to those fields are not sent.
            val data = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
            val mName: String
            val mEmail: String
            if (!apiToken.isNullOrEmpty()) {
                mName = "${data?.userMetadata?.get("user_name") ?: ""} ${data?.userMetadata?.get("last_name") ?: ""}"
                mEmail = data?.email ?: ""
            } else {
                mName = etName.text.toString().trim()
                mEmail = etEmail.text.toString().trim()
            }
            var mSubject = etSubject.text.toString().trim()
            val mMessage = etMessage.text.toString().trim()

            // isValidate shows its own error dialog, so a failed check just ends the click with no
            // email sent.
            if (isValidate(mName, mEmail, mSubject, mMessage)) {
                // Registers this activity before sending so that the result arrives in
                // emailSendSuccess or emailSendError.
                setEmailListeners(this)

                var body = ""
                // Trip feedback puts the route details from the launching intent above the
                // message, one per line; an "isArrival" of 1 gives "Arrival", and a missing or
                // other value gives "Departure".
                if (type == AppConstants.FeedbackType.TYPE_PLAN_TRIP) {
                    body += "Start Location = ${intent.getStringExtra("start")}"
                    body += "\nEnd Location = ${intent.getStringExtra("end")}"
                    body += "\nTrip Type =${if (intent.getIntExtra("isArrival", 0) == 1) "Arrival" else "Departure"}"
                    body += "\nDate = ${intent.getStringExtra("date")}"
                    body += "\nTime = ${intent.getStringExtra("time")}\n"


                }
                body += mMessage
                body += "\n via Android app Version 1.25.4"

                loadingDialog.setLoading(true, this)
                // Trip feedback hides the subject field, so its subject is empty and falls back to
                // plan_trip_issue; deletion mode already has its subject filled in.
                if (mSubject.isEmpty())
                    mSubject = getString(R.string.plan_trip_issue)

                sendEmail(mSubject, body, mEmail, mName)

            }
        }

        setSpan()

    }

    // Checks run in a fixed order and only the first failure is shown. Logged-in users skip the
    // name checks, and in app feedback mode they also skip the email check. For example, a
    // logged-in user in app feedback mode with an empty subject gets enter_subject, even when the
    // message is empty too.
    private fun isValidate(name: String, email: String, subject: String, msg: String): Boolean {
        if (!apiToken.isNullOrEmpty()) {
            if (type != AppConstants.FeedbackType.TYPE_APP_FEEDBACK && !ValidationsUtils.validateEmail(email)) {
                alertError(getString(R.string.enter_correct_email))
                return false
            }
            if (subject.isEmpty() && type == AppConstants.FeedbackType.TYPE_APP_FEEDBACK) {
                alertError(getString(R.string.enter_subject))
                return false
            }
            if (msg.isEmpty()) {
                alertError(getString(R.string.enter_msg))
                return false
            }
            return true
        } else {
            // For logged-out users the name must be non-empty and must pass validateFullName
            // before the email is checked.
            when {
                name.isEmpty() -> {
                    alertError(getString(R.string.enter_name))
                    return false
                }
                !ValidationsUtils.validateFullName(name) -> {
                    alertError(getString(R.string.name_incorrect))
                    return false
                }
                !ValidationsUtils.validateEmail(email) -> {
                    alertError(getString(R.string.enter_correct_email))
                    return false
                }
                // Only app feedback needs a subject; the other modes either hide the field or fill
                // it in.
                subject.isEmpty() && type == AppConstants.FeedbackType.TYPE_APP_FEEDBACK-> {
                    alertError(getString(R.string.enter_subject))
                    return false
                }
                msg.isEmpty() -> {
                    alertError(getString(R.string.enter_msg))
                    return false
                }
            }


            return true
        }
    }


    // Builds clickable spans over the two footer strings. Each span finds its target text with
    // indexOf, so the translated strings must contain that exact text for the offsets to be valid.
    private fun setSpan() {
        val msg = getString(R.string.report_issues_msg)
        val spUrg = getString(R.string.direct_call_urgent_matter)
        val spFaq = getString(R.string.frequently_asked_questions)
        val msgSpannable = SpannableStringBuilder(msg)
        val urgSpan = SpannableStringBuilder(spUrg)

        // A span of length 3 covers "911" and opens the dialer with that number.
        val start911 = msg.indexOf("911")
        msgSpannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:911")
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.bgColor = ContextCompat.getColor(this@FeedbackActivity, android.R.color.transparent)
            }
        }, start911, start911 + 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        val startBart = msg.indexOf("(510) 464\u20137000")
        msgSpannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:5104647000")
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.bgColor = ContextCompat.getColor(this@FeedbackActivity, android.R.color.transparent)
            }
        }, startBart, startBart + 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        // This span runs from the link text to the end of the message, so any text after the link
        // is tappable too.
        val startBioHazard = msg.indexOf("www.bart.gov/biohazard")

        // The target URL comes from the Firebase Remote Config key "biohazard_url" each time the
        // link is tapped.
        msgSpannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(this@FeedbackActivity, FirebaseRemoteConfig.getInstance().getString("biohazard_url"), getString(R.string.bio_hazard_fragment))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.bgColor = Color.TRANSPARENT
            }
        }, startBioHazard, msg.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        // The FAQ phrase is found inside the urgent-matter text, so that string must contain
        // frequently_asked_questions word for word.
        val startUrg = spUrg.indexOf(spFaq)

        urgSpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.start(this@FeedbackActivity, FirebaseRemoteConfig.getInstance().getString("rider_faq_url"),
                        getString(R.string.frequently_asked_questions))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.bgColor = Color.TRANSPARENT
            }
        }, startUrg, startUrg + spFaq.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        tvMessageBottom.text = urgSpan
        tvMessageBottom2.text = msgSpannable
        // Without LinkMovementMethod the TextViews would not send taps to the ClickableSpans.
        tvMessageBottom.movementMethod = LinkMovementMethod()
        tvMessageBottom2.movementMethod = LinkMovementMethod()

    }

    // Wraps the base context in the saved language, "en" by default, so that the getString calls
    // in this activity use that locale.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase,
                PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")))
    }

    // The toolbar's back arrow also comes here, so the keyboard is hidden before the activity
    // closes either way.
    override fun onBackPressed() {
        hideKeyboard(this)
        super.onBackPressed()
    }
}
