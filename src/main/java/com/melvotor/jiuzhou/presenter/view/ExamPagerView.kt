/*
 * Shows pages of ExamPager items with a last-page flag, one Exam in detail, and separate error and
 * warning texts.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.Exam
import com.melvotor.jiuzhou.model.entity.ExamPagerEntity

interface ExamPagerView : BaseView {
    fun showExamPagers(pagers: List<ExamPagerEntity.ExamPager>, isLastPage: Boolean)
    fun showPagerError(msg: String)
    fun showPagerWarning(msg: String)
    fun showExamDetail(exam: Exam)
}
