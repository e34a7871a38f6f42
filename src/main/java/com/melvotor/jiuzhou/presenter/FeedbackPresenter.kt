/*
 * Lists the user's feedback page by page and submits new feedback. The list reply supplies the
 * total count and the page's items, and comparing the requested page with totalPages gives a
 * last-page flag. Submission builds a three-key body, ignores whatever the server returns and
 * reports only success.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.FeedbackEntity
import com.melvotor.jiuzhou.presenter.view.FeedbackView

class FeedbackPresenter : BasePresenter<FeedbackView>() {
    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    /**
     * 反馈列表
     */
    fun loadFeedbackList(page: Int) {
        subscribe(api.getFeedbackList(page), object : BaseSubscriber<FeedbackEntity>(view) {
            override fun onSuccess(t: FeedbackEntity) {
                val dataList = t.data
                // Only an exact match counts: page 4 with totalPages 4 is the last page. Any other
                // value, including a page past the end, is not.
                val isLastPage = page == t.totalPages
                view.showFeedbacks(t.count, dataList, isLastPage)
            }

            override fun isErrorHandled(e: BaseException): Boolean {
                view.showFeedbackError(e.msg)
                return true
            }
        })
    }

    /**
     * 提交反馈
     */
    fun submitFeedback(content: String, contactWay: String, isOpen: Int) {
        val map = HashMap<String, Any>()
        map.put("content", content)
        map.put("contactWay", contactWay)
        // isOpen is sent as an Int, not a Boolean.
        map.put("isOpen", isOpen)
        subscribe(api.commitFeedback(toRequestBody(map)), object : BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.showFeedbackSuccess()
            }
        })
    }
}
