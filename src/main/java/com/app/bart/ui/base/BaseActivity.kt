/*
 * Wraps the base context with the locale saved under PREF_LANGUAGE_CODE ("en" when none is saved).
 * One progress dialog, made lazily, follows the activity's lifecycle. Loading calls toggle that
 * dialog on the UI thread, while errors and successes only hide it.
 */
package com.app.bart.ui.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager

/**
 * An activity that sets its layout, then its presenter, its views and its listeners, in that order.
 */
abstract class BaseActivity : AppCompatActivity(), IBasePresenter {

    private val progressDialog by lazy { ProgressLoadingDialog(this) }

    abstract fun getLayoutId(): Int?
    abstract fun initPresenter()
    abstract fun initUI()
    abstract fun initListener()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            LocaleHelper.onAttach(newBase, PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"))
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getLayoutId()?.let { setContentView(it) }
        // This first use of the lazy dialog creates it with this activity, and it is observed
        // before initPresenter, so it already follows the lifecycle when a presenter asks for
        // loading.
        lifecycle.addObserver(progressDialog)
        initPresenter()
        initUI()
        initListener()
    }

    override fun showLoading() {
        runOnUiThread { progressDialog.toggle(true) }
    }

    override fun hideLoading() {
        runOnUiThread { progressDialog.toggle(false) }
    }

    override fun showError(code: Int, message: String) {
        hideLoading()
    }

    override fun showSuccess(title: String, message: String) {
        hideLoading()
    }
}
