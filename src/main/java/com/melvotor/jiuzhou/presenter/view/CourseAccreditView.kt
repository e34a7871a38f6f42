/*
 * Shows one CurrencyCategory of a TeacherAccredit, course pages with a last-page flag, and course
 * errors carrying a numeric code besides the message.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.Course
import com.melvotor.jiuzhou.model.entity.TeacherAccredit

interface CourseAccreditView : BaseView {
    fun showCurrencyCategory(category: TeacherAccredit.CurrencyCategory)
    fun showCourseList(courses: List<Course>, isLastPage: Boolean)
    fun showCourseError(code: Int, msg: String)
}
