/*
 * Loads the live course list for a CoursePageView. On success the list goes to showCourses. On
 * failure the error's code and message go to showCourseError, and the subscriber returns true to
 * mark the error handled.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.Course
import com.melvotor.jiuzhou.presenter.view.CoursePageView

class LiveCoursePresenter : BasePresenter<CoursePageView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    fun loadLiveCourseList() {
        subscribe(api.getLiveCourseList(), object : BaseSubscriber<List<Course>>(view) {
            override fun onSuccess(liveCourseList: List<Course>) {
                view.showCourses(liveCourseList)
            }

            override fun isErrorHandled(exception: BaseException): Boolean {
                view.showCourseError(exception.code, exception.msg)
                return true
            }
        })
    }
}
