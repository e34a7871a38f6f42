/*
 * Fetches the whole help-center question list in one unpaged request and passes it to
 * HelpCenterView. When the request fails, the error message goes to showQuestionError instead.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.HelpCenterQuestion
import com.melvotor.jiuzhou.presenter.view.HelpCenterView

class HelpCenterPresenter : BasePresenter<HelpCenterView>() {
    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    /**
     * 帮助中心问题列表
     */
    fun loadHelpCenterQuestions() {
        subscribe(api.getHelpCenterQuestionList(), object : BaseSubscriber<List<HelpCenterQuestion>>(view) {
            override fun onSuccess(t: List<HelpCenterQuestion>) {
                view.showQuestions(t)
            }

            // Returning true after showQuestionError replaces BaseSubscriber's default
            // isErrorHandled for this request.
            override fun isErrorHandled(e: BaseException): Boolean {
                view.showQuestionError(e.msg)
                return true
            }
        })
    }
}
