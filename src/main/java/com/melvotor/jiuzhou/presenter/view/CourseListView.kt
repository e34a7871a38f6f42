/*
 * Shows a page of Course items with a last-page flag, or an error message.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.Course

interface CourseListView : BaseView {
    fun showCourses(courses: List<Course>, isLastPage: Boolean)
    fun showCourseListError(msg: String)
}
