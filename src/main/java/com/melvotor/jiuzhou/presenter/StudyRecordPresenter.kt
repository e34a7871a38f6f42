/*
 * Loads the user's study record filtered by learn status, type and video category, and shows it
 * through CourseSearchView's search-result callbacks. The three filters go in a request body
 * rather than as separate query arguments.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.Course
import com.melvotor.jiuzhou.presenter.view.CourseSearchView

class StudyRecordPresenter : BasePresenter<CourseSearchView>() {
    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    /**
     * 学习记录
     */
    fun loadStudyRecord(learnStatus: Int, type: Int, videoCategory: Int) {
        val map = HashMap<String, Any>()
        map.put("type", type)
        map.put("learn_status", learnStatus)
        map.put("video_category", videoCategory)
        subscribe(api.getStudyRecord(toRequestBody(map)), object : BaseSubscriber<List<Course>>(view) {
            override fun onSuccess(t: List<Course>) {
                t.forEach {
                    // Overwrites each course's name with its teacher_name, or with an empty string
                    // when that is null, before the list reaches the view. Anything reading name
                    // therefore sees the teacher.
                    it.name = it.teacher_name ?: ""
                }
                view.showSearchResults(t)
            }

            override fun isErrorHandled(e: BaseException): Boolean {
                view.showSearchError(e.msg)
                return true
            }
        })
    }
}
