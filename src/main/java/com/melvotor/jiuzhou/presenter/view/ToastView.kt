package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView

/**
 * Single callback for presenters that report only a text message.
 */
interface ToastView : BaseView {
    fun showToast(msg: String)
}
