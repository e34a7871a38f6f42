package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView

/**
 * Reports that the reset code was sent and that the password was reset.
 */
interface LoadingView : BaseView {
    fun onVerificationCodeSent()

    fun onPasswordReset()
}
