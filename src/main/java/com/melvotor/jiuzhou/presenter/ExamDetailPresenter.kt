/*
 * Fetches one exam by the examUserId string and passes the resulting Exam to showExam. No
 * isErrorHandled override exists, so failures take BaseSubscriber's default path.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.Exam
import com.melvotor.jiuzhou.presenter.view.ExamView

class ExamDetailPresenter: BasePresenter<ExamView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    fun loadExamDetail(examUserId: String) {
        subscribe(api.getExamDetail(examUserId), object: BaseSubscriber<Exam>(view){
            override fun onSuccess(t: Exam) {
                view.showExam(t)
            }
        })
    }
}
