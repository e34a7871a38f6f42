/*
 * Drives a course's comment area through AppApi: liking and unliking, posting comments and
 * replies, listing comments and reading the course score. Each method builds its request, either
 * as a key/value map passed through toRequestBody or as plain arguments. It then subscribes with a
 * BaseSubscriber bound to the view and, on success, calls one CommentView method. Most calls
 * override isErrorHandled to route the failure message to a particular view method and return
 * true. The presenter keeps no state between calls beyond its api proxy.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.Comment
import com.melvotor.jiuzhou.model.entity.CourseDetail
import com.melvotor.jiuzhou.presenter.view.CommentView

class CommentPresenter: BasePresenter<CommentView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    /**
     * Sends the same giveOrCancelLike request as cancelLike, with kztype 4 and the comment id as
     * kzid. The two methods differ only in type (0 here, 1 there) and in which view methods they
     * call.
     */
    fun giveLike(id: Int) {
        val map = hashMapOf<String, Any>()
        map["kztype"] = 4
        map["kzid"] = id
        map["type"] = 0
        val body = toRequestBody(map)
        subscribe(api.giveOrCancelLike(body), object: BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.onDeleteSuccess()
            }

            override fun isErrorHandled(throwable: BaseException): Boolean {
                view.showLikeError(throwable.msg)
                return true
            }
        })
    }

    fun cancelLike(id: Int) {
        val map = hashMapOf<String, Any>()
        map["kztype"] = 4
        map["kzid"] = id
        map["type"] = 1
        val body = toRequestBody(map)
        subscribe(api.giveOrCancelLike(body), object: BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.onSubmitSuccess()
            }

            override fun isErrorHandled(throwable: BaseException): Boolean {
                view.showDeleteError(throwable.msg)

                return true
            }
        })
    }

    /**
     * The Comment returned by the server is prepended to the shown list, so the new comment
     * appears without refetching.
     */
    fun addCourseComment(courseId: Int, score: Int, content: String) {
        val map = hashMapOf<String, Any>()
        map["kzid"] = courseId
        map["score"] = score
        map["content"] = content
        val body = toRequestBody(map)
        subscribe(api.commentCourse(body), object: BaseSubscriber<Comment>(view) {
            override fun onSuccess(t: Comment) {
                view.prependComment(t)
            }
        })
    }

    /**
     * Replies to comment commentId, addressed to user repUid, with type fixed at 2. The server's
     * Comment is inserted into the list instead of reloading it.
     */
    fun replyToComment(commentId: Int, repUid: Int, content: String) {
        val map = hashMapOf<String, Any>()
        map["rid"] = commentId
        map["type"] = 2
        map["rep_uid"] = repUid
        map["content"] = content
        val requestBody = toRequestBody(map)
        subscribe(api.replyComment(requestBody), object: BaseSubscriber<Comment>(view) {
            override fun onSuccess(t: Comment) {
                view.insertComment(t)
            }
        })
    }

    fun loadComments(courseId: String, page: Int) {
        subscribe(api.getCommentList(courseId, page), object: BaseSubscriber<List<Comment>>(view) {
            override fun onSuccess(t: List<Comment>) {
                view.showCommentList(t)
            }
        })
    }

    /**
     * Unlike loadComments, this calls getCommentList with no page argument. The view's hasMore
     * flag is derived from comparing the result size with AppConstants.PAGE_LIMIT.
     */
    fun refreshComments(courseId: String) {
        subscribe(api.getCommentList(courseId), object: BaseSubscriber<List<Comment>>(view){
            override fun onSuccess(t: List<Comment>) {
                val hasMore = t.size != AppConstants.PAGE_LIMIT
                view.showCommentPage(t, hasMore)
            }

            override fun isErrorHandled(throwable: BaseException): Boolean {
                view.showSubmitError(throwable.msg)

                return true
            }
        })
    }

    /**
     * Takes only the score rate and comment count out of the full course detail. On error it
     * returns true without any other action, so showScore is simply not called.
     */
    fun loadCourseScore(courseId: String) {
        subscribe(api.getCourseDetail(courseId), object: BaseSubscriber<CourseDetail>(view){
            override fun onSuccess(t: CourseDetail) {
                val score = t.video_score_rate
                val count = t.video_comment_count
                view.showScore(score, count)
            }

            override fun isErrorHandled(throwable: BaseException): Boolean {
                // 加载评分时不需要任何操作
                return true
            }
        })
    }

}
