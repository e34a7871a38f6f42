/*
 * Loads course pages and a teacher accredit category for a CourseSelectView through one AppApi
 * built from the shared RetrofitFactory. Each method passes a request and a BaseSubscriber bound
 * to the same view to the inherited subscribe. Results reach the screen only through view
 * callbacks.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.CourseListEntity
import com.melvotor.jiuzhou.model.entity.TeacherAccredit
import com.melvotor.jiuzhou.presenter.view.CourseSelectView

class CoursePresenter : BasePresenter<CourseSelectView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    fun loadCourseList(page: Int, prePage: Int, orderField: Int, ascend: Int) {
        subscribe(api.getCourseList(page, prePage, orderField, ascend),
                object : BaseSubscriber<CourseListEntity>(view) {
                    override fun onSuccess(entity: CourseListEntity) {
                        val courses = entity.data
                        // Exact equality: page 3 with totalPages 3 gives true, page 2 gives false,
                        // and a page past the end, such as 4 of 3, also gives false.
                        val isLastPage = page == entity.totalPages
                        view.showCourses(courses, isLastPage)
                    }

                    // Returning true marks the error as dealt with here.
                    override fun isErrorHandled(e: BaseException): Boolean {
                        view.showError(e.code, e.msg)
                        return true
                    }
                })
    }

    fun loadTeacherAccredit() {
        subscribe(api.getTeacherAccredit(), object : BaseSubscriber<TeacherAccredit>(view) {
            override fun onSuccess(t: TeacherAccredit) {
                for (c in t.currency_category) {
                    // Only the first category whose title equals this literal is shown; when none
                    // matches, the view is not called.
                    if (c.title == "创业") {
                        view.showCurrencyCategory(c)
                        break
                    }
                }
            }
        })
    }
}
