package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView

/**
 * Adds a onVerificationCodeSent/onPasswordReset pair, and each show should be matched by a hide.
 */
interface LoadingView : BaseView {
    fun onVerificationCodeSent()

    fun onPasswordReset()
}
