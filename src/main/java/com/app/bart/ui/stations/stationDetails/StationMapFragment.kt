/*
 * Shows a station's map document in a WebView, taking the station from the arguments that start
 * puts in place. onViewCreated hides the toolbar and calls openWebView, which configures the
 * WebView and installs clients that drive the progress bar and the tvNoMap message. It then loads
 * map_url through a document viewer URL, or, when map_url is null or empty, hides the WebView and
 * shows tvNoMap. The WebViewClient calls openWebView again when a page finishes without
 * onPageStarted having fired on it.
 */
package com.app.bart.ui.stations.stationDetails

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.app.bart.R
import com.app.bart.model.station.StationResponse
import com.app.bart.utils.ApiConstants

class StationMapFragment : Fragment() {
    /**
     * Starts at 0; the error callbacks re-run openWebView only while it is below zero, then
     * increment it.
     */
    private var count = 0
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_map_image_view, container, false)
    }

    companion object {
        private const val ARG_STATION_EXTRA = "ARG_STATION_EXTRA"
        /**
         * A null station is stored as well, which later leads openWebView into the no-map branch.
         */
        fun start(stationData: StationResponse?): Fragment {
            val fragment = StationMapFragment()
            val args = Bundle()
            args.putParcelable(ARG_STATION_EXTRA, stationData)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        // findViewById returns null when the layout has no toolbar, so the view is hidden only if
        // present.
        if (toolbar != null) {
            toolbar.visibility = View.GONE
        }
        openWebView()
    }

    /**
     * On API 33 and above this uses the typed getParcelable; on older versions it uses the untyped
     * call and a safe cast, so a value of the wrong type yields null.
     */
    inline fun <reified T: Parcelable> Bundle.parcelable(key: String): T? = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelable(key, T::class.java)
        else -> @Suppress("DEPRECATION") getParcelable(key) as? T
    }

    private fun openWebView() {
        // Read again on every call, because openWebView can be re-entered from onPageFinished;
        // settings and both clients are reapplied each time.
        val getStationData: StationResponse? = arguments?.parcelable(ARG_STATION_EXTRA)
        requireView().findViewById<WebView>(R.id.webView)?.invalidate()
        requireView().findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView)?.settings?.allowFileAccess = false
        requireView().findViewById<WebView>(R.id.webView)?.settings?.allowContentAccess = true
        requireView().findViewById<WebView>(R.id.webView)?.settings?.allowFileAccessFromFileURLs = false
        requireView().findViewById<WebView>(R.id.webView)?.settings?.allowUniversalAccessFromFileURLs = false
        requireView().findViewById<WebView>(R.id.webView)?.settings?.useWideViewPort = true
        requireView().findViewById<WebView>(R.id.webView)?.settings?.loadWithOverviewMode = true
        // Compatibility mode lets an https page load some http subresources instead of blocking
        // them all.
        requireView().findViewById<WebView>(R.id.webView).settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        requireView().findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.userAgentString = "Android WebView"
        requireView().findViewById<WebView>(R.id.webView).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        requireView().findViewById<WebView>(R.id.webView)?.webChromeClient = object : WebChromeClient() {
            // newProgress runs from 0 to 100 and maps straight onto the progress bar.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
                progressBar?.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }
        }
        requireView().findViewById<WebView>(R.id.webView)?.webViewClient = object : WebViewClient() {
            // Each openWebView call installs a new client, so this flag starts false for every
            // reload.
            var isPageStarted = false
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                isPageStarted = true
                Log.e("pageStarted", "true")
            }

            override fun onPageFinished(view: WebView, url: String) {
                // A finish with no matching start on this client triggers openWebView again, which
                // installs fresh clients and reloads the URL.
                if (isPageStarted) {
                    val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBar)
                    progressBar?.visibility = View.GONE
                    val tvNoMap = requireView().findViewById<TextView>(R.id.tvNoMap)
                    tvNoMap?.visibility = View.GONE
                    super.onPageFinished(view, url)
                } else {
                    openWebView()
                }
            }

            // Fires for subresource failures too; a later onLoadResource can hide the message
            // again.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                val tvNoMap = requireView().findViewById<TextView>(R.id.tvNoMap)
                tvNoMap?.visibility = View.VISIBLE
                if (count < 0) {
                    openWebView()
                    count++
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // The default WebViewClient handling cancels the load, so no page with a
                // certificate error is shown.
                super.onReceivedSslError(view, handler, error)
                val tvNoMap = requireView().findViewById<TextView>(R.id.tvNoMap)
                tvNoMap?.visibility = View.VISIBLE
            }

            // Called for any request answered with an HTTP status of 400 or more, including
            // subresources.
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                val tvNoMap = requireView().findViewById<TextView>(R.id.tvNoMap)
                tvNoMap?.visibility = View.VISIBLE
                if (count < 0) {
                    openWebView()
                    count++
                }
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                Log.e("onload", "true")
                // Hides the no-map message each time any resource starts loading, undoing an
                // earlier error display.
                val tvNoMap = requireView().findViewById<TextView>(R.id.tvNoMap)
                tvNoMap?.visibility = View.GONE
            }
        }
        // A null station, a null map_url or "" gives false; any non-empty map_url gives true.
        val hasMap: Boolean = getStationData?.map_url.isNullOrEmpty().not()

        if (hasMap) {
            val tvNoMap = requireView().findViewById<TextView>(R.id.tvNoMap)
            tvNoMap?.visibility = View.GONE
            val webview = requireView().findViewById<WebView>(R.id.webView)
            webview?.visibility = View.VISIBLE
            Log.e(
                "urlmap",
                "https://docs.google.com/gview?embedded=true&url=" + ApiConstants.BART_STATIONS_MAP_BASE_URL + getStationData?.map_url
            )
            // The station map document is shown through the Google Docs viewer
            val webview2 = requireView().findViewById<WebView>(R.id.webView)
            // map_url is appended as-is after the base URL, and the joined string becomes the
            // viewer's url parameter.
            webview2?.loadUrl("https://docs.google.com/gview?embedded=true&url=" + ApiConstants.BART_STATIONS_MAP_BASE_URL + getStationData?.map_url)
        } else {
            // No map: the WebView stays hidden and only tvNoMap is shown, with no page load.
            val webview = requireView().findViewById<WebView>(R.id.webView)
            webview?.visibility = View.GONE
            val tvNoMap = requireView().findViewById<TextView>(R.id.tvNoMap)
            tvNoMap?.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the WebView's internal resources once the fragment's view is being torn down.
        requireView().findViewById<WebView>(R.id.webView)?.let {
            it.destroy()
        }
    }

}
