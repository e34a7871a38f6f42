/*
 * Shows a list of Course without a last-page flag, or a coded error.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.Course

interface CoursePageView : BaseView {
    fun showCourses(courses: List<Course>)
    fun showCourseError(code: Int, msg: String)
}
