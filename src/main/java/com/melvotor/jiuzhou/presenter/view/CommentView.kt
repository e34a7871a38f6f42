/*
 * Comment lists, paged lists with a last-page flag, single comments to prepend or insert, a score
 * with like count, and separate errors and confirmations for liking, submitting and deleting.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.Comment

interface CommentView : BaseView {
    fun showCommentList(comments: List<Comment>)
    fun prependComment(comment: Comment)
    fun showCommentPage(comments: List<Comment>, isLastPage: Boolean)

    fun showLikeError(msg: String)
    fun insertComment(comment: Comment)
    fun showSubmitError(msg: String)
    fun showScore(score: Float, like: Int)
    fun showDeleteError(msg: String)
    fun onSubmitSuccess()
    fun onDeleteSuccess()
}
