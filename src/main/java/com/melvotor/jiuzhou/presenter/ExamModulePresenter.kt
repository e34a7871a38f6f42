/*
 * Requests the exam module list with no arguments and hands the whole list to showExamModules
 * unchanged. There is no paging and no custom error handling, so failures take BaseSubscriber's
 * default path.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.ExamMoudle
import com.melvotor.jiuzhou.presenter.view.ExamModuleView

class ExamModulePresenter: BasePresenter<ExamModuleView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    fun loadExamModules() {
        subscribe(api.getExamMouleList(), object: BaseSubscriber<List<ExamMoudle>>(view) {
            override fun onSuccess(t: List<ExamMoudle>) {
                view.showExamModules(t)
            }
        })
    }

}
