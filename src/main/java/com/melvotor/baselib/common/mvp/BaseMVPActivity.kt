/*
 * Base activity that implements the BaseView callbacks around a presenter from createPresenter.
 * Loading appears as a tip from getLoadingTipId. onError hides it on the UI thread and shows a
 * toast. It offers a retry only when the flag set by onLoadFinished is false.
 */
package com.melvotor.baselib.common.mvp

import android.widget.Toast
import com.melvotor.baselib.R
import com.melvotor.baselib.common.BaseActivity
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.baselib.mvp.view.BaseView

abstract class BaseMVPActivity<T : BasePresenter<*>> : BaseActivity(), BaseView {

    private var loading: Boolean = false

    /**
     * This is assigned while the base constructor runs, before subclass initializers, so
     * createPresenter cannot rely on subclass fields.
     */
    val presenter: T = createPresenter()

    abstract fun createPresenter(): T

    open fun getLoadingTipId() = R.string.loading

    override fun onLoadFinished(loading: Boolean) {
        this.loading = loading
    }

    override fun hideLoading() {
        dismissLoading()
    }

    override fun showLoading() {
        showTip(getLoadingTipId())
    }

    override fun onError(text: String) {
        runOnUiThread {
            hideLoading()
            val toast = Toast.makeText(this@BaseMVPActivity, text, Toast.LENGTH_SHORT)
            toast.show()
            if (hasStateView() && !loading) {
                stateView?.showRetry()
            }
        }
    }
}
