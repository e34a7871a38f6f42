/*
 * Subscriber base that drives a BaseView: on a value it hides loading, calls onSuccess, then
 * reports onLoadFinished(true). On error it hides loading and shows a message unless
 * isErrorHandled returns true; a BaseException shows its own msg, and any other throwable shows
 * the net_error string, offered to isErrorHandled wrapped as code 0.
 */
package com.kotlin.base.rx

import com.melvotor.baselib.R
import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.baselib.util.AppUtils
import rx.Subscriber

abstract class BaseSubscriber<T>(private val baseView: BaseView) : Subscriber<T>() {

    open fun isErrorHandled(exception: BaseException): Boolean {
        return false
    }

    override fun onCompleted() {

    }


    abstract fun onSuccess(t: T)

    override fun onError(e: Throwable) {
        baseView.hideLoading()
        if (e is BaseException) {
            if (!isErrorHandled(e)) {
                baseView.onError(e.msg)
            }
        } else {
            val exception = BaseException(0, AppUtils.getString(R.string.net_error))


            if (!isErrorHandled(exception)) {
                baseView.onError(AppUtils.getString(R.string.net_error))
            }
        }
    }

    override fun onNext(t: T) {
        baseView.hideLoading()
        onSuccess(t)
        baseView.onLoadFinished(true)
    }
}
