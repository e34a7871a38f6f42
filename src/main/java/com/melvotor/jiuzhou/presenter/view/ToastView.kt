package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView

/**
 * Single callback for the about-us text.
 */
interface ToastView : BaseView {
    fun showAbout(about: String)
}
