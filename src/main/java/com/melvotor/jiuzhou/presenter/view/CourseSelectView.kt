/*
 * Fed by CoursePresenter: showError gets a BaseException's code and msg, showCourses a page
 * flagged last when page equals totalPages, and one matched category.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.Course
import com.melvotor.jiuzhou.model.entity.TeacherAccredit

interface CourseSelectView : BaseView {
    fun showError(code: Int, msg: String)
    fun showCourses(courses: List<Course>, isLastPage: Boolean)
    fun showCurrencyCategory(category: TeacherAccredit.CurrencyCategory)
}
