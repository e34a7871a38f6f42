/*
 * Supports a course screen filtered by a skill category. The teacher-accredit reply is searched
 * for the category titled 技能. The course list call pages through results by tag, order and
 * version, flags the last page and passes both the error code and the message on failure.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.CourseListEntity
import com.melvotor.jiuzhou.model.entity.TeacherAccredit
import com.melvotor.jiuzhou.presenter.view.CourseAccreditView

class SkillCoursePresenter : BasePresenter<CourseAccreditView>() {
    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    /**
     * 老师认证中的技能分类
     */
    fun loadTeacherAccredit() {
        subscribe(api.getTeacherAccredit(), object : BaseSubscriber<TeacherAccredit>(view) {
            override fun onSuccess(t: TeacherAccredit) {
                // forEach is inline, so the return leaves onSuccess at the first category titled
                // 技能. Later matches are ignored, and when nothing matches the view is never
                // called.
                t.currency_category.forEach {
                    if (it.title == "技能") {
                        view.showCurrencyCategory(it)
                        return
                    }
                }
            }
        })
    }

    /**
     * 课程列表
     */
    fun loadCourseList(page: Int, tag: Int, order: Int, version: Int) {
        subscribe(api.getCourseList(page, tag, order, version), object : BaseSubscriber<CourseListEntity>(view) {
            override fun onSuccess(t: CourseListEntity) {
                val dataList = t.data
                // A page equal to totalPages, for example 5 of 5, marks the end; only exact
                // equality counts.
                val isLastPage = page == t.totalPages
                view.showCourseList(dataList, isLastPage)
            }

            override fun isErrorHandled(e: BaseException): Boolean {
                view.showCourseError(e.code, e.msg)
                return true
            }
        })
    }
}
