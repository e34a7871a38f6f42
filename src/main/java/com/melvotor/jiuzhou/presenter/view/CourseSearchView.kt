/*
 * Shows search results as a list of Course, or a search error message.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.Course

interface CourseSearchView : BaseView {
    fun showSearchResults(courses: List<Course>)
    fun showSearchError(msg: String)
}
