/*
 * Loads the on-demand course list for a CourseFilterView. On success the list goes to
 * showFilteredCourses. On failure the error's code and message go to showFilterError, and the
 * subscriber returns true to mark the error handled.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.Course
import com.melvotor.jiuzhou.presenter.view.CourseFilterView

class DemandCoursePresenter : BasePresenter<CourseFilterView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    fun loadDemandCourseList() {
        subscribe(api.getDemandCourseList(), object : BaseSubscriber<List<Course>>(view) {
            override fun onSuccess(liveCourseList: List<Course>) {
                view.showFilteredCourses(liveCourseList)
            }

            override fun isErrorHandled(exception: BaseException): Boolean {
                view.showFilterError(exception.code, exception.msg)
                return true
            }
        })
    }
}
