/*
 * Shows the transit map as a static image, with an alternate drawable on Sundays, next to a
 * WebView that loads ApiConstants.MAP_INFO and reports load progress on progressBar.
 * attachBaseContext sets the language from preferences before onCreate, so all strings, including
 * the no_delay text, resolve in that language. onCreate fills the advisory banner from
 * BartApp.serviceAdvisoryData, and isFirstTimeAdvisory lets the banner open once and then keep
 * whatever visibility the user toggled through tvColorTitle. A toolbar tap zooms the page out, and
 * onDestroy tears down the WebView.
 */
package com.app.bart.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.ui.advisory.AdvisoryActivity
import com.app.bart.utils.ApiConstants
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import kotlinx.android.synthetic.main.activity_map_image_view.*
import java.util.Calendar
import java.util.Locale

class MapImageView : AppCompatActivity() {

    companion object {
        const val EXTRA_URL = "EXTRA_URL"
    }

    /**
     * Stays true until the first advisory that is not no_delay has been shown; after that,
     * llAdvisory keeps its current visibility.
     */
    private var isFirstTimeAdvisory = true

    /**
     * The no_delay text hides rlMain. Any other text shows it and fills tvData.
     */
    private fun setAdvisoryServiceAlert(data: String) {
        if (data == getString(R.string.no_delay)) {
            rlMain?.visibility = View.GONE
        } else {
            rlMain?.visibility = View.VISIBLE
            // Show the advisory the first time, afterwards keep whatever the user chose
            llAdvisory?.visibility = if (isFirstTimeAdvisory) View.VISIBLE else llAdvisory?.visibility ?: View.VISIBLE
            isFirstTimeAdvisory = false
            tvData?.text = data
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_image_view)
        // Uses the device's default time zone and calendar; on days other than Sunday the layout's
        // own image stays.
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)  == Calendar.SUNDAY) {
            ivImageMap.setImageResource(R.drawable.ic_map1)
        }
        toolbar?.setNavigationOnClickListener { onBackPressed() }
        // Each tap on the toolbar zooms the web page out by one step.
        toolbar.setOnClickListener {
            webView?.zoomOut()
        }

        // The banner is filled only when advisory data already exists at creation; when it is
        // null, the layout defaults stay.
        BartApp.serviceAdvisoryData?.let { setAdvisoryServiceAlert(it) }

        tvShowAll?.setOnClickListener {
            // SINGLE_TOP reuses AdvisoryActivity if it is already on top instead of stacking a
            // second copy.
            startActivity(Intent(this, AdvisoryActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }

        tvColorTitle?.setOnClickListener {
            llAdvisory?.visibility = if (llAdvisory?.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        // JavaScript must be enabled for the javascript: viewport rewrite in onLoadResource to
        // run.
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.allowFileAccess = true
        webView?.settings?.allowContentAccess = true
        // File and content URLs may load, but pages loaded from file URLs cannot read other files
        // or other origins.
        webView?.settings?.allowFileAccessFromFileURLs = false
        webView?.settings?.allowUniversalAccessFromFileURLs = false
        // Wide viewport together with overview mode opens the page zoomed out to fit the screen
        // width.
        webView?.settings?.useWideViewPort = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.setSupportZoom(true)
        webView?.settings?.displayZoomControls = true
        webView?.settings?.builtInZoomControls = true
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                // newProgress runs from 0 to 100 and maps directly onto the bar.
                progressBar.progress = newProgress
                super.onProgressChanged(webView, newProgress)
            }
        }
        webView?.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                // Once hidden here, the bar is never made visible again by this class, so later
                // loads show no progress.
                progressBar.visibility = View.GONE
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)

            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                super.onReceivedSslError(view, handler, error)
            }

            // Rewrite the page's viewport so the map stays zoomable
            override fun onLoadResource(view: WebView?, url: String?) {
                // This runs for every resource the page loads, so the viewport is reapplied after
                // each load; if the page has no viewport meta tag, the script fails inside the
                // page only.
                view?.loadUrl("javascript:document.getElementsByName(\"viewport\")[0].setAttribute(\"content\", \"width=device-width, initial-scale=1.0, maximum-scale=5.0, user-scalable=yes\");");
                super.onLoadResource(view, url)
            }
        }
        webView?.loadUrl(ApiConstants.MAP_INFO)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroying the WebView releases its page and native resources when the activity ends.
        if (webView != null) {
            webView.destroy()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The language code defaults to English; the context returned by LocaleHelper.onAttach
        // becomes the base, so getString results follow that language.
        val lang = PrefsManager.get().getString("PREF_LANGUAGE_CODE", Locale.ENGLISH.language)
        super.attachBaseContext(LocaleHelper.onAttach(newBase, lang))
    }
}
