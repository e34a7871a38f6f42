/*
 * Loads a finished exam for the result screen and submits answers, both through ExamResultView.
 * commitExam sends the caller's map through toRequestBody without adding keys, so the caller owns
 * every key. Only the id of the returned CommitExamResult reaches the view, and neither call
 * overrides error handling.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.CommitExamResult
import com.melvotor.jiuzhou.model.entity.Exam
import com.melvotor.jiuzhou.presenter.view.ExamResultView

class ExamSubmitPresenter : BasePresenter<ExamResultView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    /**
     * 考试详情
     */
    fun loadExam(pagerId: String) {
        subscribe(api.getExam(pagerId), object : BaseSubscriber<Exam>(view) {
            override fun onSuccess(t: Exam) {
                // This is the same getExam request as ExamPresenter.loadExam, but the reply is
                // shown as a result.
                view.showExamResult(t)
            }
        })
    }

    /**
     * 交卷
     */
    fun commitExam(map: HashMap<String, Any>) {
        subscribe(api.commitExam(toRequestBody(map)), object : BaseSubscriber<CommitExamResult>(view) {
            override fun onSuccess(t: CommitExamResult) {
                view.showExamStatus(t.id)
            }
        })
    }
}
