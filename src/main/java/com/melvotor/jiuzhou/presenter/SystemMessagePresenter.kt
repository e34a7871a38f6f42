/*
 * Pages through system messages and deletes one by id for SystemMessageView. The list call flags
 * the last page by comparing the requested page with totalPages, and sends failures to showError.
 * Deletion reports completion through onLoadComplete and does not reload the list itself.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.SystemMessageEntity
import com.melvotor.jiuzhou.presenter.view.SystemMessageView

class SystemMessagePresenter : BasePresenter<SystemMessageView>() {
    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    /**
     * 系统消息列表
     */
    fun loadSystemMessages(page: Int) {
        subscribe(api.getSystemMessage(page), object : BaseSubscriber<SystemMessageEntity>(view) {
            override fun isErrorHandled(e: BaseException): Boolean {
                view.showError(e.msg)
                return true
            }

            override fun onSuccess(t: SystemMessageEntity) {
                val dataList = t.data
                // Only an exact match counts: page 2 of totalPages 2 is the last page, and page 1
                // is not.
                val isLastPage = page == t.totalPages
                view.showSystemMessages(dataList, isLastPage)
            }
        })
    }

    /**
     * 删除消息
     */
    fun deleteMessage(mid: Int) {
        val map = HashMap<String, Any>()
        map.put("id", mid)
        // The type value 3 is fixed for every delete request.
        map.put("type", 3)
        subscribe(api.deleteMessage(toRequestBody(map)), object : BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.onLoadComplete()
            }
        })
    }
}
