/*
 * Reports an integer exam status and, separately, an Exam holding the result.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.Exam

interface ExamResultView : BaseView {
    fun showExamStatus(status: Int)
    fun showExamResult(result: Exam)
}
