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

class ReportIssueMainActivity : AmazoneSESActivity(), AmazoneSESActivity.EmailSendStatus,
    ReportIssueFragment.OnSubmitListener {

    private lateinit var loadingDialog: LoadingDialog
    /**
     * Only registers the email listener and shows loading; the body is not used here.
     */
    override fun onSubmitClicked(body: String) {

        setEmailListeners(this)
        loadingDialog.setLoading(true, this)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_report_issue_main)
        loadingDialog = LoadingDialog(this)

        setAdapter()
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun setAdapter() {

        val adapter = GeneralFragmentPagerAdapter(supportFragmentManager)

        // Only the bio-hazard page is added to the pager, so ReportIssueFragment is never shown
        // and onSubmitClicked is not reached from it.
        adapter.addFragment(BioHazardFragment(), getString(R.string.bio_hazard_fragment))

        findViewById<ViewPager>(R.id.viewPager).adapter = adapter

    }

    override fun emailSendSuccess() {
        loadingDialog.setLoading(false, this)
        Toast.makeText(this, getString(R.string.isssue_reported_success), Toast.LENGTH_LONG).show()
        finish()
    }

    override fun emailSendError(error: String) {
        loadingDialog.setLoading(false, this)
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }

    /**
     * The saved language code, with "en" as default, is applied before the base context attaches,
     * so resources load in that locale.
     */
    override fun attachBaseContext(newBase: Context) {
        var language = PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
        super.attachBaseContext(LocaleHelper.onAttach(newBase,language))
    }

    override fun onBackPressed() {
        // The keyboard is hidden before leaving, so it does not stay open over the previous
        // screen.
        hideKeyboard()
        super.onBackPressed()
    }
}
