/*
 * Makes one request for the user's study time and passes the StudyTime object to StudyTimeView
 * unchanged. isErrorHandled is not overridden, so failures go through BaseSubscriber's default
 * handling.
 */
package com.melvotor.jiuzhou.presenter

import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.StudyTime
import com.melvotor.jiuzhou.presenter.view.StudyTimeView
import com.kotlin.base.rx.BaseSubscriber

class StudyTimePresenter : BasePresenter<StudyTimeView>() {
    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    /**
     * 学习时间
     */
    fun loadStudyTime() {
        subscribe(api.getStudyTime(), object : BaseSubscriber<StudyTime>(view) {
            override fun onSuccess(t: StudyTime) {
                view.showStudyTime(t)
            }
        })
    }
}
