/*
 * Receives pages of CommentMessage items with a last-page flag, an error text, and a no-argument
 * signal that loading has finished.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.CommentMessageEntity

interface CommentListView : BaseView {
    fun showError(msg: String)
    fun showComments(comments: List<CommentMessageEntity.CommentMessage>, isLastPage: Boolean)
    fun onLoadComplete()
}
