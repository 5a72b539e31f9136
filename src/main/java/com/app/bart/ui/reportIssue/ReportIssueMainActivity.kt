/*
 * Hosts a pager with the report page and the bio-hazard page. A submitted comment is sent by email
 * through AmazoneSESActivity.sendEmail, and the loading dialog stays up until emailSendSuccess or
 * emailSendError arrives. Success closes the screen; an error keeps it open. The stored language
 * is applied in attachBaseContext, before onCreate runs.
 */
package com.app.bart.ui.reportIssue

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.app.bart.R
import com.app.bart.customViews.GeneralFragmentPagerAdapter
import com.app.bart.customViews.LoadingDialog
import com.app.bart.ui.AmazoneSESActivity
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.hideKeyboard
import com.auth0.android.result.UserProfile

class ReportIssueMainActivity : AmazoneSESActivity(), AmazoneSESActivity.EmailSendStatus,
    ReportIssueFragment.OnSubmitListener {

    private lateinit var loadingDialog: LoadingDialog
    /**
     * Registers the email listener, shows loading and sends the comment, with the signed-in
     * user's address as the reply-to.
     */
    override fun onSubmitClicked(body: String) {

        setEmailListeners(this)
        loadingDialog.setLoading(true, this)
        // With no stored profile, or no email on it, an empty address is passed.
        val profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        sendEmail(getString(R.string.report_issue), body, profile?.email ?: "", "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_report_issue_main)
        // The dialog is created before the pages exist, so it is ready for the first submit.
        loadingDialog = LoadingDialog(this)

        setAdapter()
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun setAdapter() {

        val adapter = GeneralFragmentPagerAdapter(supportFragmentManager)

        // The report page hands its comment to onSubmitClicked; the bio-hazard page follows it.
        adapter.addFragment(ReportIssueFragment().apply { setListener(this@ReportIssueMainActivity) }, getString(R.string.report_issue))
        adapter.addFragment(BioHazardFragment(), getString(R.string.bio_hazard_fragment))

        findViewById<ViewPager>(R.id.viewPager).adapter = adapter

    }

    override fun emailSendSuccess() {
        loadingDialog.setLoading(false, this)
        Toast.makeText(this, getString(R.string.isssue_reported_success), Toast.LENGTH_LONG).show()
        // Closing only on success keeps the typed comment after a failure.
        finish()
    }

    override fun emailSendError(error: String) {
        loadingDialog.setLoading(false, this)
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }

    override fun attachBaseContext(newBase: Context) {
        // The stored language code defaults to "en", and LocaleHelper wraps the base context with
        // it.
        var language = PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
        super.attachBaseContext(LocaleHelper.onAttach(newBase,language))
    }

    /**
     * The toolbar's back arrow comes here too, so the keyboard is hidden on both paths.
     */
    override fun onBackPressed() {
        hideKeyboard()
        super.onBackPressed()
    }
}
