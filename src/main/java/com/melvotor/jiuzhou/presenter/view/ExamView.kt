/*
 * Adds one callback that receives an Exam to display.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.Exam

interface ExamView : BaseView {
    fun showExam(exam: Exam)
}
