/*
 * Loads paged comment messages into a list view and deletes single messages by id, both through
 * AppApi on the shared Retrofit client.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.CommentMessageEntity
import com.melvotor.jiuzhou.presenter.view.CommentListView

class CommentMessagePresenter: BasePresenter<CommentListView>() {
    private val appApi  = RetrofitFactory.getInstance().create(AppApi::class.java)
    fun loadCommentMessages(page:Int) {
        subscribe(appApi.getCommentMessage(page), object : BaseSubscriber<CommentMessageEntity>(view){
            override fun onSuccess(entity: CommentMessageEntity) {
                val messages = (entity.data)
                // The page is marked last when page equals totalPages: page 3 of 3 is last, page 2
                // of 3 is not, and a page past the total is never marked last.
                val last = page == entity.totalPages
                view.showComments(messages, last)
            }

            // Routes load failures to the view's error display, using the exception's msg.
            override fun isErrorHandled(exception: BaseException): Boolean {
                view.showError(exception.msg)
                return true
            }

        })
    }

    fun deleteMessage(id:Int) {
        val request = hashMapOf<String,Any>()
        request["id"] = id
        // type 4 is sent with id to the deleteMessage endpoint that the other message presenters
        // share, each with its own type value.
        request["type"] = 4
        subscribe(appApi.deleteMessage(toRequestBody(request)), object : BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                // The view is told only after a successful delete.
                view.onLoadComplete()
            }

        })
    }
}
