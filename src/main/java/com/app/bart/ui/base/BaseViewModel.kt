package com.app.bart.ui.base

import androidx.lifecycle.ViewModel

/**
 * A view model that reports to the screen through its presenter.
 */
open class BaseViewModel<P : IBasePresenter> : ViewModel() {

    private var presenter: P? = null

    fun setPresenter(presenter: P) {
        this.presenter = presenter
    }

    /**
     * Null before setPresenter and after the model is cleared.
     */
    fun getPresenter(): P? = presenter

    override fun onCleared() {
        // Dropped so the model holds no reference to a screen once it is cleared.
        presenter = null
        super.onCleared()
    }
}
