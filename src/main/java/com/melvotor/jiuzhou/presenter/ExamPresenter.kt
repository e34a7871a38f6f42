/*
 * Drives two exam screens through ExamPagerView: a paged list of exam papers for a module, and the
 * detail of one paper. The list call works out whether the requested page is the last, so the view
 * can stop paging. The detail call reports failures as a warning rather than through the list's
 * error callback.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.Exam
import com.melvotor.jiuzhou.model.entity.ExamPagerEntity
import com.melvotor.jiuzhou.presenter.view.ExamPagerView

class ExamPresenter : BasePresenter<ExamPagerView>() {
    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    /**
     * 考试列表
     */
    fun loadExamPagerList(moudleId: String, page: Int) {
        subscribe(api.getExamPagerList(moudleId, page), object : BaseSubscriber<ExamPagerEntity>(view) {
            override fun onSuccess(t: ExamPagerEntity) {
                val dataList = t.data
                // Only exact equality marks the last page: page 3 with totalPages 3 gives true,
                // page 2 gives false, and a page beyond totalPages also gives false.
                val isLastPage = page == t.totalPages
                view.showExamPagers(dataList, isLastPage)
            }

            override fun isErrorHandled(e: BaseException): Boolean {
                view.showPagerError(e.msg)
                return true
            }
        })
    }

    /**
     * 考试详情
     */
    fun loadExam(pagerId: String) {
        subscribe(api.getExam(pagerId), object : BaseSubscriber<Exam>(view) {
            override fun onSuccess(t: Exam) {
                view.showExamDetail(t)
            }

            override fun isErrorHandled(e: BaseException): Boolean {
                view.showPagerWarning(e.msg)
                return true
            }
        })
    }
}
