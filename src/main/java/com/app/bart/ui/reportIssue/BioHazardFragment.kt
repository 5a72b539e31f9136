/*
 * Shows a web page in a WebView, with a progress bar, an error toast, a dialer for tel: links and
 * a way to answer the page's file inputs. The page address is read from Remote Config under
 * biohazard_url. When the page asks for a file, onShowFileChooser keeps the page's callback in
 * mUMA and may prepare a camera photo file, whose path goes into mCM. It then starts a chooser
 * through resultLauncherFSR, whose handler answers the stored callback and clears it.
 * openFileChooser does the same with the single-Uri callback mUM but offers no camera. Storage and
 * camera permissions are asked for when the view is created.
 */
package com.app.bart.ui.reportIssue

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.app.bart.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class BioHazardFragment : Fragment() {

    /**
     * Receives the result of the chooser started in onShowFileChooser or openFileChooser; a
     * cancelled chooser answers the pending callback with null.
     */
    var resultLauncherFSR = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->

        if (result.resultCode == Activity.RESULT_OK ) {


            // On API 21 and up the pending request is in mUMA; below that it is in mUM. A null
            // data intent is taken to mean a camera capture, so the path kept in mCM is returned.
            // Otherwise the data string of the picked item is returned. Either branch can leave
            // results null, which the page receives as no selection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                var results: Array<Uri>? = null

                if (result.data == null) {
                    if ((null != mCM)) {
                        results = arrayOf(Uri.parse(mCM))
                    }
                } else {
                    val dataString = result.data?.dataString
                    if (null != dataString) {
                        results = arrayOf(Uri.parse(dataString))
                    }
                }
                // Clearing the field after answering marks that no file request is waiting.
                mUMA?.onReceiveValue(results)
                mUMA = null
            } else {
                // With no pending single-Uri request there is nothing to answer.
                if (null == mUM) return@registerForActivityResult
                val result1 = result.data?.data
                mUM!!.onReceiveValue(result1)
                mUM = null
            }
        } else {
            // A cancelled or failed chooser still answers both callbacks with null, so the page's
            // file input is not left waiting for a result.
            mUMA?.onReceiveValue(null)
            mUMA = null
            mUM?.onReceiveValue(null)
            mUM = null
        }
    }

    /**
     * Single-Uri callback stored by openFileChooser; null when no such request waits.
     */
    private var mUM: ValueCallback<Uri>? = null
    /**
     * Array callback stored by onShowFileChooser; null when no such request waits.
     */
    private var mUMA: ValueCallback<Array<Uri>>? = null
    /**
     * Address of the last photo file made for the camera, with a file: prefix; it is the answer
     * when the chooser result carries no data.
     */
    private var mCM: String? = null

    companion object {

        private val TAG = BioHazardFragment::class.java.canonicalName
        /**
         * Request code passed with the permission requests in onViewCreated.
         */
        private const val FCR = 1
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bio_hazard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // On API 23 and up, both permissions are requested when storage is missing, or when
        // storage is granted but camera is not. When both are already held, nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(view.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this.activity!!,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this.activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), FCR)
                }
            } else {
                ActivityCompat.requestPermissions(this.activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), FCR)
            }
        }

        val view = requireView().findViewById<WebView>(R.id.webView)


        // JavaScript is turned on and file access off. On 21 and up, mixed content is blocked.
        // Layers are drawn in hardware on 19 and up and in software below 19.
        requireView().findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView)?.settings?.setAllowFileAccess(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireView().findViewById<WebView>(R.id.webView)?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            requireView().findViewById<WebView>(R.id.webView)?.setLayerType(
                View.LAYER_TYPE_HARDWARE,
                null
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requireView().findViewById<WebView>(R.id.webView)?.setLayerType(
                View.LAYER_TYPE_HARDWARE,
                null
            )
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            requireView().findViewById<WebView>(R.id.webView)?.setLayerType(
                View.LAYER_TYPE_SOFTWARE,
                null
            )
        }

        // This client is replaced by the one set below, because a WebView holds a single
        // WebViewClient; that one extends Callback, so its progress hiding and error toast still run.
        requireView().findViewById<WebView>(R.id.webView)?.setWebViewClient(Callback())

        // Passing true also clears cached disk files, so the page is fetched again.
        requireView().findViewById<WebView>(R.id.webView)?.clearCache(true)

        requireView().findViewById<WebView>(R.id.webView)
            ?.setWebViewClient(object : Callback() {
                // Request-based overload. A tel: link opens the dialer with the number filled in,
                // and returning true stops the WebView from loading it. Every other address
                // returns false, so the WebView handles it.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    println("----5555--- " + request?.url.toString())
                    if (request?.url.toString().startsWith("tel:")) {
                        val intent = Intent(Intent.ACTION_DIAL, request?.url)
                        startActivity(intent)
                        return true
                    } else if (request?.url.toString().startsWith("http:") || request?.url.toString()
                            .startsWith("https:")
                    ) {
                        view?.loadUrl(request?.url.toString())
                        return false
                    }
                    return false
                }

                // String-based overload with the same rules as the request-based one above.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    println("----4444--- $url")
                    if (url.startsWith("tel:")) {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        startActivity(intent)
                        return true
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url)
                        return false
                    }
                    return false
                }
            })

        val url = FirebaseRemoteConfig.getInstance().getString("biohazard_url")
        requireView().findViewById<WebView>(R.id.webView)?.loadUrl(url)

        requireView().findViewById<WebView>(R.id.webView)?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Progress runs from 0 to 100. Callback.onPageFinished hides the bar once the page
                // is done.
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }

            // Returning true tells the WebView that filePathCallback will be answered, here by the
            // handler in resultLauncherFSR.
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {

                // Double check that we don't have any existing callbacks
                if (mUMA != null) {
                    mUMA!!.onReceiveValue(null)
                }
                mUMA = filePathCallback
                var takePictureIntent: Intent? =
                    Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The camera choice is offered only when some app can handle image capture. If the
                // photo file can't be created, takePictureIntent becomes null and only the file
                // picker remains.
                if (takePictureIntent!!.resolveActivity(activity!!.packageManager) != null) {
                    var photoFile: File? = null
                    try {
                        photoFile = createImageFile()
                        takePictureIntent.putExtra("PhotoPath", mCM)
                    } catch (ex: IOException) {
                        // Error occurred while creating the File
                        Log.e(TAG, "Image file creation failed", ex)
                    }
                    if (photoFile != null) {
                        mCM = "file:" + photoFile.absolutePath
                        // The camera app gets a content address for the file, which it is
                        // granted to write, since a plain file address may not leave the app.
                        takePictureIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(
                                requireContext(), "${requireContext().packageName}.fileprovider", photoFile
                            )
                        )
                    } else {
                        takePictureIntent = null
                    }
                }
                val contentSelectionIntent =
                    Intent(Intent.ACTION_GET_CONTENT)
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                contentSelectionIntent.type = "*/*"
                // An empty array leaves the chooser with just the file picker.
                val intentArray: Array<Intent?> = if (takePictureIntent != null) {
                    arrayOf(takePictureIntent)
                } else {
                    arrayOfNulls(0)
                }
                val chooserIntent =
                    Intent(Intent.ACTION_CHOOSER)
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.chooser_image))
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
                resultLauncherFSR.launch(chooserIntent)
                return true
            }

            // This is not an override. It serves the single-Uri callback, and its result goes
            // through the same launcher, which answers mUM below API 21.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                mUM = uploadMsg
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                i.type = "*/*"
                resultLauncherFSR.launch(Intent.createChooser(i, "File Chooser"))
            }

        }
    }

    /**
     * The name is img_, then a yyyyMMdd_HHmmss stamp, then an underscore. createTempFile adds a
     * unique part before .jpg. The file lives in the public Pictures folder. An IOException is
     * thrown if the file can't be made, and onShowFileChooser catches it.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "img_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        )
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }


    /**
     * The WebView is destroyed and taken out of llContainer while the view still exists, and only
     * then is super called.
     */
    override fun onDestroyView() {

        if (requireView().findViewById<WebView>(R.id.webView) != null) {
            requireView().findViewById<WebView>(R.id.webView)?.destroy()
            requireView().findViewById<LinearLayout>(R.id.llContainer)
                ?.removeView(requireView().findViewById<WebView>(R.id.webView))
        }
        super.onDestroyView()
    }

    /**
     * The class is inner so it can reach the fragment's view and strings. It is open so the
     * anonymous client set in onViewCreated can extend it and keep both callbacks.
     */
    open inner class Callback : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // The toast uses the host activity as its context.
            Toast.makeText(activity, getString(R.string.fail_loading_app), Toast.LENGTH_SHORT).show()
        }
    }

}
