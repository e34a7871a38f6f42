/*
 * Pages of Feedback come with an integer type and a last-page flag; posting feedback reports
 * success or an error text.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.FeedbackEntity

interface FeedbackView : BaseView {
    fun showFeedbacks(type: Int, feedbacks: List<FeedbackEntity.Feedback>, isLastPage: Boolean)
    fun showFeedbackSuccess()
    fun showFeedbackError(msg: String)
}
