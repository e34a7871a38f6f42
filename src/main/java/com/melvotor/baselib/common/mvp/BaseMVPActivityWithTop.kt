/*
 * Implements BaseView for screens built on BaseActivityWithTop. onError hides loading on the UI
 * thread and shows a short toast. It calls showRetry only when a state view exists and the flag
 * stored by onLoadFinished is false.
 */
package com.melvotor.baselib.common.mvp

import android.widget.Toast
import com.melvotor.baselib.R
import com.melvotor.baselib.common.BaseActivityWithTop
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.baselib.mvp.view.BaseView

/**
 * Same contract as BaseMVPActivity, but the presenter is set in init and loading is shown
 * through the top-bar tip dialog.
 */
abstract class BaseMVPActivityWithTop<T : BasePresenter<*>> : BaseActivityWithTop(), BaseView {

    private var loading: Boolean = false

    abstract fun createPresenter(): T

    lateinit var presenter: T

    /**
     * This runs during construction, before subclass property initializers, so createPresenter
     * must not depend on subclass fields.
     */
    init {
        presenter = createPresenter()
    }

    override fun onLoadFinished(loading: Boolean) {
        this.loading = loading
    }

    open fun getLoadingTipId() = R.string.loading

    override fun hideLoading() {
        dismissLoading()
    }

    override fun showLoading() {
        val s = getString(getLoadingTipId())
        // The resource is resolved to text here because showTipDialog receives a String, unlike
        // showTip in the sibling classes.
        showTipDialog(1, s)
    }

    override fun onError(text: String) {
        runOnUiThread {
            hideLoading()
            val toast = Toast.makeText(this@BaseMVPActivityWithTop, text, Toast.LENGTH_SHORT)
            toast.show()
            if (hasStateView() && !loading) {
                stateView?.showRetry()
            }
        }
    }
}
