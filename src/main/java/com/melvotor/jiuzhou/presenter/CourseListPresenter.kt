/*
 * Loads one page of courses filtered by keywords, category and sort, then tells the view whether
 * that page is the last. Failures go to showCourseListError and are reported as handled.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.CourseListEntity
import com.melvotor.jiuzhou.presenter.view.CourseListView

class CourseListPresenter: BasePresenter<CourseListView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    fun loadCourseList(keywords: String, page: Int, category: Int, sort: Int) {
        val size = 0
        subscribe(api.getCourseList(page, size, category, sort, keywords), object: BaseSubscriber<CourseListEntity>(view){
            override fun onSuccess(t: CourseListEntity) {
                val list = t.data
                // Compares the requested page with the server's totalPages. For example, page 3
                // with totalPages 3 gives true, and page 2 gives false.
                val isLastPage = page == t.totalPages

                view.showCourses(list, isLastPage)
            }

            override fun isErrorHandled(throwable: BaseException): Boolean {
                view.showCourseListError(throwable.msg)
                return true
            }
        })
    }

}
