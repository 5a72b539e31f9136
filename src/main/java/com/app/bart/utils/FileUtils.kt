/*
 * Helpers that read text assets, turn views into bitmaps, shrink the tail of a string and make
 * HTML links in a TextView open inside WebViewActivity. loadContentFromFile builds on
 * loadInputStreamFromAssetFile and returns null instead of throwing when the asset cannot be
 * opened or read. The two bitmap helpers take different routes. createDrawableFromView draws the
 * view into a software canvas after forcing a layout. getBitmapFromView copies pixels already on
 * screen from the activity window and blocks the caller until the copy reports back. None of the
 * methods keep state between calls.
 */
package com.app.bart.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.HandlerThread
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.DisplayMetrics
import android.view.PixelCopy
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.app.bart.ui.webView.WebViewActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.util.concurrent.CountDownLatch

import me.saket.bettermovementmethod.BetterLinkMovementMethod

object FileUtils {
    /**
     * Opens the named file from the app's assets; an IOException, such as for a missing file, is
     * printed and turned into null, so callers check for null rather than catch.
     */
    private fun loadInputStreamFromAssetFile(
        context: Context,
        fileName: String
    ): InputStream? {
        val assets = context.assets
        return try {
            assets.open(fileName)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    fun loadContentFromFile(context: Context, path: String): String? {
        return try {
            val `is` = loadInputStreamFromAssetFile(context, path) ?: return null
            // Reads the whole asset in one call, sized by available(); a failed open returns null
            // above.
            val size: Int = `is`!!.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            val utf8 = "UTF-8"
            // Bytes are decoded as UTF-8 whatever the platform default charset is.
            String(buffer, Charset.forName(utf8))
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }


    /**
     * Forces the view to wrap-content params, measures and lays it out against the display size,
     * then draws it onto a new RGB_565 bitmap of its measured size, which has no alpha channel;
     * with a null view nothing is drawn and a blank 100 by 100 bitmap comes back.
     */
    fun createDrawableFromView(context: Activity?, view: View?): Bitmap {
        val b: Bitmap
        println("Build.VERSION_CODES below O")
        // Measure and layout below use the activity's display metrics.
        val displayMetrics = context?.resources?.displayMetrics ?: DisplayMetrics()
        view?.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        view?.measure(displayMetrics.widthPixels, displayMetrics.heightPixels)
        view?.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        b = Bitmap.createBitmap(
            view?.measuredWidth ?: 100,
            view?.measuredHeight ?: 100, Bitmap.Config.RGB_565
        )
        val c = Canvas(b)
        view?.draw(c)
        return b

    }

    fun getBitmapFromView(activity: Activity?, view: View?): Bitmap? {
        var finalBitmap: Bitmap? = null
        if (activity == null) {
            return null
        }
        val window = activity.window
        if (window != null) {

            // The view is painted black before the copy, and a view with no measured size, or no
            // view at all, is copied as a 50 by 50 square.
            view?.setBackgroundColor(Color.BLACK)
            val width = if (view == null || view.measuredWidth == 0) 50 else view.measuredWidth
            val height = if (view == null || view.measuredHeight == 0) 50 else view.measuredHeight
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            val location = IntArray(2)
            view?.getLocationInWindow(location)
            // PixelCopy answers on its own thread while this one waits for it, so finalBitmap is
            // set before this method returns.
            val copyThread = HandlerThread("PixelCopy").apply { start() }
            val copied = CountDownLatch(1)

            try {

                // The source rectangle starts at the view's position in the window and spans width
                // by height, e.g. a view at (20, 300) measuring 200 by 80 copies Rect(20, 300,
                // 220, 380); on any result other than SUCCESS finalBitmap stays null.
                PixelCopy.request(
                    window,
                    Rect(location[0], location[1], location[0] + width, location[1] + height),
                    bitmap,
                    { copyResult: Int ->
                        if (copyResult == PixelCopy.SUCCESS) {
                            finalBitmap = bitmap
                        }
                        copied.countDown()
                    },
                    Handler(copyThread.looper)
                )
                copied.await()

            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            // Ends the helper thread once the copy has answered or the request threw, so a thread
            // does not outlive each call.
            copyThread.quitSafely()
        }
        return finalBitmap
    }

    /**
     * Shrinks text from the first occurrence of target to the end to half size, e.g. "5 min" with
     * target "min" halves characters 2 to 5; if target is absent indexOf gives -1, setSpan throws,
     * and the caught exception leaves the text unstyled.
     */
    fun spannedText(text: String, target: String): SpannableStringBuilder {
        val spannable = SpannableStringBuilder(text)
        try {
            spannable.setSpan(
                RelativeSizeSpan(0.5f),
                text.indexOf(target),
                text.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return spannable
    }

    /**
     * Set links Click
     */
    fun setLinksClick(textView: TextView) {
        // Turns HTML links in the TextView into clickable spans and opens each tapped URL in
        // WebViewActivity; returning true marks the click as handled.
        BetterLinkMovementMethod.linkifyHtml(textView).setOnLinkClickListener { view, url ->
            WebViewActivity.start(view.context, url)
            true
        }
    }

    /**
     * The member and the extension would compile to the same JVM method signature, so the
     * extension gets its own JVM name.
     */
    @JvmName("setLinksClickExtension")
    fun TextView.setLinksClick() = setLinksClick(this)
}
