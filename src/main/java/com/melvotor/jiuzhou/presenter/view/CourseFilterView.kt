/*
 * Returns a filtered list of Course, or an error made of a numeric code and a message.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.Course

interface CourseFilterView : BaseView {
    fun showFilteredCourses(courses: List<Course>)
    fun showFilterError(code: Int, msg: String)
}
