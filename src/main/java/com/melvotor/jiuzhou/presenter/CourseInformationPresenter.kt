/*
 * Loads the information files of one course by id and gives the list to InformationView. Failures
 * go to showFileError with the message carried by the BaseException.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.InformationFile
import com.melvotor.jiuzhou.presenter.view.InformationView

class CourseInformationPresenter : BasePresenter<InformationView>() {
    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    /**
     * 获取资料列表
     */
    fun loadCourseInformation(courseId: String) {
        subscribe(api.getCourseInformation(courseId), object : BaseSubscriber<List<InformationFile>>(view) {
            override fun onSuccess(t: List<InformationFile>) {
                view.showFiles(t)
            }

            // This override replaces BaseSubscriber's default isErrorHandled. The view gets e.msg
            // as it is and decides how to present it.
            override fun isErrorHandled(e: BaseException): Boolean {
                view.showFileError(e.msg)
                return true
            }
        })
    }
}
