/*
 * Shows a web page inside the app, chosen from intent extras (a URL with an optional toolbar
 * title, or inline HTML) or from the intent's data string. onCreate sets the title and JavaScript,
 * then either installs a light client that only routes tel: and http(s) links for URLs matching
 * certain substrings, or calls showWebView for the full setup. showWebView configures settings,
 * progress reporting and link handling, then picks the content source in the order URL extra, HTML
 * extra, data string. URLs pass through loadUrlCustom, which may wrap them in a document viewer
 * address. The toolbar walks back through page history before leaving, and onDestroy tears the
 * WebView down.
 */
package com.app.bart.ui.webView

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.app.bart.R
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity: AppCompatActivity() {

    companion object {
        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_TITLE = "EXTRA_TITLE"
        private const val EXTRA_HTML = "EXTRA_HTML"

        /**
         * Opens the page with no title. FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the
         * top of the task instead of stacking a second one.
         */
        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, WebViewActivity::class.java)
                .putExtra(EXTRA_URL, url).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }

        /**
         * Same as the other overload, plus a title that onCreate puts into tvTitle.
         */
        fun start(context: Context, url: String, title: String) {
            context.startActivity(Intent(context, WebViewActivity::class.java)
                .putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }


        private val listExceptions: ArrayList<String> = arrayListOf(
            "https://www.bart.gov/perks/terms",
            "https://www.bart.gov/perks/faq",
            "https://bartable.bart.gov/",
            "https://www.bart.gov/guide/faq#excursion_fare",
            "http://riovistacity.com/delta-breeze-transit-system/",
            "www.sfmuni.com",
            "https://www.vta.org/projects/bart-sv/phase-i/parking",
            "https://www.bikelink.org/",
            "https://www.lyft.com/bikes/bay-wheels",
            "https://www.bikelink.org",
            "https://m.bart.gov/guide/bikes",
            "https://m.bart.gov/guide/bikes/bikeRules",
            "http://www.trideltatransit.com",
            "https://www.flysfo.com/to-from/getting-around-sfo",
            "https://countyconnection.com/",
            "https://www.wheelsbus.com/",
            "https://www.flysfo.com/web/page/atsfo/airtrain/",
            "http://www.flysfo.com/web/page/atsfo/airtrain/",
            "http://www.bart.gov/sites/default/files/docs/BART_Parking_SanLeandro.pdf"
        )
    }

    // The base context is wrapped before onCreate inflates any layout, so strings resolve in the
    // language saved under PREF_LANGUAGE_CODE, or "en" when none is saved.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase, PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")))
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Back navigation first consumes the WebView's history; only when there is no earlier page
        // does it fall through to onBackPressed, which leaves the activity.
        toolbar?.setNavigationOnClickListener {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                onBackPressed()
            }
        }
        // Without the extra, the layout's own title text stays.
        if (intent.hasExtra(EXTRA_TITLE)) tvTitle.text = intent.getStringExtra(EXTRA_TITLE)

        webView?.settings?.javaScriptEnabled = true
        if (intent.hasExtra(EXTRA_URL)) {

            // hasExtra can be true while the value is null; an empty string is used then.
            val url = intent.getStringExtra(EXTRA_URL) ?:""

            // These pages are loaded directly with a simple client instead of the full web view setup
            if(url.contains("excursion_fare")||url.contains("news")|| url.contains("ParkingRules"))
            {
                // The match is by substring, so any URL containing "news" anywhere takes this
                // path. This path skips showWebView, so none of its settings, progress updates or
                // error callbacks apply here.
                webView.webViewClient = object : WebViewClient() {
                    // tel: links open the dialer and return true so the WebView does not try to
                    // load them. http(s) links are loaded explicitly and false is returned, and
                    // other schemes return false untouched.
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        System.out.println("----5555--- "+request?.url)
                        if (request?.url.toString().startsWith("tel:")) {
                            val intent = Intent(Intent.ACTION_DIAL, request?.url)
                            startActivity(intent)
                            return true
                        }
                        if (request?.url.toString().startsWith("http:") || request?.url.toString()
                                .startsWith("https:")
                        ) {
                            view?.loadUrl(request?.url.toString())
                        }
                        return false
                    }

                    // String-based overload with the same rules, used by platform versions older
                    // than the request-based callback.
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        System.out.println("----4444--- "+url)
                        if (url.startsWith("tel:")) {
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                            startActivity(intent)
                            return true
                        }
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            view.loadUrl(url)
                        }
                        return false
                    }
                }

                webView?.loadUrl(url)

            }else{
                showWebView()
            }


        }else{
            // With no URL extra, showWebView falls back to the HTML extra or the intent's data
            // string.
            showWebView()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }


    private var count = 0;
    // Settings and clients are applied before any load call at the end, so the first page already
    // uses them.
    private fun showWebView() {
        webView?.invalidate()

        webView?.settings?.javaScriptEnabled = true

        webView?.settings?.allowFileAccess = true

        webView?.settings?.allowContentAccess = true

        // File pages may read local files but not other file URLs or any other origin.
        webView?.settings?.allowFileAccessFromFileURLs = false

        webView?.settings?.allowUniversalAccessFromFileURLs = false

        // Together with overview mode, pages are laid out at their declared viewport width and
        // zoomed out to fit the screen.
        webView?.settings?.useWideViewPort = true

        webView?.settings?.loadWithOverviewMode = true

        webView?.isVerticalScrollBarEnabled = true

        webView.isHorizontalScrollBarEnabled = true

        webView?.isScrollbarFadingEnabled = true

        webView?.isScrollContainer = true



        // Progress runs 0–100 and is mirrored straight into progressBar.
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar?.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }
        }


        webView?.webViewClient = object : WebViewClient() {

            var checkOnPageStartedCalled = false

            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                checkOnPageStartedCalled = true
            }



            // Same routing as the light client: tel: goes to the dialer and returns true, while
            // http(s) is reloaded in place.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                System.out.println("----1111--- "+request?.url)
                if (request?.url.toString().startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_DIAL, request?.url)
                    startActivity(intent)
                    return true
                }
                if (request?.url.toString().startsWith("http:") || request?.url.toString()
                        .startsWith("https:")
                ) {
                    view?.loadUrl(request?.url.toString())
                }
                return false
            }



            // Older string overload, kept in step with the request-based one above.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                System.out.println("---222---- "+url)
                if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    startActivity(intent)
                    return true
                }
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url)
                }
                return false
            }

            // Hides the bar when a page finishes; nothing in this class makes it visible again.
            override fun onPageFinished(view: WebView, url: String) {
                progressBar?.visibility = View.GONE
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {

                super.onReceivedError(view, request, error)
            }

            // Deferring to the base class keeps the default handling, which cancels the load on a
            // certificate error.
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {

                super.onReceivedSslError(view, handler, error)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {

                super.onReceivedHttpError(view, request, errorResponse)
            }
        }


        // This is the same view as webView. Compatibility mode lets some insecure subresources
        // load inside HTTPS pages.
        findViewById<WebView>(R.id.webView).settings.mixedContentMode= WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        findViewById<WebView>(R.id.webView).settings.domStorageEnabled=true
        // This replaces the whole user agent, so servers see only this fixed string.
        findViewById<WebView>(R.id.webView).settings.userAgentString="Android WebView"
        findViewById<WebView>(R.id.webView).setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // Only the first source present is used: the URL extra wins over HTML, and HTML wins over
        // the data string.
        if (intent.hasExtra(EXTRA_URL)) {
            loadUrlCustom(1,intent.getStringExtra(EXTRA_URL)?:"")

        } else if (intent.hasExtra(EXTRA_HTML)) {

            // The HTML goes in as page content with no base URL, so relative links in it have
            // nothing to resolve against.
            webView?.loadData(
                intent.getStringExtra(EXTRA_HTML)?:"",
                "text/html",
                "charset=UTF-8"
            )

        } else if (!intent.dataString.isNullOrEmpty()) {

            // The data string covers intents that open this activity with a URI rather than
            // extras.
            loadUrlCustom(1,intent.dataString?:"")
        }
    }

    private  fun loadUrlCustom(type: Int, url: String) {
        var url = url
        // Documents are shown through the Google Docs viewer
        if (url.contains(".pdf") || url.contains("show")) {
            url = "http://docs.google.com/gview?embedded=true&url=$url"
        }


        webView?.loadUrl(url)
    }

    // The WebView is destroyed and detached from its container before super.onDestroy runs; if
    // rlContainer is missing, the removal is skipped.
    override fun onDestroy() {
        if (webView != null) {
            webView?.destroy()
            val rlContainer: LinearLayout? = findViewById(R.id.rlContainer)
            rlContainer?.removeView(webView)
        }
        super.onDestroy()
    }
}
