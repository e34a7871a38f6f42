package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView

/**
 * Adds a showLoading2/hideLoading2 pair, and each show should be matched by a hide.
 */
interface LoadingView : BaseView {
    fun showLoading2()

    fun hideLoading2()
}
