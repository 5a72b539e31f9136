package com.app.bart.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A fragment that inflates its layout, then sets its presenter, its views and its listeners. The
 * loading indicator and messages go to the hosting activity when it is a presenter.
 */
abstract class BaseFragment : Fragment(), IBasePresenter {

    abstract fun getLayoutId(): Int?
    abstract fun initPresenter()
    abstract fun initUI(view: View)
    abstract fun initListener()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null layout id, this falls back to Fragment's own view, which is none without a
        // layout given to its constructor.
        return getLayoutId()?.let { inflater.inflate(it, container, false) }
            ?: super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * The init steps run once the view exists, and again each time it is recreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPresenter()
        initUI(view)
        initListener()
    }

    /**
     * Null when detached or when the activity is not a presenter, and then the calls below are
     * dropped.
     */
    private fun host(): IBasePresenter? = activity as? IBasePresenter

    override fun showLoading() {
        host()?.showLoading()
    }

    override fun hideLoading() {
        host()?.hideLoading()
    }

    override fun showError(code: Int, message: String) {
        host()?.showError(code, message)
    }

    override fun showSuccess(title: String, message: String) {
        host()?.showSuccess(title, message)
    }
}
