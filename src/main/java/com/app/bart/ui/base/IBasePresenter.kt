package com.app.bart.ui.base

/**
 * What a screen shows for its view model: the loading indicator, errors and success messages.
 */
interface IBasePresenter {
    /**
     * BaseActivity posts these to the UI thread, so any thread may call them.
     */
    fun showLoading()
    fun hideLoading()
    fun showError(code: Int, message: String)
    fun showSuccess(title: String, message: String)
}
