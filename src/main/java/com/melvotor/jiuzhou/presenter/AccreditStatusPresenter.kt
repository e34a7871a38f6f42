/*
 * Requests the accredit status for a status code the caller supplies, and passes only the
 * verified_status field of the reply to MessageView.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.AcceditStatus
import com.melvotor.jiuzhou.presenter.view.MessageView

class AccreditStatusPresenter : BasePresenter<MessageView>() {
    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    /**
     * 认证状态
     */
    fun loadAccreditStatus(status: Int) {
        subscribe(api.getAccreditStatus(status), object : BaseSubscriber<AcceditStatus>(view) {
            override fun onSuccess(t: AcceditStatus) {
                view.showMessage(t.verified_status)
            }

            // Returns true without calling the view, so a failed status check shows nothing from
            // here. This override replaces BaseSubscriber's default isErrorHandled for this
            // request.
            override fun isErrorHandled(e: BaseException): Boolean {
                return true
            }
        })
    }
}
