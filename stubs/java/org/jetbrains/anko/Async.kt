// Stand-in for Anko Commons (org.jetbrains.anko), which the package registries don't serve: only
// the two helpers the app calls, doAsync (run a task on a background thread) and
// Context.runOnUiThread (run a block on the main thread).
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

/** Runs the task on a background thread; a failure is printed, as it can't reach the caller. */
fun <T> T.doAsync(task: () -> Unit): Future<*> = backgroundExecutor.submit {
    try {
        task()
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
    }
}

/** Runs the block on the main thread: at once when called there, else posted to it. */
fun Context.runOnUiThread(block: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post { block() }
}
