/*
 * Fragment base that holds a presenter from createPresenter and shows loading with showTip,
 * closing it with dismissTipDialog. It keeps the onLoadFinished flag, which isLoading exposes to
 * subclasses. onError posts to the host activity's UI thread and shows a toast. It calls showRetry
 * only when useStateView is true and no load is flagged.
 */
package com.melvotor.baselib.common.mvp

import android.widget.Toast
import com.melvotor.baselib.R
import com.melvotor.baselib.common.BaseFragment
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.baselib.mvp.view.BaseView

abstract class BaseMVPFragment<T : BasePresenter<*>> : BaseFragment(), BaseView {

    private var loading: Boolean = false

    abstract fun createPresenter(): T

    open fun getLoadingTipId() = R.string.loading

    override fun onLoadFinished(loading: Boolean) {
        this.loading = loading
    }

    override fun hideLoading() {
        dismissTipDialog()
    }

    override fun showLoading() {
        showTip(getLoadingTipId())
    }

    protected fun isLoading() = loading

    /**
     * This is initialized during construction, so createPresenter runs before subclass fields are
     * set.
     */
    val presenter: T = createPresenter()

    override fun onDestroyView() {
        super.onDestroyView()
        releaseView()
    }

    override fun onError(text: String) {
        mActivity.runOnUiThread {
            hideLoading()
            val toast = Toast.makeText(requireActivity(), text, Toast.LENGTH_SHORT)
            toast.show()
            if (useStateView() && !isLoading()) {
                stateView.showRetry()
            }
        }
    }
}
