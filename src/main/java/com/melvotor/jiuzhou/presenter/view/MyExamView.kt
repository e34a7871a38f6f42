/*
 * Shows pages of MyExamPager entries with a last-page flag, or an error text.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.MyExamEntity

interface MyExamView : BaseView {
    fun showMyExams(exams: List<MyExamEntity.MyExamPager>, isLastPage: Boolean)
    fun showMyExamError(msg: String)
}
